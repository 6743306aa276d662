/*
 * Feeds a RecyclerView with the favorite folder paths held by a FavoriteFolderManager and turns
 * row taps into events. The path list is fetched once in the constructor. Each created row holder
 * inflates the item layout and subscribes its row clicks to the base adapter's clickSubject, which
 * then receives an ITEM_CLICK pair with the row's current adapter position. On binding, the holder
 * draws the folder thumbnail, name, child count and a selected check state that mirrors whether
 * the manager reports the path as displayed. getFolderAt maps an emitted position back to its
 * path, or to null when the position is out of range.
 */
package com.milevo.toast.file.view.main.tab.current.favorite;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ThumbnailConfig;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.local.IconFinder;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class FavoriteFolderAdapter extends RxRecyclerViewAdapter {
    private FavoriteFolderManager manager;
    /**
     * Full folder paths in display order, taken from the manager once; a null list is treated as
     * empty by getItemCount.
     */
    private List<String> folderNames;

    public FavoriteFolderAdapter(final FavoriteFolderManager manager) {
        this.manager = manager;
        folderNames = manager.getDisplayedPaths();
    }

    @Override
    public int getItemCount() {
        return folderNames != null ? folderNames.size() : 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Positions outside the list captured at construction leave the holder unchanged instead
        // of throwing.
        if (position < 0 || position >= folderNames.size()) {
            return;
        }

        FavoriteFolderViewHolder viewHolder = (FavoriteFolderViewHolder) holder;
        String folderName = folderNames.get(position);
        // The check state is asked of the manager on every bind, so it follows the manager even
        // though the path list itself is fixed.
        viewHolder.bind(folderName, manager.isDisplayed(folderName));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.favorite_folder_item, parent, false);

        return new FavoriteFolderViewHolder(itemView, clickSubject, parent);
    }

    public String getFolderAt(int position) {
        // Any out-of-range input returns null rather than throwing, including
        // RecyclerView.NO_POSITION (-1), which a click on a holder that is no longer bound can
        // emit.
        return position >= 0 && position < getItemCount() ? folderNames.get(position) : null;
    }

    private static class FavoriteFolderViewHolder extends RecyclerView.ViewHolder {
        private ImageView folderIconView;
        private ImageView itemIconView;
        private TextView folderNameView;
        private TextView folderCountView;

        private Button checkBox;

        public FavoriteFolderViewHolder(View itemView,
                                        final PublishSubject<Pair<CLICK_TYPE, Integer>> clickSubject, final ViewGroup parent) {
            super(itemView);

            folderIconView = itemView.findViewById(R.id.folder_icon_view);
            itemIconView = itemView.findViewById(R.id.icon_view);
            folderNameView = itemView.findViewById(R.id.folder_name_textview);
            folderCountView = itemView.findViewById(R.id.folder_count_textview);
            checkBox = itemView.findViewById(R.id.checkbox);
            bindClickEvents(clickSubject, parent);
        }

        private void onItemClick(PublishSubject clickSubject, View view) throws Exception {
            // The position is read when the click happens, not when the holder was created, so a
            // recycled holder reports the row it currently shows.
            clickSubject.onNext(new Pair<>(CLICK_TYPE.ITEM_CLICK, getAdapterPosition()));
        }

        private void bindClickEvents(final PublishSubject<Pair<CLICK_TYPE, Integer>> clickSubject, final ViewGroup parent) {
            // Subscribed once per holder from its constructor, so rebinding the same holder adds
            // no further listeners.
            RxViews.clicksInGroup(itemView, parent)
                    .subscribe(view -> onItemClick(clickSubject, view));
        }

        public void bind(final String folderName, final boolean displayed) {
            ThumbnailConfig
                    .createThumbnail(folderIconView, ViewType.LIST, folderName)
                    .setFolder(true)
                    .load();

            String name = PathUtils.getFileName(folderName);
            boolean isFolder = !IconFinder.hasNoIcon(name);

            // Set to null when IconFinder has no icon for the name, which clears any icon left
            // from the row this recycled holder showed before.
            itemIconView.setImageDrawable(isFolder ? IconFinder.getFolderIcon(folderName) : null);
            folderNameView.setText(name);
            folderCountView.setText(String.valueOf(PathUtils.getChildCount(folderName)));
            // Selected state stands in for checked on this Button.
            checkBox.setSelected(displayed);
        }
    }
}
