/*
 * Callback that ChannelListView calls each time its scrolling becomes idle.
 */
package pl.pellefen.openfm.ui.views;

public interface OnScrollStateChangedListener {
    void onScrollIdle();
}
