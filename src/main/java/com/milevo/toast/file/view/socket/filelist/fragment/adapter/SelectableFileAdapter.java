/*
 * Keeps the file list behind the socket file adapters and the selection state around it: a
 * selection-mode switch, a selected flag stored on each SocketFileObject, and a running
 * selectedCount. Selection calls change the flags, adjust or reset the count, and notify
 * RecyclerView so that subclasses rebind with the new state. The count is a cache.
 * toggleItemSelection, toggleSelectAll, isAllSelected and hasSelectedFolder trust it, and
 * updateSelectedCount recounts it from the flags. That recount is needed after setFiles, which
 * leaves the count as it was.
 */
package com.milevo.toast.file.view.socket.filelist.fragment.adapter;

import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.common.util.CollectionUtils;
import com.milevo.toast.file.model.socket.SocketFileObject;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableFileAdapter extends RxRecyclerViewAdapter {

    protected List<SocketFileObject> files = new ArrayList<>();
    protected boolean selectionMode = false;
    protected int selectedCount = 0;

    /**
     * Treats a null object as unselected; used when filtering objects by their flag.
     */
    private boolean isSelected(SocketFileObject socketFileObject) {
        return socketFileObject != null && Boolean.TRUE.equals(socketFileObject.isSelected());
    }

    //MAX 1000개 체크
    private void selectUpToLimit() {
        // Walks the list in order, so with 1500 files the first 1000 are selected and the last 500
        // are cleared.
        selectedCount = 0;
        for (SocketFileObject socketFileObject : files) {
            // MAX 1000개 체크
            if (selectedCount == 1000) {
                socketFileObject.setSelected(false);
            } else {
                socketFileObject.setSelected(true);
                selectedCount++;
            }
        }
        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public boolean isItemSelected(int position) {
        if (position < 0 || position > files.size()) {
            throw new IndexOutOfBoundsException("Illegal index - [" + position + "] / item size : " + files.size());
        }
        return files.get(position).isSelected();
    }

    /**
     * Replaces the contents of the same list object and leaves selectedCount untouched. Call
     * updateSelectedCount if the new objects already carry flags.
     */
    public void setFiles(List<SocketFileObject> socketFileObjects) {
        files.clear();
        files.addAll(socketFileObjects);
        notifyDataSetChanged();
    }

    public boolean toggleSelectAll() {
        // Selects when not everything is selected and fewer than 1000 are selected; otherwise it
        // clears. With 5 files and none selected, it selects all 5 and returns true. With 1500
        // files, it selects 1000 and returns false, because the count hits 1000 and getItemCount
        // is 1501.
        boolean newState = !isAllSelected() && selectedCount < 1000;
        if (!newState) {
            clearSelection();
        } else {
            selectUpToLimit();
        }
        return newState && (selectedCount != 1000 || getItemCount() <= 1000);
    }

    public void clearSelection() {
        selectedCount = 0;
        for (SocketFileObject socketFileObject : files) {
            socketFileObject.setSelected(false);
        }
        notifyDataSetChanged();
    }

    public final boolean toggleItemSelection(int position) {
        // Flips the object's flag, then moves selectedCount by one in the matching direction. The
        // count stays correct only if it matched the flags beforehand.
        SocketFileObject socketFileObject = files.get(position);
        socketFileObject.setSelected(!socketFileObject.isSelected());
        notifyItemChanged(position);
        selectedCount += isSelected(socketFileObject) ? 1 : -1;
        return socketFileObject.isSelected();
    }

    @Override
    public int getItemCount() {
        // Adds one row for the footer, but returns none for an empty list, so an empty adapter
        // shows no footer.
        int itemCount = CollectionUtils.sizeOf(files);
        if (itemCount == 0) {
            return 0;
        }
        return itemCount + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The index right after the last file is the footer. With 3 files, positions 0 to 2 are
        // type 1 and position 3 is type 2.
        if (position == CollectionUtils.sizeOf(files)) {
            return 2;
        }
        return 1;
    }

    /**
     * With more than 1000 files the cap keeps this false; toggleSelectAll() clears once the cap
     * is reached. An empty list never counts as all selected.
     */
    public boolean isAllSelected() {
        // the footer row is not a file, so compare with the file count
        return selectedCount > 0 && selectedCount == CollectionUtils.sizeOf(files);
    }

    public void setSelectionMode(boolean selectionMode) {
        // Notifies every row, because each row shows or hides its buttons from this flag. The
        // objects' selected flags are kept as they are.
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    public final int getSelectedCount() {
        return selectedCount;
    }

    public List<SocketFileObject> getSelectedFiles() {
        // Builds a new list on every call, in adapter order.
        List<SocketFileObject> selectedFiles = new ArrayList<>();
        for (SocketFileObject socketFileObject : files) {
            if (isSelected(socketFileObject)) {
                selectedFiles.add(socketFileObject);
            }
        }
        return selectedFiles;
    }

    public final void updateSelectedCount() {
        int selectedCount = 0;
        for (SocketFileObject socketFileObject : files) {
            if (socketFileObject.isSelected()) {
                selectedCount++;
            }
        }
        this.selectedCount = selectedCount;
    }

    public boolean hasSelectedFolder() {
        // Uses the cached count as a shortcut; when it is 0, the flags are not scanned.
        if (selectedCount == 0) {
            return false;
        }

        for (SocketFileObject socketFileObject : files) {
            if (isSelected(socketFileObject) && socketFileObject.isFolder()) {
                return true;
            }
        }
        return false;
    }
}
