/*
 * Turns touch gestures into drawer movement by writing fields the drawer shares with its other
 * helpers. onDown resets the drag totals and, only from READY, prepares the drawer. Scrolls store
 * a clamped offset and redraw. Flings and taps post slideRunnable, which settles the drawer.
 */
package pl.pellefen.ads.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class DrawerGestureListener implements GestureDetector.OnGestureListener {
	
	final AdSlidingDrawer drawer;
	
	/**
	 * Running drag totals since the last onDown, in pixels; onScroll subtracts each distance step
	 * so the totals follow the finger.
	 */
	float verticalOffset;
	float horizontalOffset;
	
	DrawerGestureListener(AdSlidingDrawer drawer) {
		super();
		this.drawer = drawer;
	}
	
	public void setOffsets(final int newOffsetX, final int newOffsetY) {
		horizontalOffset = newOffsetX;
		verticalOffset = newOffsetY;
	}
	
	@Override
	public boolean onDown(MotionEvent event) {
		verticalOffset = 0.0f;
		horizontalOffset = 0.0f;
		if (drawer.state == DrawerState.READY) {
			drawer.state = DrawerState.ABOUT_TO_ANIMATE;
			// Visible content at touch-down sets opening; hidden content is made visible at once
			// and extraView gone.
			drawer.opening = (drawer.content.getVisibility() == View.VISIBLE);
			if (!drawer.opening) {
				drawer.content.setVisibility(View.VISIBLE);
				if (drawer.extraView != null) {
					drawer.extraView.setVisibility(View.GONE);
				}
			}
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		drawer.state = DrawerState.FLYING;
		// Only the speed along the drawer's axis is kept; slideRunnable reads it to pick the
		// direction and, for linear slides, the duration.
		drawer.velocity = (drawer.orientation == AdSlidingDrawer.VERTICAL) ? 
				velocityY : velocityX;
		drawer.post(drawer.slideRunnable);
		return true;
	}
	
	@Override
	public void onLongPress(MotionEvent event) {
		// not used
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		drawer.state = DrawerState.TRACKING;
		float newOffsetX = 0.0f;
		float newOffsetY;
		if (drawer.orientation == AdSlidingDrawer.VERTICAL) {
			verticalOffset -= distanceY;
			// Position 0 allows offsets from -contentHeight to 0, other vertical positions 0 to
			// contentHeight.
			if (drawer.position == 0) {
				newOffsetY = drawer.clamp(verticalOffset, -drawer.contentHeight, 0);
			} else {
				newOffsetY = drawer.clamp(verticalOffset, 0, drawer.contentHeight);
			}
		} else {
			horizontalOffset -= distanceX;
			if (drawer.position == 3) {
				newOffsetX = drawer.clamp(horizontalOffset, -drawer.contentWidth, 0);
			} else {
				newOffsetX = drawer.clamp(horizontalOffset, 0, drawer.contentWidth);
			}
			newOffsetY = 0.0f;
		}
		// Redraws only when the clamped offset really moved, so drags past the limit cost nothing.
		if (newOffsetX != drawer.offsetX || newOffsetY != drawer.offsetY) {
			drawer.offsetX = newOffsetX;
			drawer.offsetY = newOffsetY;
			drawer.invalidate();
		}
		return true;
	}
	
	@Override
	public void onShowPress(MotionEvent event) {
		// not used
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		// A tap posts the same settling slide as a fling, then notifies tapListener.
		drawer.post(drawer.slideRunnable);
		drawer.tapListener.onTap();
		return true;
	}
}
