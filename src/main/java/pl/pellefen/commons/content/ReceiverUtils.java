/*
 * Thin static wrappers around Context receiver registration and unregistration.
 */
package pl.pellefen.commons.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public final class ReceiverUtils {

	public static void registerReceiver(final Context context, final BroadcastReceiver receiver, final IntentFilter filter) {
		context.registerReceiver(receiver, filter);
	}

	/**
	 * Unregistering a receiver that is not registered throws IllegalArgumentException, so each
	 * call must pair with an earlier registerReceiver.
	 */
	public static void unregister(final Context context, final BroadcastReceiver receiver) {
		context.unregisterReceiver(receiver);
	}
}
