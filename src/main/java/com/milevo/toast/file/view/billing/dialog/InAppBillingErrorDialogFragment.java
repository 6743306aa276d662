/*
 * Shows a full-screen billing error dialog with two close buttons, a retry button and a help link.
 * newInstance applies a frameless style and stores the retry callback. onCreateView inflates the
 * binding, onViewCreated wires the buttons, onResume stretches the window to the display size and
 * onDestroyView drops the binding.
 */
package com.milevo.toast.file.view.billing.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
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
import androidx.fragment.app.DialogFragment;

import app.ui.binding.DialogInAppBillingErrorBinding;

import com.milevo.toast.file.R;

public class InAppBillingErrorDialogFragment extends AppCompatDialogFragment {

    private DialogInAppBillingErrorBinding binding;

    /**
     * May be null, in which case retry only dismisses the dialog.
     */
    private RetryPurchaseListener retryListener;

    private void bindClickListeners() {
        binding.topCloseButton.setOnClickListener(view -> {
            onCloseClick(view);
        });
        binding.bottomCloseButton.setOnClickListener(view -> {
            onCancelClick(view);
        });
        binding.retryButton.setOnClickListener(view -> {
            onRetryClick(view);
        });
        binding.failGuideButton.setOnClickListener(view -> {
            onHelpClick(view);
        });
    }

    private void onCloseClick(View view) {
        // dismissAllowingStateLoss lets the dialog close even after the host has saved its state.
        dismissAllowingStateLoss();
    }

    private void onCancelClick(View view) {
        dismissAllowingStateLoss();
    }

    private void onRetryClick(View view) {
        if (retryListener != null) {
            // The callback runs before dismissal, while the fragment is still attached.
            retryListener.onClickRetry();
        }
        dismissAllowingStateLoss();
    }

    private void onHelpClick(View view) {
        // Opens the help page in whatever app handles ACTION_VIEW for that URI; the dialog stays
        // open.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://support.google.com/googleplay/answer/1267137"));
        startActivity(intent);
    }

    public static InAppBillingErrorDialogFragment newInstance(RetryPurchaseListener listener) {
        InAppBillingErrorDialogFragment fragment = new InAppBillingErrorDialogFragment();
        // setStyle only takes effect if called before the dialog is created, which newInstance
        // ensures by doing it before returning the fragment.
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.LockScreenDialog);
        fragment.setRetryListener(listener);
        return fragment;
    }

    private void resizeToScreen() {
        if (getActivity() == null) {
            return;
        }

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Dialog dialog = getDialog();
        // The window stays null if either the window manager or the dialog is missing, and then
        // nothing is resized.
        Window window = (wm == null || dialog == null) ? null : dialog.getWindow();
        if (window != null) {
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Width and height both take the full display size in pixels from getSize.
            params.width = size.x;
            params.height = size.y;
            window.setAttributes(params);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogInAppBillingErrorBinding.inflate(getLayoutInflater(), container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views so the fragment holds no references to them between onDestroyView and
        // the next onCreateView.
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Done in onResume because the dialog's window exists by then.
        resizeToScreen();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindClickListeners();
    }

    public void setRetryListener(RetryPurchaseListener listener) {
        this.retryListener = listener;
    }

    public interface RetryPurchaseListener {
        void onClickRetry();
    }
}
