/*
 * Binds one socket file object to a file list row, showing its name, formatted modified time and
 * the folder icon. Clicks on a row are pushed into the subject passed in by the adapter as a pair
 * of adapter position and the item stored in the row tag. bind sets the row's enabled state and
 * dims the icon when disabled, and marks new items with their own background.
 */
package com.milevo.toast.file.view.socket.folderchooser.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.FileListItemBinding;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.application.ThumbnailConfig;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.model.socket.SocketFileObject;

import io.reactivex.subjects.PublishSubject;

public class SocketFolderChooserViewHolder extends RecyclerView.ViewHolder {

    private final FileListItemBinding binding;

    public SocketFolderChooserViewHolder(@NonNull FileListItemBinding binding, PublishSubject<Pair<Integer, Object>> itemClickSubject) {
        super(binding.getRoot());

        this.binding = binding;

        bindClicks(itemClickSubject);
        setupViews();
    }

    private Context context() { return binding.getRoot().getContext(); }

    /**
     * Zero or negative values give empty text, and other values are formatted by
     * DateTimeFormats.formatTimeOrDate.
     */
    private String formatSize(long size) {
        return size <= 0 ? "" : DateTimeFormats.formatTimeOrDate(size);
    }

    private void setupViews() {
        binding.fileNameTextView.setEllipsize(TextUtils.TruncateAt.END);
        // The row only navigates, so its action and select buttons stay hidden.
        binding.actionButton.setVisibility(View.GONE);
        binding.selectButton.setVisibility(View.GONE);
    }

    private void bindClicks(PublishSubject<Pair<Integer, Object>> itemClickSubject) {
        RxViews.fastClicks(itemView)
            .subscribe(v -> onItemClick(itemClickSubject, v));
    }

    private void onItemClick(PublishSubject<Pair<Integer, Object>> itemClickSubject, View view) throws Exception {
        // The tag is read when the click happens, so the pair carries the item from the latest
        // bind; getAdapterPosition can be NO_POSITION while the list is changing.
        itemClickSubject.onNext(new Pair<>(getAdapterPosition(), itemView.getTag()));
    }

    public void bind(SocketFileObject item, boolean enabled) {
        itemView.setTag(item);
        binding.fileNameTextView.setText(item.getObjectName());
        binding.fileInfoTextView.setText(formatSize(item.getModifiedTimestamp().longValue()));
        // Always uses the folder icon, whatever the item's type.
        binding.fileImageView.setImageResource(ThumbnailConfig.getTypeIconRes(FileTypeConfig.Type.FOLDER.name(),
            FileTypeConfig.Size.LIST));

        itemView.setEnabled(enabled);
        binding.fileNameTextView.setEnabled(enabled);
        binding.fileInfoTextView.setEnabled(enabled);
        ViewUtils.setEnabledWithAlpha(binding.fileImageView, enabled);

        // Both branches set the background, so a recycled row never keeps the highlight of an
        // earlier new item.
        if (item.isNew()) {
            itemView.setBackgroundColor(ContextCompat.getColor(context(),
                R.color.list_new));
        } else {
            itemView.setBackgroundResource(R.drawable.default_list_selector);
        }
    }

}
