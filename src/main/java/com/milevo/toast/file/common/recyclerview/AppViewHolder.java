/*
 * ViewHolder base that gives subclasses the application context taken from the item view.
 */
package com.milevo.toast.file.common.recyclerview;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Application 컨텍스트를 자식에서 접근 가능하도록 만들기 위한 ViewHolder
 */
public class AppViewHolder extends RecyclerView.ViewHolder {
    protected Context appContext;

    public AppViewHolder(@NonNull View itemView) {
        super(itemView);
        // Holding the application context rather than the view's context does not tie the holder
        // to an Activity.
        this.appContext = itemView.getContext().getApplicationContext();
    }
}
