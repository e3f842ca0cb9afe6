/*
 * ViewPager that ignores all touch input once disableSwiping is called. Only the touch methods are
 * overridden, so page changes made from code still work.
 */
package de.prinomex.delayedlock2.trial.settings;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be disabled
 */
public class SwipeableViewPager extends ViewPager {
    /**
     * One-way flag: nothing in this class sets it back to true.
     */
    private boolean swipeEnabled = true;

    public SwipeableViewPager(Context context) {
        super(context);
    }

    public SwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Disable swiping
     */
    public void disableSwiping() {
        swipeEnabled = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, the short-circuit skips super, so the pager neither scrolls nor consumes
        // the touch.
        return swipeEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false when disabled leaves touches to the child views instead of starting a
        // drag.
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }
}
