/*
 * Base list adapter that gives subclasses a RemoteFileViewModel owner and an enabled flag, and
 * adds a bounds-checked single-item refresh.
 */
package com.milevo.toast.file.view.base.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.common.rxjava.RxRecyclerViewListAdapter;
import com.milevo.toast.file.common.util.CollectionUtils;
import com.milevo.toast.file.view.base.viewmodel.RemoteFileViewModel;

public abstract class BaseConfigListAdapter<T, VH extends RecyclerView.ViewHolder> extends RxRecyclerViewListAdapter<T, VH> {

    protected RemoteFileViewModel owner;
    /**
     * Set once in the constructor and never read in this class.
     */
    protected boolean enabled;

    protected BaseConfigListAdapter(@NonNull DiffUtil.ItemCallback<T> diffCallback,
                                    RemoteFileViewModel owner,
                                    boolean enabled) {
        super(diffCallback);
        this.owner = owner;
        this.enabled = enabled;
    }

    public void refreshItem(final int position) {
        // Calls notifyItemChanged only when CollectionUtils.isIndexOutOfBounds returns false for
        // position and getItemCount().
        if (!CollectionUtils.isIndexOutOfBounds(position, getItemCount())) {
            notifyItemChanged(position);
        }
    }
}
