/*
 * Concrete ViewHolder that only wraps its item view, adding no fields or behavior.
 */
package com.milevo.toast.file.common.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SimpleViewHolder extends RecyclerView.ViewHolder {
    public SimpleViewHolder(View itemView) {
        super(itemView);
    }
}
