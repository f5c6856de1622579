/*
 * Checks three things about a store named by its second argument. It keeps cookies across
 * instances on the same context, different names do not share cookies, and removal persists as
 * well.
 */
package pl.pellefen.commons.http.client.cookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersistentCookieStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cookiesOutliveTheInstanceAndRemovalIsKept() {
        URI uri = URI.create("http://collector.example/hit");
        HttpCookie kept = new HttpCookie("session", "abc");
        kept.setMaxAge(3600);
        HttpCookie expired = new HttpCookie("old", "x");
        expired.setMaxAge(0);
        PersistentCookieStore store = new PersistentCookieStore(context, "all");
        store.add(uri, kept);
        // A max age of zero means the cookie has already expired, so it is not returned later.
        store.add(uri, expired);

        // A fresh instance with the same name reads back only the live cookie.
        List<HttpCookie> cookies = new PersistentCookieStore(context, "all").get(uri);
        assertEquals(1, cookies.size());
        assertEquals("abc", cookies.get(0).getValue());
        assertTrue(new PersistentCookieStore(context, "other").getCookies().isEmpty());

        store.removeAll();
        // A fresh instance made after removeAll finds nothing.
        assertTrue(new PersistentCookieStore(context, "all").getCookies().isEmpty());
    }
}
