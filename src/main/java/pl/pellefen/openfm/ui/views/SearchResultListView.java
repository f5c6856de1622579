/*
 * A list for search results that listens to its own scroll state and hides the soft keyboard
 * through the hosting activity whenever the user flings it. Scroll positions are ignored. Each
 * constructor casts the context to ChannelListActivity, so the list must be hosted by that
 * activity. In the layout editor no listener is set and the activity stays null.
 */
package pl.pellefen.openfm.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import pl.pellefen.commons.DisplayUtils;
import pl.pellefen.openfm.ui.activities.ChannelListActivity;

public class SearchResultListView extends ListView implements AbsListView.OnScrollListener {
    private final ChannelListActivity activity;

    public SearchResultListView(Context context) {
        super(context);

        if (isInEditMode()) {
            this.activity = null;
        } else {
            setOnScrollListener(this);
            this.activity = (ChannelListActivity) context;
        }
    }

    public SearchResultListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            this.activity = null;
        } else {
            setOnScrollListener(this);
            this.activity = (ChannelListActivity) context;
        }
    }

    public SearchResultListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (isInEditMode()) {
            this.activity = null;
        } else {
            setOnScrollListener(this);
            this.activity = (ChannelListActivity) context;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Only a fling hides the keyboard; a touch scroll or the idle state leaves it as it is.
        if (SCROLL_STATE_FLING == scrollState) {
            DisplayUtils.hideKeyboard(activity);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // ignore
    }
}
