/*
 * Relays banner shown and hidden events to the drawer's notifyOpenEnd and notifyCloseEnd, only
 * when its listeners collection is non-empty.
 */
package pl.pellefen.ads.ui;

class DrawerEventsHandler implements AdBannerListener {
	
	final AdSlidingDrawer drawer;
	
	DrawerEventsHandler(AdSlidingDrawer drawer) {
		super();
		this.drawer = drawer;
	}
	
	@Override
	public void onBannerShown() {
		if (!drawer.listeners.isEmpty()) {
			drawer.notifyOpenEnd();
		}
	}
	
	@Override
	public void onBannerHidden() {
		if (!drawer.listeners.isEmpty()) {
			drawer.notifyCloseEnd();
		}
	}
}
