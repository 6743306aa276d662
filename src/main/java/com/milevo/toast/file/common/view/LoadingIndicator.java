/*
 * A zero-width, full-height popup used as a soft keyboard detector. It resizes with the keyboard,
 * and a global layout listener compares the display height with the visible frame to report either
 * the keyboard height or its closing through EditTextListener. show needs the anchor to be
 * attached to a window. release detaches the listener, drops the references and dismisses the
 * popup.
 */
package com.milevo.toast.file.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class LoadingIndicator extends PopupWindow {

    private View contentView;
    private Activity activity;
    private View anchorView;
    private EditTextListener listener;

    public LoadingIndicator(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A stock platform layout with no parent; with width 0 none of it is visible, and only its
        // window frame is read.
        contentView = inflater.inflate(android.R.layout.activity_list_item, null, false);
        setContentView(contentView);

        // ADJUST_RESIZE makes the popup window shrink with the keyboard, and that shrinking is
        // what changes the visible frame.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(INPUT_METHOD_NEEDED);
        anchorView = activity.findViewById(android.R.id.content);
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // layoutListener is a field initializer, so it is already set before this constructor body
        // runs.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // After release, contentView is null, so late callbacks do nothing.
            if (contentView != null) {
                checkKeyboardState();
            }
        }
    };

    // 화면 높이와 보이는 영역의 차이로 키보드 표시 여부를 판단
    private void checkKeyboardState() {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);

        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);

        // Example: a display height of 2000 and a visible bottom of 1200 give 800, passed on as
        // the keyboard offset; 0 means no keyboard.
        int diff = size.y - rect.bottom;
        if (diff == 0) {
            if (listener != null) {
                listener.onCloseRequested();
            }
        } else {
            if (listener != null) {
                listener.scrollToPasswordField(diff);
            }
        }
    }

    public void release() {
        if (contentView != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        listener = null;
        contentView = null;
        anchorView = null;
        activity = null;
        dismiss();
    }

    public void show() {
        // getWindowToken is null until the anchor is attached, so an early show is skipped rather
        // than failing.
        if (!isShowing() && anchorView.getWindowToken() != null) {
            // Fully transparent background.
            setBackgroundDrawable(new ColorDrawable(0));

            showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public void setKeyboardListener(EditTextListener listener) {
        this.listener = listener;
    }
}
