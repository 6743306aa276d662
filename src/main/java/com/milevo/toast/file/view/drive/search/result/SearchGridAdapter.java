/*
 * Adapts search results to GridViewHolder cells followed by three footer cells, reading each
 * item's selection state from the shared ResultViewModel when binding. Clicks leave through the
 * base adapter's clickSubject, which is handed to every GridViewHolder.
 */
package com.milevo.toast.file.view.drive.search.result;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.recyclerview.SimpleViewHolder;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.view.base.adapter.BaseRecyclerListAdapter;
import com.milevo.toast.file.view.drive.filelist.MetaObjectDiffCallback;
import com.milevo.toast.file.view.drive.search.result.viewholder.GridViewHolder;

public class SearchGridAdapter
        extends BaseRecyclerListAdapter<MetaObject, RecyclerView.ViewHolder> {

    private ResultViewModel viewModel;

    SearchGridAdapter(@NonNull ResultViewModel viewModel) {
        super(new MetaObjectDiffCallback());
        this.viewModel = viewModel;
    }

    @Override
    public int getItemCount() {
        // Three footer positions are added only when there are items. For example, 10 items give a
        // count of 13, and an empty list stays at 0 so no footer appears.
        return super.getItemCount() == 0 ? 0 : super.getItemCount() + 3;
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 items, positions 0–9 are type 1 (grid cell) and positions 10–12 are type 2
        // (footer).
        return position < (getItemCount() - 3) ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int itemViewType = viewHolder.getItemViewType();
        // Footer holders are not bound, because getItem has no entry for those positions.
        if (itemViewType == 2) {
            return;
        }

        ((GridViewHolder) viewHolder).bind(
                getItem(position), viewModel.isSelectable(), viewModel.isSelectedAt(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == 1) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.file_grid_item, parent, false);
            return new GridViewHolder(itemView, clickSubject, parent);
        }

        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.footer_list_item, parent, false);
        // Any view type other than 1 inflates the footer layout.
        return new SimpleViewHolder(itemView);
    }

}
