/*
 * Runnable that reloads a cache, then calls its onLoaded hook, in that order.
 */
package pl.pellefen.openfm.model;

class ReloadTask implements Runnable {

	final ContentCache<?> cache;


	ReloadTask(ContentCache<?> contentCache) {
		this.cache = contentCache;
	}


	@Override
	public void run() {
		cache.load();
		cache.onLoaded();
	}
}
