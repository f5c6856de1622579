/*
 * Sets a view's background through whichever setter the running API level offers.
 */
package pl.pellefen.commons;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public final class ViewUtils {

	@SuppressWarnings("deprecation")
	public static void setBackground(final View view, final Drawable background) {
		// setBackground exists from API 16; older releases have only setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(background);
		} else {
			view.setBackgroundDrawable(background);
		}
	}
}
