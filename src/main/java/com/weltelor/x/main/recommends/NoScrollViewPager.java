/*
 * A ViewPager whose swipe paging is off until setScroll(true) is called. While it is off, the
 * pager lets touches pass to its children and swallows any touch that reaches it.
 */
package com.weltelor.x.main.recommends;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {

    /**
     * Defaults to false, so a new pager ignores swipes.
     */
    private boolean scrollEnabled = false;
    public NoScrollViewPager(@NonNull Context context) {
        super(context);
    }

    public NoScrollViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        // Not intercepting lets child views keep getting their touch events.
        return false;
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollEnabled) {
            return super.onTouchEvent(ev);
        }
        // Returning true consumes the event without running ViewPager's drag handling.
        return true;
    }

    public void setScroll(boolean enable){
        scrollEnabled = enable;
    }
}
