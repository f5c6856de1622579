/*
 * Subclasses still implement onDrawerOpened and onDrawerClosed, and they receive them through the
 * visibility callbacks.
 */
package pl.pellefen.commons.widget;

/**
 * A SlidePanelListener that can be added to an AnimatedVisibilityLayout: the panel is opened once
 * shown and closed once hidden; the start of either is not reported.
 */
public abstract class DrawerListener implements SlidePanelListener, VisibilityListener {

    /**
     * These are left empty so that subclasses need not override the start callbacks.
     */
    @Override
    public void onShowStart() {
    }

    @Override
    public void onShown() {
        onDrawerOpened();
    }

    @Override
    public void onHideStart() {
    }

    @Override
    public void onHidden() {
        onDrawerClosed();
    }
}
