/*
 * Shows a dialog describing the one-day trial, with an OK button that dismisses it. onViewCreated
 * sets the HTML-formatted label and the click handler, onResume narrows the window, and
 * onDestroyView clears the binding.
 */
package com.milevo.toast.file.view.billing.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.text.HtmlCompat;

import app.ui.binding.StartOneDayTrialDialogFragmentBinding;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.util.ViewUtils;

public class OneDayTrialDialogFragment extends AppCompatDialogFragment {

    private StartOneDayTrialDialogFragmentBinding binding;

    private void bindViews() {
        // The string resource holds HTML markup, parsed in legacy mode into styled text.
        binding.label2.setText(HtmlCompat.fromHtml(getString(R.string.description_one_day_trial), HtmlCompat.FROM_HTML_MODE_LEGACY));
        binding.okButton.setOnClickListener(view -> {
            onCloseClick(view);
        });
    }

    private void onCloseClick(View view) {
        dismissAllowingStateLoss();
    }

    private void resizeDialogWidth() {
        if (getActivity() == null) {
            return;
        }

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Dialog dialog = getDialog();
        // Nothing is resized when there is no window manager or dialog yet.
        Window window = (wm == null || dialog == null) ? null : dialog.getWindow();
        if (window != null) {
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Width is the shorter display side minus a 16 dp margin on each side: on a 1080 x
            // 2340 px display where dpToPx(16) is 48, it is 1080 - 96 = 984 px. Height is left as
            // it was.
            params.width = Math.min(size.x, size.y) - (ViewUtils.dpToPx(16) * 2);
            window.setAttributes(params);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = StartOneDayTrialDialogFragmentBinding.inflate(getLayoutInflater(), container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the views after they are destroyed; onCreateView inflates a fresh binding.
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on resume, once the dialog window exists.
        resizeDialogWidth();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews();
    }
}
