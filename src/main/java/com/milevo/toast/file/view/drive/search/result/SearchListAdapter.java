/*
 * Adapts search results to ListViewHolder rows followed by a single footer row, reading each
 * item's selection state from the shared ResultViewModel when binding. Clicks leave through the
 * base adapter's clickSubject, which is handed to every ListViewHolder.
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
import com.milevo.toast.file.view.drive.search.result.viewholder.ListViewHolder;

public class SearchListAdapter
        extends BaseRecyclerListAdapter<MetaObject, RecyclerView.ViewHolder> {

    private ResultViewModel viewModel;

    SearchListAdapter(@NonNull ResultViewModel viewModel) {
        super(new MetaObjectDiffCallback());
        this.viewModel = viewModel;
    }

    @Override
    public int getItemCount() {
        // One footer position is added only when there are items. For example, 5 items give a
        // count of 6, and an empty list stays at 0.
        return super.getItemCount() == 0 ? 0 : super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer: with 5 items, position 5 is type 2 and positions
        // 0–4 are type 1.
        return position == getItemCount() - 1 ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int itemViewType = viewHolder.getItemViewType();
        // The footer holder is not bound, because getItem has no entry for the last position.
        if (itemViewType == 2) {
            return;
        }

        ((ListViewHolder) viewHolder).bind(
                getItem(position), viewModel.isSelectable(), viewModel.isSelectedAt(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == 1) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_result_list_item, parent, false);
            return new ListViewHolder(itemView, clickSubject, parent);
        }

        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.footer_list_item, parent, false);
        // Any view type other than 1 inflates the footer layout.
        return new SimpleViewHolder(itemView);
    }

}
