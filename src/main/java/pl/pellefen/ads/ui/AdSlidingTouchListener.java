package pl.pellefen.ads.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

/**
 * Handles touches on the drawer: drags it when there is a landing url, otherwise opens the ad url on release.
 */
class AdSlidingTouchListener implements View.OnTouchListener {

    boolean tracking;
    int offsetX, offsetY;

    final AdSlidingDrawer drawer;

    AdSlidingTouchListener(AdSlidingDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // on the first touch only touches on visible banner pixels count
        if (drawer.bannerPanel.isFirstBannerTouch() && !drawer.bannerPanel.isTouchOnBanner(event)) {
            return false;
        }

        // Chosen by the current configuration orientation, separately from the panel's cached
        // orientation.
        String landingUrl = drawer.getResources()
                .getConfiguration()
                .orientation == Configuration.ORIENTATION_PORTRAIT ?
                drawer.adContent.getPrelandingPortrait() : drawer.adContent.getPrelandingLandscape();

        int action = event.getAction();

        // Without a landing url the drawer never drags. Only a release opens the target url, and
        // the event is not consumed.
        if (TextUtils.isEmpty(landingUrl)) {

            if (action == MotionEvent.ACTION_UP) {
                // ping banner click url every time the banner is clicked
                drawer.bannerPanel.pingClick();
                // and open the ad url
                final Uri uri = Uri.parse(drawer.adContent.getLandingUrl());
                if ("ggadv".equals(uri.getScheme())) {
                    drawer.sendAdAction(uri);
                } else {
                    Intent adIntent = new Intent(Intent.ACTION_VIEW, uri);
                    drawer.context.startActivity(adIntent);
                }
            }
            return false;
        }

        // Runs for every event once a landing url exists, not only on down.
        drawer.notifyDragStart();
        drawer.bannerPanel.pauseHideTimer();

        if (action == MotionEvent.ACTION_DOWN) {
            offsetX = offsetY = 0;

            // On down with hidden content the offset holds only a sign: -1 for position 0,
            // otherwise +1.
            if (drawer.content.getVisibility() == View.GONE) {
                if (drawer.orientation == AdSlidingDrawer.VERTICAL) {
                    offsetY = drawer.position == 0 ? -1 : 1;
                } else {
                    offsetX = drawer.position == 3 ? -1 : 1;
                }
            }

            tracking = true;
        } else {
            // The first event after down turns the sign into pixels. contentHeight 200 at position
            // 0 gives -200 for the gesture listener, then +200 for shifting later events.
            if (tracking) {
                offsetX *= drawer.contentWidth;
                offsetY *= drawer.contentHeight;
                drawer.gestureListener.setOffsets(offsetX, offsetY);

                tracking = false;

                offsetX = -offsetX;
                offsetY = -offsetY;
            }
            // Every event after down is shifted by the negated offset before the gesture detector
            // sees it.
            event.offsetLocation(offsetX, offsetY);
        }

        // Dispatch the event to the gesture detector
        boolean gestured = drawer.gestureDetector.onTouchEvent(event);

        // finish the slide on release if the gesture detector did not consume the event
        if (!gestured && action == MotionEvent.ACTION_UP) {
            // The slide is finished through a post, not inline, and each such release pings the
            // click url.
            drawer.post(drawer.slideRunnable);
            // ping banner click url
            drawer.bannerPanel.pingClick();
        }

        // Always false, so the views underneath still receive the touch.
        return false;
    }
}
