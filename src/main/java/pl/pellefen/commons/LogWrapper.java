/*
 * Writes warnings to the Android log through logWarning, which passes the tag through normalizeTag
 * unchanged.
 */
package pl.pellefen.commons;

import android.annotation.SuppressLint;
import android.util.Log;

/**
 * <p>Simple wrapper for logging.</p>
 */
@SuppressLint("IfLogOn")
public final class LogWrapper {

	private static final String TAG = LogWrapper.class.getSimpleName();

	private static String normalizeTag(final String tag) {
		 return tag;
	}

	public static int logWarning(final String tag, final String message) {
		return Log.w(normalizeTag(tag), message);
	}

}
