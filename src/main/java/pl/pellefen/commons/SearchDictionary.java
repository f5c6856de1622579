package pl.pellefen.commons;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * <p>Helper for searching tasks in GG Commons Android library.</p>
 */
public class SearchDictionary {

	/**
	 * <p>Reads search dictionary from the string array resource
	 * {@link SearchResourceIds#search_dict} (accessed through {@link Context}).</p>
	 *
	 * <p>Each element of the array is in format CHAR,CHARS which acts as a key-value
	 * pair between a single character and its mapped characters. Reading stops at the
	 * first element without a comma.</p>
	 *
	 * @param context the context to read search dictionary resource for.
	 * @return the dictionary Map mapping key -> values.
	 */
	public static Map<Character, String> loadSearchDictionary(final Context context) {
		final String[] searchDict = context.getResources()
				.getStringArray(SearchResourceIds.search_dict);
		// The capacity hint avoids a rehash while filling from the array.
		final Map<Character, String> dictionary = new HashMap<>(searchDict.length + 1);
		for (final String dictElem : searchDict) {
			// split drops trailing empty strings, so "a," gives one part and ends reading; with
			// "a,b,c" only "b" is kept.
			final String[] dictPairs = dictElem.split(","); // pairs of mapping spliced with comma.
			if (dictPairs != null && dictPairs.length >= 2) {
				// An empty left part, as in ",x", throws StringIndexOutOfBoundsException.
				dictionary.put(dictPairs[0].charAt(0), dictPairs[1]);
			} else {
				// The first malformed element stops the whole read; later elements are ignored.
				break;
			}
		}
		return dictionary;
	}

	/**
	 * <p>Returns transformed search text (REGEX) according to specified dictionary - reading the 
	 * dictionary can be done by {@link #loadSearchDictionary(Context)}.</p>
	 *
	 * @param text the text to transform.
	 * @param dictionary where text characters are keys to their mapped characters.
	 * @return the search text that can be appended to REGEX. If dictionary is null then search
	 * text is equal to the trimmed, lower-cased text.
	 */
	public static String toSearchRegex(final String text, final Map<Character, String> dictionary) {
		// A null text throws here. Lower-casing uses the default locale, so results differ between
		// locales.
		final String normalizedText = text.trim().toLowerCase(Locale.getDefault());
		final StringBuilder searchPattern = new StringBuilder();

		// Without a dictionary the text is appended as is, with no metacharacter escaping. With a
		// mapping from a to "ą", input "a.b" yields "[aą]\.b".
		if (dictionary != null) {
			for (int i = 0; i < normalizedText.length(); ++ i) {
				final char chr = normalizedText.charAt(i);

				/*
				 * REGEX meta-characters are escaped.
				 */
				if ("\\.^$|?*+[]{}()".indexOf(chr) != -1) { //$NON-NLS-1$
					// Metacharacters are checked before the dictionary, so a mapped metacharacter
					// still comes out escaped.
					searchPattern.append('\\').append(chr);
				} else if (dictionary.containsKey(chr)) {
					/*
					 * Match the character or any of its mapped characters.
					 */
					searchPattern.append('[').
						append(chr). // character text representation
						append(dictionary.get(chr)). // mapped characters
						append(']');
				} else {
					searchPattern.append(chr);
				}
			}
		} else {
			/*
			 * No dictionary specified - just return a search text query.
			 */
			searchPattern.append(normalizedText);
		}
		return searchPattern.toString();
	}
}
