/*
 * Base list adapter that gives subclasses a SelectableObjectViewModel owner, with a single-item
 * refresh guarded against out-of-range positions.
 */
package com.milevo.toast.file.view.base.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.common.rxjava.RxRecyclerViewListAdapter;
import com.milevo.toast.file.common.util.CollectionUtils;
import com.milevo.toast.file.view.base.viewmodel.SelectableObjectViewModel;

public abstract class BaseModelListAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RxRecyclerViewListAdapter<T, VH> {

    /**
     * Assigned only in the constructor and not read in this class.
     */
    protected SelectableObjectViewModel owner;

    protected BaseModelListAdapter(@NonNull DiffUtil.ItemCallback<T> diffCallback,
                                   SelectableObjectViewModel owner) {
        super(diffCallback);
        this.owner = owner;
    }

    public void refreshItem(final int position) {
        // Skips notifyItemChanged whenever CollectionUtils.isIndexOutOfBounds flags position
        // against getItemCount().
        if (!CollectionUtils.isIndexOutOfBounds(position, getItemCount())) {
            notifyItemChanged(position);
        }
    }
}
