/*
 * Lays out storage options as a two-column grid and tracks which one is selected. Each cell is
 * tagged with its sku and reports taps through onSelectOption. The layout then marks the matching
 * cell and publishes the sku through LiveData.
 */
package com.milevo.toast.file.view.setting.product.catalog.storage;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.gridlayout.widget.GridLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.util.ViewUtils;

import java.util.List;

/**
 * selectedSku: 선택된 상품의 sku를 설정함. LiveData를 사용하여 UI 요소와 동기화함.
 */
public class StorageProductListLayout extends GridLayout implements StorageProductOptionView.OptionSelectedListener {
    /**
     * Null means nothing is selected; only onSelectOption changes it.
     */
    private final MutableLiveData<String> selectedSku = new MutableLiveData<>(null);

    public StorageProductListLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StorageProductListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyDefaults(context);
    }

    private void applyDefaults(Context context) {
        setOrientation(GridLayout.HORIZONTAL);
        setColumnCount(2);
        setBackgroundColor(ContextCompat.getColor(context, R.color.c0));
        setAlignmentMode(GridLayout.ALIGN_BOUNDS);
        setUseDefaultMargins(true);
    }

    /**
     * Uses the full screen width, not this layout's own width. For example, on a 1080 px screen
     * where dpToPx(12) gives 36, each cell is (1080 − 36) / 2 = 522 px.
     */
    private int getItemWidth() {
        return (Resources.getSystem().getDisplayMetrics().widthPixels - ViewUtils.dpToPx(12)) / 2;
    }

    @Override
    public void onSelectOption(String sku) {
        int childCount = getChildCount();
        // With no children, the selection value is left unchanged.
        if (childCount == 0) {
            return;
        }

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child != null) {
                // Tags are compared ignoring case, and a child whose tag is not a String is
                // deselected.
                boolean selected = child.getTag() instanceof String
                        && sku.equalsIgnoreCase((String) child.getTag());
                child.setSelected(selected);
            }
        }

        // setValue must run on the main thread.
        selectedSku.setValue(sku);
    }

    public LiveData<String> getSelectedSku() {
        return selectedSku;
    }

    public void setStorageProducts(List<StorageProductOption> options) {
        // Old cells are removed, but selectedSku keeps its last value. Every cell shares one
        // LayoutParams instance, and options must not be null.
        removeAllViews();

        int width = getItemWidth();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        for (StorageProductOption option : options) {
            StorageProductOptionView view = new StorageProductOptionView(getContext());

            view.setLayoutParams(layoutParams);
            view.setOptionSelectedListener(this);
            view.setStorageProductOption(option);

            addView(view);
        }
    }
}
