/*
 * Robolectric tests that screens, search and playback send hits to the server's collectors. seen
 * marks how much of the shared request log has already been checked. hits pumps Host until a
 * request with the prefix arrives, returns everything decoded since seen, and moves seen to the
 * end. The playback service is destroyed after each test.
 */
package pl.pellefen.openfm.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.LongSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import pl.pellefen.openfm.Host;
import pl.pellefen.openfm.R;
import pl.pellefen.openfm.model.ChannelPosition;
import pl.pellefen.openfm.ui.activities.ChannelDetailsActivity;
import pl.pellefen.openfm.ui.activities.ChannelListActivity;
import pl.pellefen.openfm.util.PlaybackController;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AnalyticsTest {

    private final Host host = new Host();
    /**
     * Starts at the log's size when the test instance is made, so requests from earlier tests are
     * ignored.
     */
    private int seen = Host.received().size();

    @After
    public void stop() {
        host.playback.onDestroy();
    }

    /** The decoded requests the collectors got since the last call, once one starts with the prefix. */
    private List<String> hits(String prefix) {
        List<String> got = new ArrayList<>();
        Host.await(() -> {
            host.pump();
            // The list is rebuilt on every poll, because pump may add requests between polls.
            got.clear();
            for (String request : Host.received().subList(seen, Host.received().size())) {
                got.add(URLDecoder.decode(request, StandardCharsets.UTF_8));
            }
            // The whole batch is returned, not only the prefixed requests, so callers search it
            // for the hit they want.
            return got.stream().anyMatch(r -> r.startsWith(prefix));
        });
        seen = Host.received().size();
        return got;
    }

    private static String trafficHit(String id) {
        // screen is in pixels: 411x731 dp at xhdpi's factor of 2 gives 822x1462. sarg is the
        // ANDROID_ID that Host sets.
        return "GET /hits?l=60&lsdata=-NOTSUP&screen=822x1462&sarg=5f1e2d3c4b5a6978&hsrc=1&id=" + id;
    }

    @Test
    public void screensAndSearchSendTrafficHits() {
        // The caches are loaded before the list opens.
        host.syncData();
        ActivityController<ChannelListActivity> list = Robolectric.buildActivity(ChannelListActivity.class).setup();
        // Opening the list sends its screen hit.
        assertTrue(hits("GET /hits").contains(trafficHit("GEMIUS_ID_PLACEHOLDER_3")));

        MenuItem search = ((Toolbar) list.get().findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.action_search);
        // Expanding the search action and setting a query, without submitting it, is enough to
        // bring a hit.
        search.expandActionView();
        ((SearchView) MenuItemCompat.getActionView(search)).setQuery("rock", false);
        // A search server answer is a partial hit.
        assertTrue(hits("GET /hits").contains(trafficHit("GEMIUS_ID_PLACEHOLDER_5").replace("hsrc=1", "hsrc=2")));

        ActivityController<ChannelDetailsActivity> details = Robolectric.buildActivity(ChannelDetailsActivity.class,
                ChannelDetailsActivity.createIntent(host.app, new ChannelPosition(1, 11), null)).setup();
        host.pump();
        ViewPager pager = (ViewPager) details.get().findViewById(R.id.pager);
        // Paging one step on the details screen sends the page hit.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        assertTrue(hits("GET /hits").contains(trafficHit("GEMIUS_ID_PLACEHOLDER_4")));
    }

    @Test
    public void playingSendsStreamStartThenTheClosingSegmentAndStop() {
        host.syncData();
        // A plain activity binds with a null second argument; the wait lasts until the service
        // field is set.
        PlaybackController.bind(Robolectric.buildActivity(android.app.Activity.class).setup().get(), null);
        Host.await(() -> PlaybackController.service != null);
        PlaybackController.play(new ChannelPosition(1, 11));
        String start = "GET /stream-hits/_";
        // The record names the channel and the app; a start hit ends with the record followed by
        // 0|0;0;0!f.
        String record = "/redot.gif?id=stream&sargencoding=utf-8&sarg=v=6|openfm|11|-1|GROUP=MOBILE;CNAME=Classic Rock;"
                + "APP_NAME=OpenFM-Android|platform=android|";
        assertTrue(hits(start).stream().anyMatch(r -> r.startsWith(start) && r.endsWith(record + "0|0;0;0!f")));

        // Toggling stops playback, after which come the closing segment hit ending in ^p$s and one
        // stop traffic hit.
        PlaybackController.togglePlayback();
        List<String> closing = hits("GET /hits");
        assertTrue(closing.stream().anyMatch(r -> r.startsWith(start) && r.contains(record) && r.endsWith("^p$s")));
        assertEquals(1, closing.stream().filter(r -> r.equals(trafficHit("GEMIUS_ID_PLACEHOLDER_2"))).count());
    }

    @Test
    public void playingTheSameChannelAgainKeepsOneSegmentTimer() throws Exception {
        host.syncData();
        PlaybackController.bind(Robolectric.buildActivity(android.app.Activity.class).setup().get(), null);
        Host.await(() -> PlaybackController.service != null);
        String startHit = "|0|0;0;0!f";
        // Playing channel 11 twice sends a start hit each time.
        for (int i = 0; i < 2; i++) {
            PlaybackController.service.playChannel(1, 11);
            assertTrue(hits("GET /stream-hits/_").stream().anyMatch(r -> r.endsWith(startHit)));
        }
        // Five minutes on, the open segment sends one segment hit.
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        // Counts segment hits after the last hits call; once decoded, they are marked by #1^p.
        LongSupplier segmentHits = () -> Host.received().subList(seen, Host.received().size()).stream()
                .filter(r -> r.startsWith("GET /stream-hits/_") && URLDecoder.decode(r, StandardCharsets.UTF_8).contains("#1^p")).count();
        Host.await(() -> segmentHits.getAsLong() > 0);
        // One more second of clock would reveal a second segment hit if a second timer had been
        // left running.
        Host.idle(1_000);
        assertEquals(1, segmentHits.getAsLong());
    }
}
