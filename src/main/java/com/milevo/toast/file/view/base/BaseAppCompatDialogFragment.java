/*
 * Base dialog fragment with rxlifecycle support that sizes its window and drives a shared
 * error/empty view. Subclasses assign rootView, then call bindErrorLayout before any of the state
 * or message setters, since those all dereference errorEmptyLayout. On every resume the window
 * width is reset to the shorter screen side minus 16 dp on each side, leaving height alone.
 * showNoResponseError routes to onErrorMessage, which does nothing unless overridden.
 */
package com.milevo.toast.file.view.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.ErrorEmptyLayout;
import com.trello.rxlifecycle3.components.support.RxAppCompatDialogFragment;

public class BaseAppCompatDialogFragment extends RxAppCompatDialogFragment {

    protected View rootView;
    protected ErrorEmptyLayout errorEmptyLayout;
    /**
     * Cleared in onDestroyView so a recreated view does not start out marked as loading.
     */
    protected boolean isLoading = false;

    /**
     * Runs the task once the current setup pass is done: posted to the root view when there is
     * one, else run at once.
     */
    protected void runTask(Runnable task) {
        if (rootView != null) {
            rootView.post(task);
        } else {
            task.run();
        }
    }

    protected void showNoResponseError() {
        onErrorMessage(getString(R.string.no_response_error));
    }

    /**
     * Width is the shorter screen side minus widthPx, and height is the full screen height minus
     * heightPx. On a 1080x2340 screen, 100 and 200 give 980 by 2140. It does nothing without an
     * activity, dialog or window.
     */
    protected void setDialogSize(int widthPx, int heightPx) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        WindowManager wm = (WindowManager) this.getActivity().getSystemService(Context.WINDOW_SERVICE);
        Dialog dialog = getDialog();
        Window window = (wm == null || dialog == null) ? null : dialog.getWindow();

        if (window != null) {
            Display display = wm.getDefaultDisplay();
            Point screenSize = new Point();
            display.getSize(screenSize);

            int width = Math.min(screenSize.x, screenSize.y) - widthPx;
            int height = screenSize.y - heightPx;
            window.setLayout(width, height);
        }
    }

    @Override
    public void onDestroyView() {
        isLoading = false;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Dialog dialog = getDialog();
        Window window = (wm == null || dialog == null) ? null : dialog.getWindow();

        if (window != null) {
            Display display = wm.getDefaultDisplay();
            Point screenSize = new Point();
            display.getSize(screenSize);

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // At 3 px per dp the margin is 96 px, so 1080 px across gives 984. This replaces any
            // width that setDialogSize set before this resume.
            params.width = Math.min(screenSize.x, screenSize.y) - (ViewUtils.dpToPx(16) * 2);
            window.setAttributes(params);
        }
    }

    protected void bindErrorLayout(ErrorEmptyLayout.OnTabListener listener) {
        // rootView must already be set, otherwise this throws a NullPointerException.
        errorEmptyLayout = (ErrorEmptyLayout) rootView.findViewById(R.id.error_empty_layout);
        errorEmptyLayout.setOnTabListener(listener);
    }

    protected void setErrorEmptyState(boolean loading, int resId, boolean isError) {
        errorEmptyLayout.showErrorResId(loading, resId, isError);
    }

    protected void setErrorState(boolean loading, int resId) {
        errorEmptyLayout.showEmptyResId(loading, resId);
    }

    protected void setErrorStateWithCode(boolean loading, int resId, int statusCode) {
        errorEmptyLayout.showEmptyResIdWithButton(loading, resId, statusCode);
    }

    protected void setErrorMessage(boolean loading, String message) {
        errorEmptyLayout.showEmptyMessage(loading, message);
    }

    protected void setErrorMessageWithAction(boolean loading, String message, String buttonMessage) {
        errorEmptyLayout.showEmptyWithButton(loading, message, buttonMessage);
    }

    /**
     * Hook for subclasses; the base ignores the message.
     */
    protected void onErrorMessage(String errorMessage) {
    }

    public interface OnChildListener {
        void onLoading(boolean isLoading);

        void onClickChild();
    }
}
