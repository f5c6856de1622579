/*
 * Sends a single HEAD request to a URL with the given user agent and the provider's cookie store,
 * and ignores the response. IOException is swallowed and the connection manager is shut down
 * either way, so callers get no sign of success. The call blocks until the request finishes or
 * fails.
 */
package pl.pellefen.ads;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.AbstractHttpClient;

import pl.pellefen.commons.host.http.HttpUtils;
import pl.pellefen.commons.http.client.cookie.CookieStoreProvider;

public class AdPinger {

	private static final String TAG = AdPinger.class.getSimpleName();

	public static void ping(final String url, final String userAgent, final CookieStoreProvider cookieStoreProvider) {
		final HttpHead head = HttpUtils.createHead(url, userAgent);
		final HttpClient client = HttpUtils.createHttpClient();
		if (client instanceof AbstractHttpClient) {
			((AbstractHttpClient) client).setCookieStore(cookieStoreProvider.getCookieStore());
		}
		try {
			client.execute(head);
		} catch (final IOException e) {
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

}
