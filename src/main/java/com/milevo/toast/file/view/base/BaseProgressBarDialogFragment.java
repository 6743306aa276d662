/*
 * Dialog fragment that shows a title, a progress bar and up to three buttons. The chainable
 * setters store their values and apply them to the views once onCreateDialog has built them. The
 * dismissedByButton flag separates a dismiss() call from a button press or the back key, and
 * onDismiss reports it together with the last max and progress. setButtons must be called before
 * the dialog is created, because onCreateDialog reads the button arrays only once.
 */
package com.milevo.toast.file.view.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.util.DeviceInfo;
import com.milevo.toast.file.common.util.ViewUtils;

public class BaseProgressBarDialogFragment extends BaseAppCompatDialogFragment {

    private TextView titleView;
    private ProgressBar progressBar;
    private DialogInterface.OnClickListener buttonClickListener;

    /**
     * True for dismissals from a button or the back key and false for a dismiss() call. onDismiss
     * passes it to the listener.
     */
    private boolean dismissedByButton;

    private int max = 100;
    private int progress;
    private String message;
    private OnDismissListener dismissListener;
    private int buttonType;
    @StringRes
    private int[] buttonTextIds;
    @ColorRes
    private int[] buttonColorIds;

    /**
     * Before the dialog exists, the value is only stored; onCreateDialog applies it.
     */
    public BaseProgressBarDialogFragment setMax(int max) {
        this.max = max;
        if (progressBar != null) {
            progressBar.setMax(this.max);
        }

        return this;
    }

    public BaseProgressBarDialogFragment setOnDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;

        return this;
    }

    public BaseProgressBarDialogFragment setProgress(int progress) {
        this.progress = progress;
        if (progressBar != null) {
            // Each call switches to determinate mode, then back to indeterminate once progress
            // reaches max. With max 100, progress 40 shows 40%, while 100 or more shows the
            // indeterminate animation.
            progressBar.setIndeterminate(false);
            progressBar.setProgress(this.progress);

            if (max <= this.progress && !progressBar.isIndeterminate()) {
                progressBar.setIndeterminate(true);
            }
        }

        return this;
    }

    public BaseProgressBarDialogFragment setMessage(String message) {
        this.message = message;
        // While the title view is missing or hidden, the text is only stored. onCreateDialog shows
        // the stored text when it builds the dialog.
        if (titleView != null && titleView.isShown()) {
            titleView.setText(this.message);
        }

        return this;
    }

    private View.OnClickListener buttonClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Button 1 falls to the default case and keeps -1, the value of
            // DialogInterface.BUTTON_POSITIVE.
            int buttonIndex = -1;
            switch (view.getId()) {
                case R.id.dialog_base_alert_btn2:
                    buttonIndex = DialogInterface.BUTTON_NEGATIVE;
                    break;
                case R.id.dialog_base_alert_btn3:
                    buttonIndex = DialogInterface.BUTTON_NEUTRAL;
                    break;
                default:
                    // nothing to do
            }

            Dialog dialog = getDialog();
            if (buttonClickListener != null && dialog != null) {
                buttonClickListener.onClick(dialog, buttonIndex);
            }

            // Every button press dismisses the dialog after the click listener runs, whether or
            // not a listener is set.
            dismissByButton();
        }
    };

    @Override
    public void dismiss() {
        // Clears the flag so an outside dismiss() is reported as not caused by a button.
        dismissedByButton = false;
        super.dismiss();
    }

    private void dismissByButton() {
        dismissedByButton = true;
        super.dismiss();
    }

    @Override
    public Dialog onCreateDialog(@NonNull Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) View.inflate(getContext(), R.layout.base_progress_bar_dialog_fragment, null);
        titleView = (TextView) layout.findViewById(R.id.dialog_base_alert_title);
        progressBar = (ProgressBar) layout.findViewById(R.id.dialog_base_progress_bar);
        Button button1 = (Button) layout.findViewById(R.id.dialog_base_alert_btn1);
        Button button2 = (Button) layout.findViewById(R.id.dialog_base_alert_btn2);
        Button button3 = (Button) layout.findViewById(R.id.dialog_base_alert_btn3);

        Dialog dialog = new AppCompatDialog(getContext(), R.style.AppCompatDialog);
        dialog.setContentView(layout);
        // Outside touches cannot close the dialog, so a dismissal comes from a button, the back
        // key or a dismiss() call.
        dialog.setCanceledOnTouchOutside(false);

        // The bar starts full and indeterminate; the first setProgress call switches it to
        // determinate.
        progressBar.setMax(max);
        progressBar.setProgress(max);
        progressBar.setIndeterminate(true);
        titleView.setText(message);

        switch (buttonType) {
            case 3:
                setupButton(button3, buttonTextIds[2], buttonColorIds[2]);
                layout.findViewById(R.id.dialog_base_alert_line2).setVisibility(View.VISIBLE);
            case 2:
                setupButton(button2, buttonTextIds[1], buttonColorIds[1]);
                layout.findViewById(R.id.dialog_base_alert_line1).setVisibility(View.VISIBLE);
            case 1:
                setupButton(button1, buttonTextIds[0], buttonColorIds[0]);
                break;
            default:
                // nothing
        }

        return dialog;
    }

    private void setupButton(Button button, @StringRes int title, @ColorRes int color) {
        button.setVisibility(View.VISIBLE);
        button.setText(title);
        button.setTextColor(ContextCompat.getColor(getContext(), color));
        button.setOnClickListener(buttonClickHandler);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDismiss(max, progress, dismissedByButton);
        }

        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        Dialog dialog = getDialog();
        Window window = null;
        if (dialog != null) {
            window = dialog.getWindow();
        }

        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Leaves a 16 dp margin on each side. On a 1080 px wide screen where dpToPx(16) gives
            // 48, the dialog is 1080 - 96 = 984 px wide.
            params.width = DeviceInfo.getScreenWidth() - ViewUtils.dpToPx(16) * 2;
            window.setAttributes(params);
        }

        super.onResume();

        if (dialog != null) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back counts as a button dismissal and returns true to consume the key, but
                    // the button click listener is not called.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismissByButton();
                        return true;
                    }

                    return false;
                }
            });
        }
    }

    public BaseProgressBarDialogFragment setButtons(int buttonType, @StringRes int[] buttonTextIds, @ColorRes int[] buttonColorIds) {
        // The number of text ids must equal buttonType. The color ids are not checked here, and
        // onCreateDialog reads one color for each button it shows.
        if (buttonType != buttonTextIds.length) {
            throw new IllegalArgumentException("This is mismatch of type and btn resources");
        }

        this.buttonTextIds = buttonTextIds;
        this.buttonColorIds = buttonColorIds;
        this.buttonType = buttonType;

        return this;
    }

    public interface OnDismissListener {

        void onDismiss(int max, int progress, boolean dismissedByButton);
    }
}
