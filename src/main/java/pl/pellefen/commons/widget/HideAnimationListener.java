/*
 * Hide-animation callbacks for an AnimatedVisibilityLayout: mark it animating and fire the
 * hide-start hook when the animation begins, then set it GONE, fire the hidden hook and clear the
 * flag at the end.
 */
package pl.pellefen.commons.widget;

import android.view.View;
import android.view.animation.Animation;

class HideAnimationListener implements Animation.AnimationListener {

    final AnimatedVisibilityLayout view;

    HideAnimationListener(AnimatedVisibilityLayout layout) {
        this.view = layout;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        view.animating = true;
        view.onHideStart();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE is applied only at the end, so the view stays drawn while it slides out.
        view.setVisibility(View.GONE);
        view.onHidden();
        view.animating = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
