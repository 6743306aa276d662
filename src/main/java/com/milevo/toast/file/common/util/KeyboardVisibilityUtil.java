/*
 * Reports the soft keyboard showing or hiding for an activity by watching layout passes of its
 * content view and comparing the root view height with the window's visible frame. register stores
 * the callback, computes the height threshold and attaches the layout listener; unregister clears
 * the callback and detaches that same listener. The callback fires only when the derived
 * visibility flips, not on every layout pass.
 */
package com.milevo.toast.file.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardVisibilityUtil {
    /**
     * Pixel height, set in register, that the hidden area must exceed to count as a keyboard, so
     * space covered only by system bars is not reported.
     */
    private int keyboardHeightThreshold;
    /**
     * Last reported visibility; the callback runs only when a layout pass produces the opposite
     * value.
     */
    private boolean keyboardVisible;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    private OnKeyboardVisibleChangedListener visibilityListener;

    private void addLayoutListener(final View view) {
        // Created once and reused, so removeLayoutListener removes the very instance that was
        // added.
        if (globalLayoutListener == null) {
            globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // 화면의 높이를 구해서 변화값을 계산합니다.
                    Rect r = new Rect();
                    view.getWindowVisibleDisplayFrame(r);
                    // Example: root height 2400 with a visible frame spanning 1500 gives keyHeight
                    // 900; with a threshold of 200 the keyboard counts as visible.
                    int screenHeight = view.getRootView().getHeight();
                    // 루트 뷰와 가시영역의 차이가 키보드 영역.
                    int keyHeight = screenHeight - (r.bottom - r.top);

                    // 키보드 영역이 어느정도 길이 이상인 경우에 키보드가 표시되었다고 판단.
                    if (keyHeight > keyboardHeightThreshold) {
                        if (!keyboardVisible) {
                            keyboardVisible = true;
                            if (visibilityListener != null) {
                                visibilityListener.onVisibleChanged(true);
                            }
                        }
                    } else {
                        if (keyboardVisible) {
                            keyboardVisible = false;
                            if (visibilityListener != null) {
                                visibilityListener.onVisibleChanged(false);
                            }
                        }
                    }
                }
            };
        }

        ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(globalLayoutListener);
    }

    @SuppressLint("NewApi")
    private void removeLayoutListener(View view) {
        if (globalLayoutListener == null) {
            return;
        }
        // removeOnGlobalLayoutListener exists only from API 16; the other branch uses the older
        // method name for the same removal.
        if (VersionUtils.isJellyBeanOrHigher()) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        } else {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        }
    }

    public void register(Activity activity, final OnKeyboardVisibleChangedListener visibilityListener) {
        this.visibilityListener = visibilityListener;
        // Threshold is the status bar height plus the navigation bar height.
        keyboardHeightThreshold = DeviceInfo.getStatusBarHeight() + DeviceInfo.getNavigationBarHeight(activity);
        addLayoutListener(activity.getWindow().getDecorView().findViewById(android.R.id.content));
    }


    public void unregister(Activity activity) {
        // Cleared before detaching so no callback reaches the old listener after unregister.
        visibilityListener = null;
        removeLayoutListener(activity.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    public interface OnKeyboardVisibleChangedListener {
        void onVisibleChanged(boolean visible);
    }
}
