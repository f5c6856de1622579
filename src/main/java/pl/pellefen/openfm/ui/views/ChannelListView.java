/*
 * An expandable channel list that hides the keyboard on a fling, tells an optional listener when
 * scrolling goes idle, and scrolls to a requested row. scheduleScrollTo only records the target.
 * The next onLayout starts a smooth scroll to it. The first idle state after that compares the
 * first visible row with the target and, if they differ, scrolls once more. Outside the layout
 * editor each constructor casts the context to ChannelListActivity, so the list must be hosted by
 * that activity.
 */
package pl.pellefen.openfm.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import pl.pellefen.commons.DisplayUtils;
import pl.pellefen.openfm.R;
import pl.pellefen.openfm.ui.activities.ChannelListActivity;

public class ChannelListView extends ExpandableListView implements AbsListView.OnScrollListener {
    /**
     * Set by scheduleScrollTo and cleared by onLayout, so one request starts one layout-triggered
     * scroll.
     */
    private boolean scrollRequested = false;
    private boolean scrollOnIdle = false;
    /**
     * Stops a second retry while one is under way; each new request resets it.
     */
    private boolean scrollInProgress;
    private int targetPosition = 0;

    private final ChannelListActivity activity;
    private OnScrollStateChangedListener scrollStateListener;

    public ChannelListView(Context context) {
        super(context);

        if (isInEditMode()) {
            this.activity = null;
        } else {
            this.activity = (ChannelListActivity) context;
            setupListeners();
        }
    }

    public ChannelListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            this.activity = null;
        } else {
            this.activity = (ChannelListActivity) context;
            setupListeners();
        }
    }

    public ChannelListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (isInEditMode()) {
            this.activity = null;
        } else {
            this.activity = (ChannelListActivity) context;
            setupListeners();
        }
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        this.scrollStateListener = listener;
    }

    private void setupListeners() {
        setOnScrollListener(this);

        // The boolean resource lets each configuration turn the vertical fading edge on or off.
        boolean fadingEdgeEnabled = getResources().getBoolean(R.bool.chennel_list_fading_edge_enabled);
        setVerticalFadingEdgeEnabled(fadingEdgeEnabled);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (scrollRequested) {
            scrollRequested = false;

            // Running here, after super.onLayout, means the scroll starts once the rows are laid
            // out rather than at the moment of the request.
            smoothScrollToPositionFromTop(targetPosition, 0);
        }
    }

    /**
     * Example: scheduleScrollTo(12) stores the target. The next layout scrolls row 12 to the top
     * with offset 0. If the list then idles with row 10 first, one more scroll to 12 starts.
     */
    public void scheduleScrollTo(int position) {
        scrollRequested = true;
        scrollOnIdle = true;
        scrollInProgress = false;
        targetPosition = position;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_FLING:
                DisplayUtils.hideKeyboard(activity);
                break;
            case SCROLL_STATE_IDLE:
                if (scrollStateListener != null) {
                    scrollStateListener.onScrollIdle();
                }

                // If scrolling stopped with a different first visible row than the target, scroll
                // once more. The first idle after a request clears scrollOnIdle, landed on the
                // target or not, so one retry at most follows and later scrolls are left alone.
                if (scrollOnIdle) {
                    scrollOnIdle = false;
                    int first = absListView.getFirstVisiblePosition();
                    boolean atTarget = (targetPosition == first);
                    if (!atTarget && !scrollInProgress) {
                        scrollInProgress = true;
                        smoothScrollToPositionFromTop(targetPosition, 0);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // ignore
    }
}
