package pl.pellefen.ads;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AdUrlRegistry {

	protected final String TAG = this.getClass().getSimpleName();
	private final Map<String, URL> urls = new HashMap<>();
	private final Map<String, URL> readonlyUrls = Collections
			.unmodifiableMap(this.urls);

	public Map<String, URL> getUrls() {
		return this.readonlyUrls;
	}

	public void registerUrl(final String category, final URL baseUrl) {
		if (TextUtils.isEmpty(category)) {
			throw new IllegalArgumentException("Category cannot be empty");
		} else if (baseUrl == null) {
			throw new NullPointerException("URL cannot be null");
		}

		// Example: " Games " is stored as "games", the same form that AdParams.setCategory
		// produces.
		final String canonicalCategory = category.trim()
				.toLowerCase(Locale.US);
		this.urls.put(canonicalCategory, baseUrl);
	}

	public void registerUrl(final String category, final String baseUrl) {
		if (TextUtils.isEmpty(category)) {
			throw new IllegalArgumentException("Category cannot be empty");
		} else if (TextUtils.isEmpty(baseUrl)) {
			throw new IllegalArgumentException("URL string cannot be empty");
		}

		// Only the scheme test ignores case; the path and query keep theirs.
		String canonicalUrlString = baseUrl.trim();
		final String lowerCaseUrl = canonicalUrlString.toLowerCase(Locale.US);
		if (!lowerCaseUrl.startsWith("http://")
				&& !lowerCaseUrl.startsWith("https://")) {
			canonicalUrlString = "http://" + canonicalUrlString;
		}
		try {
			final URL url = new URL(canonicalUrlString);
			this.registerUrl(category, url);
		} catch (final MalformedURLException e) {
		}
	}
}
