/*
 * A diff-based list adapter for ProductUsage rows. Row identity is the usage id compared ignoring
 * case, and content equality uses equals. Every row holder publishes its clicks into the adapter's
 * shared actionEventSubject.
 */
package com.milevo.toast.file.view.setting.product.usageinfo.presentation;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.common.rxjava.RxRecyclerViewListAdapter;
import com.milevo.toast.file.model.product.ProductUsage;

public class ProductUsageAdapter extends RxRecyclerViewListAdapter<ProductUsage, RecyclerView.ViewHolder> {

    protected ProductUsageAdapter() {
        super(createDiffCallback());
    }

    private static DiffUtil.ItemCallback<ProductUsage> createDiffCallback() {
        return new DiffUtil.ItemCallback<ProductUsage>() {
            @Override
            public boolean areContentsTheSame(@NonNull ProductUsage oldItem, @NonNull ProductUsage newItem) {
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areItemsTheSame(@NonNull ProductUsage oldItem, @NonNull ProductUsage newItem) {
                // Usage ids are compared without regard to case, and the old item's id must be
                // non-null.
                return oldItem.getUsageId().equalsIgnoreCase(newItem.getUsageId());
            }
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only ProductUsageViewHolder instances are bound; other holders are left as created.
        if (holder instanceof ProductUsageViewHolder) {
            ProductUsage usage = getItem(position);
            ((ProductUsageViewHolder) holder).bind(usage);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent RecyclerView is passed as the click group so that clicks inside it are routed
        // to the shared subject.
        return ProductUsageViewHolder.create(actionEventSubject, parent);
    }
}
