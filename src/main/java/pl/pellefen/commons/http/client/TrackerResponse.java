/*
 * An immutable result; a response that was not received has status 0 and a null body.
 */
package pl.pellefen.commons.http.client;

import java.net.HttpURLConnection;

/**
 * What TrackerSender read of a call: whether an answer came, its status and its body.
 */
public class TrackerResponse {
	private final boolean received;
	private final int statusCode;
	private final String body;

	TrackerResponse(final boolean received, final int statusCode, final String body) {
		this.received = received;
		this.statusCode = statusCode;
		this.body = body;
	}

	public boolean isReceived() {
		return received;
	}

	/**
	 * A 2xx status, or 304 when the caller's copy is current.
	 */
	public boolean isSuccessful() {
		// Integer division groups statuses by hundreds: 204/100 = 2 succeeds and 301/100 = 3
		// fails. A response that was not received never succeeds, whatever its status.
		return received && (statusCode / 100 == 2 || statusCode == HttpURLConnection.HTTP_NOT_MODIFIED);
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getBody() {
		return body;
	}
}
