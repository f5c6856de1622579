/*
 * Content observer that, on any change under the watched URI, queues the owning cache's reload
 * task on that cache's timed loader queue.
 */
package pl.pellefen.openfm.model;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

class CacheObserver extends ContentObserver {

	final ContentCache<?> cache;


	CacheObserver(ContentCache<?> modCache, Handler modHandler) {
		super(modHandler);
		this.cache = modCache;
	}


	@Override
	public void onChange(boolean selfChange, Uri uri) {
		cache.loader.enqueue(cache.reloadTask);
	}
}
