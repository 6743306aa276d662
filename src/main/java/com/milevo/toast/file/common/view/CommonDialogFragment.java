package com.milevo.toast.file.common.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.ObjectsCompat;
import androidx.fragment.app.DialogFragment;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.announce.Announcer;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.view.base.BaseAppCompatDialogFragment;

/**
 * Confirm/cancel dialog configured only through its argument Bundle. Every close path (OK, cancel,
 * back) reports the toggle's selected state to the listener, if one is set.
 */
public class CommonDialogFragment extends BaseAppCompatDialogFragment {
    private OnClickListener listener;

    private ToggleButton checkBox;

    public interface OnClickListener {
        void onDismiss(boolean checked);
        void onConfirm(boolean checked);
    }

    public CommonDialogFragment() {
        super();
    }

    /**
     * A null cancel gives a one-button dialog and a null title hides the title view. With
     * hasCheckBox, a null titleToggleButton falls back to a default label.
     */
    public static CommonDialogFragment newInstance(String title, String msg, String cancel, String ok, boolean hasCheckBox, boolean isChecked, String titleToggleButton) {
        CommonDialogFragment dialogFragment = new CommonDialogFragment();

        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppCompatDialog);

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", msg);
        args.putString("cancel", cancel);
        args.putString("ok", ok);
        args.putBoolean("hasCheckBox", hasCheckBox);
        args.putBoolean("isChecked", isChecked);
        args.putString("titleToggleButton", titleToggleButton);

        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_dialog_fragment, container);
    }

    @Override
    public void onResume() {
        super.onResume();

        Dialog dialog = this.getDialog();
        if (dialog != null) {
            // Routes the back key through onKeyBack so that back reports onDismiss like the cancel
            // button does.
            dialog.setOnKeyListener((dialogInterface, i, keyEvent) -> onKeyBack(dialogInterface, i, keyEvent));
        }
    }

    /**
     * Consumes only the back key; every other key returns false and keeps its default handling.
     */
    private boolean onKeyBack(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (listener != null) {
                listener.onDismiss(checkBox.isSelected());
            }

            // dismissAllowingStateLoss lets the dialog close even after the host has saved its
            // state, where dismiss() would throw.
            dismissAllowingStateLoss();
            return true;
        }

        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() == null) {
            return;
        }

        String title = getArguments().getString("title", null);
        String message = getArguments().getString("message", "");
        String cancel = getArguments().getString("cancel", null);
        // Bundle.getString returns the default for a stored null too, so a null ok becomes the
        // btn_ok text and a null msg becomes "".
        String ok = getArguments().getString("ok", getString(R.string.btn_ok));
        boolean hasCheckBox = getArguments().getBoolean("hasCheckBox");
        // A null cancel button text is the only switch between the one-button and two-button
        // layouts.
        boolean oneButton = (cancel == null);
        boolean isChecked = getArguments().getBoolean("isChecked");
        String titleToggleButton = getArguments().getString("titleToggleButton", null);

        if (hasCheckBox && titleToggleButton == null) {
            // Looks up the label by enum ordinal, so notice_close_type must list its entries in
            // CLOSE_TYPE order.
            titleToggleButton = getResources().getStringArray(R.array.notice_close_type)[Announcer.CLOSE_TYPE.NEVER_OPEN.ordinal()];
        }

        Button cancelButton = view.findViewById(R.id.cancel_button);
        Button okButton = view.findViewById(R.id.ok_button);

        okButton.setText(ok);
        okButton.setOnClickListener((View v) -> onOkClicked(v));
        // A delete action is recognised only by its label being exactly the delete string, which
        // then gets the link_remove color.
        if (getContext() != null && ObjectsCompat.equals(ok, getString(R.string.delete))) {
            okButton.setTextColor(ContextCompat.getColor(getContext(), R.color.link_remove));
        }

        TextView titleView = view.findViewById(R.id.title_textview);
        if (title != null) {
            titleView.setText(title);

        } else {
            titleView.setVisibility(View.GONE);
        }

        TextView messageView = view.findViewById(R.id.message_textview);
        // The message is parsed as HTML, so callers must escape any literal '<' or '&' in plain
        // text.
        messageView.setText(Html.fromHtml(message));

        checkBox = view.findViewById(R.id.toggle_button);
        checkBox.setVisibility(hasCheckBox ? View.VISIBLE : View.GONE);
        // The listener receives the selected state, not the checked state, so onCheckToggled keeps
        // it in step by hand.
        checkBox.setSelected(isChecked);
        if (titleToggleButton != null) {
            checkBox.setText(titleToggleButton);
            // On, off and plain text share one label so that toggling never changes the caption.
            checkBox.setTextOn(titleToggleButton);
            checkBox.setTextOff(titleToggleButton);
        }
        checkBox.setOnClickListener((View v) -> onCheckToggled(v));

        if (oneButton) {
            // One-button mode hides the divider and cancel button, and OK takes the full row
            // weight.
            view.findViewById(R.id.vertical_line).setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            ViewUtils.setWeight(okButton, 1f);

        } else {
            cancelButton.setText(cancel);
            cancelButton.setOnClickListener((View v) -> onCancelClicked(v));
        }
    }

    private void onCheckToggled(View v) {
        checkBox.setSelected(!checkBox.isSelected());
    }

    private void onOkClicked(View v) {
        if (listener != null) {
            listener.onConfirm(checkBox.isSelected());
        }

        dismissAllowingStateLoss();
    }

    private void onCancelClicked(View v) {
        if (listener != null) {
            listener.onDismiss(checkBox.isSelected());
        }

        dismissAllowingStateLoss();
    }
}
