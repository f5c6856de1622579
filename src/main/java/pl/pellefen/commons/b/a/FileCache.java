package pl.pellefen.commons.b.a;

import android.content.Context;

import pl.pellefen.commons.b.DigestAlgorithm;
import pl.pellefen.commons.util.StringUtils;

public class FileCache {
    protected final String tag = getClass().getSimpleName();
    private final StorageType storageType;
    private final String path;
    private final Context appContext;
    /**
     * null until setHashAlgorithm is called. It is volatile so a change made on one thread is seen
     * by the others.
     */
    private volatile DigestAlgorithm hashAlgorithm;
    /**
     * 8 * 1024 = 8192 bytes.
     */
    private volatile int bufferSize = 8 * 1024;

    /**
     *
     * @param context context whose application context is kept
     * @param storageType specifies name/type of cache directory
     * @param pathInCache relative path used as a root/default cache directory
     */
    public FileCache(final Context context, final StorageType storageType, final String pathInCache) {
        // A null context or storage type fails here, before any field is set.
        if(context == null) {
            throw new NullPointerException("Context cannot be null");
        }
        if(storageType == null) {
            throw new NullPointerException("Storage type cannot be null");
        }

        this.storageType = storageType;
        path = StringUtils.requireNonEmptyChecked(pathInCache, "pathInCache", true);
        // Keeping the application context means the cache does not keep an Activity alive.
        appContext = context.getApplicationContext();
    }

    /**
     * @param hashAlgorithm
     */
    public void setHashAlgorithm(final DigestAlgorithm hashAlgorithm) {
        // null is stored as given, unlike BitmapCache.setCompressFormat, which falls back to a
        // default.
        this.hashAlgorithm = hashAlgorithm;
    }
}
