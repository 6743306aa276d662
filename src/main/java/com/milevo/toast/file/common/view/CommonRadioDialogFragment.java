package com.milevo.toast.file.common.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatDialogFragment;

/**
 * Single-choice dialog that reports the checked item's index in radioItems.
 */
public class CommonRadioDialogFragment extends BaseAppCompatDialogFragment {
    public interface OnClickListener {
        void onDismiss();
        void onConfirm(int index);
    }

    private OnClickListener listener;
    private RadioGroup radioGroup;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_radio_dialog_fragment, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        String title = bundle.getString("title", "");
        // A null cancel hides the cancel button entirely, leaving OK as the only way to confirm.
        String cancel = bundle.getString("cancel", null);
        String ok = bundle.getString("ok", getString(R.string.btn_ok));
        String[] radioItems = bundle.getStringArray("radioItems");
        // This is an index into radioItems, not a view id. It defaults to the first item.
        int checkedIndex = bundle.getInt("checkedIndex", 0);

        Button cancelButton = view.findViewById(R.id.cancel_button);
        if (cancel == null) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setText(cancel);
            cancelButton.setOnClickListener((View v) -> onCancelClicked(v));
        }

        Button okButton = view.findViewById(R.id.ok_button);
        okButton.setText(ok);
        okButton.setOnClickListener((View v) -> onOkClicked(v));

        TextView titleView = view.findViewById(R.id.title_textview);
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        radioGroup = view.findViewById(R.id.radio_group);
        addRadioButtons(radioItems, checkedIndex);
    }

    private void addRadioButtons(String[] items, int checkedItem) {
        if (items == null || items.length == 0 || radioGroup == null) {
            return;
        }

        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < items.length; i++) {
            String item = items[i];
            // Null entries get no button, but later buttons still use their original array index.
            if (item == null) {
                continue;
            }

            View view = LayoutInflater.from(getContext()).inflate(R.layout.radio_button_item, null);

            RadioButton radioButton = view.findViewById(R.id.radio_button);
            // The view id is set to the array index so that getCheckedRadioButtonId gives the
            // index directly. For example, items {"A", null, "C"} produce ids 0 and 2.
            radioButton.setId(i);
            radioButton.setText(item);
            radioButton.setLayoutParams(params);

            radioGroup.addView(radioButton);
        }

        // No button carries an out-of-range index or the index of a null item, so such a value
        // leaves nothing checked.
        radioGroup.check(checkedItem);
    }

    private void onOkClicked(View v) {
        if (listener != null && radioGroup != null) {
            // The checked id is passed through unchanged as the item index.
            listener.onConfirm(radioGroup.getCheckedRadioButtonId());
        }

        dismiss();
    }

    private void onCancelClicked(View v) {
        if (listener != null) {
            listener.onDismiss();
        }

        dismiss();
    }

    /**
     * checkedItem must be a valid index into radioItems for any item to start checked.
     */
    public static CommonRadioDialogFragment newInstance(String title, String cancel, String ok, String[] radioItems, int checkedItem) {
        CommonRadioDialogFragment dialogFragment = new CommonRadioDialogFragment();

        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppCompatDialog);

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("cancel", cancel);
        args.putString("ok", ok);
        args.putStringArray("radioItems", radioItems);
        args.putInt("checkedIndex", checkedItem);

        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }
}
