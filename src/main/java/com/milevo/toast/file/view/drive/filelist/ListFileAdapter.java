/*
 * Feeds file metadata into a one-column RecyclerView with one footer row after the items. Each
 * item row is a ListViewHolder given the adapter's clickSubject. Binding pulls selection, sharing
 * and drive-root state from the presenter at bind time.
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
import com.milevo.toast.file.view.drive.filelist.viewholder.ListViewHolder;

public class ListFileAdapter extends BaseRecyclerListAdapter<MetaObject, RecyclerView.ViewHolder> {

    private FileListPresenter presenter;

    ListFileAdapter(FileListPresenter presenter) {
        super(new MetaObjectDiffCallback());

        this.presenter = presenter;
    }

    @Override
    public int getItemCount() {
        // An empty list gives 0 rows, so the footer appears only when there is at least one item.
        if (super.getItemCount() == 0) {
            return 0;
        }
        // There is one footer row: 5 items give 6 rows, and position 5 is the footer.
        return super.getItemCount() + 1;
    }

    // 1: item, 2: footer
    @Override
    public int getItemViewType(int position) {

        // Only the last position is the footer; every earlier position is an item.
        if (getItemCount() - 1 == position) {
            return 2;
        }

        return 1;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new ListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.file_list_item, parent, false), clickSubject, parent);
        } else {
            // Shared lists use a different footer layout.
            int ftLayoutId = this.presenter.isShared ? R.layout.footer_list_item_share : R.layout.footer_list_item;
            return new SimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(ftLayoutId, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Footers bind nothing, and returning here keeps the ListViewHolder cast from meeting a
        // SimpleViewHolder.
        if(holder.getItemViewType() == 2){
            return;
        }
        ListViewHolder listViewHolder = (ListViewHolder)holder;
        // Item positions equal list indices because the footer comes last.
        MetaObject object = getItem(position);
        boolean isSelectMode = this.presenter.isSelectable();
        boolean isItemSelected = this.presenter.isSelectedAt(position);
        boolean showAction = this.presenter.canManageShare;
        boolean autoUploadOnly = this.presenter.isMyDriveRoot();
        String shareToken = this.presenter.shareToken;
        boolean showBookmark = this.presenter.hasNoShareToken();
        listViewHolder.bind(object, isSelectMode, isItemSelected, showAction, autoUploadOnly, shareToken, showBookmark);

    }
}
