/*
 * Holds the data for one ad: image URLs for the banners and the pre-landing page, the landing, hit
 * and click URLs, timing values, decoded bitmaps, and state for showing and closing. Every
 * accessor is synchronized on the instance, so a loader thread that fills the ad and a UI thread
 * that reads it see consistent values. The memory size counts only the portrait and landscape
 * bitmaps. It is recomputed whenever either bitmap is set or recycled, and AdCache uses it as the
 * entry weight. Setters are protected, so only subclasses and classes in this package can fill an
 * ad.
 */
package pl.pellefen.ads;

import android.graphics.Bitmap;

import pl.pellefen.commons.image.BitmapUtils;

public class AdBase implements AdConstants {

	private static final String TAG = AdContent.class.getSimpleName();
	private final long creationTime = System.currentTimeMillis();
	private String portraitBanner;
	private String landscapeBanner;

	private String prelandingPortrait;
	private String prelandingLandscape;

	private String landingUrl;
	private long delay;
	private long showDuration;
	private long intervalDuration;
	/**
	 * Maximum number of shows, where -1 means no limit; with the default of 0, the limit already
	 * counts as reached before any show.
	 */
	private int repeatCount;
	private int shownCount;
	private String hitUrl;
	private String clickUrl;
	private Bitmap portraitBitmap;
	private Bitmap landscapeBitmap;
	private Bitmap prelandingBitmap;
	/**
	 * Sum of the portrait and landscape bitmap byte counts; the pre-landing bitmap is not
	 * included.
	 */
	private int memorySize;
	private boolean closeable = false;
	private boolean closed = false;
	private boolean loaded = false;

	@Override
	public synchronized String toString() {
		return super.toString();
	}

	public synchronized String getLandingUrl() {
		return this.landingUrl;
	}

	public synchronized String getPortraitBanner() {
		return this.portraitBanner;
	}

	public synchronized String getLandscapeBanner() {
		return this.landscapeBanner;
	}

	public synchronized String getPrelandingPortrait() {
		return this.prelandingPortrait;
	}

	public synchronized String getPrelandingLandscape() {
		return this.prelandingLandscape;
	}

	public synchronized long getDelay() {
		return delay;
	}

	public synchronized long getShowDuration() {
		return this.showDuration;
	}

	public synchronized long getIntervalDuration() {
		return this.intervalDuration;
	}

	public synchronized void incrementShownCount() {
		++this.shownCount;
	}

	/**
	 * Example: with repeatCount 3, the third incrementShownCount makes shownCount 3 >= 3 and this
	 * returns true; with -1 it never returns true.
	 */
	public synchronized boolean isRepeatLimitReached() {
		return this.repeatCount != -1 && this.shownCount >= this.repeatCount;
	}

	public synchronized Bitmap getLandscapeBitmap() {
		return this.landscapeBitmap;
	}

	public synchronized Bitmap getPortraitBitmap() {
		return this.portraitBitmap;
	}

	public synchronized Bitmap getPrelandingBitmap() {
		return this.prelandingBitmap;
	}

	public synchronized String getHitUrl() {
		return this.hitUrl;
	}

	public synchronized String getClickUrl() {
		return this.clickUrl;
	}

	public synchronized int getMemorySize() {
		return this.memorySize;
	}

	/**
	 * Releases the portrait and landscape bitmaps through BitmapUtils and nulls them, then
	 * recomputes the size so the cache weight follows; the pre-landing bitmap is left in place.
	 */
	public synchronized void recycle() {
		if (this.portraitBitmap != null) {
			BitmapUtils.recycleIfLegacy(this.portraitBitmap);
			this.portraitBitmap = null;
		}
		if (this.landscapeBitmap != null) {
			BitmapUtils.recycleIfLegacy(this.landscapeBitmap);
			this.landscapeBitmap = null;
		}
		this.updateMemorySize();
	}

	protected synchronized void setPortraitBanner(final String portraitBanner) {
		this.portraitBanner = portraitBanner;
	}

	protected synchronized void setLandscapeBanner(final String landscapeBanner) {
		this.landscapeBanner = landscapeBanner;
	}

	protected synchronized void setPrelandingPortrait(
			String prelandingPortrait) {
		this.prelandingPortrait = prelandingPortrait;
	}

	protected synchronized void setPrelandingLandscape(
			String prelandingLandscape) {
		this.prelandingLandscape = prelandingLandscape;
	}

	protected synchronized void setLandingUrl(final String landingUrl) {
		this.landingUrl = landingUrl;
	}

	protected synchronized void setDelay(final long delay) {
		this.delay = delay;
	}

	protected synchronized void setShowDuration(final long showDuration) {
		this.showDuration = showDuration;
	}

	protected synchronized void setIntervalDuration(final long intervalDuration) {
		this.intervalDuration = intervalDuration;
	}

	protected synchronized void setRepeatCount(final int repeatCount) {
		this.repeatCount = repeatCount;
	}

	protected synchronized void setHitUrl(final String hitUrl) {
		this.hitUrl = hitUrl;
	}

	protected synchronized void setClickUrl(final String clickUrl) {
		this.clickUrl = clickUrl;
	}

	/**
	 * Each banner bitmap setter refreshes memorySize, so a cache that reads getMemorySize after
	 * loading sees the new weight.
	 */
	protected synchronized void setPortraitBitmap(final Bitmap bitmap) {
		this.portraitBitmap = bitmap;
		this.updateMemorySize();
	}

	protected synchronized void setLandscapeBitmap(final Bitmap bitmap) {
		this.landscapeBitmap = bitmap;
		this.updateMemorySize();
	}

	/**
	 * Unlike the banner setters, this does not change memorySize.
	 */
	protected synchronized void setPrelandingBitmap(final Bitmap bitmap) {
		this.prelandingBitmap = bitmap;
	}

	/**
	 * Starts from zero and adds both banner bitmaps' byte counts, so repeated calls never
	 * accumulate.
	 */
	protected synchronized void updateMemorySize() {
		this.memorySize = 0;
		this.memorySize += BitmapUtils.getByteCount(this.portraitBitmap);
		this.memorySize += BitmapUtils.getByteCount(this.landscapeBitmap);
	}

	public synchronized void setCloseable(final boolean closeable) {
		this.closeable = closeable;
	}

	public synchronized boolean isClosed() {
		return closed;
	}

	public synchronized void setClosed(boolean closed) {
		this.closed = closed;
	}

}
