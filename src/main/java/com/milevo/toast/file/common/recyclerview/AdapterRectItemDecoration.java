/*
 * Applies per-item offsets chosen by the adapter: when it is an ItemRectAdapter and returns a Rect
 * for the view's position, that Rect becomes outRect, and otherwise the default offsets apply.
 */
package com.milevo.toast.file.common.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class AdapterRectItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
        ItemRectAdapter adapter = null;
        Rect rect = null;

        if (parent.getAdapter() instanceof ItemRectAdapter) {
            adapter = ((ItemRectAdapter) parent.getAdapter());
            // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a view being
            // removed, so getItemRect can be called with -1.
            rect = adapter.getItemRect(parent.getChildAdapterPosition(view));
        }
        if (rect != null) {
            outRect.set(rect);
        } else {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }
}
