/*
 * getAdapter is not overridden here, so it returns the wrapping adapter, two copy pages longer,
 * where the library returns the adapter that was set.
 */
package com.imbryk.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the looping view pager library, which no registry serves: a support ViewPager whose
 * pages go round. It shows the adapter's pages between a copy of its last page and a copy of its
 * first; once a copy comes to rest, the pager moves to the page it copies. Positions in and out
 * are the adapter's own. Boundary caching keeps the pages on both sides of the current one alive.
 */
public class LoopViewPager extends ViewPager {

    private PagerAdapter pages;
    private OnPageChangeListener listener;
    private boolean moving;

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // Past the middle, the position is given so that the next one is the page coming in.
                listener.onPageScrolled(offset > 0.5f ? real(position + 1) - 1 : real(position), offset, offsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                if (!moving) {
                    listener.onPageSelected(real(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                int item = LoopViewPager.super.getCurrentItem();
                if (state == SCROLL_STATE_IDLE && shift() == 1 && (item == 0 || item == pages.getCount() + 1)) {
                    moving = true;
                    LoopViewPager.super.setCurrentItem(real(item) + 1, false);
                    moving = false;
                }
                listener.onPageScrollStateChanged(state);
            }
        });
    }

    /** 1 while the pages loop (more than one page), else 0. */
    private int shift() {
        return pages != null && pages.getCount() > 1 ? 1 : 0;
    }

    /** The adapter's position shown at the pager's position. */
    private int real(int position) {
        int count = pages.getCount();
        return shift() == 0 ? position : (position + count - 1) % count;
    }

    /**
     * Here this only changes the offscreen page limit between 2 and 1; the library instead keeps
     * the boundary copies' views cached in its adapter wrapper.
     */
    public void setBoundaryCaching(boolean enabled) {
        setOffscreenPageLimit(enabled ? 2 : 1);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAdapter(final PagerAdapter adapter) {
        pages = adapter;
        super.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount() + 2 * shift();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return adapter.isViewFromObject(view, object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return adapter.instantiateItem(container, real(position));
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                adapter.destroyItem(container, real(position), object);
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                adapter.setPrimaryItem(container, real(position), object);
            }

            @Override
            public void finishUpdate(ViewGroup container) {
                adapter.finishUpdate(container);
            }
        });
        super.setCurrentItem(shift(), false);
    }

    @Override
    public int getCurrentItem() {
        return pages == null ? 0 : real(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item + shift(), smoothScroll);
    }
}
