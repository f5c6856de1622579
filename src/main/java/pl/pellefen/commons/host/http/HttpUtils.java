/*
 * Every request factory passes its new request through withUserAgent, which sets the header and
 * hands back the same object with its concrete type. Clients and URIs are built separately and are
 * not tied to any request.
 */
package pl.pellefen.commons.host.http;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Builds Apache HTTP clients and requests that carry the given User-Agent.
 */
@SuppressWarnings("deprecation")
public final class HttpUtils {

	/**
	 * Each call builds a new client with its own connection manager and state.
	 */
	public static HttpClient createHttpClient() {
		return new DefaultHttpClient();
	}

	/**
	 * The query is the params, form-encoded as UTF-8.
	 */
	public static URI createUri(final String scheme, final String host, final int port, final String path,
			final List<NameValuePair> params, final String fragment) throws URISyntaxException {
		// The params are joined as name=value pairs with &, and spaces become +; for example, a=1
		// and b="x y" give a=1&b=x+y.
		return URIUtils.createURI(scheme, host, port, path, URLEncodedUtils.format(params, "UTF-8"), fragment);
	}

	public static HttpGet createGetForUri(final URI uri, final String userAgent) {
		return withUserAgent(new HttpGet(uri), userAgent);
	}

	/**
	 * A malformed url string makes the HttpGet constructor throw IllegalArgumentException.
	 */
	public static HttpGet createGet(final String url, final String userAgent) {
		return withUserAgent(new HttpGet(url), userAgent);
	}

	public static HttpHead createHead(final String url, final String userAgent) {
		return withUserAgent(new HttpHead(url), userAgent);
	}

	/**
	 * The generic type lets callers keep HttpGet or HttpHead, and setHeader replaces any
	 * User-Agent already set on the request.
	 */
	private static <T extends HttpRequestBase> T withUserAgent(final T request, final String userAgent) {
		request.setHeader("User-Agent", userAgent);
		return request;
	}
}
