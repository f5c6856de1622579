package pl.pellefen.ads.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import pl.pellefen.R;
import pl.pellefen.ads.AdContent;
import pl.pellefen.commons.c.AsyncTaskCompat;
import pl.pellefen.commons.widget.SlidePanel;

/**
 * Advertisement banner shown/hidden based on time. Only banners placed on the top or on the bottom
 * are supported. The banner image matching the screen orientation is taken from {@link pl.pellefen.ads.AdContent}.
 */
public class AdBannerPanel extends SlidePanel {

    /** Debug tag */
    private static final String TAG = AdBannerPanel.class.getSimpleName();

    /** Used to send delayed show/hide messages */
    private final Handler handler = new Handler();

    /** Ad shown by the banner. */
    AdContent adContent;

    /** Listeners for banner events */
    private final Set<AdBannerListener> listeners = new HashSet<>();
    private String httpUserAgent;
    /**
     * True while a show or hide runnable is posted; pause and suspend remove only the hide
     * runnable.
     */
    private boolean timerScheduled = false;
    /**
     * Set in onShown; resumeHideTimer measures the elapsed show time from it.
     */
    private long lastShownTime;
    private long pauseTime;

    private ImageView banner;
    private ImageView closeButton;

    private final Runnable showRunnable = new BannerShowRunnable(this);
    private final Runnable hideRunnable = new BannerHideRunnable(this);
    /**
     * While true, showBanner does nothing and onHidden schedules no next show.
     */
    private boolean suspended;
    /**
     * Read once in init; the banner bitmap is picked from this value, not from later configuration
     * changes.
     */
    private int orientation;

    /**
     * Constructor.
     * @param context the context to use for creating the panel
     */
    public AdBannerPanel(Context context) {
        super(context);
        init(context);
    }

    /**
     * Constructor.
     * @param context the context to use for creating the panel
     * @param attrs extra attrs to be passed to the Panel
     */
    public AdBannerPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Constructor.
     * @param context the context to use for creating the panel
     * @param attrs extra attrs to be passed to the Panel
     * @param defStyle the default style to use
     */
    public AdBannerPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Initializes the objects in this class
     * @param context the context to use
     */
    private void init(Context context) {
        orientation = getResources().getConfiguration().orientation;
        // Slide animation length in milliseconds.
        setAnimationDuration(300);
    }

    /** 
     * Sets the position of the banner; only 0 and 1 (bottom or top) are supported.
     */
    @Override
    public void setPosition(int position) {
        if (position != 1 && position != 0) {
            throw new IllegalArgumentException("Only BOTTOM or TOP  position is supported");
        }
        super.setPosition(position);
    }

    /**
     * Sets the ad and starts its schedule: the banner shows after the ad's delay.
     */
    public void setAdContent(AdContent adContent) {
        this.adContent = adContent;
        scheduleShow();
    }

    public void addBannerListener(AdBannerListener listener) {
        listeners.add(listener);
    }

    public void setHttpUserAgent(String httpUserAgent) {
        this.httpUserAgent = httpUserAgent;
    }

    public String getHttpUserAgent() {
        return httpUserAgent;
    }

    /**
     * Pauses the timer for hiding the panel
     */
    public void pauseHideTimer() {
        // Does nothing unless a timer is pending; pauseTime records when it was stopped.
        if (timerScheduled) {
            handler.removeCallbacks(hideRunnable);
            timerScheduled = false;

            pauseTime = System.currentTimeMillis();
        }
    }

    /** Pings the click count url of {@link #adContent} */
    public void pingClick() {
        AsyncTaskCompat.executeTask(new AdBannerRequestTask(this),
                adContent.getClickUrl(), httpUserAgent);
    }

    /**
     * Stops the timer for hiding the panel. Call {@link #resumeHideTimer} to schedule hiding again.
     */
    public void suspendHideTimer() {
        if (timerScheduled) {
            handler.removeCallbacks(hideRunnable);
            timerScheduled = false;

            pauseTime = System.currentTimeMillis();
        }
    }

    /**
     * Schedules hiding the panel after the rest of the show time, but not sooner than in 4 seconds.
     */
    public void resumeHideTimer() {
        long currentTime = System.currentTimeMillis();
        // Example: show duration 10000 ms, shown 7000 ms ago, gives 3000 remaining and a delay of
        // 4000. Shown 2000 ms ago gives 8000. A negative remainder also becomes 4000.
        long remainingShowTime = adContent.getShowDuration() - (currentTime - lastShownTime);
        long delay = Math.max(remainingShowTime, 4000);

        handler.postDelayed(hideRunnable, delay);
        timerScheduled = true;
    }

    protected void showBanner() {
        // Repeated show runnables must not restart the animation or count a second impression
        // while the banner is up.
        if (suspended || isPanelShown()) {
            return;
        }

        // The bitmap is set before show so that the animation slides in the right image.
        banner.setImageBitmap(getBannerForScreenOrientation());

        show(true);
    }

    protected void hideBanner() {
        hide(true);
    }

    @Override
    protected void onShown() {
        super.onShown();

        // triggers the timer
        lastShownTime = System.currentTimeMillis();
        // Clearing closed-by-user here lets the next hide schedule another show. The hide timer
        // starts from the full show duration, and each show pings the impression url once.
        adContent.incrementShownCount();
        adContent.setClosed(false);
        handler.postDelayed(hideRunnable, adContent.getShowDuration());
        timerScheduled = true;

        AsyncTaskCompat.executeTask(new AdBannerRequestTask(this),
                adContent.getHitUrl(), httpUserAgent);
    }

    @Override
    protected void onHidden() {
        super.onHidden();

        // schedule the next show unless suspended
        if (suspended) {
            return;
        }
        scheduleShow();
    }

    private void scheduleShow() {
        if (adContent == null) {
            return;
        }
        // A completed ad is not shown again; listeners are told through onBannerShown instead.
        if (adContent.isRepeatLimitReached()) {
            onBannerShown();
        } else {
            // Once the user has closed the banner, no next show is posted.
            if (!adContent.isClosed()) {
                handler.postDelayed(showRunnable, adContent.getDelay());
                timerScheduled = true;
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        // In the layout editor nothing is looked up, so banner and closeButton stay null.
        if (isInEditMode()) {
            return;
        }
        super.onFinishInflate();
        banner = (ImageView) findViewById(R.id.ggApi_adBannerImage);
        ArrayList<View> touchables = new ArrayList<>();

        touchables.add(this);
        banner.addTouchables(touchables);

        closeButton = (ImageView) findViewById(R.id.ggApi_adBannerClose);
        closeButton.setOnClickListener(new AdBannerCloseListener(this));
    }
    
    private Bitmap getBannerForScreenOrientation() {
        return (orientation == Configuration.ORIENTATION_PORTRAIT) ?
                adContent.getPortraitBitmap() : adContent.getLandscapeBitmap();
    }        

    /** Notifies the listeners through {@link AdBannerListener#onBannerShown()}; may be overridden */
    protected void onBannerShown() {
        notifyListenersShown();
    }

    /** Notifies the listeners through {@link AdBannerListener#onBannerHidden()}; may be overridden */
    protected void onBannerHidden() {
        notifyListenersHidden();
    }

    private void notifyListenersShown() {
        if (listeners.isEmpty()) {
            return;
        }
        for (AdBannerListener listener : listeners) {
            listener.onBannerShown();
        }
    }

    private void notifyListenersHidden() {
        if (listeners.isEmpty()) {
            return;
        }
        for (AdBannerListener listener : listeners) {
            listener.onBannerHidden();
        }
    }

    private boolean firstBannerTouch = true;
    /**
     * Reused buffer for the 3x3 neighbourhood of a touch; cleared on every call.
     */
    private final int[] alphas = new int[9];

    public synchronized boolean isFirstBannerTouch() {
        return firstBannerTouch;
    }

    public synchronized void setIsFirstBannerTouch(boolean firstBannerTouch) {
        this.firstBannerTouch = firstBannerTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches off visible pixels return false, so views underneath can take them. A hit clears
        // the first-touch flag.
        if (isTouchOnBanner(event)) {
            setIsFirstBannerTouch(false);
            return super.onTouchEvent(event);
        }
        return false;
    }

    /**
     * Checks whether the touch hits a visible pixel of the banner, looking at the touched pixel and its neighbours.
     * Banners without alpha always count as hit.
     */
    public final boolean isTouchOnBanner(MotionEvent event) {
        Bitmap bannerImage = getBannerForScreenOrientation();
        if (bannerImage == null) {
            return false;
        }

        for (int i = 0; i < 9; i++) {
            alphas[i] = 0;
        }

        // Event coordinates are used directly as bitmap pixel coordinates. getPixel throws
        // IllegalArgumentException outside the bitmap, so out-of-range neighbours stay 0. At (0,0)
        // only four of the nine pixels are read.
        if (bannerImage.hasAlpha()) {
            try {
                alphas[0] = Color.alpha(bannerImage.getPixel(((int) event.getX()) - 1, ((int) event.getY()) - 1));
            } catch (IllegalArgumentException ext) {
            }
            try {
                alphas[1] = Color.alpha(bannerImage.getPixel(((int) event.getX()) - 1, ((int) event.getY())));
            } catch (IllegalArgumentException ext) {
            }
            try {
                alphas[2] = Color.alpha(bannerImage.getPixel(((int) event.getX()) - 1, ((int) event.getY()) + 1));
            } catch (IllegalArgumentException ext) {
            }
            try {
                alphas[3] = Color.alpha(bannerImage.getPixel(((int) event.getX()), ((int) event.getY()) - 1));
            } catch (IllegalArgumentException ext) {
            }
            try {
                alphas[4] = Color.alpha(bannerImage.getPixel(((int) event.getX()), ((int) event.getY())));
            } catch (IllegalArgumentException ext) {
            }
            try {
                alphas[5] = Color.alpha(bannerImage.getPixel(((int) event.getX()), ((int) event.getY()) + 1));
            } catch (IllegalArgumentException ext) {
            }
            try {
                alphas[6] = Color.alpha(bannerImage.getPixel(((int) event.getX()) + 1, ((int) event.getY()) - 1));
            } catch (IllegalArgumentException ext) {
            }
            try {
                alphas[7] = Color.alpha(bannerImage.getPixel(((int) event.getX()) + 1, ((int) event.getY())));
            } catch (IllegalArgumentException ext) {
            }
            try {
                alphas[8] = Color.alpha(bannerImage.getPixel(((int) event.getX()) + 1, ((int) event.getY()) + 1));
            } catch (IllegalArgumentException ext) {
            }

            // Any neighbour with alpha above 0 counts as a hit.
            for (int i = 0; i < 9; i++) {
                if (alphas[i] > 0) {
                    return true;
                }
            }
        }
        else {
            return true;
        }
        return false;
    }

}
