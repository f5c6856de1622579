package pl.pellefen.commons.util;

import android.text.TextUtils;

public class StringUtils {

    /**
     * Returns null for null input, otherwise the trimmed string form; for example " ab " becomes
     * "ab".
     */
    public static String trim(CharSequence str) {
        return str == null ? null : str.toString().trim();
    }

    /**
     * Never returns null; null and whitespace-only input both give "".
     */
    public static String trimToEmpty(CharSequence str) {
        return str == null ? "" : trim(str);
    }

    /**
     * Requires string to be non null
     * 
     * @param str
     * @param name
     * @return non null value
     */
    public static String requireNonNull(String str, String name) {
        if (name == null) {
            throw new NullPointerException("Value name cannot be null");
        }
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Value name cannot be empty");
        }
        if (str == null) {
            throw new NullPointerException(name + " cannot be null");
        }
        return str;
    }

    /**
     * Requires string to be non empty
     * 
     * @param str
     * @param name
     * @return non empty value
     */
    public static String requireNonEmpty(String str, String name, boolean trimWhitespace) {
        if (name == null) {
            throw new NullPointerException("Value name cannot be null");
        }
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Value name cannot be empty");
        }
        // With trimming, null turns into "" and fails the check below, while untrimmed " " passes
        // it.
        if (trimWhitespace) {
            str = trimToEmpty(str);
        }
        // Null is rejected here too, with IllegalArgumentException.
        if (TextUtils.isEmpty(str)) {
            throw new IllegalArgumentException(name + " cannot be empty");
        }
        return str;
    }

    /**
     * Requires string to be non null and non empty
     * 
     * @param str
     * @param name
     * @return non empty non null value
     */
    public static String requireNonEmptyChecked(String str, String name, boolean trimWhitespace) {
        // The null check runs first, so null input gives NullPointerException instead of
        // IllegalArgumentException.
        return requireNonEmpty(requireNonNull(str, name), name, trimWhitespace);
    }
}
