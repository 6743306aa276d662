/*
 * Shows a list of MetaObject items as recent upload rows, all of one view type. setItems replaces
 * the whole list and redraws it, and each holder gets the actionEventSubject so row events reach
 * the adapter's subscribers.
 */
package com.milevo.toast.file.view.main.tab.drive;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.view.main.tab.drive.viewholder.RecentUploadItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class RecentUploadAdapter extends RxRecyclerViewAdapter
{
    /**
     * Owned by the adapter; setItems copies entries in, so later changes to the caller's list do
     * not show up here.
     */
    private List<MetaObject> items = new ArrayList<>();

    RecentUploadAdapter()
    {

    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because onCreateViewHolder only creates RecentUploadItemViewHolder.
        RecentUploadItemViewHolder recentUploadItemHolder = (RecentUploadItemViewHolder) holder;
        recentUploadItemHolder.bind(items.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.drive_tab_recent_upload_item, parent, false);

        return new RecentUploadItemViewHolder(itemView, actionEventSubject, parent);
    }

    void setItems(List<MetaObject> objects)
    {
        items.clear();
        items.addAll(objects);
        notifyDataSetChanged();
    }
}
