/*
 * Keeps the drawer's shared state in step with a slide animation. Start marks it ANIMATING; end
 * marks it READY, sets view visibility from the opening flag, then calls finishAnimation.
 */
package pl.pellefen.ads.ui;

import android.view.View;
import android.view.animation.Animation;

class DrawerAnimationListener implements Animation.AnimationListener {
	
	final AdSlidingDrawer drawer;
	
	DrawerAnimationListener(AdSlidingDrawer drawer) {
		super();
		this.drawer = drawer;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		drawer.state = DrawerState.READY;
		// When opening is set, content is gone and the handle (and extraView, if any) invisible;
		// otherwise only the handle is shown again.
		if (drawer.opening) {
			drawer.content.setVisibility(View.GONE);
			if (drawer.extraView != null) {
				drawer.extraView.setVisibility(View.INVISIBLE);
			}
			drawer.handle.setVisibility(View.INVISIBLE);
		} else {
			drawer.handle.setVisibility(View.VISIBLE);
		}
		drawer.finishAnimation();
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
		// not used
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		drawer.state = DrawerState.ANIMATING;
	}
}
