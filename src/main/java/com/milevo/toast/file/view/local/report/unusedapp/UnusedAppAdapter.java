/*
 * Backs the unused-app list: selection lives in each UnusedApp's selected flag plus a running
 * selectedCount, and selectAll caps it at 1000. Rows are the apps followed by one footer row when
 * the list is non-empty; view type 2 is the footer and 1 an app row. Item clicks reach the
 * fragment through the inherited clickSubject passed to each ItemViewHolder. selectedCount is
 * changed by toggleItem, selectAll, deselectAll and recountSelected; updateItems leaves it as it
 * was, and recountSelected rebuilds it from the flags.
 */
package com.milevo.toast.file.view.local.report.unusedapp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.recyclerview.SimpleViewHolder;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.model.local.report.unusedapp.UnusedApp;
import com.milevo.toast.file.view.local.report.unusedapp.viewholder.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class UnusedAppAdapter extends RxRecyclerViewAdapter {
    private List<UnusedApp> apps;
    /**
     * Number of items whose selected flag is set, kept in step by the mutating methods.
     */
    private int selectedCount = 0;

    UnusedAppAdapter(List<UnusedApp> apps) {
        this.apps = apps;
    }

    /**
     * The local counter shadows the field. With 1500 apps, the first 1000 in list order get
     * flagged and the count becomes 1000; the rest are untouched.
     */
    private void selectAll() {
        int selectedCount = 0;
        for (UnusedApp app : apps) {
            // at most 1000 items can be selected
            if (selectedCount == 1000) {
                break;
            }

            app.setSelected(true);
            selectedCount++;
        }

        this.selectedCount = selectedCount;
        notifyDataSetChanged();
    }

    public void updateItems(List<UnusedApp> items) {
        this.apps = items;
        notifyDataSetChanged();
    }

    boolean toggleSelectAll() {
        // Example: 3 of 5 selected selects all; 5 of 5 clears all; 1000 of 1500 also clears all,
        // so a second press after a capped select-all deselects.
        boolean isChecked = !isAllSelected() && selectedCount < 1000;

        if (!isChecked) {
            deselectAll();
        } else {
            selectAll();
        }

        return isChecked;
    }

    public void deselectAll() {
        for (UnusedApp app : apps) {
            app.setSelected(false);
        }

        selectedCount = 0;
        notifyDataSetChanged();
    }

    public final boolean toggleItem(int index) {
        final UnusedApp app = apps.get(index);
        app.setSelected(!app.isSelected());

        notifyItemChanged(index);

        // Adjusts the count by one instead of rescanning the list.
        selectedCount += app.isSelected() ? 1 : -1;
        return app.isSelected();
    }

    @Override
    public int getItemCount() {
        // one extra row for the footer when there are items
        return apps.isEmpty() ? 0 : apps.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // 2 is the footer, 1 a regular item
        return position == getItemCount() - 1
                ? 2 : 1;
    }

    public boolean isAllSelected() {
        // The count must be above zero, so an empty list is never all selected.
        return selectedCount > 0 && selectedCount == apps.size();
    }

    public final int getSelectedCount() {
        return selectedCount;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder.getItemViewType() == 2) {
            // The footer has no data to bind.
            return;
        }

        final ItemViewHolder holder = (ItemViewHolder) viewHolder;
        final UnusedApp unusedApp = apps.get(position);

        holder.bind(unusedApp, isSelectedAt(position));
        holder.itemView.setBackgroundResource(R.drawable.default_list_selector);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 2) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.footer_list_item, parent, false);
            return new SimpleViewHolder(view);
        }

        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.local_cache_folder_report_list_item, parent, false);
        return new ItemViewHolder(view, clickSubject, parent);
    }

    public List<UnusedApp> getSelectedItems() {
        // Collected in list order, as a new list each call.
        List<UnusedApp> selectedItems = new ArrayList<>();
        for (UnusedApp item : apps) {
            if (item.isSelected()) {
                selectedItems.add(item);
            }
        }

        return selectedItems;
    }

    public final void recountSelected() {
        int selectedCount = 0;
        for (UnusedApp item : apps) {
            if (item.isSelected()) {
                selectedCount++;
            }
        }

        this.selectedCount = selectedCount;
    }

    public boolean isSelectedAt(int index) {
        if (index < 0 || index > apps.size()) {
            throw new IndexOutOfBoundsException("Illegal index - [" + index + "] / item size : " + apps.size());
        }

        return apps.get(index).isSelected();
    }
}
