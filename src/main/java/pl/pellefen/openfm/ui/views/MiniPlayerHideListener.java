/*
 * Runs when the mini player's collapse animation ends. It hides the view and resets its layout
 * height to expandedHeight, because the animation left the height at 0.
 */
package pl.pellefen.openfm.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

class MiniPlayerHideListener extends AnimatorListenerAdapter {
    final MiniPlayerView player;

    MiniPlayerHideListener(MiniPlayerView player) {
        this.player = player;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        // Hiding first means the restored full height takes no space while the view is gone.
        player.setVisibility(View.GONE);

        // restore the full height for the next time the player is shown
        ViewGroup.LayoutParams layoutParams = player.getLayoutParams();
        layoutParams.height = player.expandedHeight;
        player.setLayoutParams(layoutParams);
    }
}
