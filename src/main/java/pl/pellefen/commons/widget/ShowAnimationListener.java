/*
 * Show-animation callbacks for an AnimatedVisibilityLayout: at start they make the view visible,
 * mark it animating and fire the show-start hook; at end they fire the shown hook and clear the
 * flag.
 */
package pl.pellefen.commons.widget;

import android.view.View;
import android.view.animation.Animation;

class ShowAnimationListener implements Animation.AnimationListener {

    final AnimatedVisibilityLayout view;

    ShowAnimationListener(AnimatedVisibilityLayout layout) {
        this.view = layout;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Visible from the first frame, so the slide-in is drawn.
        view.setVisibility(View.VISIBLE);
        view.animating = true;
        view.onShowStart();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.onShown();
        view.animating = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
