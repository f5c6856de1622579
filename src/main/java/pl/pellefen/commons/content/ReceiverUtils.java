package pl.pellefen.commons.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public final class ReceiverUtils {

	public static void registerReceiver(final Context context, final BroadcastReceiver receiver, final IntentFilter filter) {
		context.registerReceiver(receiver, filter);
	}

	/**
	 * A receiver that is not registered is ignored.
	 */
	public static void unregister(final Context context, final BroadcastReceiver receiver) {
		try {
			context.unregisterReceiver(receiver);
		} catch (final IllegalArgumentException e) {
			// not registered
		}
	}
}
