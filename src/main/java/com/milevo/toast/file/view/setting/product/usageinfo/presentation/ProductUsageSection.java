/*
 * Sets up the usage list of the product-info screen and switches between the list and an
 * empty-state text. It creates the adapter, attaches it to a vertical RecyclerView with nested
 * scrolling and item animations off, and exposes the adapter's click subject so the screen can
 * react to row taps.
 */
package com.milevo.toast.file.view.setting.product.usageinfo.presentation;

import android.content.Context;
import android.util.Pair;
import android.view.View;

import androidx.core.view.ViewCompat;

import app.ui.binding.ProductInfoActivityBinding;

import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.model.product.ProductUsage;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class ProductUsageSection {

    private final ProductInfoActivityBinding binding;
    private final ProductUsageAdapter adapter;

    public ProductUsageSection(ProductInfoActivityBinding productInfoActivityBinding) {
        binding = productInfoActivityBinding;
        adapter = new ProductUsageAdapter();
        setupRecyclerView();
    }

    private Context getContext() {
        return binding.getRoot().getContext();
    }

    private void setupRecyclerView() {
        RecyclerViewHelper.setVerticalLinearLayoutManager(getContext(), binding.usageRecyclerview);
        // Nested scrolling is turned off so the list scrolls with its enclosing layout instead of
        // on its own.
        ViewCompat.setNestedScrollingEnabled(binding.usageRecyclerview, false);
        binding.usageRecyclerview.setAdapter(adapter);
        // With no item animator, diff updates are applied without change animations.
        binding.usageRecyclerview.setItemAnimator(null);
    }

    public PublishSubject<Pair<Integer, Object>> getActionSubject() {
        return adapter.getActionEventSubject();
    }

    /**
     * The list is submitted even when null or empty, so old rows are cleared before the
     * empty-state text is shown.
     */
    public void submitUsages(List<ProductUsage> usages) {
        adapter.submitList(usages);

        if (usages == null || usages.isEmpty()) {
            binding.usageRecyclerview.setVisibility(View.GONE);
            binding.usageEmptyTextview.setVisibility(View.VISIBLE);
        } else {
            binding.usageRecyclerview.setVisibility(View.VISIBLE);
            binding.usageEmptyTextview.setVisibility(View.GONE);
        }
    }
}
