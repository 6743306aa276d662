/*
 * Holds a list of MetaObject entries and tracks selection through each entry's own selected flag
 * plus a running count in selectedCount. Selection changes go through toggleSelection,
 * clearSelection and selectAllItems, and each of these notifies the RecyclerView; the query
 * methods read the flags or the count. Several FileListView methods are answered with fixed or
 * pass-through results, such as getSectionOf returning the position unchanged.
 */
package com.milevo.toast.file.view.drive.filelist;

import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.view.base.FileListView;

import java.util.ArrayList;
import java.util.List;

/**
 * selectedCount is kept in step with the items only through toggleSelection, clearSelection and
 * selectAllItems. Changing an item's selection any other way leaves the count stale.
 */
@Deprecated
public abstract class SelectableObjectAdapter extends RxRecyclerViewAdapter implements FileListView<MetaObject> {

    protected String label;
    /**
     * Stored as given, so setSelected calls change the caller's MetaObject instances.
     */
    protected List<MetaObject> items;
    protected boolean selectionEnabled;
    protected int selectedCount;

    public SelectableObjectAdapter(List<MetaObject> items) {
        this(items, null);
    }

    public SelectableObjectAdapter(List<MetaObject> items, String label) {
        this.items = items;
        this.label = label;
    }

    @Override
    public int notifyItemRemovedAt(int section) {
        // Returns the same index it was given after notifying that position's removal.
        notifyItemRemoved(section);
        return section;
    }

    @Override
    public void moveItem(int from, int to) {
        notifyItemRangeInserted(from, to);
    }

    @Override
    public int getSectionOf(int position) {
        return position;
    }

    @Override
    public int getViewType(int type) {
        notifyItemChanged(type);
        return type;
    }

    @Override
    public boolean toggleSelection(int location) {
        MetaObject object = items.get(location);
        object.setSelected(!object.isSelected());
        notifyItemChanged(location);
        // The count moves with the flag's new value: selecting adds 1 and deselecting subtracts 1.
        // location must be a valid index into items.
        selectedCount += !object.isSelected() ? -1 : 1;
        return object.isSelected();
    }

    @Override
    public void clearSelection() {
        selectedCount = 0;
        for (MetaObject object : items) {
            object.setSelected(false);
        }

        notifyDataSetChanged();
    }

    @Override
    public boolean isSelectMode() {
        // True only when the list is non-empty and every item is selected: 4 of 4 gives true, 3 of
        // 4 gives false, and an empty list always gives false.
        return selectedCount > 0 && selectedCount == items.size();
    }

    @Override
    public final int getSelectedCount() {
        return selectedCount;
    }

    @Override
    public boolean isItemChecked(int position) {
        return false;
    }

    @Override
    public boolean isAllSelected() {
        // Acts as a toggle: unless every item is already selected, it selects all and returns
        // true; otherwise it clears the selection and returns false.
        if (!isSelectMode()) {
            selectAllItems();

            return true;
        } else {
            clearSelection();

            return false;
        }
    }

    @Override
    public void setSelectMode(boolean selectMode) {
        // Only stores the flag and redraws; no item's selected state changes.
        this.selectionEnabled = selectMode;
        notifyDataSetChanged();
    }

    @Override
    public boolean isDirectory(int type) {
        // 이미 선택된 항목은 검사하지 않음 (최대 1000개)
        if (!isItemSelected(type) && getSelectedCount() >= 1000) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isEmpty() {
        for (MetaObject object : items) {
            // Returns true as soon as one selected item is a folder or has an icon type that
            // FileTypeConfig.isGoogleOrOneNoteType accepts.
            if (object.isSelected() && (object.isFolder() || FileTypeConfig.isGoogleOrOneNoteType(object.getIconType()))) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isHeader(int position) {
        return false;
    }

    @Override
    public List<MetaObject> getItems() {
        // Builds a new list holding only the selected entries, in list order, by reading the flags
        // rather than the count.
        List<MetaObject> files = new ArrayList<>();

        for (MetaObject object : items) {
            if (object.isSelected()) {
                files.add(object);
            }
        }

        return files;
    }

    public boolean isItemSelected(int position) {
        // Rejects negative and past-the-end indices with a message that gives both the index and
        // the size.
        if (position < 0 || position >= items.size()) {
            throw new IndexOutOfBoundsException("Illegal index - [" + position + "] / item size : " + items.size());
        }

        return items.get(position).isSelected();
    }

    public void selectAllItems() {
        // The count becomes items.size(), so on an empty list it stays 0 and isSelectMode stays
        // false.
        selectedCount = items.size();
        for (MetaObject object : items) {
            object.setSelected(true);
        }
        notifyDataSetChanged();
    }

    @Override
    public void selectAll() {
        // Only redraws; no item's selection changes.
        notifyDataSetChanged();
    }
}
