/*
 * Adapter base exposing click and event streams as PublishSubjects: subclasses emit into them and
 * callers subscribe through the getters. A PublishSubject delivers only events emitted after
 * subscription, so earlier clicks are not replayed to a late subscriber.
 */
package com.milevo.toast.file.common.rxjava;

import android.util.Pair;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.subjects.PublishSubject;

public abstract class RxRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kinds of click reported as the first value on clickSubject.
     */
    public enum CLICK_TYPE {
        ITEM_CLICK,
        ITEM_LONG_CLICK,
        ACTION_CLICK
    }
    protected PublishSubject<Pair<CLICK_TYPE, Integer>> clickSubject = PublishSubject.create();
    protected PublishSubject<Pair<Integer, Object>> itemEventSubject = PublishSubject.create();
    protected PublishSubject<Pair<Integer, Object>> actionEventSubject = PublishSubject.create();
    protected PublishSubject<Pair<Integer, Object>> longClickSubject = PublishSubject.create(); // second = obj

    protected RxRecyclerViewAdapter() {}

    public PublishSubject<Pair<Integer, Object>> getLongClickSubject() {
        return longClickSubject;
    }

    public PublishSubject<Pair<CLICK_TYPE, Integer>> getClickSubject() {
        return clickSubject;
    }

    public PublishSubject<Pair<Integer, Object>> getActionEventSubject() {
        return actionEventSubject;
    }

    public PublishSubject<Pair<Integer, Object>> getItemEventSubject() {
        return itemEventSubject;
    }
}
