/*
 * Implementers get one call as each of drag, open and close begins and another as it ends, plus a
 * bare state-change signal with no payload.
 */
package pl.pellefen.ads;

/**
 * Listens to the drags, opening and closing of an AdSlidingDrawer.
 */
public interface AdDrawerListener {
    void onDragStart();

    void onDragEnd();

    void onOpenStart();

    void onOpenEnd();

    void onCloseStart();

    void onCloseEnd();

    void onStateChanged();
}
