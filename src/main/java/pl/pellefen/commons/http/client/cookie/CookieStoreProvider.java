/*
 * Supplies an Apache HTTP CookieStore for clients to share.
 */
package pl.pellefen.commons.http.client.cookie;

import org.apache.http.client.CookieStore;

public interface CookieStoreProvider {
	CookieStore getCookieStore();
}
