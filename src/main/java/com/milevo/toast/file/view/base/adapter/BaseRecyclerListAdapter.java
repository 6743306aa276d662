/*
 * Minimal base list adapter with no owner or flags, offering a guarded single-item refresh and an
 * overridable full refresh.
 */
package com.milevo.toast.file.view.base.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.common.rxjava.RxRecyclerViewListAdapter;
import com.milevo.toast.file.common.util.CollectionUtils;

public abstract class BaseRecyclerListAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RxRecyclerViewListAdapter<T, VH> {

    protected BaseRecyclerListAdapter(@NonNull DiffUtil.ItemCallback<T> diffCallback) {
        super(diffCallback);
    }

    /**
     * Empty here, so calling it does nothing unless a subclass overrides it.
     */
    public void refreshAll() { }

    public void refreshItem(final int position) {
        // Notifies only when CollectionUtils finds position within getItemCount().
        if (!CollectionUtils.isIndexOutOfBounds(position, getItemCount())) {
            notifyItemChanged(position);
        }
    }
}
