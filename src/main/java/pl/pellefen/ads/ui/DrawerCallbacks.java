/*
 * Forwards drawer opened and closed callbacks to notifyOpenEnd and notifyCloseEnd, skipping each
 * call while the drawer's listeners collection is empty.
 */
package pl.pellefen.ads.ui;

import pl.pellefen.commons.widget.DrawerListener;

class DrawerCallbacks extends DrawerListener {
	
	final AdSlidingDrawer drawer;
	
	DrawerCallbacks(AdSlidingDrawer drawer) {
		super();
		this.drawer = drawer;
	}
	
	@Override
	public void onDrawerOpened() {
		if (!drawer.listeners.isEmpty()) {
			drawer.notifyOpenEnd();
		}
	}
	
	@Override
	public void onDrawerClosed() {
		if (!drawer.listeners.isEmpty()) {
			drawer.notifyCloseEnd();
		}
	}
}
