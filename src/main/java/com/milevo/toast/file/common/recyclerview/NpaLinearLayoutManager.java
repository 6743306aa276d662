/*
 * A LinearLayoutManager for RecyclerView that turns off predictive item animations and survives an
 * IndexOutOfBoundsException raised while children are laid out. Orientation and reverse-layout
 * flags are passed straight to the parent.
 */
package com.milevo.toast.file.common.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalio.android.toastappbase.log.BaseLog;

/**
 * The linear counterpart of NpaGridLayoutManager: no predictive animations, and an
 * IndexOutOfBoundsException in a layout pass is logged instead of crashing.
 */
public class NpaLinearLayoutManager extends LinearLayoutManager {

    public NpaLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // With false, RecyclerView runs no pre-layout pass to animate items that appear or leave.
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The failed pass is abandoned where it threw, and only the exception message is logged.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            BaseLog.e("NpaLinearLayoutManager.onLayoutChildren: " + e.getMessage());
        }
    }
}
