/*
 * A mini player bar that shows the current channel's song title, artist and cover, and opens the
 * channel details when tapped. It animates its height when shown or hidden and switches navigation
 * bar tinting to match. Callers must set a SongScheduler before updateNowPlaying, and a
 * SystemBarTintManager before show, hide or setVisible; otherwise those methods throw. animateIn
 * measures the bar and grows it from 0. animateOut shrinks it from its current height, and
 * MiniPlayerHideListener then hides it and restores expandedHeight, while MiniPlayerHeightUpdater
 * applies each animated value.
 */
package pl.pellefen.openfm.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.squareup.picasso.Picasso;

import java.util.List;

import pl.pellefen.openfm.R;
import pl.pellefen.openfm.util.ImageUrls;
import pl.pellefen.openfm.util.PlaybackController;
import pl.pellefen.openfm.model.Channel;
import pl.pellefen.openfm.model.ChannelPosition;
import pl.pellefen.openfm.model.ChannelRepository;
import pl.pellefen.openfm.model.SongEntry;
import pl.pellefen.openfm.model.SongScheduler;
import pl.pellefen.openfm.ui.activities.ChannelDetailsActivity;
import pl.pellefen.openfm.ui.widgets.PlayPauseButton;

public class MiniPlayerView extends RelativeLayout implements View.OnClickListener {
    private final Context context;
    private SystemBarTintManager systemBarTintManager;

    private PlayPauseButton playPauseButton;
    private TextView lineOne;
    private TextView lineTwo;
    private ImageView albumArt;

    private SongScheduler deeJay;
    /**
     * Package-visible so MiniPlayerHideListener can restore the full height after a collapse. It
     * is read from the same dimension as artSize, so the cover is a square as tall as the bar.
     */
    int expandedHeight;
    private int artSize;

    public MiniPlayerView(Context context) {
        super(context);

        this.context = context;
        initSizes();
        setOnClickListener(this);
    }

    public MiniPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        initSizes();
        setOnClickListener(this);
    }

    public MiniPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        initSizes();
        setOnClickListener(this);
    }

    private void initSizes() {
        expandedHeight = getResources().getDimensionPixelSize(R.dimen.mini_player_height);
        artSize = getResources().getDimensionPixelSize(R.dimen.mini_player_height);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            playPauseButton = (PlayPauseButton) findViewById(R.id.mini_player_button_play);
            playPauseButton.setSmallIcon(true);
            lineOne = (TextView) findViewById(R.id.mini_player_line_one);
            lineTwo = (TextView) findViewById(R.id.mini_player_line_two);
            albumArt = (ImageView) findViewById(R.id.mini_player_album_art);
        }
    }

    public void setDeeJay(SongScheduler deeJay) {
        this.deeJay = deeJay;
    }

    public void refreshButton() {
        playPauseButton.refreshPlayState();
    }

    /**
     * Looks up the playing channel by its id and shows only the first upcoming song. If no channel
     * is found or it has no songs, the text and cover stay as they were.
     */
    public void updateNowPlaying() {
        if (deeJay == null) {
            throw new NullPointerException("DeeJay is not initialized!");
        }

        ChannelRepository repository = ChannelRepository.getInstance(context);
        Channel channel = repository.findById(PlaybackController.getCurrentChannelId());
        if (channel != null) {
            List<SongEntry> currentSongs = deeJay.getUpcomingSongs(channel, 1);
            if (!currentSongs.isEmpty()) {
                SongEntry song = currentSongs.get(0);

                lineOne.setText(song.getTitle());
                lineTwo.setText(song.getArtist());

                loadArtwork(song.getCoverUri());
            }
        }
    }

    private void loadArtwork(String coverUri) {
        // A null cover URI leaves the previous image in place; otherwise Picasso shows the default
        // artwork until the cover loads.
        if (coverUri != null) {
            String artworkUrl = ImageUrls.albumCoverUrl(context, coverUri, artSize, artSize);
            Picasso squareImage = Picasso.with(context);
            squareImage.load(artworkUrl)
                    .placeholder(R.drawable.default_artwork)
                    .into(albumArt);
        }
    }

    public void show() {
        if (systemBarTintManager == null) {
            throw new NullPointerException("SystemBarTintManager not initialized!");
        }

        setVisibility(VISIBLE);
        systemBarTintManager.setNavigationBarTintEnabled(true);
    }

    public void hide() {
        if (systemBarTintManager == null) {
            throw new NullPointerException("SystemBarTintManager not initialized!");
        }

        setVisibility(GONE);
        systemBarTintManager.setNavigationBarTintEnabled(false);
    }

    public void setVisible(boolean visible) {
        if (systemBarTintManager == null) {
            throw new NullPointerException("SystemBarTintManager not initialized!");
        }

        // Comparing with the current visibility avoids animating when nothing changes, but the
        // navigation bar tint is still set on every call.
        if (isPlayerVisible() != visible) {
            if (visible) {
                animateIn();
            } else {
                animateOut();
            }
        }
        systemBarTintManager.setNavigationBarTintEnabled(visible);
    }

    private boolean isPlayerVisible() {
        return (getVisibility() == VISIBLE);
    }

    public void setSystemBarTintManager(SystemBarTintManager systemBarTintManager) {
        this.systemBarTintManager = systemBarTintManager;

        int tintColor = getResources().getColor(R.color.mini_player_background_color);
        this.systemBarTintManager.setNavigationBarTintColor(tintColor);
    }

    @Override
    public void onClick(View view) {
        long position = PlaybackController.getCurrentPosition();
        // A position of -1 makes the tap do nothing; any other value opens details for the current
        // group and channel.
        if (position != -1L) {
            ChannelPosition channelPosition = new ChannelPosition(PlaybackController.getCurrentGroupId(), PlaybackController.getCurrentChannelId());
            ChannelDetailsActivity.start(context, channelPosition, PlaybackController.getCurrentChannelName());
        }
    }

    private void animateIn() {
        setVisibility(VISIBLE);

        // expand from 0dp to measured size
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(widthSpec, widthSpec);
        ValueAnimator animator = createHeightAnimator(0, getMeasuredHeight());
        animator.start();
    }

    private void animateOut() {
        // getHeight is the current laid-out height, so the collapse starts from where the bar is
        // now.
        ValueAnimator animator = createHeightAnimator(getHeight(), 0);
        animator.addListener(new MiniPlayerHideListener(this));
        animator.start();
    }

    private ValueAnimator createHeightAnimator(int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        // Uses the platform's short animation duration for both directions.
        animator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        animator.addUpdateListener(new MiniPlayerHeightUpdater(this));
        return animator;
    }
}
