/*
 * Static helpers that read the screen size and orientation from a context's resources, and dismiss
 * the soft keyboard for an activity.
 */
package pl.pellefen.commons;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class DisplayUtils {

	/**
	 * The size comes from the resources' display metrics, so width and height follow the current
	 * rotation.
	 */
	public static Point getDisplaySize(final Context context) {
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	public static boolean isPortrait(final Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * An undefined orientation matches neither constant, so isPortrait and isLandscape can both be
	 * false.
	 */
	public static boolean isLandscape(final Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Hides the soft keyboard shown for the activity's focused view, if any.
	 */
	public static void hideKeyboard(final Activity activity) {
		final View focus = activity.getCurrentFocus();
		// With no focused view there is no window token to pass, so nothing is hidden.
		if (focus != null) {
			final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Flags 0 hides the keyboard even if it was shown explicitly.
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
