package pl.pellefen.commons;

/**
 * <p>Stores resource IDs values for search resources.</p>
 */
public final class SearchResourceIds {

	/**
	 * <p>ID of a string array storing search code dictionary (code-characters mapping)</p>
	 */
	public static final int search_dict = R.array.search_dict;
}
