/*
 * ViewPager that reports a swipe past its first or last page. onInterceptTouchEvent records where
 * each gesture went down. On an edge page, onTouchEvent compares the lift position with that point
 * and fires OnSwipeOutListener.
 */
package com.milevo.toast.file.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class PhotoViewerViewPager extends ViewPager {

    private OnSwipeOutListener swipeOutListener;
    private float touchDownX;

    public interface OnSwipeOutListener {
        void onSwipeOutAtStart();
        void onSwipeOutAtEnd();
    }

    public PhotoViewerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            // The down X of every gesture is recorded here, where it is seen before children or
            // onTouchEvent.
            touchDownX = ev.getX();
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException exception) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getCurrentItem() == 0 || getCurrentItem() == getAdapter().getCount() - 1) {
            int action = ev.getAction();
            float currentTouchDownX = ev.getX();

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    // A finger moving right on page 0 is a swipe out before the start. With one
                    // page, page 0 is also the last page, so either direction fires its own
                    // callback.
                    if (getCurrentItem() == 0 && currentTouchDownX > touchDownX) {
                        if (swipeOutListener != null) {
                            swipeOutListener.onSwipeOutAtStart();
                        }
                    }
                    if (getCurrentItem() == getAdapter().getCount() - 1 && currentTouchDownX < touchDownX) {
                        if (swipeOutListener != null) {
                            swipeOutListener.onSwipeOutAtEnd();
                        }
                    }
                    break;
            }
        } else {
            // Middle pages clear the stored start.
            touchDownX = 0; // reset
        }
        return super.onTouchEvent(ev);
    }

    public void setOnSwipeOutListener(OnSwipeOutListener listener) {
        swipeOutListener = listener;
    }
}
