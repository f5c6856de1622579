/*
 * Lazily creates one process-wide holder for the base hit URL and an OkHttpClient whose cookies
 * are kept in a PersistentCookieStore. Both values are fixed at construction, so the screen size
 * and Android ID are read only once per process.
 */
package pl.pellefen.commons.gemius;

import android.content.Context;
import android.graphics.Point;
import android.provider.Settings;

import com.squareup.okhttp.OkHttpClient;

import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URLEncoder;

import pl.pellefen.commons.DisplayUtils;
import pl.pellefen.commons.a.NameProvider;
import pl.pellefen.commons.a.NameProviderSource;
import pl.pellefen.commons.http.client.cookie.PersistentCookieStore;

final class GemiusSession {

    private final String url;
    private final OkHttpClient httpClient;

    private static volatile GemiusSession instance;

    private GemiusSession(final Context context, final NameProvider provider) {
        final Context appContext = context.getApplicationContext();
        // The application context is used, so the singleton does not hold on to an activity.
        url = buildUrl(appContext, provider);

        final CookieStore cookieStore = new PersistentCookieStore(appContext, "all");
        this.httpClient = new OkHttpClient();
        // ACCEPT_ALL stores cookies from any domain in the persistent store.
        this.httpClient.setCookieHandler(new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL));
    }

    /**
     * Builds the base hit URL with the screen size and the Android ID.
     */
    private static String buildUrl(final Context context, final NameProvider nameProvider) {
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final Point screenSize = DisplayUtils.getDisplaySize(context);

        // The path starts from the provider's name; for example "X" on a 1080x1920 screen gives
        // "X?l=60&lsdata=-NOTSUP&screen=1080x1920&sarg=" followed by the encoded Android ID.
        final StringBuilder path = new StringBuilder(nameProvider.getName());

        path.append("?l=60");
        path.append("&lsdata=-NOTSUP");
        path.append("&screen=").append(screenSize.x).append("x").append(screenSize.y);
        try {
            path.append("&sarg=").append(URLEncoder.encode(androidId, "UTF-8"));
        } catch (final UnsupportedEncodingException ue) {
            throw new AssertionError(ue); // Should never happen, UTF-8 is built in
        }

        return path.toString();
    }

    String getUrl() {
        return url;
    }

    OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Double-checked locking on the volatile field creates the session only once. Only the first
     * caller's context is used, and its application context must implement NameProviderSource, or
     * the cast throws ClassCastException.
     */
    static GemiusSession getInstance(final Context context) {
        if (instance == null) {
            synchronized (GemiusSession.class) {
                if (instance == null) {
                    final NameProvider provider = ((NameProviderSource) context.getApplicationContext()).getNameProvider();
                    instance = new GemiusSession(context, provider);
                }
            }
        }
        return instance;
    }

}
