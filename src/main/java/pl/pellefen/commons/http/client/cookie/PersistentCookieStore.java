/*
 * The store wraps the in-memory store of a new CookieManager, which answers every lookup. In
 * parallel it keeps one serialized line per cookie in a map, and each add or remove rewrites the
 * whole set of lines to preferences. The constructor replays the saved lines into the wrapped
 * store. The mutators are synchronized so the map and the saved set change together.
 */
package pl.pellefen.commons.http.client.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * A cookie store kept in the app's shared preferences under its name, so its cookies outlive the
 * process. Lines hold uri, name, value, domain, path and expiry (millis, or -1 for none) split by
 * tabs.
 */
public class PersistentCookieStore implements CookieStore {

	/**
	 * Matching cookies to URIs and dropping expired cookies on read follow this store's own rules.
	 */
	private final CookieStore store = new CookieManager().getCookieStore();
	/**
	 * The map is keyed by name, domain and path, so adding the same cookie again replaces its old
	 * line instead of adding a duplicate.
	 */
	private final Map<String, String> lines = new HashMap<>();
	private final SharedPreferences prefs;

	public PersistentCookieStore(final Context context, final String name) {
		// Each name gets its own preference file; for example, "tracker" reads cookies_tracker.
		prefs = context.getApplicationContext().getSharedPreferences("cookies_" + name, Context.MODE_PRIVATE);
		for (final String line : prefs.getStringSet("cookies", new HashSet<String>())) {
			// Limit -1 keeps trailing empty fields, so a cookie with an empty path still yields
			// f[4] and f[5].
			final String[] f = line.split("\t", -1);
			final HttpCookie cookie = new HttpCookie(f[1], f[2]);
			cookie.setDomain(f[3].isEmpty() ? null : f[3]);
			cookie.setPath(f[4].isEmpty() ? null : f[4]);
			final long expiry = Long.parseLong(f[5]);
			// The stored expiry is an absolute time and is turned back into seconds left; for
			// example, an expiry 90000 ms from now gives a max age of 90, and -1 stays a session
			// cookie.
			cookie.setMaxAge(expiry < 0 ? -1 : (expiry - System.currentTimeMillis()) / 1000);
			// Loaded cookies go back as they were stored; nothing is written until the next change.
			if (!cookie.hasExpired()) {
				// An empty uri field restores the cookie under a null URI, as add stored it.
				store.add(f[0].isEmpty() ? null : URI.create(f[0]), cookie);
				lines.put(key(cookie), line);
			}
		}
	}

	/**
	 * A null domain or path is concatenated as the text "null", so cookies that lack them still
	 * get distinct keys.
	 */
	private static String key(final HttpCookie cookie) {
		return cookie.getName() + "\t" + cookie.getDomain() + "\t" + cookie.getPath();
	}

	private synchronized void save() {
		// apply writes asynchronously, and a fresh set is passed because the map keeps changing
		// after this call.
		prefs.edit().putStringSet("cookies", new HashSet<>(lines.values())).apply();
	}

	@Override
	public synchronized void add(final URI uri, final HttpCookie cookie) {
		store.add(uri, cookie);
		// Max age is converted to an absolute time so that a later load can work out what remains;
		// for example, max age 60 at time T stores T+60000.
		final long expiry = cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000;
		// The fields are written in the order the constructor reads them back: uri, name, value,
		// domain, path and expiry.
		lines.put(key(cookie), (uri == null ? "" : uri.toString()) + "\t" + cookie.getName() + "\t" + cookie.getValue()
				+ "\t" + (cookie.getDomain() == null ? "" : cookie.getDomain())
				+ "\t" + (cookie.getPath() == null ? "" : cookie.getPath()) + "\t" + expiry);
		save();
	}

	@Override
	public List<HttpCookie> get(final URI uri) {
		return store.get(uri);
	}

	@Override
	public List<HttpCookie> getCookies() {
		return store.getCookies();
	}

	@Override
	public List<URI> getURIs() {
		return store.getURIs();
	}

	@Override
	public synchronized boolean remove(final URI uri, final HttpCookie cookie) {
		// The saved line is dropped and saved even when the wrapped store finds no match; the
		// return value reflects only the wrapped store.
		lines.remove(key(cookie));
		save();
		return store.remove(uri, cookie);
	}

	@Override
	public synchronized boolean removeAll() {
		lines.clear();
		save();
		return store.removeAll();
	}
}
