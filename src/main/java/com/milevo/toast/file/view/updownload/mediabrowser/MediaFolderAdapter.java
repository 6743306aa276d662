/*
 * Shows media folders in a RecyclerView, one row per MediaFolderInfo, with a thumbnail from the
 * folder's last modified file, a name and a file count. onCreateViewHolder inflates the shared
 * file list row and hands the adapter's clickSubject to each holder. Each holder emits an
 * ITEM_CLICK pair with its row's adapter position when tapped. setFolders swaps the whole list and
 * redraws every row. Folders with no files are drawn dimmed and disabled.
 */
package com.milevo.toast.file.view.updownload.mediabrowser;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.config.FileInfoLoader;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.ViewUtils;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class MediaFolderAdapter extends RxRecyclerViewAdapter {
    private Context context;

    private List<MediaFolderInfo> folderList;

    private static class FolderViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final TextView nameView;
        private final TextView infoView;

        public FolderViewHolder(View itemView, PublishSubject<Pair<CLICK_TYPE, Integer>> clickSubject, ViewGroup parent) {
            super(itemView);

            iconView = itemView.findViewById(R.id.file_imageview);
            nameView = itemView.findViewById(R.id.file_name_textview);
            infoView = itemView.findViewById(R.id.file_info_textview);

            // The shared row layout carries an action button, and folder rows hide it so that only
            // the row itself takes taps.
            final View actionButton = itemView.findViewById(R.id.action_button);
            actionButton.setVisibility(View.GONE);

            bindClick(clickSubject, parent);
        }

        /**
         * The position is read when the click happens rather than at bind time, so it follows the
         * row after the list changes.
         */
        private void onItemClick(PublishSubject clickSubject, View itemView) throws Exception {
            clickSubject.onNext(new Pair<>(CLICK_TYPE.ITEM_CLICK, getAdapterPosition()));
        }

        /**
         * Subscribes once, when the holder is created, and every click from the row inside its
         * parent goes to onItemClick.
         */
        private void bindClick(PublishSubject<Pair<CLICK_TYPE, Integer>> clickSubject, ViewGroup parent) {
            RxViews.clicksInGroup(itemView, parent)
                    .subscribe(itemView -> onItemClick(clickSubject, itemView));
        }

        public ImageView getIconView() {
            return iconView;
        }

        public TextView getInfoView() {
            return infoView;
        }

        public TextView getNameView() {
            return nameView;
        }

        /**
         * true gives full opacity and enables the row, and false gives half opacity and disables
         * it, so a row with isAlpha false cannot be tapped.
         */
        public void updateAlpha(boolean isAlpha) {
            float alphaValue = (isAlpha) ? 1.0f : 0.5f;
            iconView.setAlpha(alphaValue);
            nameView.setAlpha(alphaValue);
            infoView.setAlpha(alphaValue);
            itemView.setEnabled(isAlpha);
        }
    }


    /**
     * The list is kept by reference, not copied.
     */
    public MediaFolderAdapter(Context context, List<MediaFolderInfo> folderList) {
        this.context = context;
        this.folderList = folderList;
    }

    @Override
    public int getItemCount() {
        return folderList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MediaFolderInfo mediaFolderInfo = folderList.get(position);
        // A row with neither a name nor a path is not bound, so a recycled holder keeps what it
        // showed before.
        if (mediaFolderInfo.getFolderName() == null && mediaFolderInfo.getFolderPath() == null) {
            return;
        }

        final ImageView thumbnailView;
        final FolderViewHolder viewHolder = (FolderViewHolder) holder;
        final String filePath = mediaFolderInfo.getLastModifiedFilePath();
        // Glide loads and center-crops the thumbnail. With no file, the earlier request is cleared
        // and the image emptied, so a recycled holder does not show another folder's picture.
        if (filePath != null) {
            ((RequestBuilder) Glide.with(context).load(filePath).centerCrop()).into(viewHolder.getIconView());

            // Padding of half a dp and the icon background are applied only when the path does not
            // contain the decimal form of the page_media id.
            if (!filePath.contains(Integer.toString(R.id.page_media))) {
                thumbnailView = viewHolder.getIconView();
                int paddingVal = (int) ViewUtils.dpToPxFloat(.5f);
                thumbnailView.setPadding(paddingVal, paddingVal, paddingVal, paddingVal);
                thumbnailView.setBackgroundResource(R.drawable.icon_bg);
            }
        } else {
            Glide.with(context).clear(viewHolder.getIconView());
            viewHolder.getIconView().setImageDrawable(null);
        }

        final String folderPath = mediaFolderInfo.getFolderPath();
        final String name;
        // An explicit folder name wins, and otherwise FileInfoLoader derives a display name from
        // the path.
        if (mediaFolderInfo.getFolderName() != null) {
            name = mediaFolderInfo.getFolderName();
        } else {
            name = FileInfoLoader.getDisplayName(context, folderPath);
        }
        viewHolder.getNameView().setText(name);

        final long fileCount = mediaFolderInfo.getFileCount();
        viewHolder.getInfoView().setText(String.valueOf(fileCount));

        // A count of 0 gives a dimmed, disabled row, and any positive count gives a normal one.
        viewHolder.updateAlpha(fileCount > 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(context)
                .inflate(R.layout.file_list_item, parent, false);
        return new FolderViewHolder(itemView, clickSubject, parent);
    }


    /**
     * Replaces the list reference and redraws all rows, because the old and new lists are not
     * compared.
     */
    public void setFolders(List<MediaFolderInfo> folders) {
        folderList = folders;

        notifyDataSetChanged();
    }
}
