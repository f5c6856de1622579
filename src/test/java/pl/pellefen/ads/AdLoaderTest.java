/*
 * Checks how AdLoader parses an ad's JSON, which request it builds from a category's registered
 * URL, and what AdActivity starts when its banner is clicked. The first two tests call the loader
 * directly. The third puts a parsed ad on the application's manager, and the activity then shows
 * that ad.
 */
package pl.pellefen.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.pellefen.R;
import pl.pellefen.ads.ui.AdActivity;
import pl.pellefen.openfm.Host;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {

    /** A full-screen ad whose landing url has no scheme. */
    private static final String AD = "{\"hit\":\"http://localhost:8089/ads/hit?channel=0\",\"click\":\"http://localhost:8089/ads/click?channel=0\","
            + "\"banners\":{\"portrait\":\"p\"},\"landing\":\"landing\",\"show\":10,\"repeat\":1,\"delay\":2}";

    private final AdLoader loader = new AdLoader(null, "agent");

    @Test
    public void aStandardAdNeedsHitClickBannersAndLanding() {
        AdContent full = loader.parseAd(AD, true);
        assertNotNull(full);
        // Delay and show arrive in seconds and are held in milliseconds, so 2 becomes 2000 and 10
        // becomes 10000.
        assertEquals(2000, full.getDelay());
        assertEquals(10000, full.getShowDuration());
        // Without a hit url the ad is refused, even when the second argument is false.
        assertNull(loader.parseAd(AD.replace("\"hit\":", "\"none\":"), false));
        // A show time of zero is refused, and so is a negative delay; text that is not JSON gives
        // null rather than an exception.
        assertNull(loader.parseAd(AD.replace("\"show\":10", "\"show\":0"), true));
        assertNull(loader.parseAd(AD.replace("\"delay\":2", "\"delay\":-1"), true));
        assertNull(loader.parseAd("not json", false));
    }

    @Test
    public void aRegisteredUrlKeepsTheCaseOfItsPath() {
        AdUrlRegistry registry = new AdUrlRegistry();
        registry.registerUrl("openfm", "localhost:8089/Ads/FullScreen");
        AdParams params = AdParams.create("Android", "15", "app", 1, 35, 822, 1462, 0);
        params.setCategory("openfm");
        // The request path keeps the registered capitals, /Ads/FullScreen, rather than a
        // lower-cased form.
        assertEquals("/Ads/FullScreen", loader.buildRequest(params, registry, "agent").getURI().getPath());
    }

    @Test
    public void aBannerClickOpensALandingUrlWithoutAScheme() {
        ((AdManagerProvider) new Host().app).getManager().setCurrentAd(loader.parseAd(AD, true));
        AdActivity activity = Robolectric.buildActivity(AdActivity.class).setup().get();
        activity.findViewById(R.id.gg_api_banner_image).performClick();
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals("landing", landing.getDataString());
    }
}
