/*
 * Static helpers around OkHttp calls: prepareRequest asks for JSON, readResponse turns a call into
 * a TrackerResponse, and send fires a request and discards the result.
 */
package pl.pellefen.commons.http.client;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public final class TrackerSender {

	public static void prepareRequest(final Request.Builder request) {
		request.header("Accept", "application/json");
	}

	/**
	 * Runs the call and reads the whole body. An I/O failure gives a response that was not
	 * received.
	 */
	public static TrackerResponse readResponse(final Call call) {
		try {
			final Response response = call.execute();
			// string() reads the body to the end and closes it; an error status such as 500 still
			// counts as received.
			return new TrackerResponse(true, response.code(), response.body().string());
		} catch (final IOException e) {
			return new TrackerResponse(false, 0, null);
		}
	}

	/**
	 * Fires a hit on the given client; the answer and any I/O failure are ignored.
	 */
	public static void send(final OkHttpClient client, final Request.Builder request) {
		try {
			// The body is closed, though never read, so the connection is released back to the
			// client.
			client.newCall(request.build()).execute().body().close();
		} catch (final IOException e) {
			// the hit is lost
		}
	}
}
