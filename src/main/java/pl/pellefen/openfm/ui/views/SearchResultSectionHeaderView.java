/*
 * Section header in search results that shows one text line, looked up by the line_one id once the
 * view is inflated. Text must be set after inflation. Null or empty input is ignored, and any
 * other text is trimmed.
 */
package pl.pellefen.openfm.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.pellefen.openfm.R;

public class SearchResultSectionHeaderView extends LinearLayout {
    private TextView lineOne;

    public SearchResultSectionHeaderView(Context context) {
        super(context);
    }

    public SearchResultSectionHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchResultSectionHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            lineOne = (TextView) findViewById(R.id.line_one);
        }
    }

    public void setTextLineOne(String text) {
        // Keeping the old text on empty input means a blank title never replaces a shown one.
        if (!TextUtils.isEmpty(text)) {
            lineOne.setText(text.trim());
        }
    }
}
