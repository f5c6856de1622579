package pl.pellefen.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {

    private final AdLoader loader = new AdLoader(null, "agent");

    @Test
    public void aStandardAdNeedsHitClickBannersAndLanding() {
        String ad = "{\"hit\":\"h\",\"click\":\"c\",\"banners\":{\"portrait\":\"p\"},\"landing\":\"l\",\"show\":10,\"repeat\":1,\"delay\":2}";
        AdContent full = loader.parseAd(ad, true);
        assertNotNull(full);
        assertEquals(2000, full.getDelay());
        assertEquals(10000, full.getShowDuration());
        assertNull(loader.parseAd(ad.replace("\"hit\":\"h\",", ""), false));
        assertNull(loader.parseAd(ad.replace("\"show\":10", "\"show\":0"), true));
        assertNull(loader.parseAd(ad.replace("\"delay\":2", "\"delay\":-1"), true));
        assertNull(loader.parseAd("not json", false));
    }
}
