/*
 * Static setup helpers for a RecyclerView: installing a DefaultItemAnimator, swapping in a grid or
 * linear layout manager while keeping the first fully visible position, and adding a vertical
 * LastItemSkippingDivider with a given drawable. Each returns what it installed so the caller can
 * keep configuring it.
 */
package com.milevo.toast.file.common.recyclerview;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView 를 초기화해주는 Helper
 */
public class RecyclerViewHelper {

    public static RecyclerView.ItemAnimator applyItemAnimator(RecyclerView rv) {
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        rv.setItemAnimator(animator);
        return animator;
    }

    public static GridLayoutManager setGridLayoutManager(Context context, RecyclerView rv, int spanCount) {

        int position = 0;
        // store (first) visible element position
        if (rv.getLayoutManager() != null) {
            // The cast needs the current manager to be a LinearLayoutManager (GridLayoutManager
            // extends it); any other type throws ClassCastException.
            // findFirstCompletelyVisibleItemPosition gives -1 when no item is fully visible.
            position = ((LinearLayoutManager) rv.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }
        GridLayoutManager gridLayoutManager = new NpaGridLayoutManager(context, spanCount);
        rv.setLayoutManager(gridLayoutManager);
        // set saved (first) visible item
        rv.scrollToPosition(position);
        return gridLayoutManager;
    }

    public static LinearLayoutManager setVerticalLinearLayoutManager(Context context, RecyclerView rv) {
        return setLinearLayoutManager(context, rv, LinearLayoutManager.VERTICAL, false);
    }

    public static LinearLayoutManager setLinearLayoutManager(Context context, RecyclerView rv,
                                                       int orientation, boolean reverseLayout) {

        int position = 0;
        // store (first) visible element position
        if (rv.getLayoutManager() != null) {
            // Same cast and position rule as in setGridLayoutManager.
            position = ((LinearLayoutManager) rv.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }

        LinearLayoutManager lm = new NpaLinearLayoutManager(context, orientation, reverseLayout);
        rv.setLayoutManager(lm);
        // set saved (first) visible item
        rv.scrollToPosition(position);
        return lm;
    }

    public static RecyclerView.ItemDecoration addDivider(Context context, RecyclerView rv, @DrawableRes int drawableRes,
                                            boolean needLastDivider) {
        // 만약 마지막 목록 밑에 선을 넣고 싶으면 skipLast는 false
        LastItemSkippingDivider dividerItemDecoration = new LastItemSkippingDivider(context, DividerItemDecoration.VERTICAL, !needLastDivider);
        // If getDrawable returns null, the divider keeps the drawable DividerItemDecoration took
        // from the theme's listDivider attribute.
        Drawable dividerDrawable = ContextCompat.getDrawable(context, drawableRes);
        if (dividerDrawable != null) {
            dividerItemDecoration.setDrawable(dividerDrawable);
        }
        rv.addItemDecoration(dividerItemDecoration);
        return dividerItemDecoration;
    }
}
