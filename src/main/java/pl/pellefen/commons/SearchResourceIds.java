package pl.pellefen.commons;

/**
 * <p>Stores resource IDs values for search resources.</p>
 */
public final class SearchResourceIds {

	/**
	 * <p>ID of a string array storing search code dictionary (code-characters mapping)</p>
	 */
	public static final int search_dict;

	static {
		// Assigned in a static block, so it is not a compile-time constant and callers do not
		// inline it.
		search_dict = 2131099648;
	}
}
