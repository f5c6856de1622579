/*
 * Base class for the ad HTTP helpers. It keeps a cookie store and a user agent, and builds a fresh
 * client for each request; that client shares the cookie store when it is an AbstractHttpClient.
 */
package pl.pellefen.ads;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.AbstractHttpClient;

import pl.pellefen.commons.host.http.HttpUtils;

public class AdHttpBase {

    protected final CookieStore cookieStore;
    protected final String userAgent;

    public AdHttpBase(final CookieStore cookieStore, final String userAgent) {
        this.cookieStore = cookieStore;
        this.userAgent = userAgent;
    }

    protected HttpClient createClient() {
        final HttpClient client = HttpUtils.createHttpClient();
        // Clients of any other type send requests without these cookies.
        if (client instanceof AbstractHttpClient) {
            ((AbstractHttpClient) client).setCookieStore(this.cookieStore);
        }
        return client;
    }

}
