/*
 * Shows socket file objects as grid cells, with one footer row at the end, using the selection
 * state kept by SelectableFileAdapter. onCreateViewHolder builds either a footer holder or a grid
 * holder, depending on the view type. Each grid holder subscribes to its click streams once, when
 * it is created, and pushes (click type, adapter position) pairs into the inherited clickSubject.
 * onBindViewHolder then hands the holder the file at that position, the adapter's selectionMode
 * and the file's selected flag. The holder loads the thumbnail and refreshes the name, the buttons
 * and the background.
 */
package com.milevo.toast.file.view.socket.filelist.fragment.adapter;

import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.ThumbnailConfig;
import com.milevo.toast.file.common.recyclerview.SimpleViewHolder;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.TouchEffectUtils;
import com.milevo.toast.file.model.socket.SocketFileObject;
import com.milevo.toast.file.view.ViewType;

import io.reactivex.subjects.PublishSubject;

public class FileGridAdapter extends SelectableFileAdapter {

    /**
     * Looks up the cell's views once and turns touches on them into events. It keeps no reference
     * to the bound file, so a click carries only an adapter position.
     */
    private static class GridViewHolder extends RecyclerView.ViewHolder {
        private final View cellLayout;
        private final ImageView thumbnailView;
        private final TextView nameView;
        private final View selectButton;
        private final ImageView actionButton;

        public GridViewHolder(View view, PublishSubject<Pair<CLICK_TYPE, Integer>> subject, ViewGroup parent) {
            super(view);
            cellLayout = view.findViewById(R.id.grid_cell_layout);
            thumbnailView = view.findViewById(R.id.file_imageview);
            nameView = view.findViewById(R.id.file_name_textview);
            selectButton = view.findViewById(R.id.select_button);
            actionButton = view.findViewById(R.id.action_button);

            bindClickEvents(subject, parent);
        }

        /**
         * Loads the thumbnail first, then the text and state. Both run again on every bind because
         * a recycled holder still shows the previous file.
         */
        private void bind(SocketFileObject socketFileObject, boolean selectionMode, boolean selected) {
            loadThumbnail(socketFileObject);
            updateViews(socketFileObject, selectionMode, selected);
        }

        private void updateViews(SocketFileObject socketFileObject, boolean selectionMode, boolean selected) {
            final String name = socketFileObject.getObjectName();
            final boolean isFolder = socketFileObject.isFolder();

            nameView.setText(name);
            // Files are cut in the middle, so the start and end of the name, such as an extension,
            // stay visible; folder names are cut at the end.
            nameView.setEllipsize(isFolder ? TextUtils.TruncateAt.END : TextUtils.TruncateAt.MIDDLE);
            // The action button hides in selection mode. The select mark follows only the selected
            // flag, which onBindViewHolder already forces to false outside selection mode.
            actionButton.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
            selectButton.setVisibility(selected ? View.VISIBLE : View.GONE);
            itemView.setSelected(selected);
            // New objects get a flat highlight colour. Other objects get the default_grid_selector
            // drawable back, which a recycled cell needs after it has shown a new object.
            if(socketFileObject.isNew()) {
                cellLayout.setBackgroundColor(ContextCompat.getColor(AppApplication.appContext, R.color.list_new));
            } else {
                cellLayout.setBackgroundResource(R.drawable.default_grid_selector);
            }
        }

        private void loadThumbnail(SocketFileObject socketFileObject) {
            ThumbnailConfig.createSocketThumbnail(thumbnailView, ViewType.GRID, socketFileObject.getIconType(), socketFileObject)
                    .setFolder(socketFileObject.isFolder())
                    .load();
        }

        /**
         * Reads the position when the click happens, not at bind time, so it matches the cell's
         * current place. While the holder has no position, RecyclerView returns NO_POSITION (-1),
         * and that value is passed on unchanged.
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
         * Taps on the name are reported as ACTION_CLICK, the same type the action button sends.
         */
        private void emitNameClick(PublishSubject<Pair<CLICK_TYPE, Integer>> subject, View view) throws Exception {
            subject.onNext(new Pair<>(CLICK_TYPE.ACTION_CLICK, getAdapterPosition()));
        }

        /**
         * Called once from the constructor, so each holder keeps one subscription per view for its
         * whole life rather than one per bind. The parent group is passed to every RxViews helper
         * along with the view.
         */
        private void bindClickEvents(PublishSubject<Pair<CLICK_TYPE, Integer>> subject, ViewGroup parent) {
            RxViews.fastClicksInGroup(itemView, parent).subscribe(view -> emitItemClick(subject, view));

            RxViews.longClicksInGroup(itemView, parent).subscribe(view -> emitItemLongClick(subject, view));

            RxViews.clicksInGroup(actionButton, parent).subscribe(view -> emitActionClick(subject, view));

            RxViews.clicksInGroup(nameView, parent).subscribe(view -> emitNameClick(subject, view));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Type 2 is the footer row at index files.size(). It has no file behind it, and files.get
        // would go out of range for it.
        if (holder.getItemViewType() == 2) {
            return;
        }

        SocketFileObject socketFileObject = files.get(position);
        GridViewHolder gridHolder = (GridViewHolder) holder;
        // Outside selection mode every cell is drawn unselected, even if the object's flag is
        // still set.
        gridHolder.bind(socketFileObject, selectionMode, selectionMode && socketFileObject.isSelected());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The footer is only inflated; it gets no click wiring.
        if (viewType == 2) {
            View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_list_item, parent, false);
            return new SimpleViewHolder(footerView);
        }

        View gridItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_grid_item, parent, false);
        // Every grid holder reports into the same inherited clickSubject, so one subscriber sees
        // clicks from all cells.
        GridViewHolder holder = new GridViewHolder(gridItemView, clickSubject, parent);
        TouchEffectUtils.applyPressEffect(holder.actionButton);
        return holder;
    }
}
