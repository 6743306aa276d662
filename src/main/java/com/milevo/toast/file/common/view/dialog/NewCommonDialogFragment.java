/*
 * A reusable alert dialog fragment showing an optional title and icon, an HTML message and
 * sub-message, and one confirm button. The texts and icon travel in the fragment arguments set by
 * newInstance, are read back in onViewCreated, and are bound through the view binding that
 * onCreateView inflates. onResume sizes the window and installs the back-key handler. The confirm
 * button, the top close button and the back key each notify the optional dismiss listener and then
 * dismiss.
 */
package com.milevo.toast.file.common.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;

import app.ui.binding.CommonDialogFragmentBinding;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.view.base.BaseAppCompatDialogFragment;

public class NewCommonDialogFragment extends BaseAppCompatDialogFragment {
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is only usable while the view
     * exists.
     */
    private CommonDialogFragmentBinding binding;

    public interface OnClickListener {
        void onDismiss();
    }

    /**
     * Held only on this instance and not in the arguments, so a recreated fragment has no listener
     * until it is set again.
     */
    private OnClickListener dismissListener;

    public static NewCommonDialogFragment newInstance(String title, String message, String subMessage,
            String ok, @DrawableRes int iconId) {
        NewCommonDialogFragment fragment = new NewCommonDialogFragment();
        // Arguments go into a Bundle rather than fields so the fragment can restore them when it
        // is recreated.
        fragment.setStyle(STYLE_NORMAL, R.style.AppCompatDialog);

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("subMessage", subMessage);
        args.putString("ok", ok);
        args.putInt("iconRes", iconId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returning true consumes the back key, so the dialog's default cancel never runs and the
     * listener is always told first.
     */
    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 백키로 Dialog가 종료되도 추가 작업이 필요한 경우 Listener에서 수행.
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
            dismissAllowingStateLoss();
            return true;
        }
        return false;
    }

    /**
     * The OK and close handlers behave the same: notify, then dismiss without requiring saved
     * state.
     */
    private void onOkClicked(View view) {
        // OK 동작 추가가 필요한 경우 Listener에서 수행.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        dismissAllowingStateLoss();
    }

    private void onCancelClicked(View view) {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        dismissAllowingStateLoss();
    }

    public void setDismissListener(OnClickListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = CommonDialogFragmentBinding.inflate(getLayoutInflater(), container, false);
        // rootView is a field of the base class and must point at the same inflated root.
        rootView = binding.getRoot();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding lets the destroyed view hierarchy be collected while the fragment
        // itself is kept.
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Window sizing runs only when the window manager, dialog and window all exist; otherwise
        // the default width is kept.
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Dialog dialog = getDialog();
        Window dialogWindow = (wm == null || dialog == null) ? null : dialog.getWindow();
        if (dialogWindow != null) {
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // Width is the shorter screen side minus a 30dp margin on each side, so it does not
            // change with rotation; with a 1080x2400 screen and dpToPx(30) returning 90, the width
            // is 1080 - 180 = 900.
            lp.width = Math.min(size.x, size.y) - ViewUtils.dpToPx(30) * 2;
            dialogWindow.setAttributes(lp);
        }

        if (dialog != null) {
            // Set on each resume; the new listener replaces the previous one.
            dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
                return onDialogKey(dialogInterface, keyCode, event);
            });
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() == null) {
            // 파라미터가 없는 경우 NPE 를 방지하기 위한 안전 장치.
            return;
        }

        // A missing or null title is kept as null so the title view can be hidden; message and
        // sub-message fall back to empty text, and the button label falls back to the default OK
        // string.
        String title = getArguments().getString("title", null);
        String message = getArguments().getString("message", "");
        String subMessage = getArguments().getString("subMessage", "");
        String okButton = getArguments().getString("ok", getString(R.string.btn_ok));
        int iconResId = getArguments().getInt("iconRes", 0);
        binding.okButton.setText(okButton);
        binding.okButton.setOnClickListener(clickedView -> onOkClicked(clickedView));
        binding.topCloseButton.setOnClickListener(clickedView -> onCancelClicked(clickedView));

        if (title != null) {
            binding.titleTextView.setText(title);
        } else {
            binding.titleTextView.setVisibility(View.GONE);
        }

        // Messages are read as HTML markup, so tags in the text format it and are not shown
        // literally.
        binding.messageTextView.setText(HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY));
        binding.subMessageTextView.setText(HtmlCompat.fromHtml(subMessage, HtmlCompat.FROM_HTML_MODE_LEGACY));

        // icon을 visible 할 때는 해당 icon을 이미 세팅 한 후에 visiblit를 세팅
        if (iconResId == 0) {
            binding.icon.setVisibility(View.GONE);
        } else {
            binding.icon.setImageResource(iconResId);
            binding.icon.setVisibility(View.VISIBLE);
        }

    }
}
