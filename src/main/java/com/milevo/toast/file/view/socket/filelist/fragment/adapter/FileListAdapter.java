/*
 * Shows socket file objects as list rows with a date-and-size line, plus one footer row at the
 * end, using the selection state kept by SelectableFileAdapter. onCreateViewHolder builds either a
 * footer holder or a row holder, depending on the view type. Each row holder wires its item
 * clicks, long presses and action-button clicks once, and sends (click type, adapter position)
 * pairs into the inherited clickSubject. onBindViewHolder passes the file, selectionMode and the
 * selected flag for that position to the holder. The holder loads the thumbnail, then refreshes
 * the name, the info text, the buttons and the background.
 */
package com.milevo.toast.file.view.socket.filelist.fragment.adapter;

import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.ThumbnailConfig;
import com.milevo.toast.file.common.recyclerview.SimpleViewHolder;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.TouchEffectUtils;
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.model.socket.SocketFileObject;
import com.milevo.toast.file.view.ViewType;

import io.reactivex.subjects.PublishSubject;

public class FileListAdapter extends SelectableFileAdapter {

    /**
     * Caches the row's views and turns touches into events. The bound file itself is not stored,
     * so a click carries only the adapter position.
     */
    private static class ListViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnailView;
        final ImageView videoCoverView;
        final TextView nameView;
        final ImageView driveIconView;
        final TextView infoView;
        final Group driveIconGroup;
        final Button selectButton;
        final Button actionButton;

        public ListViewHolder(View view, PublishSubject<Pair<CLICK_TYPE, Integer>> subject, ViewGroup group) {
            super(view);
            thumbnailView = view.findViewById(R.id.file_imageview);
            videoCoverView = view.findViewById(R.id.video_cover_imageview);
            nameView = view.findViewById(R.id.file_name_textview);
            driveIconView = view.findViewById(R.id.drive_icon_img);
            infoView = view.findViewById(R.id.file_info_textview);
            driveIconGroup = view.findViewById(R.id.drive_icon_group);

            // keep the border view reachable from the thumbnail view
            thumbnailView.setTag(R.id.thumbnail_border, view.findViewById(R.id.thumbnail_border));

            selectButton = view.findViewById(R.id.select_button);
            actionButton = view.findViewById(R.id.action_button);

            bindClickEvents(subject, group);
        }

        /**
         * Loads the thumbnail before the text and state refresh. Both run again on each bind
         * because a recycled row still shows the previous file.
         */
        private void bind(SocketFileObject socketFileObject, boolean selectionMode, boolean selected) {
            loadThumbnail(socketFileObject);
            bindItem(socketFileObject, selectionMode, selected);
        }

        private void bindItem(SocketFileObject socketFileObject, boolean selectionMode, boolean selected) {
            final String nameText = socketFileObject.getObjectName();
            final boolean isFolder = socketFileObject.isFolder();

            nameView.setText(nameText);
            // Files are cut in the middle, so the start and end of the name, such as an extension,
            // stay readable; folders are cut at the end.
            nameView.setEllipsize(isFolder ? TextUtils.TruncateAt.END : TextUtils.TruncateAt.MIDDLE);
            // Set to VISIBLE on every bind, so the info line shows whatever an earlier bind or the
            // layout left.
            infoView.setVisibility(View.VISIBLE);
            infoView.setText(formatInfo(socketFileObject, isFolder));
            // In selection mode the select button takes the action button's place. The select
            // button's own selected state then marks the row as checked.
            actionButton.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
            selectButton.setVisibility(selectionMode? View.VISIBLE : View.GONE);
            itemView.setSelected(selected);
            selectButton.setSelected(selected);

            // New objects get a flat highlight colour. Other objects get the default_list_selector
            // drawable back, which a recycled row needs after it has shown a new object.
            if(socketFileObject.isNew()) {
                itemView.setBackgroundColor(ContextCompat.getColor(AppApplication.appContext, R.color.list_new));
            } else {
                itemView.setBackgroundResource(R.drawable.default_list_selector);
            }
        }

        private void loadThumbnail(SocketFileObject socketFileObject) {
            ThumbnailConfig.createSocketThumbnail(thumbnailView, ViewType.LIST, socketFileObject.getIconType(), socketFileObject)
                    .setFolder(socketFileObject.isFolder())
                    .load();
        }

        /**
         * Builds the secondary line. A modified time of -1 means no date and is shown as "-".
         * Folders get only the date text, so a folder with no date shows "-". A file with no date
         * shows only its formatted size. Otherwise the line is the date text, then a separator,
         * then the size.
         */
        private String formatInfo(SocketFileObject socketFileObject, boolean isFolder) {
            final long timestamp = socketFileObject.getModifiedTimestamp();
            final String createdAtText = timestamp == -1 ? "-" : DateTimeFormats.formatTimeOrDate(timestamp);
            final long size = socketFileObject.getObjectSize();

            if (isFolder) {
                return createdAtText;
            }

            if (timestamp == -1) {
                return StringUtils.formatFileSize(size);
            }

            return StringUtils.concat(createdAtText, "  \u2160  ", StringUtils.formatFileSize(size));
        }

        /**
         * Reads the position when the click happens, so it follows the row's current place. While
         * the holder has no position, RecyclerView returns NO_POSITION (-1), and that value is
         * forwarded unchanged.
         */
        private void emitItemClick(PublishSubject<Pair<CLICK_TYPE, Integer>> subject, View view) throws Exception {
            subject.onNext(new Pair<>(CLICK_TYPE.ITEM_CLICK, getAdapterPosition()));
        }

        private void emitItemLongClick(PublishSubject<Pair<CLICK_TYPE, Integer>> subject, View view) throws Exception {
            subject.onNext(new Pair<>(CLICK_TYPE.ITEM_LONG_CLICK, getAdapterPosition()));
        }

        private void emitActionClick(PublishSubject<Pair<CLICK_TYPE, Integer>> subject, View view) throws Exception {
            subject.onNext(new Pair<>(CLICK_TYPE.ACTION_CLICK, getAdapterPosition()));
        }

        /**
         * Runs once from the constructor, so each row keeps a single subscription per view across
         * rebinds. The group is passed with each view to the RxViews helpers.
         */
        private void bindClickEvents(PublishSubject<Pair<CLICK_TYPE, Integer>> subject, ViewGroup group) {
            RxViews.fastClicksInGroup(itemView, group).subscribe(view -> emitItemClick(subject, view ));

            RxViews.longClicksInGroup(itemView, group).subscribe(view -> emitItemLongClick(subject, view ));

            RxViews.clicksInGroup(actionButton, group).subscribe(view -> emitActionClick(subject, view));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Type 2 is the footer at index files.size(). It has no backing file, and files.get would
        // fail for it.
        if (holder.getItemViewType() == 2) {
            return;
        }

        SocketFileObject socketFileObject = files.get(position);
        ListViewHolder listHolder = (ListViewHolder) holder;
        // The selected state comes from isItemSelected(position) and is forced to false outside
        // selection mode, so leftover flags do not show as checked.
        listHolder.bind(socketFileObject, selectionMode, selectionMode && isItemSelected(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 2) {
            View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_list_item, parent, false);
            return new SimpleViewHolder(footerView);
        }

        // Rows use the drive_gather_list_item layout, and the holder constructor looks up its view
        // ids.
        View listItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.drive_gather_list_item, parent, false);
        ListViewHolder holder = new ListViewHolder(listItemView, clickSubject, parent);
        // The press effect is applied only to the action button, after the holder has found it.
        TouchEffectUtils.applyPressEffect(holder.actionButton);
        return holder;
    }
}
