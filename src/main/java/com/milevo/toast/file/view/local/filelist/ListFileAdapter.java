/*
 * Shows FileInfo items of a RemoteFileViewModel as list rows followed by one footer row. Type 1
 * rows are bound to ListViewHolder with the item, the adapter's enabled flag and the owner's
 * selection state. The single type 2 row at the last position uses the footer layout and is never
 * bound. An empty list has no footer.
 */
package com.milevo.toast.file.view.local.filelist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.recyclerview.SimpleViewHolder;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.view.base.adapter.BaseConfigListAdapter;
import com.milevo.toast.file.view.base.viewmodel.RemoteFileViewModel;
import com.milevo.toast.file.view.local.filelist.viewholder.ListViewHolder;

public class ListFileAdapter extends BaseConfigListAdapter<FileInfo, RecyclerView.ViewHolder> {

    public ListFileAdapter(RemoteFileViewModel owner, boolean isBackupOrRestoreMode) {
        super(new LocalFileItemCallback(), owner, isBackupOrRestoreMode);
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer, added only when there is at least one item.
        return super.getItemCount() == 0 ? 0 : super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 items the count is 6, and only position 5 is the footer.
        return position == getItemCount() - 1 ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final int viewType = holder.getItemViewType();
        // The footer has no item behind it, so binding stops here before getItem is called.
        if (viewType == 2) {
            return;
        }

        ((ListViewHolder) holder).bindFileItem(getItem(position), enabled, owner.isSelectable(), owner.isSelectedAt(position));

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.drive_gather_list_item, parent, false);
            return new ListViewHolder(view, clickSubject, parent);
        } else {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.footer_list_item, parent, false);
            return new SimpleViewHolder(view);
        }
    }
}
