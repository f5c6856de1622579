/*
 * Callbacks fired by AnimatedVisibilityLayout around its show and hide changes; the two start
 * callbacks fire only when the change is animated.
 */
package pl.pellefen.commons.widget;

public interface VisibilityListener {

    void onShowStart();

    void onShown();

    void onHideStart();

    void onHidden();
}
