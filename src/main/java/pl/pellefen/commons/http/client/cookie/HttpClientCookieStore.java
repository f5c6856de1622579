/*
 * Cookies are held in memory only, as BasicCookieStore does, so they are lost when the process
 * ends.
 */
package pl.pellefen.commons.http.client.cookie;

import android.content.Context;

import org.apache.http.impl.client.BasicCookieStore;

/**
 * The application's cookie store for Apache HTTP clients, shared by every client that the
 * application hands it to.
 */
public class HttpClientCookieStore extends BasicCookieStore {

	public HttpClientCookieStore(final Context context) {
		super();
	}
}
