package com.wellatec.appcenter.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * We need to carefully tune how the user can move through the carousel.
 */
public class CarouselViewPager extends ViewPager {
    /**
     * While false, the pager neither intercepts drags nor handles its own touches, so pages cannot
     * be swiped.
     */
    public boolean pagingEnabled;

    public CarouselViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        pagingEnabled = true;
    }

    public void setPagingEnabled(final boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    /**
     * Counts ACTION_MOVE events since the last ACTION_DOWN. It resets only on the next
     * ACTION_DOWN.
     */
    public int touchCount = 0;

    @Override
    public final boolean onInterceptTouchEvent(final MotionEvent event) {
        if (this.pagingEnabled) {
            return super.onInterceptTouchEvent(event);
        }

        // With paging disabled a release after only a few moves is handled as usual,
        // a longer drag is intercepted.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchCount = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                touchCount += 1;

                break;

            case MotionEvent.ACTION_UP:
                // With fewer than 5 moves the release is left to ViewPager. With 5 or more it is
                // intercepted, so children do not receive the release of a long drag.
                if (touchCount < 5) {
                    return super.onInterceptTouchEvent(event);
                }
                else {
                    return true;
                }
        }

        // DOWN, MOVE, cancel and multi-pointer actions are not intercepted while paging is
        // disabled, so children still receive them.
        return false;
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        if (this.pagingEnabled) {
            return super.onTouchEvent(event);
        }
        else {
            // Not consuming the event keeps ViewPager from scrolling pages.
            return false;
        }
    }

}
