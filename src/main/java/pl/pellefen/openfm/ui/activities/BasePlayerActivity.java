/*
 * Shared base for the player screens. It binds to the playback service, keeps a mini player and a
 * cover-art window background in step with what is playing, and hands the current channel to a
 * SongScheduler. The service connection, onStart, PlaybackReceiver broadcasts,
 * PlaybackEventSubscriber bus events and scheduler updates all lead into refreshPlayback,
 * refreshAll, refreshArtwork or onUpdate. Those update the mini player and reload the background.
 * onStart registers the receiver, the bus subscriber and the scheduler listener, and onStop undoes
 * each one, so updates arrive only while the activity is visible. Artwork flows from
 * updateBackground to loadBackground, then through Picasso back into this activity as its Target,
 * and finally to applyBackground.
 */
package pl.pellefen.openfm.ui.activities;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.greenrobot.event.EventBus;

import java.util.List;

import pl.pellefen.commons.content.ReceiverUtils;
import pl.pellefen.commons.image.ColorMatrices;
import pl.pellefen.openfm.R;
import pl.pellefen.openfm.dataservice.DataServicePrefs;
import pl.pellefen.openfm.model.Channel;
import pl.pellefen.openfm.model.ChannelRepository;
import pl.pellefen.openfm.model.SongEntry;
import pl.pellefen.openfm.model.SongScheduler;
import pl.pellefen.openfm.model.UpdateListener;
import pl.pellefen.openfm.service.OpenFMServiceStub;
import pl.pellefen.openfm.ui.BackgroundCoverTransform;
import pl.pellefen.openfm.ui.views.MiniPlayerView;
import pl.pellefen.openfm.util.ImageUrls;
import pl.pellefen.openfm.util.PlaybackController;
import pl.pellefen.openfm.util.ServiceBinding;

/**
 * The activity is its own service connection, its own Picasso target and the scheduler's update
 * listener, so all three kinds of callback land in the methods below. Subclasses supply a layout
 * that must contain mini_player_content.
 */
public abstract class BasePlayerActivity extends ActionBarActivity
        implements ServiceConnection, Target, UpdateListener {

    /**
     * Kept in final fields so that the same instances registered in onStart are the ones
     * unregistered in onStop.
     */
    private final BroadcastReceiver playbackReceiver = new PlaybackReceiver(this);
    private final Object eventSubscriber = new PlaybackEventSubscriber(this);

    /**
     * Token returned by PlaybackController.bind; it is released once in onDestroy and then nulled.
     */
    private ServiceBinding playerConnection;

    private SongScheduler deeJay;
    /**
     * The one channel this activity has added to deeJay, remembered so it can be removed before
     * another is added or when the activity stops.
     */
    private Channel currentChannel;
    private ChannelRepository channelRepository;

    MiniPlayerView miniPlayer;
    private Toolbar toolbar;
    /**
     * Last cover URI requested; loadBackground skips the reload while it is unchanged.
     */
    private String currentImageUrl;
    /**
     * Whether a background has been applied since the last onStart. While false, a memory-sourced
     * drawable is set directly instead of crossfaded.
     */
    private boolean backgroundSet;
    private BackgroundCoverTransform artworkLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes the hardware volume keys adjust the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Binding starts before the views exist. Connection callbacks come on the main thread
        // after onCreate returns, so miniPlayer is set by the time refreshPlayback uses it.
        playerConnection = PlaybackController.bind(this, this);

        // setupToolbar and initMiniPlayer look up views, so the content view must be set first.
        setContentView(getLayoutResource());
        setupToolbar();

        // Created before initMiniPlayer, which hands this scheduler to the mini player.
        deeJay = new SongScheduler(this);
        channelRepository = ChannelRepository.getInstance(this);

        initMiniPlayer();
        initArtworkLoader();
        applyTaskDescription();
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Stored in a static field shared by every activity; onServiceDisconnected clears it to
        // null.
        PlaybackController.service = OpenFMServiceStub.asInterface(service);
        refreshPlayback();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        PlaybackController.service = null;
    }

    /**
     * Moves the scheduler from the previously tracked channel to the one PlaybackController
     * reports as current. For example, switching from A to B removes A and then adds B. If the
     * lookup returns null, the scheduler is left without a channel from this activity.
     */
    public void updateTrack() {
        if (currentChannel != null) {
            deeJay.removeChannel(currentChannel);
        }

        currentChannel = channelRepository.findById(PlaybackController.getCurrentChannelId());
        if (currentChannel != null) {
            deeJay.addChannel(currentChannel);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        EventBus.getDefault().register(eventSubscriber);

        IntentFilter playbackIntentFilter = new IntentFilter();
        playbackIntentFilter.addAction("pl.pellefen.openfm.playstatechanged");
        playbackIntentFilter.addAction("pl.pellefen.openfm.metachanged");
        registerReceiver(playbackReceiver, playbackIntentFilter);
        // Marks this activity as foreground; it is paired with the false call in onStop.
        PlaybackController.setForegroundState(this, true);

        DataServicePrefs.startIfDue(this);
        // The scheduler is started and then given this activity as listener, so onUpdate drives
        // the mini player and background from here on.
        deeJay.start();
        deeJay.setListener(this);

        // Catches up on any playback changes that happened while the activity was stopped.
        refreshPlayback();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyTaskDescription() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int p = getResources().getColor(R.color.notification_color);
            ActivityManager.TaskDescription taskDescription =
                    new ActivityManager.TaskDescription(null, null, p);
            setTaskDescription(taskDescription);
        }
    }

    /**
     * Full refresh used after the service connects and on each start: play button, now-playing
     * text, background, then the scheduler's channel.
     */
    private void refreshPlayback() {
        miniPlayer.refreshButton();
        miniPlayer.updateNowPlaying();
        updateBackground();
        updateTrack();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Cleared so that after a restart the first memory-cached image or placeholder is set
        // directly instead of faded.
        backgroundSet = false;
        if (currentChannel != null) {
            deeJay.removeChannel(currentChannel);
        }
        deeJay.stop();
        // The cast selects the UpdateListener overload for the null argument.
        deeJay.setListener((UpdateListener) null);

        PlaybackController.setForegroundState(this, false);
        ReceiverUtils.unregister(this, playbackReceiver);
        EventBus.getDefault().unregister(eventSubscriber);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The guard makes the unbind run only once.
        if (playerConnection != null) {
            PlaybackController.unbind(playerConnection);
            playerConnection = null;
        }
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {
        applyBackground(drawable, Picasso.LoadedFrom.MEMORY);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Wraps the loaded bitmap and gives it a color filter before it becomes the background.
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(2f);
        // preConcat makes the ColorMatrices matrix act on the pixels first, followed by the
        // doubled saturation.
        cm.preConcat(ColorMatrices.create(0.4f));

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
        drawable.setColorFilter(filter);

        applyBackground(drawable, from);
    }

    /**
     * A drawable is set directly only when it comes from memory and nothing has been set since
     * onStart; every other case crossfades from the current background. For example, on a fresh
     * start the placeholder (MEMORY, backgroundSet false) is set at once, and the network bitmap
     * that follows fades in over it.
     */
    private void applyBackground(Drawable drawable, Picasso.LoadedFrom from) {
        View decorView = getWindow().getDecorView();
        if (from == Picasso.LoadedFrom.MEMORY && !backgroundSet) {
            decorView.setBackground(drawable);
        } else {
            Drawable oldBackgroundDrawable = decorView.getBackground();
            // A finished or running crossfade ends on its second layer, so the new one starts from
            // that drawable alone and earlier backgrounds are let go.
            if (oldBackgroundDrawable instanceof TransitionDrawable) {
                oldBackgroundDrawable = ((TransitionDrawable) oldBackgroundDrawable).getDrawable(1);
            }

            // A crossfade needs a current window background; if the decor view has none, this
            // throws instead of fading.
            if (oldBackgroundDrawable == null) {
                throw new NullPointerException("oldBackgroundDrawable is null");
            }

            if (drawable == null) {
                throw new NullPointerException("drawable is null");
            }

            Drawable[] arrayDrawable = {oldBackgroundDrawable, drawable};
            final TransitionDrawable transitionDrawable = new TransitionDrawable(arrayDrawable);
            decorView.setBackground(transitionDrawable);
            // The fade lasts 1000 ms.
            transitionDrawable.startTransition(1000);
        }
        backgroundSet = true;
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {

    }

    private void initMiniPlayer() {
        // The layout must contain mini_player_content; the view also receives a tint manager and
        // the scheduler.
        miniPlayer = (MiniPlayerView) findViewById(R.id.mini_player_content);
        miniPlayer.setSystemBarTintManager(new SystemBarTintManager(this));
        miniPlayer.setDeeJay(deeJay);
    }

    public MiniPlayerView getMiniPlayer() {
        return miniPlayer;
    }

    /**
     * Looks the toolbar up only once and then returns the cached view, or null if the layout has
     * none. ChannelDrawerToggle calls it again to get the same toolbar.
     */
    protected Toolbar setupToolbar() {
        if (toolbar == null) {
            toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            if (toolbar != null) {
                this.setSupportActionBar(toolbar);
            }
        }
        return toolbar;
    }

    private void initArtworkLoader() {
        // The display size and 50f are passed to the transform used on every cover load.
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        artworkLoader = new BackgroundCoverTransform(this, 50f, point);
    }

    /**
     * Resolves the current channel on its own, without using currentChannel, asks the scheduler
     * for one upcoming song and loads its cover. Nothing changes when there is no channel or no
     * upcoming song.
     */
    void updateBackground() {
        ChannelRepository repository = ChannelRepository.getInstance(this);
        Channel channel = repository.findById(PlaybackController.getCurrentChannelId());
        if (channel != null) {
            List<SongEntry> entries = deeJay.getUpcomingSongs(channel, 1);
            if (!entries.isEmpty()) {
                SongEntry entry = entries.get(0);
                loadBackground(entry.getCoverUri());
            }
        }
    }

    private void loadBackground(String coverUri) {
        // TextUtils.equals treats two nulls as equal, so a repeated null or identical URI causes
        // no reload.
        if (!TextUtils.equals(currentImageUrl, coverUri)) {
            currentImageUrl = coverUri;
            if (TextUtils.isEmpty(coverUri)) {
                // An empty or null cover falls back to the default background, which is set
                // directly the first time and crossfaded afterwards.
                applyBackground(getResources().getDrawable(R.drawable.background_default), Picasso.LoadedFrom.MEMORY);
            } else {
                String imageUrl = ImageUrls.albumCoverUrlDefaultSize(this, coverUri);
                // Picasso reports back through onPrepareLoad, onBitmapLoaded or onBitmapFailed on
                // this activity.
                Picasso.with(this)
                        .load(imageUrl)
                        .transform(artworkLoader)
                        .placeholder(R.drawable.background_default)
                        .into(BasePlayerActivity.this);
            }
        }
    }

    @Override
    public void onUpdate() {
        miniPlayer.updateNowPlaying();
        updateBackground();
    }

    /**
     * Used when channel data is reloaded, so the channel is re-resolved through updateTrack before
     * the background is looked up.
     */
    void refreshAll() {
        miniPlayer.updateNowPlaying();
        updateTrack();
        updateBackground();
    }

    /**
     * Used when schedule data is reloaded; the channel itself is unchanged.
     */
    void refreshArtwork() {
        miniPlayer.updateNowPlaying();
        updateBackground();
    }

    /**
     * Layout id that onCreate inflates before any view lookups.
     */
    public abstract int getLayoutResource();
}
