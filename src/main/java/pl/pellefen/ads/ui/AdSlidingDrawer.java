package pl.pellefen.ads.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.Set;

import pl.pellefen.R;
import pl.pellefen.ads.AdActions;
import pl.pellefen.ads.AdContent;
import pl.pellefen.ads.AdDrawerListener;
import pl.pellefen.commons.widget.DrawerListener;

/**
 * Slide drawer used to display ad banners and landing pages.
 */
public class AdSlidingDrawer extends LinearLayout  {

    /** Debug tag */
    private static final String TAG = AdSlidingDrawer.class.getSimpleName();

    final Context context;

    /**
     * Fixed in the constructor; neither value can be changed later.
     */
    final int duration;
    final boolean dragEnabled;

    final Set<AdDrawerListener> listeners = new HashSet<>();

    int orientation;

    DrawerState state;

    int contentWidth;
    int contentHeight;

    Interpolator interpolator;

    /**
     * Direction of the current animation; read by dispatchDraw and finishAnimation.
     */
    boolean opening;

    float flingDistance;
    /** Speed of the last fling along the drawer, in pixels per second. */
    float velocity;
    /** When set, a fling finishes at its own speed instead of the interpolator's. */
    boolean linear;
    /** A view hidden while the page is out; none by default. */
    View extraView;
    int position;
    final DrawerGestureListener gestureListener;
    final GestureDetector gestureDetector;

    /**
     * Canvas translation, applied only while the state is TRACKING or FLYING.
     */
    float offsetX;
    float offsetY;

    View handle;
    View content;

    AdBannerPanel bannerPanel;
    ImageButton closeButton;
    private AdPageView pageView;

    final View.OnTouchListener touchListener = new AdSlidingTouchListener(this);
    final Runnable slideRunnable = new SlideAnimationRunnable(this);
    final Animation.AnimationListener animationListener = new DrawerAnimationListener(this);
    final DrawerListener panelListener = new DrawerCallbacks(this);
    final AdBannerListener bannerListener = new DrawerEventsHandler(this);

    /** Told of a tap on the banner. */
    interface TapListener {
        void onTap();
    }

    /** A tap opens the page like a fling, and counts as a click on the banner. */
    final TapListener tapListener = new TapListener() {
        @Override
        public void onTap() {
            bannerPanel.pingClick();
        }
    };

    /** Ad shown in the drawer */
    AdContent adContent;

    /**
     * Creates an AdSlidingDrawer from XML
     * @param context the current context
     * @param attrs the attributes set
     */
    public AdSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        duration = 300;
        dragEnabled = true;

        state = DrawerState.READY;

        gestureListener = new DrawerGestureListener(this);
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
    }

    /**
     * Sets the position in the host's window
     * @param position the position; only 0 and 1 are supported
     */
    public void setPosition(int position) {
        // Only 0 and 1 pass this check, so orientation always ends up VERTICAL.
        if (position != 0 && position != 1) {
            throw new IllegalArgumentException("position not supported: " + position);
        }
        this.position = position;

        orientation = position == 0 || position == 1 ?
                VERTICAL : HORIZONTAL;
        setOrientation(orientation);
    }

    /**
     * The banner panel is the handle that is dragged, the page view the content it opens.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bannerPanel = (AdBannerPanel) findViewById(R.id.ggApi_adBanner);
        pageView = (AdPageView) findViewById(R.id.ggApi_adPage);
        handle = bannerPanel;
        content = pageView;
        handle.setOnTouchListener(touchListener);
        bannerPanel.addVisibilityListener(panelListener);
        bannerPanel.addBannerListener(bannerListener);
    }

    /**
     * Hands the drawer its ad: the banner starts on the ad's schedule and the page shows its
     * pre-landing image and opens its landing url.
     */
    public void setAdContent(AdContent adContent) {
        this.adContent = adContent;
        pageView.setLandingUrl(adContent.getLandingUrl());
        pageView.setClickCountUrl(adContent.getClickUrl());
        pageView.setPreLandingImage(adContent.getPrelandingBitmap());
        bannerPanel.setAdContent(adContent);
    }

    public void addDrawerListener(AdDrawerListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // content must be set by the first layout. The cached sizes feed dispatchDraw and the
        // touch listener's pixel offsets.
        contentWidth = content.getWidth();
        contentHeight = content.getHeight();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Before a closing animation starts, content is drawn shifted by its full size. Example:
        // contentHeight 120 at position 0 gives translate(0, -120); position 1 gives +120.
        if (state == DrawerState.ABOUT_TO_ANIMATE && !opening) {
            final boolean isHorizontal = position != 0 && position != 1;
            int delta = isHorizontal ? contentWidth : contentHeight;
            if (position == 3 || position == 0) {
                delta = -delta;
            }

            if (isHorizontal) {
                canvas.translate(delta, 0);
            } else {
                canvas.translate(0, delta);
            }
        } 

        if (state == DrawerState.TRACKING || state == DrawerState.FLYING) {
            canvas.translate(offsetX, offsetY);
        }

        super.dispatchDraw(canvas);
    }

    void sendAdAction(Uri adAction) {
        final Intent intent = new Intent(AdActions.ACTION, adAction);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Returns the advertisement content included in the drawer.
     * @return the {@link pl.pellefen.ads.AdContent} of the drawer
     */
    public AdContent getAdData() {
        return adContent;
    }

    final void finishAnimation() {
        if (opening) {
            // At position 0 the bottom margin is the negative height of the banner for the current
            // orientation. A 90-pixel banner gives -90.
            if (position == 0) {

                int bannerHeight = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
                        adContent.getPortraitBitmap().getHeight() : adContent.getLandscapeBitmap().getHeight();

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(0, 0, 0, -bannerHeight);

                setLayoutParams(layoutParams);
            }

            // After opening, the next touch is pixel-tested again and the hide timer resumes. The
            // web view is destroyed after the listeners hear of the open.
            bannerPanel.setIsFirstBannerTouch(true);

            bannerPanel.resumeHideTimer();
            notifyOpenStart();

            pageView.destroyWebView();
        } else {
            if (position == 0) {

                int bannerHeight = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
                        adContent.getPortraitBitmap().getHeight() : adContent.getLandscapeBitmap().getHeight();

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(0, 0, 0, -bannerHeight);

                setLayoutParams(layoutParams);
            }

            bannerPanel.suspendHideTimer();
            notifyCloseStart();
        }
    }

    /**
     * max is applied before min, so when min > max the result is max. clamp(150, 0, 100) is 100.
     */
    final float clamp(float n, int min, int max) {
        n = Math.max(n, min);
        n = Math.min(n, max);

        return n;
    }

    /**
     * Limits a duration to 20..1000: 5 becomes 20, 3000 becomes 1000.
     */
    int clampDuration(int n) {
        return Math.min(1000, Math.max(20, n));
    }

    /**
     * Return a reference to the banner panel in the drawer
     * @return the banner panel
     */
    public AdBannerPanel getAdBannerPanel() {
        return bannerPanel;
    }

    /**
     * Sets the interpolator used for animating the drawer
     * @param i the interpolator
     */
    public void setInterpolator(Interpolator i) {
        interpolator = i;
    }

    /**
     * bannerPanel and pageView must already be set, or this throws NullPointerException.
     */
    public void setHttpUserAgent(String httpUserAgent) {
        bannerPanel.setHttpUserAgent(httpUserAgent);
        pageView.setHttpUserAgent(httpUserAgent);
    }

    final void notifyDragStart() {
        if (listeners.isEmpty()) {
            return;
        }

        for (AdDrawerListener listener : listeners) {
            listener.onDragStart();
        }
    }

    private void notifyOpenStart() {
        if (listeners.isEmpty()) {
            return;
        }

        for (AdDrawerListener listener : listeners) {
            listener.onOpenStart();
        }
    }

    private void notifyCloseStart() {
        if (listeners.isEmpty()) {
            return;
        }

        for (AdDrawerListener listener : listeners) {
            listener.onCloseStart();
        }
    }

    final void notifyOpenEnd() {
        if (listeners.isEmpty()) {
            return;
        }

        for (AdDrawerListener listener : listeners) {
            listener.onOpenEnd();
        }
    }

    final void notifyCloseEnd() {
        if (listeners.isEmpty()) {
            return;
        }

        for (AdDrawerListener listener : listeners) {
            listener.onCloseEnd();
        }
    }

    final void notifyDragEnd() {
        if (listeners.isEmpty()) {
            return;
        }

        for (AdDrawerListener listener : listeners) {
            listener.onDragEnd();
        }
    }

    final void notifyStateChanged() {
        if (listeners.isEmpty()) {
            return;
        }

        for (AdDrawerListener listener : listeners) {
            listener.onStateChanged();
        }
    }

}
