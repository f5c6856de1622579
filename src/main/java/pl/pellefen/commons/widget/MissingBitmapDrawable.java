/*
 * A BitmapDrawable that, once its own bitmap has been recycled, draws a shared placeholder image
 * stretched to its bounds instead.
 */
package pl.pellefen.commons.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import pl.pellefen.commons.DrawableIds;

public class MissingBitmapDrawable extends BitmapDrawable {

    /**
     * Static, so it is decoded once, by the first instance, and then shared by every later
     * instance.
     */
    private static Bitmap missingBitmap;

    public MissingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
        loadMissingBitmap(res);
    }

    private void loadMissingBitmap(Resources res) {
        if (missingBitmap == null) {
            missingBitmap = BitmapFactory.decodeResource(res, DrawableIds.gg_commons_missing_bitmap);
        }
    }

    public boolean isBitmapRecycled() {
        Bitmap bitmap = getBitmap();
        // A null bitmap counts as not recycled, so drawing falls through to super.draw.
        return bitmap != null && bitmap.isRecycled();
    }

    @Override
    public void draw(Canvas canvas) {
        if (isBitmapRecycled()) {
            canvas.drawBitmap(missingBitmap, null, getBounds(), null);
        } else {
            super.draw(canvas);
        }
    }
}
