/*
 * Shows a maintenance or notice dialog built from strings given at creation: an optional title, an
 * HTML message, an optional date, a confirm button and an optional cancel button. newInstance
 * stores the strings in the fragment arguments, and onViewCreated reads them back to fill in and
 * wire up the layout. onResume sets the window width and traps the back key. Confirm reports
 * onConfirm to the listener, while cancel and back both report onDismiss, and each then dismisses
 * the dialog.
 */
package com.milevo.toast.file.common.maintenance;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.util.DeviceInfo;
import com.milevo.toast.file.common.util.ViewUtils;

public class MaintenanceDialogFragment extends AppCompatDialogFragment {

    /**
     * Receives the button and back-key outcomes; it may be null, in which case the dialog only
     * dismisses. It is a plain field rather than an argument, so setListener must be called on the
     * instance that is shown.
     */
    private OnClickListener listener;

    public interface OnClickListener {
        void onConfirm();
        void onDismiss();
    }

    /**
     * The neutral label is stored under the "ok" key, which onViewCreated reads for the confirm
     * button.
     */
    public static MaintenanceDialogFragment newInstance(
            String title, String message, String cancel, String neutral, String date) {
        MaintenanceDialogFragment fragment = new MaintenanceDialogFragment();
        fragment.setStyle(STYLE_NORMAL, R.style.AppCompatDialog);

        Bundle arg = new Bundle();
        arg.putString("title", title);
        arg.putString("message", message);
        arg.putString("cancel", cancel);
        arg.putString("ok", neutral);
        arg.putString("date", date);
        fragment.setArguments(arg);

        return fragment;
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.maintenance_dialog_fragment, container);
    }

    @Override
    public void onResume() {
        final Dialog dialog = getDialog();
        Window dialogWindow = (dialog != null) ? dialog.getWindow() : null;
        if (dialogWindow != null) {
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            // Makes the dialog as wide as the screen minus a 16 dp margin on each side.
            layoutParams.width = DeviceInfo.getScreenWidth() - (ViewUtils.dpToPx(16) * 2);
            dialogWindow.setAttributes(layoutParams);
        }

        super.onResume();

        if (dialog != null) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    // Back is handled like cancel: it reports onDismiss, dismisses, and is
                    // consumed by returning true; other keys fall through to default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (listener != null) {
                            listener.onDismiss();
                        }
                        dismiss();
                        return true;
                    }

                    return false;
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Bundle.getString returns the default for a missing or null value. So a null neutral
        // label shows the btn_ok text, a null message becomes an empty string, and a null cancel
        // label stays null and hides the cancel button.
        String title = getArguments().getString("title", null);
        String message = getArguments().getString("message", "");
        String cancel = getArguments().getString("cancel", null);
        String ok = getArguments().getString("ok", getString(R.string.btn_ok));
        String date = getArguments().getString("date", null);

        boolean hideCancel = false;
        if (cancel == null) {
            hideCancel = true;
        }

        Button cancelButton = view.findViewById(R.id.cancel_button);
        Button okButton = view.findViewById(R.id.ok_button);

        okButton.setText(ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });

        // The confirm text takes the link_remove color only when its label exactly equals the
        // delete string.
        if (ok.equals(getString(R.string.delete))) {
            int color = ContextCompat.getColor(getContext(), R.color.link_remove);
            okButton.setTextColor(color);
        }

        TextView titleTextView = view.findViewById(R.id.title_textview);
        if (title != null) {
            titleTextView.setText(title);
        } else {
            titleTextView.setVisibility(View.GONE);
        }

        TextView messageTextView = view.findViewById(R.id.message_textview);
        // The message is parsed as HTML, so any markup in it is rendered rather than shown
        // literally.
        messageTextView.setText(Html.fromHtml(message));

        TextView dateTextView = view.findViewById(R.id.date_textview);
        if (date != null) {
            dateTextView.setVisibility(View.VISIBLE);
            dateTextView.setText(date);
        }

        // Without a cancel label, the divider and cancel button are removed and the confirm button
        // gets weight 1.0 to fill the row.
        if (hideCancel) {
            view.findViewById(R.id.vertical_line).setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            ViewUtils.setWeight(okButton, 1.0f);
        } else {
            cancelButton.setText(cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onDismiss();
                    }
                    dismiss();
                }
            });
        }
    }
}
