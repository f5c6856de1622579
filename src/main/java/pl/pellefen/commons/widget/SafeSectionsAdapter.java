/*
 * A MergeAdapter whose getSections turns a null result into a zero-length array, but only on API
 * levels Honeycomb through Honeycomb MR2; on other levels null is returned as is.
 */
package pl.pellefen.commons.widget;

import android.os.Build;

import com.a.a.a.MergeAdapter;

/**
 * Returns an empty sections array instead of null on Android 3.0 to 3.2.
 */
public class SafeSectionsAdapter extends MergeAdapter {

    /**
     * One shared instance is enough, since a zero-length array has no contents to change.
     */
    private static final Object[] EMPTY_SECTIONS = new Object[0];

    @Override
    public Object[] getSections() {
        Object[] sections = super.getSections();
        if (sections == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
            sections = EMPTY_SECTIONS;
        }
        return sections;
    }
}
