/*
 * Adapter base whose getItemRect supplies per-position offsets for AdapterRectItemDecoration; null
 * means default offsets.
 */
package com.milevo.toast.file.common.recyclerview;

import android.graphics.Rect;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemRectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    @Nullable
    public abstract Rect getItemRect(int position);

    protected Rect tempRect = new Rect();
}
