/*
 * Keeps key-based multi-selection, capped at 1000 keys, over a list of KeyedListItem rows with one
 * trailing footer row, for subclasses that bind the rows. Selection lives in selectedKeys;
 * toggleSelection, selectAll and clearSelection change it and redraw the whole list, while
 * getSelectedItems maps keys back to items. Unlike BaseFileSectionAdapter, getKeyAt has no bounds
 * guard, so positions passed in must index into items.
 */
package com.milevo.toast.file.view.base.section;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.list.item.KeyedListItem;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.recyclerview.HeaderItemDecoration;
import com.milevo.toast.file.common.recyclerview.SimpleViewHolder;
import com.milevo.toast.file.view.base.adapter.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableSectionAdapter<DataType extends KeyedListItem> extends BaseRecyclerAdapter implements HeaderItemDecoration.StickyHeaderAdapter {

    protected Context context;

    protected List<DataType> items;

    /**
     * Keys in the order added; toggleSelection checks contains before adding, so it never stores a
     * duplicate.
     */
    protected final ArrayList<String> selectedKeys = new ArrayList<>();

    protected boolean selectionMode = false;

    public SelectableSectionAdapter(Context context, List<DataType> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<DataType> items) {
        this.items = items;
        refreshAll();
    }

    @Override
    public int getItemCount() {
        // Adds one row past the base count, which isFooter treats as the footer.
        return super.getItemCount() + 1;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public void onItemViewRecycled(RecyclerView.ViewHolder holder) {
    }

    /**
     * Leaving selection mode clears the selection, which notifies once, then notifies again here.
     */
    public void setSelectionMode(boolean isSelectMode) {
        this.selectionMode = isSelectMode;

        if (!isSelectMode) {
            clearSelection();
        }

        notifyDataSetChanged();
    }

    /**
     * 전체 선택 / 전체 선택 해제 중 선택
     *
     * @return 현재 전체 선택 상태 여부
     */
    public boolean selectAll() {

        // Toggles between selecting up to the first 1000 non-empty keys and clearing. With 3
        // unselected items it selects all 3 and returns true; the next call clears and returns
        // false. With more than 1000 items it returns false, since only 1000 keys can be held.
        boolean newSelectOrDeselectFlag = !isAllSelected();
        selectedKeys.clear();

        if (newSelectOrDeselectFlag) {

            int countLimit = Math.min(getDataCount(), 1000);

            for (int i = 0; i < countLimit; i++) {

                String key = getKeyAt(i);

                if (!TextUtils.isEmpty(key)) {
                    selectedKeys.add(key);
                }
            }
        }

        notifyDataSetChanged();
        return isAllSelected();
    }

    /**
     * 선택된 항목들이 전체 선택인지 확인
     *
     * @return 전체 항목들이 선택된 상태이면 true, 아니면 false
     */
    public boolean isAllSelected() {

        int selectedCount = getSelectedCount();
        boolean isSelectAll = selectedCount > 0 && selectedCount == getDataCount();

        return isSelectAll;
    }

    public final int getSelectedCount() {
        return selectedKeys.size();
    }

    public final void clearSelection() {
        selectedKeys.clear();
        notifyDataSetChanged();
    }

    protected final boolean isPositionSelected(int position) {
        String key = getKeyAt(position);
        return selectedKeys.contains(key);
    }

    protected String getKeyAt(int position) {
        // Throws IndexOutOfBoundsException for positions outside items, including the footer
        // position.
        return items.get(position).getKey();
    }

    /**
     * Returns true only when the key was added; removal and an add blocked at 1000 keys both
     * return false.
     */
    public final boolean toggleSelection(int position) {
        String key = getKeyAt(position);
        boolean selected;

        if (selectedKeys.contains(key)) {
            selectedKeys.remove(key);
            selected = false;
        } else if (selectedKeys.size() < 1000) {
            selectedKeys.add(key);
            selected = true;
        } else {
            selected = false;
        }

        // Redraws every row, not only the toggled one.
        this.notifyDataSetChanged();
        return selected;
    }

    public boolean isSelectionLimitReached(int position) {
        // True only for an unselected row when 1000 keys are already held, which separates a
        // blocked add from a removal.
        return !isPositionSelected(position) && getSelectedCount() >= 1000;
    }

    public List<DataType> getSelectedItems() {
        List<DataType> selected = new ArrayList<>();

        // Order follows selectedKeys, and keys with no matching item are dropped.
        for (String key : selectedKeys) {
            DataType item = findItemByKey(key);
            if (item != null) {
                selected.add(item);
            }
        }

        return selected;
    }

    public DataType findItemByKey(String key) {
        if (key == null) {
            return null;
        }

        for (DataType item : items) {
            if (ObjectsCompat.equals(key, item.getKey())) {
                return item;
            }
        }

        return null;
    }

    @Override
    public boolean isSelectable(int adapterPosition) {
        return (adapterPosition >= 0 && !isFooter(adapterPosition) && !isItemChecked(adapterPosition));
    }

    @Override
    public boolean isFooter(int adapterPosition) {
        // Any position at or beyond the base count counts as footer.
        return adapterPosition >= super.getItemCount();
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        onBindItemViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_list_item, parent, false);
        return new SimpleViewHolder(inflatedView);
    }
}
