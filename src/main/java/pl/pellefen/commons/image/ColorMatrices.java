/*
 * Builds brightness-scaling color matrices and checks whether a MissingBitmapDrawable reports its
 * bitmap recycled.
 */
package pl.pellefen.commons.image;

import android.graphics.ColorMatrix;
import android.graphics.drawable.Drawable;

import pl.pellefen.commons.widget.MissingBitmapDrawable;

public final class ColorMatrices {

	/**
	 * Scales the red, green and blue channels by the given brightness and keeps alpha, e.g. 0.4f
	 * darkens to 40%.
	 */
	public static ColorMatrix create(final float brightness) {
		final ColorMatrix matrix = new ColorMatrix();
		matrix.setScale(brightness, brightness, brightness, 1f);
		return matrix;
	}

	public static boolean isBitmapRecycled(final Drawable drawable) {
		// Any other drawable type gives false.
		return drawable instanceof MissingBitmapDrawable && ((MissingBitmapDrawable) drawable).isBitmapRecycled();
	}
}
