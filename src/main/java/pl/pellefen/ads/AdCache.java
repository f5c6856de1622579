/*
 * An LRU cache of ads keyed by integer id and weighted by each ad's banner bitmap bytes; it
 * recycles an ad's bitmaps when the ad is evicted.
 */
package pl.pellefen.ads;

import android.support.v4.util.LruCache;

public final class AdCache extends LruCache<Integer, AdContent> {

	public AdCache(final int maxSize) {
		super(maxSize);
	}

	public void clearAll() {
		this.evictAll();
	}

	@Override
	protected void entryRemoved(final boolean evicted,
			final Integer adId, final AdContent oldAd,
			final AdContent newAd) {
		// Only eviction, including evictAll from clearAll, recycles; a put that replaces an entry
		// or a plain remove leaves the bitmaps to the caller.
		if (evicted) {
			// Recycle bitmaps if we know we don't need them anymore
			oldAd.recycle();
		}
	}

	@Override
	protected int sizeOf(final Integer adId,
			final AdContent ad) {
		return ad.getMemorySize();
	}

}
