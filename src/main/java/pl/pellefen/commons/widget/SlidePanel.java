/*
 * Slides an AnimatedVisibilityLayout in or out by one full width or height of its own, across the
 * edge chosen with setPosition. runSlideAnimation reads the already-toggled state. If shown, it
 * translates from off-edge to zero and attaches the show listener; otherwise it translates from
 * zero to off-edge with the hide listener. It then applies the configured duration and an
 * accelerating interpolator. setPosition must be given a valid edge before any animated toggle,
 * because the default of -1 makes runSlideAnimation throw.
 */
package pl.pellefen.commons.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;

public class SlidePanel extends AnimatedVisibilityLayout {

    /** Edge the panel slides from: 0 top, 1 bottom, 2 right, 3 left; -1 if not set */
    private int position = -1;

    public SlidePanel(Context context) {
        super(context);
    }

    public SlidePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the panel position
     * 
     * @param position one of 0 (top), 1 (bottom), 2 (right), 3 (left)
     */
    public void setPosition(int position) {
        // Only 0 to 3 are accepted; -1 cannot be set back once a position is chosen.
        if (position != 1 && position != 3 && position != 2
            && position != 0) {
            throw new IllegalArgumentException("Unsupported position type:" + position);
        }
        // Layout is requested only when the edge actually changes.
        if (this.position != position) {
            this.position = position;
            requestLayout();
        }
    }

    @Override
    public void runSlideAnimation() {
        TranslateAnimation animation;
        if (isPanelShown()) {
            // TranslateAnimation arguments are fromX, toX, fromY, toY, each with a type.
            // RELATIVE_TO_SELF multiplies by the view's own size. For example, a 200 px tall panel
            // with position 1 starts 200 px below its place and moves up to 0.
            switch (position) {
                case 0:
                    animation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f,
                            TranslateAnimation.ABSOLUTE, 0f,
                            TranslateAnimation.RELATIVE_TO_SELF, -1f,
                            TranslateAnimation.ABSOLUTE, 0f);
                    break;
                case 1:
                    animation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f,
                            TranslateAnimation.ABSOLUTE, 0f,
                            TranslateAnimation.RELATIVE_TO_SELF, 1f,
                            TranslateAnimation.ABSOLUTE, 0f);
                    break;
                case 2:
                    animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1f,
                            TranslateAnimation.ABSOLUTE, 0f,
                            TranslateAnimation.ABSOLUTE, 0f,
                            TranslateAnimation.ABSOLUTE, 0f);
                    break;
                case 3:
                    animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1f,
                            TranslateAnimation.ABSOLUTE, 0f,
                            TranslateAnimation.ABSOLUTE, 0f,
                            TranslateAnimation.ABSOLUTE, 0f);
                    break;
                // Reached while position is still -1, meaning setPosition was never called.
                default:
                    throw new IllegalStateException("Unsupported position type:" + position);
            }
            animation.setAnimationListener(showListener);
            // Made visible before starting, so the view is drawn and the slide-in can run.
            setVisibility(VISIBLE);
        } else {
            // Hide direction: each translation starts at 0 and ends one own size past the chosen
            // edge, e.g. position 2 moves right by the full width.
            switch (position) {
                case 0:
                    animation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f,
                            TranslateAnimation.ABSOLUTE, 0f,
                            TranslateAnimation.ABSOLUTE, 0f,
                            TranslateAnimation.RELATIVE_TO_SELF, -1f);
                    break;
                case 1:
                    animation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f,
                            TranslateAnimation.ABSOLUTE, 0f,
                            TranslateAnimation.ABSOLUTE, 0f,
                            TranslateAnimation.RELATIVE_TO_SELF, 1f);
                    break;
                case 2:
                    animation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f,
                            TranslateAnimation.RELATIVE_TO_SELF, 1f,
                            TranslateAnimation.ABSOLUTE, 0f,
                            TranslateAnimation.ABSOLUTE, 0f);
                    break;
                case 3:
                    animation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f,
                            TranslateAnimation.RELATIVE_TO_SELF, -1f,
                            TranslateAnimation.ABSOLUTE, 0f,
                            TranslateAnimation.ABSOLUTE, 0f);
                    break;
                default:
                    throw new IllegalStateException("Unsupported position type:" + position);
            }
            // Visibility is left unchanged here; the hide listener sets GONE when the slide ends.
            animation.setAnimationListener(hideListener);
        }
        animation.setDuration(getAnimationDuration());
        // A factor of 1 gives a plain quadratic ease-in, so motion starts slowly and speeds up.
        animation.setInterpolator(new AccelerateInterpolator(1));
        startAnimation(animation);
    }
}
