/*
 * A GridLayoutManager with predictive item animations turned off. An IndexOutOfBoundsException
 * raised while laying out children is logged instead of thrown, so that layout pass is abandoned
 * rather than ending the app.
 */
package com.milevo.toast.file.common.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalio.android.toastappbase.log.BaseLog;

public class NpaGridLayoutManager extends GridLayoutManager {
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // When the exception is caught, the children may not match the adapter until a later
        // layout pass runs.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            BaseLog.e("NpaGridLayoutManager.onLayoutChildren: " + e.getMessage());
        }
    }

    public NpaGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public NpaGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
