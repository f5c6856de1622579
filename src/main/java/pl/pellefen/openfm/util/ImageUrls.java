/*
 * Builds image URLs for channel logos and album covers by filling placeholders in URL templates
 * read from the configurator. Width and height are capped at 500 before substitution.
 */
package pl.pellefen.openfm.util;

import android.content.Context;
import android.text.TextUtils;

import pl.pellefen.openfm.configurator.ConfiguratorStore;

public class ImageUrls {

	/**
	 * Replaces only the first occurrence; a template without the placeholder is left unchanged.
	 */
	private static void replacePlaceholder(StringBuilder sb, final String placeholder, final String value) {
		final int pos = sb.indexOf(placeholder);
		if (pos > -1) {
			sb.replace(pos, pos + placeholder.length(), value);
		}
	}

	/**
	 * Gets channel logo url.
	 * 
	 * @param context
	 *            application context
	 */
	public static String channelLogoUrl(final Context context, final long channelId, final long logo_date, int width,
			int height) {
		StringBuilder builder;

		// Caps sizes from above only; e.g. 800x300 becomes 500x300, and zero or negative sizes
		// pass through unchanged.
		if (width > 500)
			width = 500;
		if (height > 500)
			height = 500;

		builder = new StringBuilder(ConfiguratorStore.getInstance(context).getValue("channelLogoUrl"));

		replacePlaceholder(builder, "%(id)", String.valueOf(channelId));
		replacePlaceholder(builder, "%(width)", String.valueOf(width));
		replacePlaceholder(builder, "%(height)", String.valueOf(height));
		// The logo date fills %(version), so a changed logo date produces a different URL.
		replacePlaceholder(builder, "%(version)", String.valueOf(logo_date));

		return builder.toString();
	}

	public static String albumCoverUrl(final Context context, final String album_cover_id, int width, int height) {
		// A null or empty cover id returns null instead of a URL.
		if (TextUtils.isEmpty(album_cover_id))
			return null;


		if (width > 500)
			width = 500;
		if (height > 500)
			height = 500;

		StringBuilder builder;

		builder = new StringBuilder(ConfiguratorStore.getInstance(context).getValue("albumCoverUrl"));

		replacePlaceholder(builder, "%(id)", album_cover_id);

		replacePlaceholder(builder, "%(width)", String.valueOf(width));
		replacePlaceholder(builder, "%(height)", String.valueOf(height));

		return builder.toString();
	}

	public static String albumCoverUrlDefaultSize(final Context context, final String album_cover_id) {
		return albumCoverUrl(context, album_cover_id, 500, 500);
	}

}
