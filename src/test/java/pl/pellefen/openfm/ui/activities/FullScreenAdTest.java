/*
 * Robolectric tests of the full-screen ad that a play click on a channel's details page may start:
 * its banner, its hit and click requests, closing it, the once-a-day limit, the channel it belongs
 * to and the longer wait after failed loads. clickPlay opens Classic Rock's page once per test,
 * clicks play, waits until PlaybackController reports playing, and returns the intent the page
 * started, null when no ad was shown. Request checks count entries of the static Host.received()
 * list by their prefix.
 */
package pl.pellefen.openfm.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import pl.pellefen.ads.AdContent;
import pl.pellefen.ads.AdManager;
import pl.pellefen.ads.ui.AdActivity;
import pl.pellefen.openfm.Host;
import pl.pellefen.openfm.R;
import pl.pellefen.openfm.core.OpenFMApplication;
import pl.pellefen.openfm.model.ChannelPosition;
import pl.pellefen.openfm.util.PlaybackController;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class FullScreenAdTest {

    private final Host host = new Host();
    /**
     * Built by open() on first use and kept, so later clickPlay calls in the same test reuse one
     * details screen.
     */
    private ChannelDetailsActivity details;

    /**
     * Every test here starts playback through clickPlay, so host.playback is destroyed after each
     * one.
     */
    @After
    public void stop() {
        host.playback.onDestroy();
    }

    private void open() {
        host.syncData();
        // ChannelPosition(1, 11) is group 1, channel 11; the ad's hit URL is later expected to end
        // in channel=11.
        details = Robolectric.buildActivity(ChannelDetailsActivity.class,
                ChannelDetailsActivity.createIntent(host.app, new ChannelPosition(1, 11), null)).setup().get();
        host.pump();
    }

    /** Opens Classic Rock's page and clicks its play button; returns what the details screen started. */
    private Intent clickPlay() {
        if (details == null) {
            open();
        }
        ChannelDetailsActivityTest.page(details).getView().findViewById(R.id.button_play).performClick();
        Host.await(() -> {
            host.pump();
            return PlaybackController.isPlaying();
        });
        host.pump();
        // getNextStartedActivity also removes the intent it returns, so the next call gives only
        // what a later click started.
        return shadowOf(details).getNextStartedActivity();
    }

    /** Requests that start with the given text. */
    private static int count(List<String> requests, String request) {
        int n = 0;
        for (String r : requests) {
            n += r.startsWith(request) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void playClickShowsTheAdWhichPingsOnceAndOpensItsLanding() {
        // Host.received() is static and outlives a single test, so hits are counted only from this
        // size on.
        int before = Host.received().size();
        // The date is taken before the first click, so the no-second-ad check below can be skipped
        // if the day changed mid-test.
        java.time.LocalDate day = java.time.LocalDate.now();
        Intent ad = clickPlay();
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());

        ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class, ad).setup();
        ImageView banner = (ImageView) controller.get().findViewById(pl.pellefen.R.id.gg_api_banner_image);
        // The portrait banner, downloaded at the screen's width (411dp at xhdpi).
        assertEquals(822, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());
        // Recreating the ad screen, as a configuration change would, must not send a second hit.
        controller.recreate();
        Host.await(() -> count(Host.received().subList(before, Host.received().size()), "HEAD /ads/hit?channel=") > 0);
        // After the first hit, 500 ms of idling lets any duplicate arrive before the exact count
        // of one is checked.
        Host.idle(500);
        assertEquals(1, count(Host.received().subList(before, Host.received().size()), "HEAD /ads/hit?channel="));

        controller.get().findViewById(pl.pellefen.R.id.gg_api_close_fullscreen_ad_button).performClick();
        assertTrue(controller.get().isFinishing());

        // A new ad screen from the same intent, since the first one has finished.
        AdActivity second = Robolectric.buildActivity(AdActivity.class, ad).setup().get();
        second.findViewById(pl.pellefen.R.id.gg_api_banner_image).performClick();
        Intent landing = shadowOf(second).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals("http://localhost:8089/landing", landing.getDataString());
        Host.await(() -> count(Host.received(), "HEAD /ads/click?channel=") == 1);

        // One ad a calendar day: the next play shows none (unless the test ran across midnight).
        PlaybackController.togglePlayback();
        host.pump();
        Intent next = clickPlay();
        if (day.equals(java.time.LocalDate.now())) {
            assertNull(next);
        }

        // A day later the next play fetches a new ad.
        AdManager manager = ((OpenFMApplication) host.app).getManager();
        AdContent shown = manager.getCurrentAd();
        // Moving the last ad time back 86,400,000 ms, a full day, makes the next play eligible;
        // assertNotSame then shows a new AdContent was fetched rather than the shown one reused.
        manager.setLastFullScreenTime(System.currentTimeMillis() - 86_400_000L);
        PlaybackController.togglePlayback();
        host.pump();
        assertEquals(AdActivity.class.getName(), clickPlay().getComponent().getClassName());
        assertNotSame(shown, manager.getCurrentAd());
    }

    @Test
    public void switchingFromAnotherChannelShowsTheAdOfTheClickedOne() {
        open();
        // Channel 12 is already playing when channel 11's play button is clicked.
        PlaybackController.play(new ChannelPosition(1, 12));
        host.pump();
        assertEquals(12, PlaybackController.getCurrentChannelId());
        Intent ad = clickPlay();
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
        String hit = ((OpenFMApplication) host.app).getManager().getCurrentAd().getHitUrl();
        assertTrue(hit, hit.endsWith("/ads/hit?channel=11"));
    }

    @Test
    public void aFailingAdServerShowsNoAdAndTheWaitGrows() {
        AdManager manager = ((OpenFMApplication) host.app).getManager();
        // Points the ad URL for openfm at port 1 of the local host, where the load fails.
        manager.getUrlRegistry().registerUrl("openfm", "http://localhost:1/ads/fullscreen");
        assertNull(clickPlay());
        Host.await(() -> !manager.shouldShowAd());
        // After one failure the next try waits 30 s, after two 2 min.
        manager.setLastFullScreenTime(System.currentTimeMillis() - 31_000);
        assertTrue(manager.shouldShowAd());
        // A second failure raises the wait to 2 min, so 31 s no longer suffices, while 121 s does.
        manager.recordLoadResult(false);
        assertFalse(manager.shouldShowAd());
        manager.setLastFullScreenTime(System.currentTimeMillis() - 121_000);
        assertTrue(manager.shouldShowAd());
    }
}
