package pl.pellefen.ads.ui;

/**
 * Seen transitions: READY to ABOUT_TO_ANIMATE on down, then TRACKING on scroll or FLYING on fling,
 * ANIMATING on animation start, and READY on end.
 */
enum DrawerState {
	/**
	 * Indicates the state the drawer is in when a touch has gone down but the
	 * drawer has not started moving yet
	 */
	ABOUT_TO_ANIMATE,
	
	/**
	 * Indicates the state the drawer is in when it is moving towards its final destination
	 */
	ANIMATING,
	
	/**
	 * Indicates the state the drawer is in when it is at rest
	 */
	READY,
	
	/**
	 * Indicates the state the drawer is in when it is tracking the motion events
	 */
	TRACKING,
	
	/**
	 * Indicates the state the drawer is in when it is being moved in fling manner.
	 */
	FLYING
}
