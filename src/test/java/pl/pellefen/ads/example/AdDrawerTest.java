/*
 * Robolectric tests of AdDrawerExample on a 411x731dp xhdpi screen, with Host running the server
 * the ad comes from. showBanner opens the activity and waits until the banner panel is visible.
 * fling drags the banner down with synthetic touches. received counts only the requests made since
 * this test began. recorder logs the drawer's listener callbacks in the order they arrive.
 */
package pl.pellefen.ads.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.pellefen.R;
import pl.pellefen.ads.AdDrawerListener;
import pl.pellefen.ads.ui.AdBannerPanel;
import pl.pellefen.openfm.Host;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AdDrawerTest {

    private final Host host = new Host();
    /**
     * The server is shared across tests, so its request log is counted from this offset onward.
     */
    private final int before = Host.received().size();
    private AdDrawerExample example;
    private AdBannerPanel panel;
    private final List<String> events = new ArrayList<>();
    /** Records what the drawer tells its listeners. */
    private final AdDrawerListener recorder = new AdDrawerListener() {
        @Override
        public void onDragStart() {
            events.add("dragStart");
        }

        @Override
        public void onDragEnd() {
            events.add("dragEnd");
        }

        @Override
        public void onOpenStart() {
            events.add("openStart");
        }

        @Override
        public void onOpenEnd() {
            events.add("openEnd");
        }

        @Override
        public void onCloseStart() {
            events.add("closeStart");
        }

        @Override
        public void onCloseEnd() {
            events.add("closeEnd");
        }

        @Override
        public void onStateChanged() {
            events.add("stateChanged");
        }
    };

    /**
     * When wanted, the listener is added right after setup and before the wait, so callbacks from
     * the banner's entry and any later slide are logged.
     */
    private void showBanner(boolean listening) {
        example = Robolectric.buildActivity(AdDrawerExample.class).setup().get();
        if (listening) {
            example.drawer.addDrawerListener(recorder);
        }
        panel = example.drawer.getAdBannerPanel();
        // Each poll moves the clock by 100 ms, so the wait covers the ad's load and its delay;
        // half a second more then passes.
        Host.await(() -> {
            Host.idle(100);
            return panel.getVisibility() == View.VISIBLE;
        });
        Host.idle(500);
    }

    private int received(String prefix) {
        int n = 0;
        for (String request : Host.received().subList(before, Host.received().size())) {
            n += request.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    /** Flings the banner down, which slides the page out, and lets the slide settle. */
    private void fling() {
        long down = SystemClock.uptimeMillis();
        // Four points 50 px and 16 ms apart: down at y 10, moves at 60 and 110, up at 160. That is
        // 150 px in 48 ms, about 3100 px per second downward.
        int[] ys = {10, 60, 110, 160};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            panel.dispatchTouchEvent(MotionEvent.obtain(down, down + 16 * i, action, 100, ys[i], 0));
        }
        // One second of clock lets the slide run to its end.
        Host.idle(1_000);
    }

    @Test
    public void bannerShowsTheAdsBitmapPingsAndHidesAfterItsShowTime() {
        showBanner(true);
        ImageView banner = (ImageView) panel.findViewById(R.id.ggApi_adBannerImage);
        // The banner shows the very bitmap object that the ad data holds, not a copy.
        assertSame(example.drawer.getAdData().getPortraitBitmap(), ((BitmapDrawable) banner.getDrawable()).getBitmap());
        // The ad's hit url is requested exactly once, as a HEAD request.
        Host.await(() -> received("HEAD /ads/hit?channel=0") == 1);

        // Ten and a half seconds later the show time has run out and the panel is gone.
        Host.idle(10_500);
        assertEquals(View.GONE, panel.getVisibility());
        // Shown as often as the ad's repeat count (1) allows.
        Host.idle(3_000);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void closedBannerStaysHidden() {
        showBanner(true);
        // Clicking the close button hides the panel and marks the ad as closed.
        panel.findViewById(R.id.ggApi_adBannerClose).performClick();
        Host.idle(1_000);
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(example.drawer.getAdData().isClosed());
        // Twelve more seconds of clock do not bring the panel back.
        Host.idle(12_000);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void flingOpensThePageWhosePreLandingClickOpensTheLanding() {
        showBanner(true);
        fling();
        // The slide has settled: the drawer told its listeners and the page stays out.
        assertEquals("closeStart", events.get(events.size() - 1));
        View page = example.findViewById(R.id.ggApi_adPage);
        assertEquals(View.VISIBLE, page.getVisibility());
        ImageView preLanding = (ImageView) page.findViewById(R.id.ggApi_adPreLandingImage);
        // The page's pre-landing image has been loaded and set.
        assertNotNull(preLanding.getDrawable());

        // Clicking it starts a view intent for the landing url that the server's ad carries.
        preLanding.performClick();
        Intent landing = shadowOf(example).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals("http://localhost:8089/landing", landing.getDataString());
    }

    @Test
    public void theSettledSlideLaysTheDrawerOutWithNoListenerToo() {
        // No listener is added, so the layout checked below depends on the drawer alone.
        showBanner(false);
        fling();
        assertEquals(View.VISIBLE, example.findViewById(R.id.ggApi_adPage).getVisibility());
        // The drawer reaches below the screen by the banner's height.
        int bannerHeight = example.drawer.getAdData().getPortraitBitmap().getHeight();
        // The margin is the negative banner height in pixels, which pushes the drawer's bottom
        // that far past its parent.
        assertEquals(-bannerHeight, ((ViewGroup.MarginLayoutParams) example.drawer.getLayoutParams()).bottomMargin);
    }
}
