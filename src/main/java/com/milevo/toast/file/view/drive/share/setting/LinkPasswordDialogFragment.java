/*
 * Shows a dialog for entering a link password and reports the result through
 * OnPasswordDialogDismissListener. The caller may prefill the field with setPassword and should
 * register a listener before the dialog is set up. setupDialog inflates the layout and wires both
 * buttons to one shared click listener. A text watcher keeps OK disabled while the field is empty
 * and cuts input beyond 15 characters. On OK the text must be only ASCII letters and digits before
 * it goes to onOkPasswordDialog. The Cancel button and a back or outside cancel both end in
 * onCancelPasswordDialog.
 */
package com.milevo.toast.file.view.drive.share.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.ToastHelper;

public class LinkPasswordDialogFragment extends AppCompatDialogFragment {
    private EditText passwordEditText;
    private OnPasswordDialogDismissListener dismissListener;
    private Button okButton;
    private String password;
    private ToastHelper toastHelper;

    /**
     * One listener serves both buttons: only a click on the OK id while that view is enabled takes
     * the OK branch, and every other click is treated as cancel.
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.link_password_dialog_btn_ok && v.isEnabled()) {
                password = passwordEditText.getText().toString();
                // The pattern must match the whole string and allows only ASCII letters and
                // digits, so "abc1" passes while "ab c" fails. On failure the method returns
                // before dismiss(), so the dialog stays open with the text kept for correction.
                if (!password.matches("^[a-zA-Z0-9]*$")) {
                    showToast(getString(R.string.toast_invalid_password_character));
                    return;
                }
                // The keyboard is hidden and the listener told only when a listener is set;
                // without one the dialog still closes below.
                if (dismissListener != null) {
                    ViewUtils.hideKeyboard(getContext(), passwordEditText);
                    dismissListener.onOkPasswordDialog(passwordEditText.getText().toString());
                }
            } else {
                if (dismissListener != null) {
                    ViewUtils.hideKeyboard(getContext(), passwordEditText);
                    dismissListener.onCancelPasswordDialog();
                }
            }
            // Reached after a valid OK or any cancel click, so both of those paths close the
            // dialog.
            dismiss();
        }
    };

    /**
     * A back press or outside touch cancels without going through the button listener, so the
     * listener is told here instead.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (dismissListener != null) {
            dismissListener.onCancelPasswordDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, which is why it sits in onCreate rather
        // than setupDialog.
        setStyle(STYLE_NORMAL, R.style.AppCompatDialog);
        toastHelper = new ToastHelper(AppApplication.appContext);
    }

    /**
     * okButton starts disabled here and is enabled only by the text watcher, so OK can't be
     * pressed until the field holds text.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.link_password_dialog_fragment, null);
        passwordEditText = contentView.findViewById(R.id.link_password_dialog_edit);

        okButton = contentView.findViewById(R.id.link_password_dialog_btn_ok);
        okButton.setOnClickListener(buttonClickListener);
        okButton.setEnabled(false);

        View cancelButton = contentView.findViewById(R.id.link_password_dialog_btn_cancel);
        cancelButton.setOnClickListener(buttonClickListener);

        passwordEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Empty input disables OK; the regex alone would accept an empty string, so this
                // check is what keeps an empty password from being submitted.
                if (s.length() == 0) {
                    updateOkButton(false);
                    return;
                }

                // Input longer than 15 characters, such as a 17-character paste, is cut back to
                // its first 15. setText fires this watcher again with length 15, which then only
                // enables OK.
                if(s.length() > 15){
                    limitPasswordLength(s);
                }

                updateOkButton(true);
            }
        });

        // A prefilled password goes through the watcher above, which enables OK, and is then fully
        // selected so typing replaces it.
        if (password != null && !password.isEmpty()) {
            passwordEditText.setText(password);
            passwordEditText.setSelection(0, password.length());
        }
        passwordEditText.requestFocus();
        // Asks for the soft keyboard when the window opens; requestFeature has to be called before
        // setContentView, which is why the order here matters.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
    }

    /**
     * The cursor is placed at index 15, the end of the cut text, so both numbers must stay equal
     * to the length limit in the watcher.
     */
    private void limitPasswordLength(CharSequence s){
        passwordEditText.setText(s.subSequence(0, 15));
        passwordEditText.setSelection(15);

        showToast(getString(R.string.toast_invalid_password_length));
    }

    private void updateOkButton(final boolean enabled) {
        // The colour follows the enabled state and is resolved against the application context,
        // not the dialog's.
        @ColorRes final int textColor = enabled ? R.color.A : R.color.c6;

        okButton.setTextColor(ContextCompat.getColor(AppApplication.appContext, textColor));
        okButton.setEnabled(enabled);
    }

    public void setDismissListener(OnPasswordDialogDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Read only in setupDialog, so it must be called before the dialog is set up; a valid OK also
     * overwrites it with the entered text.
     */
    public void setPassword(String password){
        this.password = password;
    }

    /**
     * Cancels the current helper's toast and creates a new helper for each message before showing
     * it for the short duration.
     */
    private void showToast(final String message) {

        if (this.toastHelper != null) {
            this.toastHelper.cancel();
        }

        this.toastHelper = new ToastHelper(AppApplication.appContext);
        this.toastHelper.showWithDuration(message, Toast.LENGTH_SHORT);
    }

    public interface OnPasswordDialogDismissListener {
        void onOkPasswordDialog(String password);
        void onCancelPasswordDialog();
    }
}
