package pl.pellefen.ads.ui;

/**
 * Forwards open and close events only while the listener list is non-empty.
 */
class DrawerEventsHandler implements AdBannerListener {
	
	final AdSlidingDrawer drawer;
	
	DrawerEventsHandler(AdSlidingDrawer drawer) {
		super();
		this.drawer = drawer;
	}
	
	@Override
	public void onDrawerOpened() {
		if (!drawer.listeners.isEmpty()) {
			drawer.fireOpenedEvents();
		}
	}
	
	@Override
	public void onDrawerClosed() {
		if (!drawer.listeners.isEmpty()) {
			drawer.fireClosedEvents();
		}
	}
}
