package com.milevo.toast.file.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.util.ObjectsCompat;
import androidx.fragment.app.DialogFragment;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.drive.asyncjob.AsyncJobConfig;

/**
 * Single-line input dialog. What OK validates and whether it closes depends on TYPE.
 */
public class CommonEditTextDialogFragment extends AppCompatDialogFragment implements TextView.OnEditorActionListener {
    /**
     * Each type carries the maximum input length passed to ViewUtils.setMaxLength.
     */
    public enum TYPE {
        NEW_FOLDER(255),
        RENAME_FILE(255),
        RENAME_DRIVE(30),
        DEVICE(30),
        MEMO(50),
        EMAIL(50),
        PASSWORD(30),
        OTHER(1000);

        private final int mMaxLength;

        TYPE(int maxLength) {
            mMaxLength = maxLength;
        }

        public int getMaxLength() {
            return mMaxLength;
        }
    }

    private ToastHelper toast;

    private EditText editText;

    private String originalText;

    private Button okButton;
    private Button cancelButton;

    private OnClickListener listener;

    private TYPE type;

    private String extension;

    private boolean okDisabled;

    private boolean isFile;

    public interface OnClickListener {
        void onDoneEdit(String text);
        void onDismiss();
        void showCommonDialog(String title, String msg, String cancel, String ok, boolean hasCheckBox, CommonDialogFragment.OnClickListener listener);
    }

    public CommonEditTextDialogFragment() {
        super();
    }

    public static CommonEditTextDialogFragment newInstance(String title, String cancel, String ok, TYPE type, String text, boolean isFile) {
        CommonEditTextDialogFragment dialogFragment = new CommonEditTextDialogFragment();

        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppCompatDialog);

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("cancel", cancel);
        args.putString("ok", ok);
        args.putSerializable("type", type);
        args.putString("text", text);
        args.putBoolean("isFile", isFile);

        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionCode, KeyEvent keyEvent) {
        // no-op
        return false;
    }

    /**
     * Keeps one ToastHelper and skips a new toast while its view is still shown, so repeated taps
     * don't stack messages. If that check throws, a fresh helper is made and shown.
     */
    private void showToast(String message) {
        try {
            if (!toast.getView().isShown()) {
                toast.showWithDuration(message, 1);
            }

        } catch (Exception e) {
            toast = new ToastHelper(getContext());
            toast.showWithDuration(message, 1);
        }
    }

    /**
     * Only text matching Patterns.EMAIL_ADDRESS reaches the listener and closes the dialog.
     * Anything else keeps it open with a toast.
     */
    private void confirmEmail(String email) {
        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            if (listener != null) {
                listener.onDoneEdit(email);
            }

            dismiss();

        } else {
            showToast(getString(R.string.message_invalid_email));
        }
    }

    /**
     * Only hides the keyboard and reports the memo. The caller is responsible for dismissing.
     */
    private void finishMemo(String memo) {
        if (getActivity() == null) {
            return;
        }

        ViewUtils.hideKeyboard(getActivity(), editText);

        if (listener != null) {
            listener.onDoneEdit(memo);
        }
    }

    /**
     * When detached from an activity this returns without dismissing. Otherwise the watcher is
     * removed first, so the closing dialog stops updating the OK button.
     */
    @Override
    public void dismiss() {
        if (getActivity() == null) {
            return;
        }

        if (editText != null) {
            editText.removeTextChangedListener(textWatcher);
        }

        ViewUtils.hideKeyboard(getActivity(), editText);
        super.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_edittext_dialog_fragment, container);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() == null) {
            return;
        }

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Dialog dialog = getDialog();

        Window window = null;
        if (wm == null || dialog == null) {
            window = null;

        } else {
            window = dialog.getWindow();
        }

        if (window != null) {
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Using the shorter side keeps the same width in portrait and landscape. For example,
            // on 1080x1920 with dpToPx(16) = 48 the width is 1080 - 96 = 984 px.
            int screenWidth = Math.min(size.x, size.y);

            // Fit the dialog window to the shorter screen side, minus margins.
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = screenWidth - (ViewUtils.dpToPx(16) * 2);
            window.setAttributes(params);

            // Show keyboard immediately when this fragment shows.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            dialog.setOnKeyListener((dialogInterface, i, keyEvent) -> onKeyBack(dialogInterface, i, keyEvent));
        }
    }

    /**
     * Back reports onDismiss and closes the dialog, the same as cancel. Other keys pass through.
     */
    private boolean onKeyBack(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (listener != null) {
                listener.onDismiss();
            }

            dismiss();
            return true;
        }

        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If any of these is missing, the buttons stay unwired.
        if (getArguments() == null || getDialog() == null || getDialog().getWindow() == null) {
            return;
        }

        String title = getArguments().getString("title", "");
        String cancel = getArguments().getString("cancel", getString(R.string.btn_cancel));
        String ok = getArguments().getString("ok", getString(R.string.btn_ok));
        type = (TYPE)getArguments().getSerializable("type");
        String text = getArguments().getString("text", "");
        isFile = getArguments().getBoolean("isFile");

        // Passed to containsForbiddenChar: true only for new-folder or rename-file when isFile is
        // false.
        boolean shouldCheckValidChar = !isFile && (type == TYPE.RENAME_FILE || type == TYPE.NEW_FOLDER);

        Dialog dialog = getDialog();
        dialog.setTitle(title);

        toast = new ToastHelper(getContext());

        editText = view.findViewById(R.id.edittext);
        editText.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        editText.addTextChangedListener(textWatcher);

        // The watcher fires here while okButton is still null, so it returns early. The initial
        // enabled state is set at the end of this method instead.
        editText.setText(text);
        originalText = text;

        int selectionEnd = text.length();
        // A missing type yields 0, which is passed to setMaxLength as is.
        int maxLength = (type == null) ? 0 : type.getMaxLength();

        if (type == TYPE.RENAME_FILE) {
            // The extension runs from the last dot and is left unselected. For example,
            // "report.final.pdf" gives ".pdf" and selects 16 - 4 = 12 chars, "report.final". With
            // no dot the whole text is selected.
            int lastIndexOfDot = text.lastIndexOf(".");
            extension = (lastIndexOfDot == -1) ? "" : text.substring(lastIndexOfDot);

            selectionEnd -= extension.length();

        } else if (type == TYPE.PASSWORD) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // Select the text without extension.
        editText.setSelection(0, selectionEnd);
        ViewUtils.setMaxLength(editText, maxLength);

        cancelButton = view.findViewById(R.id.cancel_button);
        cancelButton.setText(cancel);
        cancelButton.setOnClickListener((View v) -> onCancelClicked(v));

        okButton = view.findViewById(R.id.ok_button);
        okButton.setText(ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed text is what gets validated and reported.
                String text = editText.getText().toString().trim();
                boolean invalidName = AsyncJobConfig.containsForbiddenChar(text, isFile, shouldCheckValidChar);

                // MEMO and EMAIL skip name checks. The empty, leading-dot and forbidden-char
                // checks block only when a listener is set; without one the dialog simply closes.
                if (type == TYPE.MEMO) {
                    finishMemo(text);
                    dismiss();

                } else if (type == TYPE.EMAIL) {
                    confirmEmail(text);

                } else if (text.isEmpty() && listener != null) {
                    showToast(getString(R.string.file_empty_filter_message));

                } else if (!text.isEmpty() && text.charAt(0) == '.' && listener != null) {
                    showToast(getString(R.string.file_hidden_filter_message));

                } else if (invalidName && listener != null) {
                    showToast(getString(R.string.file_filter_message));

                } else {
                    if (listener != null) {
                        listener.onDoneEdit(text);
                    }

                    dismiss();
                }
            }
        });

        TextView titleView = view.findViewById(R.id.title_textview);
        titleView.setText(title);

        // For renames and devices OK starts disabled. The watcher enables it only once the text is
        // non-empty and differs from the original.
        okDisabled = (type == TYPE.RENAME_DRIVE || type == TYPE.RENAME_FILE || type == TYPE.DEVICE);
        okButton.setEnabled(!okDisabled);
    }

    final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // no-ops
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // A memo may be saved empty, so OK is never disabled for it.
            if (okButton == null || type == TYPE.MEMO) {
                return;
            }

            String text = charSequence.toString();
            // This compares the untrimmed text. For example, with original "a.txt", typing "a.txt
            // " enables OK, although the click handler later trims it back to "a.txt".
            boolean enabled = !text.isEmpty() && !(okDisabled && ObjectsCompat.equals(originalText, text));
            okButton.setEnabled(enabled);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // no-ops
        }
    };

    private void onCancelClicked(View v) {
        if (listener != null) {
            listener.onDismiss();
        }

        dismiss();
    }
}
