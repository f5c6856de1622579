/*
 * Two completion callbacks, with no start or progress events.
 */
package pl.pellefen.commons.widget;

/**
 * Told when a sliding panel has finished opening or closing.
 */
public interface SlidePanelListener {
    void onDrawerOpened();

    void onDrawerClosed();
}
