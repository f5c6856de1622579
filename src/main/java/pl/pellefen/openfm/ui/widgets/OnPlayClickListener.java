/*
 * Callback for a play click that leaves playback running.
 */
package pl.pellefen.openfm.ui.widgets;

public interface OnPlayClickListener {

    void onPlayClick();
}
