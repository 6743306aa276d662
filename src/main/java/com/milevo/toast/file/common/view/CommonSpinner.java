/*
 * Extends the AppCompat spinner to notify a listener when its dropdown opens and closes. A click
 * sets the opened flag and reports the open before the spinner shows the dropdown. The next time
 * window focus returns while the flag is set, the close is reported and the flag cleared, so each
 * open gets at most one close.
 */
package com.milevo.toast.file.common.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner that reports when its dropdown opens and closes. The dropdown takes the window focus
 * while open, so the focus coming back marks the close.
 */
public class CommonSpinner extends AppCompatSpinner {

    public interface OnSpinnerEventListener {
        void onSpinnerOpened();

        void onSpinnerClosed();
    }

    private OnSpinnerEventListener listener;
    private boolean opened = false;

    public CommonSpinner(Context context) {
        super(context);
    }

    public CommonSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSpinnerEventListener(OnSpinnerEventListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // The flag is set before super.performClick, so it is already on when the dropdown takes
        // focus.
        opened = true;
        if (listener != null) {
            listener.onSpinnerOpened();
        }
        return super.performClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Focus returning without a preceding click is ignored because the flag is off; a focus
        // loss never reports anything.
        if (opened && hasWindowFocus) {
            opened = false;
            if (listener != null) {
                listener.onSpinnerClosed();
            }
        }
    }
}
