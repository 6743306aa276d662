/*
 * NestedScrollView that leaves a gesture to its children when it moves more sideways than up and
 * down. Absolute movement is summed from each ACTION_DOWN.
 */
package com.milevo.toast.file.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public class FlingableNestedScrollView extends NestedScrollView {
    private float totalDy;
    private float totalDx;
    private float lastX;
    private float lastY;

    public FlingableNestedScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public FlingableNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float curX = ev.getX();
        float curY = ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The totals restart with each new gesture.
                totalDy = 0;
                totalDx = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                this.computeScroll();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(curX - lastX);
                float dy = Math.abs(curY - lastY);
                totalDx += dx;
                totalDy += dy;
                lastX = curX;
                lastY = curY;

                // 가로 이동이 더 크면 가로채지 않음
                if (totalDx > totalDy) {
                    // Example: moves of (5,2) then (4,1) give totals of 9 and 3, so the scroll
                    // view stops intercepting and the child keeps the gesture.
                    return false;
                }
            // Moves that lean vertical fall through to this break and reach super, which may start
            // a vertical drag.
            case MotionEvent.ACTION_UP:
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
