/*
 * Builds an alert dialog from a fixed layout with a title, a message and up to three buttons whose
 * text and colours come from resource arrays. Callers chain setTitle, setMessage, setButtons and
 * setOnButtonClickListener before showing it. onCreateDialog then inflates the layout, fills the
 * views from the stored fields and reveals the buttons. Every button shares one click handler that
 * maps it to a DialogInterface constant, tells the listener and dismisses the fragment. onResume
 * sets the window width from the screen width.
 */
package com.milevo.toast.file.view.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.util.DeviceInfo;
import com.milevo.toast.file.common.util.ViewUtils;

public class BaseAlertDialogFragment extends AppCompatDialogFragment {

    /**
     * Parallel arrays indexed by button slot: index 0 feeds btn1, 1 feeds btn2 and 2 feeds btn3.
     */
    @StringRes
    private int[] buttonTextResIds;
    @ColorRes
    private int[] buttonColorResIds;

    private int buttonCount;
    private String title;
    private CharSequence message;

    /**
     * Kept so setTitle and setMessage can update the text after the dialog exists; null until
     * onCreateDialog runs.
     */
    private TextView titleView;
    private TextView messageView;

    private DialogInterface.OnClickListener buttonClickListener;

    /**
     * Reveals a hidden layout button and routes its clicks to buttonClickHandler, which tells the
     * buttons apart by view id.
     */
    private void setupButton(Button btn, @StringRes int strId, @ColorRes int colorId) {
        btn.setVisibility(View.VISIBLE);
        btn.setText(strId);
        btn.setTextColor(ContextCompat.getColor(getContext(), colorId));
        btn.setOnClickListener(buttonClickHandler);
    }

    /**
     * Only the text array's length is checked against buttonCount, but onCreateDialog indexes the
     * colour array the same way, so it also needs at least buttonCount entries.
     */
    public BaseAlertDialogFragment setButtons(int buttonCount, @StringRes int[] buttonTextResIds, @ColorRes int[] buttonColorResIds) {
        if (buttonCount != buttonTextResIds.length) {
            throw new IllegalArgumentException("This is mismatch of type and btn resources");
        }
        this.buttonTextResIds = buttonTextResIds;
        this.buttonColorResIds = buttonColorResIds;
        this.buttonCount = buttonCount;
        return this;
    }

    /**
     * Stores the message and pushes it to the view only while that view is shown; otherwise
     * onCreateDialog applies the stored value.
     */
    public BaseAlertDialogFragment setMessage(CharSequence message) {
        this.message = message;
        if (messageView != null && messageView.isShown()) {
            messageView.setText(this.message);
        }
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View dialogView = View.inflate(getContext(), R.layout.base_alert_dialog_fragment, null);
        titleView = dialogView.findViewById(R.id.dialog_base_alert_title);
        messageView = dialogView.findViewById(R.id.dialog_base_alert_message);
        Button btn1 = dialogView.findViewById(R.id.dialog_base_alert_btn1);
        Button btn2 = dialogView.findViewById(R.id.dialog_base_alert_btn2);
        Button btn3 = dialogView.findViewById(R.id.dialog_base_alert_btn3);

        Dialog dialog = new AppCompatDialog(getContext(), R.style.AppCompatDialog);
        dialog.setContentView(dialogView);
        titleView.setText(title);
        messageView.setText(message);

        // Cases run into each other. With 3, btn3, btn2, btn1 and both divider lines are set up.
        // With 2, btn2 and btn1 with line1. With 1, only btn1. Any other count leaves the buttons
        // as the layout defines them.
        switch (buttonCount) { //fall-through
            case 3:
                setupButton(btn3, buttonTextResIds[2], buttonColorResIds[2]);
                View line2 = dialogView.findViewById(R.id.dialog_base_alert_line2);
                line2.setVisibility(View.VISIBLE);
            case 2:
                setupButton(btn2, buttonTextResIds[1], buttonColorResIds[1]);
                View line1 = dialogView.findViewById(R.id.dialog_base_alert_line1);
                line1.setVisibility(View.VISIBLE);
            case 1:
                setupButton(btn1, buttonTextResIds[0], buttonColorResIds[0]);
                break;
        }

        return dialog;
    }

    @Override
    public void onResume() {
        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;

        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();

            // Leaves 16dp on each side: on a 1080px-wide screen where dpToPx(16) returns 48, the
            // width is 1080 - 96 = 984px.
            params.width = DeviceInfo.getScreenWidth() - (ViewUtils.dpToPx(16) * 2);

            window.setAttributes(params);
        }

        super.onResume();
    }

    private View.OnClickListener buttonClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int clickType;
            // btn1 maps to positive, btn2 to negative and btn3 to neutral; any other id yields -1.
            switch (view.getId()) {
                case R.id.dialog_base_alert_btn1:
                    clickType = DialogInterface.BUTTON_POSITIVE;
                    break;
                case R.id.dialog_base_alert_btn2:
                    clickType = DialogInterface.BUTTON_NEGATIVE;
                    break;
                case R.id.dialog_base_alert_btn3:
                    clickType = DialogInterface.BUTTON_NEUTRAL;
                    break;
                default:
                    clickType = -1;
            }

            Dialog currentDialog = getDialog();
            // The listener is skipped when none is set or the dialog is gone, yet the fragment is
            // still dismissed below.
            if (buttonClickListener != null && currentDialog != null) {
                buttonClickListener.onClick(currentDialog, clickType);
            }

            BaseAlertDialogFragment.this.dismiss();
        }
    };

    public BaseAlertDialogFragment setOnButtonClickListener(DialogInterface.OnClickListener listener) {
        this.buttonClickListener = listener;
        return this;
    }

    public BaseAlertDialogFragment setTitle(String title) {
        this.title = title;
        if (titleView != null && titleView.isShown()) {
            titleView.setText(this.title);
        }
        return this;
    }
}
