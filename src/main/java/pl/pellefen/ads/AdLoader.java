/*
 * Fetches an ad description over HTTP and turns its JSON into an AdContent. buildRequest picks the
 * base URL registered for the params' category and appends the non-empty params as the query
 * string. fetchBody runs that request on a fresh client and keeps the body only on status 200 with
 * a declared length of at most 10240 bytes. parseAd then reads the fields. The handled failures
 * come back as null rather than exceptions, so callers test for null.
 */
package pl.pellefen.ads;

import android.text.TextUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import pl.pellefen.commons.host.http.HttpUtils;

public class AdLoader extends AdHttpBase {

	private static final String TAG = AdLoader.class.getSimpleName();

	public AdLoader(final CookieStore cookieStore, final String userAgent) {
		super(cookieStore, userAgent);
	}

	String fetchBody(final AdParams params, final AdUrlRegistry urlRegistry) {
		String responseBody = null;
		final HttpUriRequest request = this.buildRequest(params, urlRegistry,
				this.userAgent);
		// A null request means no URL is registered for the category or the URI could not be
		// built; no client is created in that case.
		if (request != null) {
			final HttpClient client = this.createClient();
			try {
				final HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					final HttpEntity responseEntity = response.getEntity();
					// HttpEntity reports -1 when the length is unknown, and -1 also passes this
					// test.
					if (responseEntity.getContentLength() <= 10240) {
						responseBody = EntityUtils
								.toString(responseEntity, "UTF-8");
					}
				}
			} catch (final Exception e) {
			} finally {
				// The client is created per call, so its connection manager is shut down here on
				// both success and failure.
				client.getConnectionManager().shutdown();
			}
		}
		return responseBody;
	}

	HttpUriRequest buildRequest(final AdParams params,
			final AdUrlRegistry urlRegistry, final String userAgent) {
		// With no category set, the lookup uses a null key; registerUrl never stores one, so the
		// result is null and no request is built.
		final URL baseUrl = urlRegistry.getUrls().get(params.getCategory());
		if (baseUrl != null) {
			final List<NameValuePair> queryParams = toPairs(params);
			try {
				final URI requestUri = HttpUtils.createUri(
						baseUrl.getProtocol(), baseUrl.getHost(),
						baseUrl.getPort(), baseUrl.getPath(), queryParams,
						null);
				return HttpUtils.createGetForUri(requestUri, userAgent);
			} catch (final URISyntaxException e) {
			}
		}
		return null;
	}

	/**
	 * fullScreen selects the extra timing fields. HTML5 ads need only html5Url, and their params
	 * default to "{}". Standard ads need hit, click, banners and landing, so any missing one
	 * throws JSONException and the result is null. The banner entries themselves are optional.
	 */
	AdContent parseAd(final String body, final boolean fullScreen) {
		if (body != null) {
			long delay = 0;
			long intervalDurationMs = 0;
			boolean close = false;
			try {
				final JSONObject json = new JSONObject(body);
				final AdType type = AdType.parse(json.optString("adType"));
				final AdContent ad = new AdContent();
				ad.setType(type);
				// HTML5 ads skip every URL and timing setter, so their banner URLs stay null and
				// no banner images are fetched for them.
				if (type == AdType.HTML5) {
					ad.setHtml5Url(json.getString("html5Url"));
					ad.setParams(json.optString("params", "{}"));
				} else {
					final String hitUrl = json.getString("hit");
					final String clickUrl = json.getString("click");
					ad.setHitUrl(hitUrl);
					ad.setClickUrl(clickUrl);
					final JSONObject banners = json.getJSONObject("banners");
					if (banners.has("portrait")) {
						ad.setPortraitBanner(banners.getString("portrait"));
					}
					if (banners.has("landscape")) {
						ad.setLandscapeBanner(banners.getString("landscape"));
					}
					// Pre-landing images are read only for full-screen ads.
					if (fullScreen && json.has("prelanding")) {
						final JSONObject prelanding = json
								.getJSONObject("prelanding");
						if (prelanding.has("portrait")) {
							ad.setPrelandingPortrait(prelanding
									.getString("portrait"));
						}
						if (prelanding.has("landscape")) {
							ad.setPrelandingLandscape(prelanding
									.getString("landscape"));
						}
					}
					ad.setLandingUrl(json.getString("landing"));
					if (fullScreen) {
						final int durationSec = json.getInt("show");
						// The seconds are multiplied as a long; for example, show 5 gives 5000 ms,
						// and show 0 or a negative value rejects the whole ad.
						final long durationMs = durationSec * 1000L;
						if (durationMs <= 0) {
							return null;
						}
						final int repeat = json.getInt("repeat");
						ad.setShowDuration(durationMs);
						ad.setRepeatCount(repeat);
					} else {
						// With repeat count 0, isRepeatLimitReached is true from the start for
						// inline ads.
						ad.setShowDuration(0);
						ad.setRepeatCount(0);
					}
					if (fullScreen) {
						if (json.has("delay")) {
							// delay and interval are optional and stay 0 when absent; a negative
							// value rejects the whole ad.
							delay = json.getInt("delay") * 1000L;
							if (delay < 0) {
								return null;
							}
						}
						if (json.has("interval")) {
							intervalDurationMs = json.getInt("interval") * 1000L;
							if (intervalDurationMs < 0) {
								return null;
							}
						}
						if (json.has("close")) {
							// A close value that cannot be read as a boolean is ignored, leaving
							// the ad not closeable.
							try {
								close = json.getBoolean("close");
							} catch (final JSONException e) {
							}
						}
					}

					ad.setDelay(delay);
					ad.setIntervalDuration(intervalDurationMs);
					ad.setCloseable(close);
				}
				return ad;
			} catch (final JSONException e) {

			}
		}
		return null;
	}

	/**
	 * Turns the params into query pairs, dropping entries whose key or value is null or empty and
	 * trimming both. Example: " a "=" 1 " becomes a=1, and b="" is dropped.
	 */
	private static List<NameValuePair> toPairs(final AdParams params) {
		final List<NameValuePair> pairs;
		if (params == null || params.isEmpty()) {
			pairs = Collections.emptyList();
		} else {
			pairs = new ArrayList<>(params.size());
			final Set<Map.Entry<String, String>> entries = params.entrySet();
			for (final Map.Entry<String, String> entry : entries) {
				final String key = entry.getKey();
				final String value = entry.getValue();
				if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
					final NameValuePair pair = new BasicNameValuePair(
							key.trim(), value.trim());
					pairs.add(pair);
				}
			}
		}
		return pairs;
	}

}
