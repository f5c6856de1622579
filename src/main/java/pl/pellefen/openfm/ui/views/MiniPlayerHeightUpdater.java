/*
 * Animator update listener that copies each animated integer into the mini player's layout height
 * and reapplies the params, so the view resizes frame by frame. It expects an int animator.
 */
package pl.pellefen.openfm.ui.views;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class MiniPlayerHeightUpdater implements ValueAnimator.AnimatorUpdateListener {
    final MiniPlayerView player;

    MiniPlayerHeightUpdater(MiniPlayerView miniPlayer) {
        this.player = miniPlayer;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator postAnimator) {
        int value = (Integer) postAnimator.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = player.getLayoutParams();
        layoutParams.height = value;
        player.setLayoutParams(layoutParams);
    }
}
