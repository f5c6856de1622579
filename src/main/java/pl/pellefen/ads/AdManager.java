/*
 * Coordinates ad loading for the app. The constructor reads device and app details from the
 * application object, creates two on-disk bitmap caches, an in-memory ad cache and the HTTP
 * helpers, and restores throttle state from shared preferences. Callers get params from
 * createAdParams and add a category. loadAd then fetches and parses the ad on the calling thread
 * and downloads its bitmaps. shouldShowAd, setLastFullScreenTime and recordLoadResult share the
 * last download time and the error count, both persisted under fixed preference keys, to throttle
 * full-screen downloads.
 */
package pl.pellefen.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;

import java.util.Calendar;

import pl.pellefen.commons.DisplayUtils;
import pl.pellefen.commons.MemoryClassUtils;
import pl.pellefen.commons.b.a.BitmapCache;
import pl.pellefen.commons.http.AppVersionProvider;
import pl.pellefen.commons.http.UserAgentProvider;
import pl.pellefen.commons.http.client.cookie.CookieStoreProvider;

public class AdManager implements AdConstants {

    private static final String TAG = AdManager.class.getSimpleName();
    private final BitmapCache primaryImageCache;
    private final BitmapCache secondaryImageCache;
    private final AdUrlRegistry urlRegistry;
    private final CookieStoreProvider cookieStoreProvider;
    private final String osVersion;
    private final String versionName;
    private final int versionCode;
    private final int apiLevel;
    private final UserAgentProvider userAgentProvider;
    private final int screenWidth;
    private final int screenHeight;
    private final AdCache cache;
    private AdLoader adLoader;
    private BitmapDownloader bitmapLoader;
    private SharedPreferences prefs;
    private AdContent currentAd;
    /**
     * Milliseconds since the epoch; it is 0 when nothing was stored, so isNewDay compares against
     * a date long past and returns true.
     */
    private long lastFullScreenTime;
    /**
     * Consecutive download failures; this picks the throttle step in shouldShowAd.
     */
    private int errorCount;

    public AdManager(final Context context, final AdUrlRegistry urlRegistry) {
        if (context == null) {
            throw new NullPointerException("Context cannot be null");
        }

        // A null registry becomes an empty one; with no URLs registered, every load builds no
        // request and returns null.
        final AdUrlRegistry effectiveAdRegistry = urlRegistry == null ? new AdUrlRegistry() : urlRegistry;

        // The application object must implement UserAgentProvider, AppVersionProvider and
        // CookieStoreProvider, or these casts throw ClassCastException.
        final Context appContext = context.getApplicationContext();
        this.userAgentProvider = (UserAgentProvider) appContext;
        this.versionName = ((AppVersionProvider) appContext).getVersionName();
        this.versionCode = ((AppVersionProvider) appContext).getVersionCode();
        this.osVersion = Build.VERSION.RELEASE;
        this.apiLevel = Build.VERSION.SDK_INT;
        this.cookieStoreProvider = (CookieStoreProvider) appContext;

        this.urlRegistry = effectiveAdRegistry;
        this.primaryImageCache = this.createPrimaryCache(context);
        this.secondaryImageCache = this.createSecondaryCache(context);
        this.prefs = appContext.getSharedPreferences("AdsPrefs", Context.MODE_PRIVATE);

        // The width limits portrait banners and the height limits landscape banners in loadAd.
        final Point displaySize = DisplayUtils.getDisplaySize(context);
        this.screenWidth = displaySize.x;
        this.screenHeight = displaySize.y;

        this.cache = new AdCache(computeCacheSize(context));

        // This must run after prefs is assigned above.
        this.loadPreferences();

        // Both helpers share the provider's cookie store and a user agent read once, here.
        this.adLoader = new AdLoader(this.cookieStoreProvider.getCookieStore(), this.userAgentProvider.getUserAgent());
        this.bitmapLoader = new BitmapDownloader(this.cookieStoreProvider.getCookieStore(), this.userAgentProvider.getUserAgent());
    }

    private void loadPreferences() {
        this.lastFullScreenTime = this.prefs.getLong("FullScreenAdLastDownloadTime", 0);
        this.errorCount = this.prefs.getInt("FullScreenAdDownloadErrorCount", 0);
    }

    public AdContent getCurrentAd() {
        return this.currentAd;
    }

    public void setCurrentAd(final AdContent currentAd) {
        this.currentAd = currentAd;
    }

    /**
     * The field is updated before the asynchronous apply, so shouldShowAd sees the new time at
     * once.
     */
    @SuppressLint("CommitPrefEdits")
    public void setLastFullScreenTime(final long time) {
        this.lastFullScreenTime = time;
        final SharedPreferences.Editor editor = this.prefs.edit();
        editor.putLong("FullScreenAdLastDownloadTime", this.lastFullScreenTime);
        editor.apply();
    }

    /**
     * Example: with errorCount 0, a success writes nothing. A failure makes the count 1 and stores
     * it. A later success resets it to 0 and stores that.
     */
    public void recordLoadResult(final boolean successful) {
		/*
         * Do not bother with storing and reading from storage on success. Only
		 * store errors or successful results after getting an error.
		 */
        if (!successful || this.errorCount != 0) {
            if (successful) {
                this.errorCount = 0;
            } else {
                ++this.errorCount;
            }
            final SharedPreferences.Editor editor = this.prefs.edit();
            editor.putInt("FullScreenAdDownloadErrorCount", this.errorCount);
            editor.apply();
        }
    }

    /**
     * Compares the calendar date fields in the default time zone. A download at 23:59 followed by
     * a check at 00:01 the next day counts as a new day, even though only two minutes have passed.
     */
    private boolean isNewDay() {
        boolean newDay = false;
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(this.lastFullScreenTime);
        final int lastDay = calendar.get(Calendar.DAY_OF_MONTH);
        final int lastMonth = calendar.get(Calendar.MONTH);
        final int lastYear = calendar.get(Calendar.YEAR);

        calendar.setTimeInMillis(System.currentTimeMillis());
        final int currentYear = calendar.get(Calendar.YEAR);
        final int currentMonth = calendar.get(Calendar.MONTH);
        final int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        if (lastYear != currentYear || lastMonth != currentMonth
                || lastDay != currentDay) {
            newDay = true;
        }
        return newDay;
    }

    /**
     * Checks if a full screen ad should be shown. Rules are as follows:
     * <ul>
     * <li>without download errors, show the ad once the calendar date (with
     * system clock) differs from the last download</li>
     * <li>on errors while downloading ad, throttle new downloads in growing
     * increments: 30 seconds, 2 minutes, 8 minutes, 32 minutes, then 1 hour</li>
     * </ul>
     */
    public boolean shouldShowAd() {
        boolean show = true;
        final long now = System.currentTimeMillis();

        // Example: with errorCount 2 and the last download at time T, this is true only once now
        // passes T + 120000 ms; the comparison is strict.
        switch (this.errorCount) {
            case 0:
                show = this.isNewDay();
                break;
            case 1:
                show = now > this.lastFullScreenTime + 30000;
                break;
            case 2:
                show = now > this.lastFullScreenTime + 120000;
                break;
            case 3:
                show = now > this.lastFullScreenTime + 480000;
                break;
            case 4:
                show = now > this.lastFullScreenTime + 1920000;
                break;
            default:
                show = now > this.lastFullScreenTime + 3600000;
                break;
        }
        return show;
    }

    /**
     * The two caches differ only in their directory; both use PNG and the shared digest.
     */
    private BitmapCache createPrimaryCache(final Context context) {
        final BitmapCache cache = new BitmapCache(context, CACHE_DIR);
        cache.setHashAlgorithm(HASH_ALGORITHM);
        cache.setCompressFormat(Bitmap.CompressFormat.PNG);
        return cache;
    }

    private BitmapCache createSecondaryCache(final Context context) {
        final BitmapCache cache = new BitmapCache(context, PLI_DIR);
        cache.setHashAlgorithm(HASH_ALGORITHM);
        cache.setCompressFormat(Bitmap.CompressFormat.PNG);
        return cache;
    }

    /**
     * No category is set here; the caller must call setCategory before loadAd, or buildRequest
     * finds no URL.
     */
    public AdParams createAdParams(final long ggid) {
        return AdParams.create("Android", this.osVersion, this.versionName,
                this.versionCode, this.apiLevel, this.screenWidth,
                this.screenHeight, ggid);
    }

    /**
     * Synchronized on the manager, so loads run one at a time; the HTTP fetch and image downloads
     * block the calling thread.
     */
    public synchronized AdContent loadAd(final AdParams params) {
        return loadAd(params, false);
    }

    /**
     * Loads an ad for the banner drawer as loadAd does an inline one, but with the full-screen
     * fields that the drawer's schedule and page read, and with the portrait pre-landing image.
     */
    public synchronized AdContent loadDrawerAd(final AdParams params) {
        return loadAd(params, true);
    }

    private AdContent loadAd(final AdParams params, final boolean drawer) {
        if (params == null) {
            throw new NullPointerException("Ad params cannot be null");
        }
        final String body = this.adLoader.fetchBody(params,
                this.getUrlRegistry());
        // The drawer flag doubles as the parser's full-screen flag.
        final AdContent adContent = this.adLoader.parseAd(body, drawer);

        if (adContent != null) {
            // Example: on a screen 720 wide, a decoded portrait banner 720 wide is kept and one
            // 1080 wide is not attached.
            final Bitmap portraitBitmap = this.bitmapLoader.loadBitmap(
                    adContent.getPortraitBanner(), this.screenWidth);
            if (portraitBitmap != null
                    && portraitBitmap.getWidth() <= this.screenWidth) {
                adContent.setPortraitBitmap(portraitBitmap);
            }

            final Bitmap landscapeBitmap = this.bitmapLoader.loadBitmap(
                    adContent.getLandscapeBanner(), this.screenHeight);
            if (landscapeBitmap != null
                    && landscapeBitmap.getWidth() <= this.screenHeight) {
                adContent.setLandscapeBitmap(landscapeBitmap);
            }
            // The pre-landing image is attached without a width check and is not counted in the
            // ad's memory size.
            if (drawer) {
                adContent.setPrelandingBitmap(this.bitmapLoader.loadBitmap(
                        adContent.getPrelandingPortrait(), this.screenWidth));
            }
        }
        return adContent;
    }

    /**
     * Example: a memory class of 64 gives 64 * 1048576 / 10 = 6710886 bytes.
     */
    private static int computeCacheSize(final Context context) {
		/*
		 * Use about a tenth of the memory class (in MB) as the cache size in
		 * bytes.
		 */
        return MemoryClassUtils.getMemoryClassMb(context) * 1024 * 1024
                / 10;
    }

    public AdUrlRegistry getUrlRegistry() {
        return this.urlRegistry;
    }

    /**
     * evictAll goes through AdCache.entryRemoved, so every cached ad's bitmaps are recycled.
     */
    public synchronized void clearCache() {
        this.cache.clearAll();
    }

}
