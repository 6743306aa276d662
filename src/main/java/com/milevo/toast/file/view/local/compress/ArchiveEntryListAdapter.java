/*
 * Shows archive entries in a RecyclerView and appends one footer row after them whenever the list
 * is not empty. Entry rows bind through ListViewHolder, with selection state read from owner and
 * clicks sent to clickSubject. Any view type other than 1 gets the footer layout.
 */
package com.milevo.toast.file.view.local.compress;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.recyclerview.SimpleViewHolder;
import com.milevo.toast.file.compress.archivers.ArchiveEntryObject;
import com.milevo.toast.file.view.base.adapter.BaseModelListAdapter;
import com.milevo.toast.file.view.local.compress.viewholder.ListViewHolder;

public class ArchiveEntryListAdapter extends BaseModelListAdapter<ArchiveEntryObject,
        RecyclerView.ViewHolder> {

    public ArchiveEntryListAdapter(ArchiveEntryListViewModel viewModel) {
        super(new ArchiveEntryDiffCallback(), viewModel);
    }

    @Override
    public int getItemCount() {
        // An empty list yields zero rows, not a lone footer; three entries give four rows, where
        // positions 0 to 2 are entries and 3 is the footer.
        return super.getItemCount() == 0 ? 0 : super.getItemCount() + 1;
    }

    // The extra last position is the footer (type 2); all others are entries (type 1).
    @Override
    public int getItemViewType(int position) {
        return position == getItemCount() - 1 ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer has no data to bind, and its position is one past the end of the entry list.
        if (holder.getItemViewType() == 2) {
            return;
        }

        final ListViewHolder viewHolder = (ListViewHolder) holder;
        // Positions below the footer map one-to-one onto the base list, so getItem(position) stays
        // in range.
        viewHolder.bindItem(getItem(position), owner.isSelectable(), owner.isSelectedAt(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            final View listItemLayout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.drive_gather_list_item, parent, false);

            return new ListViewHolder(listItemLayout, clickSubject, parent);
        } else {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.footer_list_item, parent, false);

            return new SimpleViewHolder(view);
        }
    }
}
