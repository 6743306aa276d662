/*
 * Holds the add-service row and turns its taps into events on the shared item subject, with the
 * tapped View as payload instead of a model object.
 */
package com.milevo.toast.file.view.main.tab.drive.viewholder;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.subjects.PublishSubject;

/**
 * The add-service row. A click emits (position, the row's view).
 */
public class ActionViewHolder extends RecyclerView.ViewHolder {

    public ActionViewHolder(View itemView, PublishSubject<Pair<Integer, Object>> itemEventSubject, ViewGroup parent) {
        super(itemView);
        // getAdapterPosition() is read at tap time, so the position follows inserts and removals
        // above the row.
        itemView.setOnClickListener(v -> itemEventSubject.onNext(new Pair<>(getAdapterPosition(), v)));
    }
}
