/*
 * Shows the product catalog list and reacts to row clicks. Each clicked ProductType is forwarded
 * to the hosting activity's listener and logged as an analytics landing event. The adapter is
 * built in onViewCreated, and its click subject is then subscribed until the view is destroyed.
 * Returning true from handleContentReplacement makes the activity finish on back while this list
 * is shown.
 */
package com.milevo.toast.file.view.setting.product.catalog;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.binding.ProductCatalogFragmentBinding;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsEventType;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsLogger;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.view.base.BaseFragment;
import com.trello.rxlifecycle3.android.FragmentEvent;

public class ProductListFragment extends BaseFragment {
    private ProductCatalogFragmentBinding binding;
    private ProductCatalogAdapter adapter;

    private void onViewEvent(final Pair<Integer, Object> viewEvent) throws Exception {
        handleProductSelected(viewEvent.second);
    }

    private void logLandingEvent(final ProductType type) {
        // FILE_MANAGER falls to the empty default and logs nothing.
        switch (type) {
            case STORAGE:
                FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.LANDING_STORAGE_PRODUCT);
                break;
            case DRIVE:
                FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.LANDING_DRIVE_PRODUCT);
                break;
            case DEVICE:
                FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.LANDING_DEVICE_PRODUCT);
                break;
            default:
        }
    }

    /**
     * The tag is the ProductType set by the adapter's bind; a null tag is ignored. The selection
     * reaches the activity only when childListener is ProductCatalogActivity's listener, but the
     * landing event is logged either way.
     */
    private void handleProductSelected(final Object tag) {
        if (tag == null) return;

        final ProductType type = (ProductType) tag;
        if (childListener instanceof ProductCatalogActivity.ChildFragmentListener) {
            ((ProductCatalogActivity.ChildFragmentListener) childListener).onProductSelected(type);
        }
        logLandingEvent(type);
    }

    /**
     * Disposed at DESTROY_VIEW, so a recreated view, which builds a new adapter, does not leave
     * the old subscription running. Must run after setupRecyclerView, which assigns adapter.
     */
    private void subscribeClicks() {
        adapter.getItemEventSubject()
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(this::onViewEvent);
    }

    private void setupRecyclerView() {
        adapter = new ProductCatalogAdapter();
        RecyclerViewHelper.setVerticalLinearLayoutManager(getContext(), binding.recyclerView);
        binding.recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        setupRecyclerView();
        subscribeClicks();
    }

    @Override
    public boolean handleContentReplacement() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = ProductCatalogFragmentBinding.inflate(inflater, container, false);
        rootView = binding.getRoot();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is reset each time the fragment starts, not only when it is first created.
        updateTitleDelayed(getString(R.string.title_toastfile_product), false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }
}
