/*
 * Shows a dialog with one tappable row per SocketClientSettingType and reports the picked type to
 * an OnClickItemListener before dismissing. setupDialog inflates the layout, binds itemContainer
 * through ButterKnife and then builds the rows, so the container exists when populateItems runs.
 * onDestroyView releases that binding.
 */
package com.milevo.toast.file.view.socket.setting.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.DeviceInfo;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.view.base.BaseAppCompatDialogFragment;
import com.trello.rxlifecycle3.android.FragmentEvent;

public class ProtocolListDialogFragment extends BaseAppCompatDialogFragment {
    @BindView(R.id.item_container)
    ViewGroup itemContainer;

    private Unbinder unbinder;
    private OnClickItemListener clickListener;

    private void populateItems() {
        // Without a context no rows can be built, so the dialog is closed.
        if (getContext() == null) {
            dismiss();
            return;
        }

        Context context = getContext();
        itemContainer.removeAllViews(); // Removes all views.

        int cellHeight = context.getResources().getDimensionPixelSize(R.dimen.default_cell_height);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, cellHeight);

        // Rows follow the enum's declaration order. Each row carries its type as the tag that
        // onItemClicked reads.
        for (SocketClientSettingType type : SocketClientSettingType.values()) {
            TextView textView = new TextView(new ContextThemeWrapper(context, R.style.SocketDialogListItem));
            textView.setText(type.getTitleRes());
            textView.setTag(type);

            // Each row's click stream ends at DESTROY_VIEW.
            RxViews.fastClicks(textView)
                    .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribe(this::onItemClicked);
            itemContainer.addView(textView, layoutParams);
        }
    }

    private void onItemClicked(View view) {
        if (view == null) {
            return;
        }

        // The tag check passes only for rows tagged with a type. The dialog closes even when no
        // listener is set.
        if (clickListener != null && view.getTag() instanceof SocketClientSettingType) {
            clickListener.onClickItem((SocketClientSettingType) view.getTag());
        }

        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        // unbinder is null if setupDialog never ran.
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Only the width changes, to the screen width less twice ViewUtils.dpToPx(30); the
            // height keeps the window's own value.
            params.width = DeviceInfo.getScreenWidth() - ViewUtils.dpToPx(30) * 2;
            window.setAttributes(params);
        }
    }

    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        rootView = View.inflate(getContext(), R.layout.dialog_socket_protocol_list, null);
        // Must come before populateItems, which uses itemContainer.
        unbinder = ButterKnife.bind(this, rootView);

        populateItems();

        dialog.setContentView(rootView);
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        this.clickListener = listener;
    }

    public interface OnClickItemListener {
        void onClickItem(SocketClientSettingType type);
    }
}
