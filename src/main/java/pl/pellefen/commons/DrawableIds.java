package pl.pellefen.commons;

/**
 * <p>Stores drawable resource IDs for GG Commons Android
 * library project resources.</p>
 */
public final class DrawableIds {

	/**
	 * <p>ID of the drawable resource which represents a "clear x" icon</p>
	 */
	public static final int clear_x = 2130837565;

	public static final int gg_commons_missing_bitmap;

	static {
		// Unlike clear_x, it is set in a static block, so callers read it at run time.
		gg_commons_missing_bitmap = 2130837569;
	}

}
