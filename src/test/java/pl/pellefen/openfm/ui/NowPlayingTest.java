/*
 * Tests what the user sees while a channel plays. Each test syncs the data, opens the channel
 * list, plays channel 11 of group 1 and waits for a track. The tests then check the mini player
 * and its click, the crossfading window background, the foreground notification, media button
 * presses and the home screen widget. awaitChannel pumps the host inside its wait, so main-thread
 * work reaches the UI while the channel and the playing state are polled.
 */
package pl.pellefen.openfm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import pl.pellefen.openfm.Host;
import pl.pellefen.openfm.R;
import pl.pellefen.openfm.model.ChannelPosition;
import pl.pellefen.openfm.provider.TrackUris;
import pl.pellefen.openfm.service.MediaButtonIntentReceiver;
import pl.pellefen.openfm.ui.activities.ChannelDetailsActivity;
import pl.pellefen.openfm.ui.activities.ChannelListActivity;
import pl.pellefen.openfm.ui.widgets.AppWidget;
import pl.pellefen.openfm.util.PlaybackController;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class NowPlayingTest {

    private final Host host = new Host();
    private ChannelListActivity activity;

    @Before
    public void playClassicRock() {
        host.syncData();
        activity = Robolectric.buildActivity(ChannelListActivity.class).setup().get();
        host.pump();
        PlaybackController.play(new ChannelPosition(1, 11));
        Host.await(() -> host.playback.getTrackId() != 0);
        // Pumps after the track arrives, so the UI shows its metadata before any test reads it.
        host.pump();
    }

    @After
    public void stop() {
        host.playback.onDestroy();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void awaitChannel(long channelId, boolean playing) {
        Host.await(() -> {
            host.pump();
            return PlaybackController.getCurrentChannelId() == channelId && PlaybackController.isPlaying() == playing;
        });
    }

    @Test
    public void miniPlayerShowsTheSongAndOpensItsChannel() {
        String now = String.valueOf(System.currentTimeMillis());
        try (Cursor song = host.app.getContentResolver().query(TrackUris.tracksUri, new String[]{"song_title", "song_artist"},
                "channel_id = 11 AND begin <= ? AND end > ?", new String[]{now, now}, null)) {
            assertTrue(song.moveToFirst());
            View miniPlayer = activity.getMiniPlayer();
            assertEquals(song.getString(0), text(miniPlayer, R.id.mini_player_line_one));
            assertEquals(song.getString(1), text(miniPlayer, R.id.mini_player_line_two));
            miniPlayer.performClick();
        }
        // The click must have started the details activity for channel 11.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(11, ((ChannelPosition) details.getParcelableExtra("CHANNEL_POSITION")).getChannelId());
    }

    @Test
    public void eachNewCoverCrossfadesFromTheLastOneAlone() {
        // Three covers in a row: each new crossfade must start from the previous cover alone, not
        // from the previous transition, so transitions never nest.
        for (int i = 0; i < 3; i++) {
            activity.onBitmapLoaded(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.NETWORK);
        }
        TransitionDrawable background = (TransitionDrawable) activity.getWindow().getDecorView().getBackground();
        // Layer 0 of a TransitionDrawable is the image the fade starts from.
        assertFalse(background.getDrawable(0) instanceof TransitionDrawable);
    }

    @Test
    public void notificationNamesTheChannelAndItsDeleteIntentReachesTheService() throws Exception {
        Notification notification = shadowOf(host.playback).getLastForegroundNotification();
        assertEquals("Classic Rock", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(3, notification.actions.length);
        // Sending the delete intent, as when the notification is swiped away, must pause playback
        // and keep channel 11 current.
        notification.deleteIntent.send();
        awaitChannel(11, false);
    }

    /** A press: down, the key's auto-repeat while it is held, up. */
    private void press(int keyCode, int repeats) {
        // Sends repeats + 2 events. With repeats = 2, i = 0, 1 and 2 send ACTION_DOWN with repeat
        // counts 0, 1 and 2, and i = 3 sends ACTION_UP with count 0.
        for (int i = 0; i <= repeats + 1; i++) {
            int action = i <= repeats ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;
            // Each event goes straight to the receiver by component and is pumped before the next
            // one, so the receiver gets them one at a time and in order.
            host.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .setComponent(new ComponentName(host.app, MediaButtonIntentReceiver.class))
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(0, 0, action, keyCode, action == KeyEvent.ACTION_DOWN ? i : 0)));
            host.pump();
        }
    }

    @Test
    public void mediaButtonsToggleSkipAndLongPressOpensDetails() {
        press(KeyEvent.KEYCODE_MEDIA_NEXT, 0);
        awaitChannel(12, true);
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
        awaitChannel(11, true);
        press(KeyEvent.KEYCODE_HEADSETHOOK, 0);
        awaitChannel(11, false);

        // Clears earlier starts, so the next started activity can only come from this press.
        shadowOf(host.app).clearNextStartedActivities();
        // Two repeats make a held press. It must both resume playback and open the channel
        // details.
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 2);
        awaitChannel(11, true);
        Intent details = shadowOf(host.app).getNextStartedActivity();
        assertEquals(ChannelDetailsActivity.class.getName(), details.getComponent().getClassName());
    }

    @Test
    public void widgetShowsThePlayingChannelAndItsButtonToggles() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(host.app));
        // Pumps after creating the widget, so its first update has run before the views are read.
        int id = widgets.createWidget(AppWidget.class, R.layout.app_widget_large);
        host.pump();
        View widget = widgets.getViewFor(id);
        assertEquals("Classic Rock", text(widget, R.id.app_widget_line_one));
        assertEquals(host.playback.getTrackTitle(), text(widget, R.id.app_widget_line_two));

        widget.findViewById(R.id.app_widget_play).performClick();
        awaitChannel(11, false);
        // After pausing, the second line shows the placeholder string instead of the track title.
        // The view is fetched again because the widget was re-rendered.
        assertEquals(host.app.getString(R.string.app_widget_track_placeholder), text(widgets.getViewFor(id), R.id.app_widget_line_two));
    }
}
