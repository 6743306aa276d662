/*
 * DividerItemDecoration whose item offsets can leave out the last adapter item.
 */
package com.milevo.toast.file.common.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

public class LastItemSkippingDivider extends DividerItemDecoration {
    private boolean skipLast;

    public LastItemSkippingDivider(Context context, int orientation, boolean skipLast) {
        super(context, orientation);
        this.skipLast = skipLast;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With skipLast true every item gets the divider offset; with it false, only positions
        // before the last adapter item do, and the last one keeps outRect unchanged.
        if (skipLast || (parent.getAdapter() != null
                && parent.getChildAdapterPosition(view) < parent.getAdapter().getItemCount() - 1)) {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }
}
