package com.imbryk.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Stand-in for the looping view pager library, which no registry serves: a support ViewPager with
 * the one member it adds that the app calls. Boundary caching keeps the pages on both sides of the
 * current one alive.
 */
public class LoopViewPager extends ViewPager {

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBoundaryCaching(boolean enabled) {
        setOffscreenPageLimit(enabled ? 2 : 1);
    }
}
