/*
 * Toast with a custom layout, shown at the bottom centre 40 dp above the edge. The static helpers
 * build a new instance on the application context on each call, so they work without an Activity.
 * The default duration is LENGTH_LONG.
 */
package com.milevo.toast.file.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.util.ViewUtils;

@SuppressLint("AndroidLintInflateParams")
public class ToastHelper extends Toast {

    private static final int GRAVITY_OFFSET = ViewUtils.dpToPx(40);

    private TextView messageView;

    public ToastHelper(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, as a toast view has none.
        View root = inflater.inflate(R.layout.common_toast, null);
        messageView = root.findViewById(R.id.toast_textview);

        setView(root);
    }

    public static void showToast(String text) {
        showToastWithDuration(text, LENGTH_LONG);
    }

    public static void showToastWithDuration(String text, int duration) {
        new ToastHelper(AppApplication.appContext).showWithDuration(text, duration);
    }

    public void showWithDuration(String text, int duration) {
        // Gravity is set on every call, so a reused instance always shows in the same spot.
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, GRAVITY_OFFSET);
        messageView.setText(text);
        setDuration(duration);
        show();
    }
}
