/*
 * Computes and starts the slide that settles the drawer after a tap, drag or fling. It takes start
 * and end translations on the axis given by position, sets opening from the fling direction or the
 * nearer end, and derives a duration. A zero duration finishes at once; otherwise a
 * TranslateAnimation runs and its listener completes the change.
 */
package pl.pellefen.ads.ui;

import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

class SlideAnimationRunnable implements Runnable {
	
	final AdSlidingDrawer drawer;
	
	SlideAnimationRunnable(AdSlidingDrawer drawer) {
		super();
		this.drawer = drawer;
	}
	
	@Override
	public void run() {
		if (drawer.state == DrawerState.FLYING) {
			// For a fling, opening is the XOR of the position test and positive velocity; e.g.
			// position 0 with velocity -500 gives true ^ false = true.
			drawer.opening = (drawer.position == 0 || drawer.position == 3) ^ 
					(drawer.velocity > 0);
		}
		int topPos;
		int leftPos;
		int bottomPos;
		int rightPos;
		final int animationDuration;
		if (drawer.position == 0 || drawer.position == 1) { // vertical
			bottomPos = drawer.opening ? drawer.contentHeight : 0;
			topPos = drawer.opening ? 0 : drawer.contentHeight;
			if (drawer.position == 0) {
				bottomPos = -bottomPos;
				topPos = -topPos;
			}
			// A drag starts from its offset and flips direction if nearer topPos; e.g.
			// contentHeight 100, opening, offset 30: |30-0| = 30 < |30-100| = 70, so it slides 30
			// to 0.
			if (drawer.state == DrawerState.TRACKING) {
				// settle on whichever end is closer to the current offset
				final float delta = Math.abs(
						drawer.offsetY - bottomPos);
				if (Math.abs(drawer.offsetY - topPos) < delta) {
					drawer.opening = !drawer.opening;
					bottomPos = topPos;
				}
				topPos = (int) drawer.offsetY;
			} else if (drawer.state == DrawerState.FLYING) {
				topPos = (int) drawer.offsetY;
			}
			if (drawer.state == DrawerState.FLYING && drawer.linear) {
				// Distance over speed gives seconds, times 1000 for ms; e.g. 200 px at 1000 px/s
				// is 200 ms before clampDuration.
				final float displacement = (bottomPos - topPos) / drawer.velocity;
				final int flightDuration = (int) (Math.abs(displacement) * 1000);
				animationDuration = 
						drawer.clampDuration(flightDuration);
			} else {
				// Duration scales with the share of the full height travelled; e.g. duration 300,
				// 50 of 100 px gives 150 ms.
				animationDuration = drawer.duration * Math.abs(bottomPos - topPos) / drawer.contentHeight;
			}
			rightPos = 0;
			leftPos = 0;
		} else {
			rightPos = drawer.opening ? drawer.contentWidth : 0;
			leftPos = drawer.opening ? 0 : drawer.contentWidth;
			if (drawer.position == 3) {
				rightPos = -rightPos;
				leftPos = -leftPos;
			}
			if (drawer.state == DrawerState.TRACKING) {
				// settle on whichever end is closer to the current offset
				final float delta = Math.abs(
						drawer.offsetX - rightPos);
				if (Math.abs(drawer.offsetX - leftPos) < delta) {
					drawer.opening = !drawer.opening;
					rightPos = leftPos;
				}
				leftPos = (int) drawer.offsetX;
			} else if (drawer.state == DrawerState.FLYING) {
				leftPos = (int) drawer.offsetX;
			}
			if (drawer.state == DrawerState.FLYING && drawer.linear) {
				final float displacement = (rightPos - leftPos) / drawer.velocity;
				final int flightDuration = (int) (Math.abs(displacement) * 1000);
				animationDuration = 
						drawer.clampDuration(flightDuration);
			} else {
				animationDuration = drawer.duration * Math.abs(rightPos - leftPos) / drawer.contentWidth;
			}
			topPos = 0;
			bottomPos = 0;
		}
		// Offsets reset because the animation's translation now positions the drawer.
		drawer.offsetX = drawer.offsetY = 0.0f;
		if (animationDuration == 0) {
			drawer.state = DrawerState.READY;
			if (drawer.opening) {
				drawer.content.setVisibility(View.GONE);
				if (drawer.extraView != null) {
					drawer.extraView.setVisibility(View.INVISIBLE);
				}
			}
			drawer.finishAnimation();
		} else {
			final TranslateAnimation anim = new TranslateAnimation(
					leftPos, rightPos, topPos, bottomPos);
			anim.setDuration(animationDuration);
			anim.setAnimationListener(drawer.animationListener);
			if (drawer.state == DrawerState.FLYING && drawer.linear) {
				anim.setInterpolator(new LinearInterpolator());
			} else if (drawer.interpolator != null) {
				anim.setInterpolator(drawer.interpolator);
			}
			drawer.startAnimation(anim);
		}
	}
}
