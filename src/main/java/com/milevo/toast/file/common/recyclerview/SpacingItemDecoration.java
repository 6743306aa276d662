/*
 * Spaces list items along one axis: each item gets spacing on its leading and trailing sides,
 * except the first item's leading side and the last item's trailing side, which get edgeSpacing.
 */
package com.milevo.toast.file.common.recyclerview;

import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int edgeSpacing;
    /**
     * Compared with LinearLayout.HORIZONTAL; any other value is treated as vertical.
     */
    private int orientation;

    public SpacingItemDecoration(int spacing, int edgeSpacing, int orientation) {
        this.spacing = spacing;
        this.edgeSpacing = edgeSpacing;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        RecyclerView.Adapter adapter = parent.getAdapter();
        /* orientation 값에 따라 left/right 혹은 top/bottom 설정 */
        if (orientation == LinearLayout.HORIZONTAL) {
            // Example: spacing 8, edgeSpacing 16, 3 items: item 0 gets left 16 and right 8, item 1
            // gets 8 and 8, item 2 gets 8 and 16, so neighboring items are 16 apart.
            outRect.left = parent.getChildLayoutPosition(view) == 0 ? edgeSpacing : spacing;
            outRect.right = (adapter != null && parent.getChildLayoutPosition(view) == adapter.getItemCount() - 1) ? edgeSpacing : spacing;
        } else {
            // The cross-axis sides of outRect are left as they were.
            outRect.top = parent.getChildLayoutPosition(view) == 0 ? edgeSpacing : spacing;
            outRect.bottom = (adapter != null && parent.getChildLayoutPosition(view) == adapter.getItemCount() - 1) ? edgeSpacing : spacing;
        }
    }
}
