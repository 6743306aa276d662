/*
 * Feeds file metadata into a grid RecyclerView and adds footer rows after the items. Each item
 * cell is a GridViewHolder that receives the adapter's clickSubject. Every bind reads selection
 * and sharing state from the presenter at that moment, so rebinding a position shows the
 * presenter's current state.
 */
package com.milevo.toast.file.view.drive.filelist;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.recyclerview.SimpleViewHolder;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.view.base.adapter.BaseRecyclerListAdapter;
import com.milevo.toast.file.view.drive.filelist.viewholder.GridViewHolder;

public class GridFileAdapter extends BaseRecyclerListAdapter<MetaObject, RecyclerView.ViewHolder> {
    private FileListPresenter presenter;

    GridFileAdapter(FileListPresenter presenter) {
        super(new MetaObjectDiffCallback());

        this.presenter = presenter;
    }

    @Override
    public int getItemCount() {
        // An empty list yields 0 rows, footers included.
        if (super.getItemCount() == 0) {
            return 0;
        }
        // Three footer rows follow the items: 10 items give 13 rows, and positions 10 to 12 are
        // footers.
        return super.getItemCount() + 3;
    }

    // 1: item, 2: footer
    @Override
    public int getItemViewType(int position) {
        // Positions before the last three are items: with 10 items getItemCount is 13, so
        // positions 0-9 give 1 and 10-12 give 2.
        return (position < getItemCount() - 3) ? 1 : 2;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new GridViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.file_grid_item, parent, false), clickSubject, parent);
        } else {
            // The footer layout depends on whether the presenter's list is shared.
            int ftLayoutId = this.presenter.isShared ? R.layout.footer_list_item_share : R.layout.footer_list_item;
            return new SimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(ftLayoutId, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Footers have no data to bind, and returning here keeps the cast below from meeting a
        // SimpleViewHolder.
        if(holder.getItemViewType() == 2){
            return;
        }
        GridViewHolder gridViewHolder = (GridViewHolder)holder;

        // The position maps straight to the item index because the footers only follow the items.
        MetaObject object = getItem(position);
        boolean isSelectMode = this.presenter.isSelectable();
        boolean isItemSelected = this.presenter.isSelectedAt(position);
        boolean showAction = this.presenter.canManageShare;
        boolean autoUploadOnly = this.presenter.isMyDriveRoot();
        String shareToken = this.presenter.shareToken;
        boolean showBookmark = this.presenter.hasNoShareToken();
        gridViewHolder.bind(object, isSelectMode, isItemSelected, showAction, autoUploadOnly, shareToken, showBookmark);

    }
}
