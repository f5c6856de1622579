/*
 * A process-wide singleton that holds one OkHttpClient and the User-Agent read when the singleton
 * is first built. newRequest starts a builder that already carries that header, and execute turns
 * a builder into a Call for the caller to run.
 */
package pl.pellefen.commons.http.client;

import android.content.Context;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import pl.pellefen.commons.http.UserAgentProvider;

/**
 * One OkHttp client per process; its requests carry the app's User-Agent.
 */
public class TrackerClient {
	/**
	 * The field is volatile so that the double-checked lock in getInstance publishes a fully built
	 * instance.
	 */
	private static volatile TrackerClient instance;

	private final OkHttpClient client = new OkHttpClient();
	private final String userAgent;

	private TrackerClient(final String userAgent) {
		this.userAgent = userAgent;
	}

	/**
	 * The application context must implement UserAgentProvider.
	 */
	public static TrackerClient getInstance(final Context context) {
		// The cast throws ClassCastException when the application object does not implement
		// UserAgentProvider.
		return getInstance((UserAgentProvider) context.getApplicationContext());
	}

	public static TrackerClient getInstance(final UserAgentProvider provider) {
		if (instance == null) {
			synchronized (TrackerClient.class) {
				if (instance == null) {
					// The provider is asked only on first creation; providers passed later are
					// ignored, so the User-Agent is fixed for the life of the process.
					instance = new TrackerClient(provider.getUserAgent());
				}
			}
		}
		return instance;
	}

	public Request.Builder newRequest() {
		return new Request.Builder().header("User-Agent", userAgent);
	}

	public Call execute(final Request.Builder request) {
		// The call is returned unexecuted, and the caller chooses execute or enqueue.
		return client.newCall(request.build());
	}
}
