/*
 * Backs a RecyclerView list of cache folders with selection, adding one footer row after the
 * folders whenever the list is non-empty. Selection lives on each CacheFolder's own flag.
 * selectedCount is a running tally that selectAll, deselectAll and toggleSelection keep in step,
 * and recountSelection rebuilds it from the flags. Bulk selection stops at 1000 folders. Item view
 * holders get the adapter's clickSubject, so row clicks flow out to whoever subscribes to it.
 */
package com.milevo.toast.file.view.local.report.cachefolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.recyclerview.SimpleViewHolder;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.model.local.report.cachefolder.CacheFolder;
import com.milevo.toast.file.view.local.report.cachefolder.viewholder.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CacheFolderAdapter extends RxRecyclerViewAdapter {
    /**
     * Held by reference, not copied, so a caller that clears or edits this list changes what the
     * adapter shows.
     */
    private List<CacheFolder> folders;
    /**
     * Running count of selected folders; setFolders leaves it unchanged, and recountSelection
     * recomputes it from the folder flags.
     */
    private int selectedCount = 0;

    CacheFolderAdapter(List<CacheFolder> folders) {
        this.folders = folders;
    }

    /**
     * Marks folders selected in list order and stops once 1000 are marked, leaving any later
     * folders untouched; with 1500 folders, selectedCount ends at 1000 and the last 500 keep their
     * old flag.
     */
    private void selectAll() {
        selectedCount = 0;
        for (CacheFolder item : folders) {
            if(selectedCount == 1000) break;

            item.setSelected(true);
            ++selectedCount;
        }

        notifyDataSetChanged();
    }

    public void setFolders(List<CacheFolder> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    boolean toggleSelectAll() {
        // With more than 1000 folders isAllSelected stays false after selectAll, so the cap
        // reached counts as all selected and the next call clears.
        boolean isSelectAll = !isAllSelected() && selectedCount < 1000;

        if (!isSelectAll) {
            deselectAll();
        } else {
            selectAll();
        }

        return isSelectAll;
    }

    public void deselectAll() {
        selectedCount = 0;
        for (CacheFolder item : folders) {
            item.setSelected(false);
        }

        notifyDataSetChanged();
    }

    /**
     * Flips one folder's flag, redraws only that row and moves the tally by one in the matching
     * direction; the returned value is the new state.
     */
    public final boolean toggleSelection(int position) {
        CacheFolder selectedFolder = folders.get(position);

        selectedFolder.setSelected(!selectedFolder.isSelected());
        notifyItemChanged(position);

        selectedCount += selectedFolder.isSelected() ? 1 : -1;

        return selectedFolder.isSelected();
    }

    @Override
    public int getItemCount() {
        // An empty list yields no rows at all, so no footer appears; otherwise the extra row is
        // the footer, e.g. 3 folders give 4 rows with the footer at position 3.
        if(folders.isEmpty()) {
            return 0;
        } else {
            return folders.size() + 1;
        }
    }

    // view type 2 is the footer, 1 is a folder item
    @Override
    public int getItemViewType(int position) {
        boolean isFooter = position == getItemCount() - 1;
        return isFooter ? 2 : 1;
    }

    public boolean isAllSelected() {
        // Requires at least one selection, so an empty list is never reported as all selected.
        return selectedCount > 0 && selectedCount == folders.size();
    }

    public final int getSelectedCount() {
        return selectedCount;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer shows fixed content and needs no binding.
        if (holder.getItemViewType() == 2) {
            return;
        }

        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.bind(folders.get(position), isItemSelected(position));
        itemViewHolder.itemView.setBackgroundResource(R.drawable.default_list_selector);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 2) {
            View footerView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.footer_list_item, parent, false);
            return new SimpleViewHolder(footerView);
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.local_cache_folder_report_list_item, parent, false);

        // Passing clickSubject lets each item holder report its clicks through the adapter's
        // shared subject.
        return new ItemViewHolder(view, clickSubject, parent);
    }

    public List<CacheFolder> getSelectedFolders() {
        List<CacheFolder> result = new ArrayList<>();
        for (CacheFolder item : folders) {
            if (item.isSelected()) {
                result.add(item);
            }
        }
        return result;
    }

    public final void recountSelection() {
        int selectedCount = 0;

        for (CacheFolder folder : folders) {

            if (folder.isSelected()) {
                ++selectedCount;
            }
        }
        this.selectedCount = selectedCount;
    }

    public boolean isItemSelected(int selectedPosition) {
        // Negative positions and positions above the list size are rejected with an exception
        // naming both the index and the size.
        if (selectedPosition < 0 || selectedPosition > folders.size()) {
            throw new IndexOutOfBoundsException("Illegal index - [" + selectedPosition + "] / item size : " + folders.size());
        }
        return folders.get(selectedPosition).isSelected();
    }
}
