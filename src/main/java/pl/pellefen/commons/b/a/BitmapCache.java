/*
 * External-storage file cache that also keeps a bitmap compression format, PNG by default, and a
 * quality of 100.
 */
package pl.pellefen.commons.b.a;

import android.content.Context;
import android.graphics.Bitmap;

public class BitmapCache extends ExternalCache {
    public BitmapCache(Context context, String pathInCache) {
        super(context, pathInCache);
    }

    public void setCompressFormat(Bitmap.CompressFormat compressFormat) {
        // A null format falls back to PNG, so compressFormat is never null.
        this.compressFormat = compressFormat == null ? Bitmap.CompressFormat.PNG : compressFormat;
    }

    private volatile Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
    private volatile int quality = 100;

}
