/*
 * Shows FileInfo items of a RemoteFileViewModel as grid cells, with three footer cells after the
 * last item. The count, view types and holder creation follow one rule: positions below the real
 * item count are type 1 and bound to GridViewHolder, and the rest are type 2 footers that bind
 * nothing. An empty list shows no footers.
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
import com.milevo.toast.file.view.local.filelist.viewholder.GridViewHolder;

public class GridFileAdapter extends BaseConfigListAdapter<FileInfo, RecyclerView.ViewHolder> {

    public GridFileAdapter(RemoteFileViewModel owner, boolean isBackupOrRestoreMode) {
        super(new LocalFileItemCallback(), owner, isBackupOrRestoreMode);
    }

    @Override
    public int getItemCount() {
        // With 10 items the count is 13: positions 0 to 9 are files and 10 to 12 are footers.
        return super.getItemCount() == 0 ? 0 : super.getItemCount() + 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getItemCount() - 3) {
            return 1;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        // Footer cells have no item behind them, so binding stops here before getItem is called.
        if (viewType == 2) {
            return;
        }
        ((GridViewHolder) holder).bindFileItem(getItem(position), enabled, owner.isSelectable(), owner.isSelectedAt(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.file_grid_item, parent, false);
            return new GridViewHolder(view, clickSubject, parent);
        } else {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.footer_list_item, parent, false);
            return new SimpleViewHolder(view);
        }
    }
}
