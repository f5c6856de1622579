/*
 * Tests two behaviours of the application. An AppBackgroundedEvent is posted only once every
 * started activity has stopped. A first launch with no configuration database downloads the
 * configuration, binds the playback service and creates its media session. The second test has a
 * timeout so that a main thread left waiting fails the run instead of stalling it.
 */
package pl.pellefen.openfm.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pl.pellefen.openfm.Host;
import pl.pellefen.openfm.configurator.ConfiguratorStore;
import pl.pellefen.openfm.stubs.AppBackgroundedEvent;
import pl.pellefen.openfm.ui.activities.ChannelListActivity;
import pl.pellefen.openfm.util.PlaybackController;

@RunWith(RobolectricTestRunner.class)
public class OpenFMApplicationTest {

    /**
     * Counts the AppBackgroundedEvent posts that reach this test. The default EventBus finds
     * onEvent by its name and calls it.
     */
    private int anchors;

    public void onEvent(AppBackgroundedEvent event) {
        anchors++;
    }

    @Test
    public void appBackgroundedEventWhenTheLastStartedActivityStops() {
        // The test never unregisters. That is harmless, because the next test's app clears the
        // default EventBus before it starts.
        EventBus.getDefault().register(this);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // The second activity is still started, so stopping the first must post nothing.
        first.pause().stop();
        assertEquals(0, anchors);
        second.pause().stop();
        assertEquals(1, anchors);
    }

    /** A start whose main thread waits for the configuration fails here in a minute rather than hanging. */
    @Test(timeout = 60_000)
    public void firstStartThroughTheLauncherDownloadsTheConfigurationAndCreatesThePlaybackService() {
        // The database must not exist yet, so the launch below really is a first start.
        assertFalse(RuntimeEnvironment.getApplication().getDatabasePath("configurator.db").exists());
        Host host = new Host();
        Robolectric.buildActivity(ChannelListActivity.class).setup();
        host.pump();
        assertNotNull(host.playback.getMediaSession());
        assertNotNull(PlaybackController.service);
        assertFalse(ConfiguratorStore.getInstance(host.app).getValue("revision").isEmpty());
        // Destroys the service this launch created, so its session does not carry into the next
        // test.
        host.playback.onDestroy();
    }
}
