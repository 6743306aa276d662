/*
 * Shows the favorite folders as RecyclerView rows from a private snapshot of
 * FavoriteFolderManager's displayed folders. The snapshot is taken in the constructor and replaced
 * only by reload, so changes in the manager reach the list only after reload is called. Row clicks
 * go to the inherited itemEventSubject through each view holder.
 */
package com.milevo.toast.file.view.main.tab.current;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.common.util.RealmUtils;
import com.milevo.toast.file.view.main.tab.current.favorite.FavoriteFolderItem;
import com.milevo.toast.file.view.main.tab.current.favorite.FavoriteFolderManager;
import com.milevo.toast.file.view.main.tab.current.viewholder.FavoriteFolderItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFolderAdapter extends RxRecyclerViewAdapter {

    /**
     * getInstance rescans the folders and the database on each call, so building the adapter
     * already triggers a full reload of the manager.
     */
    private FavoriteFolderManager folderManager = FavoriteFolderManager.getInstance();

    private List<FavoriteFolderItem> items = new ArrayList<>();

    FavoriteFolderAdapter() {
        items.addAll(folderManager.getDisplayedFolders());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FavoriteFolderItemViewHolder viewHolder = (FavoriteFolderItemViewHolder) holder;
        FavoriteFolderItem item = items.get(position);
        // Rows whose Realm object has been deleted or invalidated are left unbound and keep
        // whatever the recycled holder showed before.
        if (RealmUtils.isValidObject(item)) {
            viewHolder.bind(position, getItemCount(), item.getFolderPath());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.currrent_tab_favorite_item_item, parent, false);

        return new FavoriteFolderItemViewHolder(view, itemEventSubject, parent);
    }

    /**
     * Copies the manager's current list without asking the manager to reload, then redraws every
     * row.
     */
    void reload() {
        items.clear();
        items.addAll(folderManager.getDisplayedFolders());
        notifyDataSetChanged();
    }
}
