package pl.pellefen.commons;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>Enables asset stream readings.</p>
 */
public class AssetReader {
	
	/**
	 * <p>Default file encoding of an asset - UTF-8.</p>
	 */
	private static final String DEFAULT_ENCODING = "UTF-8"; //$NON-NLS-1$

	/**
	 * <p>Returns asset file contents as textual data (default encoding)</p>
	 * 
	 * @param context the context which asset file is to be read out
	 * @param filePath the path to an asset file to read
	 * @return the asset file contents as plain text data (default encoding)
	 * @throws IOException if an error occurs while reading asset data
	 */
	public static String readAssetText(final Context context, final String filePath) 
			throws IOException {
		// Delegates with UTF-8.
		return readAssetText(context, filePath, DEFAULT_ENCODING);
	}


	/**
	 * <p>Returns asset file contents as textual data (selected encoding)</p>
	 * 
	 * @param context the context which asset file is to be read out
	 * @param filePath the path to an asset file to read
	 * @param encoding the encoding from which the file text will be constructed
	 * @return the asset file contents as plain text data (selected encoding)
	 * @throws IOException if an error occurs while reading asset data
	 * @throws NullPointerException if context reference is null
	 * @throws IllegalArgumentException if filePath is null or empty
	 */
	public static String readAssetText(final Context context, 
			final String filePath, final String encoding) throws IOException {
		if (context == null) {
			throw new NullPointerException(
					"Context cannot be null"); //$NON-NLS-1$
		}
		// TextUtils.isEmpty is true for both null and "", so both are rejected as documented.
		if (TextUtils.isEmpty(filePath)) {
			throw new IllegalArgumentException(
					"File path cannot be empty"); //$NON-NLS-1$
		}
		// Starts as null so the finally block can still reference it when open() throws before
		// assignment; in that case the finally call receives null.
		InputStream inputStream = null;
		try {
			// ACCESS_STREAMING hints that the asset is read once from start to end.
			inputStream = context.getAssets().open(filePath, 
					AssetManager.ACCESS_STREAMING);
			return IOUtils.toString(
					inputStream, encoding);
		} finally {
			// Runs on both the return path and the exception path.
			IOUtils.closeQuietly(inputStream);
		}
	}

}
