/*
 * A FrameLayout that keeps its own shown/hidden flag apart from view visibility and switches
 * between the two states either at once or through an animation that a subclass supplies. toggle
 * flips the flag first. Without animation it then applies VISIBLE or GONE and fires the shown or
 * hidden hook. With animation it calls runSlideAnimation, which reads the already-flipped flag and
 * attaches showListener or hideListener. Those listeners set visibility and the animating flag,
 * then call the protected hooks, and the hooks notify every registered VisibilityListener.
 * onFinishInflate seeds the flag from the inflated visibility.
 */
package pl.pellefen.commons.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class AnimatedVisibilityLayout extends FrameLayout {

    protected final String className = getClass().getSimpleName();
    /**
     * Zero by default, so toggle(true) falls back to an instant visibility change until a positive
     * duration is set.
     */
    private int animationDuration = 0;
    /**
     * Logical state, which can differ from getVisibility(): for example, during a hide animation
     * it is already false while the view is still VISIBLE.
     */
    private boolean shown = false;
    /**
     * A HashSet keeps no duplicates and no defined notify order.
     */
    private final Set<VisibilityListener> listeners = new HashSet<>();
    /**
     * Package-private so the two animation listeners can write it: set true at animation start and
     * false at animation end.
     */
    boolean animating = false;

    protected final Animation.AnimationListener showListener = new ShowAnimationListener(this);

    protected final Animation.AnimationListener hideListener = new HideAnimationListener(this);

    public AnimatedVisibilityLayout(Context context) {
        super(context);
    }

    public AnimatedVisibilityLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedVisibilityLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addVisibilityListener(VisibilityListener listener) {
        listeners.add(listener);
    }

    public boolean isPanelShown() {
        return shown;
    }

    public int getAnimationDuration() {
        return animationDuration;
    }

    /**
     * Sets the new animation duration. If it's equal to 0 no animation will be played
     * when toggling the panel.
     */
    public void setAnimationDuration(int animationDuration) {
        // Zero is accepted and means no animation; only negative values are rejected.
        if (animationDuration < 0) {
            throw new IllegalArgumentException("Animation duration must be >= 0");
        }
        this.animationDuration = animationDuration;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If the layout is inflated as GONE, shown becomes false, so a later show(true) takes the
        // toggle path instead of being skipped.
        updateShownState();
    }

    private void updateShownState() {
        shown = getVisibility() == VISIBLE;
    }

    /**
     * Toggles the current state without accessing the visibility property.
     *
     * @param animate if true, will animate the transition
     */
    public void toggle(boolean animate) {
        // Flipped before animating because runSlideAnimation picks its direction from
        // isPanelShown().
        shown = !shown;

        // With animate true but a duration of 0, the else branch runs and the change is immediate.
        if (animate && animationDuration > 0) {
            runSlideAnimation();
        } else {
            applyVisibility();
        }
    }

    /**
     * Perform toggle if not currently shown
     *
     * @param animate
     */
    public void show(boolean animate) {
        // Does nothing when already shown, so repeated calls do not flip the state back.
        if (!shown) {
            toggle(animate);
        }
    }

    /**
     * Perform toggle if currently shown
     *
     * @param animate
     */
    public void hide(boolean animate) {
        if (shown) {
            toggle(animate);
        }
    }

    /**
     * The immediate path fires only the end hooks (onShown or onHidden); the start hooks are
     * reached only through the animation listeners.
     */
    private void applyVisibility() {
        if (shown) {
            setVisibility(View.VISIBLE);
            onShown();
        } else {
            setVisibility(View.GONE);
            onHidden();
        }
    }

    /**
     * Subclasses that override these hooks must call super, or registered listeners are no longer
     * notified.
     */
    protected void onShowStart() {
        notifyShowStart();
    }

    protected void onShown() {
        notifyShown();
    }

    protected void onHideStart() {
        notifyHideStart();
    }

    protected void onHidden() {
        notifyHidden();
    }

    /**
     * Listeners are called in HashSet iteration order.
     */
    private void notifyShowStart() {
        if (!listeners.isEmpty()) {
            for (Iterator<VisibilityListener> iter = listeners.iterator(); iter.hasNext(); ) {
                VisibilityListener listener = iter.next();
                listener.onShowStart();
            }
        }
    }

    private void notifyHideStart() {
        if (!listeners.isEmpty()) {
            for (Iterator<VisibilityListener> iter = listeners.iterator(); iter.hasNext(); ) {
                VisibilityListener listener = iter.next();
                listener.onHideStart();
            }
        }
    }

    private void notifyShown() {
        if (!listeners.isEmpty()) {
            for (Iterator<VisibilityListener> iter = listeners.iterator(); iter.hasNext(); ) {
                VisibilityListener listener = iter.next();
                listener.onShown();
            }
        }
    }

    private void notifyHidden() {
        if (!listeners.isEmpty()) {
            for (Iterator<VisibilityListener> iter = listeners.iterator(); iter.hasNext(); ) {
                VisibilityListener listener = iter.next();
                listener.onHidden();
            }
        }
    }

    /**
     * Implementations must read isPanelShown() for the new state and start an animation that uses
     * showListener or hideListener, since only those set visibility and fire the callbacks for the
     * animated path.
     */
    public abstract void runSlideAnimation();
}
