package pl.pellefen.commons;

/**
 * <p>Holder of a no-op method.</p> 
 */
public final class NoOpUtils {
	
	/**
	 * Takes no arguments, returns nothing, and calling it has no effect.
	 */
	public static final void noOp() {
	}

}
