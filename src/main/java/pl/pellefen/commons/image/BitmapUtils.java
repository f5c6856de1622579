package pl.pellefen.commons.image;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.widget.ImageView;

public class BitmapUtils {

    private static final String TAG = BitmapUtils.class.getSimpleName();

    private BitmapUtils() {
    }

    /**
     * getConfig can return null, and ARGB_8888 is used then so createBitmap always gets a config.
     */
    public static Bitmap.Config getConfigOrDefault(final Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        return config;
    }

    /**
     * Returns scaled bitmap
     *
     * @param src            source bitmap
     * @param dstWidth       target width
     * @param dstHeight      target height
     * @param scaleType      scale type, {@link ImageView.ScaleType#CENTER_INSIDE} if <code>null</code>
     * @param preventUpscale prevent scaling up bitmap: scale only if image view is smaller than bitmap
     * @param recycleSource  source bitmap is recycled, but only while new scaled instance is created
     * @return scaled bitmap, <code>null</code> if given Bitmap is <code>null</code>, a target dimension
     * is not positive or memory runs out
     */
    public static Bitmap scale(final Bitmap src, final int dstWidth, final int dstHeight, ImageView.ScaleType scaleType,
                               final boolean preventUpscale, final boolean recycleSource) {
        if (src == null || dstWidth <= 0 || dstHeight <= 0) {
            return null;
        }

        if (scaleType == null) {
            scaleType = ImageView.ScaleType.CENTER_INSIDE;
        }

        // Already at the desired resolution
        final int srcWidth = src.getWidth();
        final int srcHeight = src.getHeight();
        // The source itself comes back here, so recycleSource has no effect.
        if (srcWidth == dstWidth && srcHeight == dstHeight) {
            return src;
        }
        // Example: 200x100 into 100x100 gives scaleW 0.5 and scaleH 1.0.
        final float scaleW = (float) dstWidth / srcWidth;
        final float scaleH = (float) dstHeight / srcHeight;
        final Paint paint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        final Bitmap scaledBitmap;

        try {
            // CENTER never scales. If the source fits in both dimensions it is returned unchanged;
            // otherwise it is drawn centred on a destination-size bitmap and cropped. With 200x100
            // into 100x100 the offset is (-50, 0).
            if (scaleType == ImageView.ScaleType.CENTER) {
                // bitmap doesn't need to be scaled, only translated to the center.
                final float scale = Math.min(scaleW, scaleH);
                final boolean bitmapNotSmaller = (scale >= 1);
                if (bitmapNotSmaller) {
                    scaledBitmap = src;
                } else {
                    scaledBitmap = Bitmap.createBitmap(dstWidth, dstHeight, getConfigOrDefault(src));
                    final Canvas c = new Canvas(scaledBitmap);
                    c.translate((dstWidth - srcWidth) / 2f, (dstHeight - srcHeight) / 2f);
                    c.drawBitmap(src, 0, 0, paint);
                }
            } else if (scaleType == ImageView.ScaleType.CENTER_INSIDE || scaleType == ImageView.ScaleType.FIT_CENTER) {
                // CENTER_INSIDE never scales up; FIT_CENTER scales up unless preventUpscale is
                // set. The result keeps the aspect ratio and may be smaller than the target in one
                // dimension: 200x100 into 100x100 gives 100x50.
                final float scale = Math.min(scaleW, scaleH);
                // always perform scale if view is smaller than bitmap
                final boolean viewNotSmaller = preventUpscale || (scaleType == ImageView.ScaleType.CENTER_INSIDE);
                final boolean bitmapNotSmaller = (scale >= 1) && viewNotSmaller;
                if (bitmapNotSmaller) {
                    scaledBitmap = src;
                } else {
                    final int newWidth = Math.round(srcWidth * scale);
                    final int newHeight = Math.round(srcHeight * scale);
                    scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, getConfigOrDefault(src));
                    final Canvas c = new Canvas(scaledBitmap);
                    c.scale(scale, scale);
                    c.drawBitmap(src, 0, 0, paint);
                }
            } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                // Uses the larger ratio to fill the target and crops the overflow evenly. The
                // source is returned uncropped only when it already covers the target and
                // preventUpscale is set.
                final float max = Math.max(scaleW, scaleH);
                // always perform scale if view is smaller than bitmap
                final boolean viewNotSmaller = preventUpscale;
                final boolean bitmapNotSmaller = (max >= 1) && viewNotSmaller;
                if (bitmapNotSmaller) {
                    scaledBitmap = src;
                } else {
                    // Calculate width and height of the source bitmap times required scale
                    final int newWidth = Math.round(srcWidth * max);
                    final int newHeight = Math.round(srcHeight * max);

                    scaledBitmap = Bitmap.createBitmap(dstWidth, dstHeight, getConfigOrDefault(src));
                    final Canvas c = new Canvas(scaledBitmap);
                    // Translating before scaling keeps the offset in destination pixels. With
                    // 200x100 into 100x100 the ratio is 1.0, giving width 200 and an offset of
                    // (-50, 0).
                    c.translate((dstWidth - newWidth) / 2f, (dstHeight - newHeight) / 2f);
                    c.scale(max, max);
                    c.drawBitmap(src, 0, 0, paint);
                }
            } else if (scaleType == ImageView.ScaleType.FIT_XY) {
                // Stretches each axis on its own, ignores preventUpscale and does not keep the
                // aspect ratio.
                scaledBitmap = Bitmap.createBitmap(dstWidth, dstHeight, getConfigOrDefault(src));
                final Canvas c = new Canvas(scaledBitmap);
                c.scale(scaleW, scaleH);
                c.drawBitmap(src, 0, 0, paint);
            } else {
                // Other scale types throw, and this exception is not caught below.
                throw new IllegalArgumentException("Unsupported scale type:" + scaleType);
            }
            // The source is recycled only when a new bitmap was made, never when it is returned
            // itself.
            if (recycleSource && scaledBitmap != src) {
                src.recycle();
            }
            return scaledBitmap;
        } catch (OutOfMemoryError ex) {
            // Running out of memory gives null, and the source is then left unrecycled.
            return null;
        }
    }

    /**
     * Returns bitmap size in bytes
     * On older systems the size is calculated as <code>getRowBytes() * getHeight()</code>
     *
     * @param bitmap Null is accepted
     * @return Bitmap size in bytes, <code>0</code> if Bitmap is <code>null</code>
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public static int getByteCount(final Bitmap bitmap) {
        int size = 0;
        if (bitmap != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                size = bitmap.getByteCount();
            } else {
                // Example: a 100 px wide ARGB_8888 row is 400 bytes, so a height of 50 gives
                // 20000.
                size = bitmap.getRowBytes() * bitmap.getHeight();
            }
        }
        return size;
    }

    /**
     * Recycle {@link Bitmap} if device runs on a system older than <i>Android 3.0 (HONEYCOMB)</i>.
     */
    public static void recycleIfLegacy(final Bitmap bitmap) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && bitmap != null) {
            bitmap.recycle();
        }
    }
}
