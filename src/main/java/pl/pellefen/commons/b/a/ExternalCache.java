package pl.pellefen.commons.b.a;

import android.content.Context;

/**
 * FileCache with the storage type fixed to EXTERNAL; only the path varies.
 */
public class ExternalCache extends FileCache {
    /**
     * @param context context whose application context is kept
     * @param pathInCache relative path used as a root/default cache directory
     */
    public ExternalCache(Context context, String pathInCache) {
        super(context, StorageType.EXTERNAL, pathInCache);
    }
}
