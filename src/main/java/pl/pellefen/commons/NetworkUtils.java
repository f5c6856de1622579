/*
 * Reports whether the device's active network is connected.
 */
package pl.pellefen.commons;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

	public static boolean isConnected(final Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null when no network is active, which counts as not connected.
		final NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
