/*
 * Binds one FileInfo row of the folder chooser list and reports taps to the adapter through a
 * PublishSubject. The constructor binds the views, stores the thumbnail border view on the icon,
 * and subscribes to clicks once. bind then refills the name, modified time, icon, enabled state
 * and background each time the holder is reused.
 */
package com.milevo.toast.file.view.local.folderchooser.viewholder;

import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.util.ObjectsCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.application.ThumbnailConfig;
import com.milevo.toast.file.common.recyclerview.AppViewHolder;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewListAdapter;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.milevo.toast.file.common.util.TouchEffectUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.FileInfo;

import io.reactivex.subjects.PublishSubject;

public class ListViewHolder extends AppViewHolder {
    @BindView(R.id.file_imageview) ImageView fileImageView;
    @BindView(R.id.file_name_textview) TextView fileNameTextView;
    @BindView(R.id.file_info_textview) TextView fileInfoTextView;
    @BindView(R.id.select_button) Button selectButton;
    @BindView(R.id.action_button) Button actionButton;

    public ListViewHolder(View itemView, PublishSubject<Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer>> clickEvents, ViewGroup rootView) {
        super(itemView);

        ButterKnife.bind(this, itemView);

        // The border view is stored as a tag on the icon, keyed by its own id, so it can be
        // reached from the ImageView.
        fileImageView.setTag(R.id.thumbnail_border, itemView.findViewById(R.id.thumbnail_border));

        bindClicks(clickEvents, rootView);
        TouchEffectUtils.applyPressEffect(actionButton);
    }

    /**
     * A timestamp of -1 means no modification time, so the row shows an empty string.
     */
    private String getModifiedTime(FileInfo fileInfo) {
        long timestamp = fileInfo.getModifiedTimestamp();
        return timestamp == -1 ? "" : DateTimeFormats.formatTimeOrDate(timestamp);
    }

    /**
     * A "usb" icon type on a non-local device is shown with the AOSUSB icon; bind passes isPhone
     * as isLocal.
     */
    @DrawableRes
    private int getFileIconRes(String iconType, boolean isLocal) {
        if (ObjectsCompat.equals(iconType, FileTypeConfig.Type.USB.name().toLowerCase()) &&
            !isLocal) {
            return ThumbnailConfig.getTypeIconRes(FileTypeConfig.Type.AOSUSB.name(), FileTypeConfig.Size.LIST);
        }
        return ThumbnailConfig.getTypeIconRes(iconType, FileTypeConfig.Size.LIST);
    }

    /**
     * The adapter position is read at click time, so it stays correct after items move.
     */
    private void onItemClick(PublishSubject clickEvents, View view) throws Exception {
        clickEvents.onNext(new Pair<>(RxRecyclerViewListAdapter.CLICK_TYPE.ITEM_CLICK, getAdapterPosition()));
    }

    private void bindClicks(PublishSubject<Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer>> clickEvents, ViewGroup rootView) {
        RxViews.fastClicksInGroup(itemView, rootView)
                .subscribe(view -> onItemClick(clickEvents, view));
    }

    /**
     * Root entries (directory "/") show the storage display name of "/" plus the object name. On a
     * phone, a non-null storage name replaces the name.
     */
    public void bind(FileInfo fileInfo, boolean isPhone, boolean enabled, boolean isSelectionAllowed) {
        String directory = fileInfo.getDirectory();
        String fileName = "/".equals(directory) ? RemoteConfig.getStorageDisplayName("/" + fileInfo.getObjectName())
                : fileInfo.getObjectName();

        if (isPhone && fileInfo.getStorageName() != null) {
            fileName = fileInfo.getStorageName();
        }

        fileNameTextView.setText(fileName);
        fileNameTextView.setEllipsize(TextUtils.TruncateAt.END);
        fileInfoTextView.setText(getModifiedTime(fileInfo));
        // Both buttons are hidden on every bind, so a reused holder never keeps them visible.
        actionButton.setVisibility(View.GONE);
        selectButton.setVisibility(View.GONE);

        fileImageView.setImageResource(getFileIconRes(fileInfo.getIconType(), isPhone));

        // Whether the row can be selected and whether it looks enabled are set independently: the
        // row follows isSelectionAllowed, while the texts and icon follow enabled.
        itemView.setEnabled(isSelectionAllowed);
        fileNameTextView.setEnabled(enabled);
        fileInfoTextView.setEnabled(enabled);
        ViewUtils.setEnabledWithAlpha(fileImageView, enabled);

        if (fileInfo.isNew()) {
            itemView.setBackgroundColor(ContextCompat.getColor(appContext, R.color.list_new));
        } else {
            itemView.setBackgroundResource(R.drawable.default_list_selector);
        }
    }
}
