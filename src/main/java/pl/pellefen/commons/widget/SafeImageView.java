/*
 * An ImageView that, below Honeycomb, guards against drawing recycled bitmaps. Bitmaps passed to
 * setImageBitmap are wrapped in MissingBitmapDrawable, and onDraw swaps in the placeholder
 * resource when ColorMatrices reports the current drawable as recycled. From Honeycomb on, both
 * methods defer to ImageView unchanged.
 */
package pl.pellefen.commons.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import pl.pellefen.commons.DrawableIds;
import pl.pellefen.commons.image.ColorMatrices;

/**
 * Recycled bitmap safe wrapper for ImageView.
 */
public class SafeImageView extends ImageView {

    public SafeImageView(Context context) {
        super(context);
    }

    public SafeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // decorate given bitmap to be safe
            setImageDrawable(new MissingBitmapDrawable(getResources(), bm));
        } else {
            super.setImageBitmap(bm);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The placeholder replaces the drawable before super.onDraw, so this frame and later ones
        // draw it instead of the recycled bitmap.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && ColorMatrices.isBitmapRecycled(getDrawable())) {
            setImageResource(DrawableIds.gg_commons_missing_bitmap);
        }
        super.onDraw(canvas);
    }
}
