/*
 * View helpers: an API-level check, and a tooltip toast that shows a view's content description
 * next to the view.
 */
package pl.pellefen.openfm.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public final class ViewUtils {

	public static final boolean isJellyBeanOrLater() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
	}

	/**
	 * Shows the view's content description as a toast placed next to the view.
	 */
	public static void showTooltip(final View v) {

		int[] screenPos = new int[2];
		Rect displayFrame = new Rect();

		v.getLocationOnScreen(screenPos);
		v.getWindowVisibleDisplayFrame(displayFrame);

		Context context = v.getContext();
		int width = v.getWidth();
		int height = v.getHeight();
		// Horizontal centre of the view on screen; the toast's x offset is its distance from the
		// screen centre, because CENTER_HORIZONTAL measures offsets from the middle.
		int midy = screenPos[0] + width / 2;

		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// 48 dp converted to pixels; e.g. a density of 2.0 gives 96.
		int metricHeight = (int) (48 * context.getResources().getDisplayMetrics().density);

		Toast cheatSheet = Toast.makeText(context, v.getContentDescription(), Toast.LENGTH_SHORT);

		// A view within that band at the top of the screen gets the toast just below it, offset
		// from the top of the visible frame; any other view gets it just above, offset from the
		// frame's bottom.
		if (screenPos[1] < metricHeight) {
			cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, midy - screenWidth / 2,
					screenPos[1] - displayFrame.top + height);
		}
		else {
			cheatSheet.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, midy - screenWidth / 2,
					displayFrame.bottom - screenPos[1]);
		}

		cheatSheet.show();
	}

}
