package pl.pellefen.commons;

/**
 * <p>Stores resource IDs values for the clearable EditText widget.</p>
 */
public final class ClearableResourceIds {

	/**
	 * <p>ID of the view which holds the clearable EditText.</p>
	 */
	public static final int clearable_layout = R.id.clearable_layout;

	/**
	 * <p>ID of the EditText.</p>
	 */
	public static final int clearable_edittext = R.id.clearable_edittext;

	/**
	 * <p>ID of the EditText Image View (acting as a button).</p>
	 */
	public static final int clearable_edittext_close_btn = R.id.clearable_edittext_close_btn;
}
