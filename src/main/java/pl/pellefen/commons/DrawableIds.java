package pl.pellefen.commons;

/**
 * <p>Stores drawable resource IDs for GG Commons Android
 * library project resources.</p>
 */
public final class DrawableIds {

	/**
	 * <p>ID of the drawable resource which represents a "clear x" icon</p>
	 */
	public static final int clear_x = R.drawable.clear_x;

	public static final int gg_commons_missing_bitmap = R.drawable.gg_commons_missing_bitmap;

}
