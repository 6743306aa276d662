/*
 * Animates a row of three dots, activating one at a time every 600 ms in a loop. A Handler with
 * this view as its callback runs message 0, which steps the dots and queues the next step.
 * setVisibility starts and stops the loop, and the running flag keeps a single chain at a time.
 * The dots show their state only through the activated state of their background drawable.
 */
package com.milevo.toast.file.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.util.ViewUtils;

public class DotLoadingView extends LinearLayout implements Handler.Callback {

    private static final int DOT_COUNT = 3;
    private static final int DOT_INTERVAL = 600; // 0.6초
    private static final int DOT_SIZE = ViewUtils.dpToPx(3);

    private Handler handler;
    private int previousIndex;
    /**
     * Trace from 0/0: the first tick activates dot 0, then dots 1, 2 and 0 follow, each tick
     * clearing the one before.
     */
    private int currentIndex;
    /**
     * True from a VISIBLE setVisibility until a non-VISIBLE one. A detach doesn't clear it, so
     * attaching again resumes the loop.
     */
    private boolean running;

    public DotLoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DotLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDots(context);
    }

    private void updateActiveDot() {
        getChildAt(previousIndex).setActivated(false);
        getChildAt(currentIndex).setActivated(true);

        advanceIndex();
    }

    private void advanceIndex() {
        previousIndex = currentIndex;
        currentIndex += 1;
        if (currentIndex >= getChildCount()) {
            currentIndex = 0;
        }
    }

    private void initDots(Context context) {
        running = false;
        currentIndex = 0;
        previousIndex = 0;
        // Handler(Callback) binds to the constructing thread's Looper, so messages run on that
        // thread.
        handler = new Handler(this);

        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(DOT_SIZE, DOT_SIZE);
        // Half a dot on each side leaves a full dot width between neighbours.
        layoutParams.leftMargin = (int) ((float) DOT_SIZE / 2);
        layoutParams.rightMargin = (int) ((float) DOT_SIZE / 2);
        for (int i = 0; i < DOT_COUNT; i++) {
            View dot = createDot(context);
            // Every dot is inserted at index 0; all are identical, so the order doesn't matter.
            addView(dot, 0, layoutParams);
        }
    }

    private View createDot(Context context) {
        View dot = new View(context);
        dot.setBackgroundResource(R.drawable.dot_loading_indicator);
        dot.setActivated(false);
        return dot;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            updateActiveDot();
            // Reschedules itself. Only removeMessages in setVisibility or on detach ends the chain.
            handler.sendEmptyMessageDelayed(0, DOT_INTERVAL);
        }
        return true;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            if (!running) {
                // Guarded by running so that repeated VISIBLE calls don't start a second
                // self-rescheduling chain.
                handler.sendEmptyMessage(0);
                running = true;
            }
        } else {
            handler.removeMessages(0);
            running = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            // Clearing first keeps a single chain even if messages were still queued.
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeMessages(0);
        super.onDetachedFromWindow();
    }
}
