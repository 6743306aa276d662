/*
 * ListAdapter counterpart of RxRecyclerViewAdapter: list contents are diffed with the
 * DiffUtil.ItemCallback given to the constructor, and clicks and events go out through
 * PublishSubjects of the same types. Its CLICK_TYPE is a separate enum from
 * RxRecyclerViewAdapter.CLICK_TYPE, so values of the two are not interchangeable.
 */
package com.milevo.toast.file.common.rxjava;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.subjects.PublishSubject;

public abstract class RxRecyclerViewListAdapter<T, VH extends RecyclerView.ViewHolder> extends ListAdapter<T, VH> {

    public enum CLICK_TYPE {
        ITEM_CLICK,
        ITEM_LONG_CLICK,
        ACTION_CLICK
    }
    protected PublishSubject<Pair<CLICK_TYPE, Integer>> clickSubject = PublishSubject.create();
    protected PublishSubject<Pair<Integer, Object>> itemEventSubject = PublishSubject.create();
    protected PublishSubject<Pair<Integer, Object>> actionEventSubject = PublishSubject.create();
    protected PublishSubject<Pair<Integer, Object>> longClickSubject = PublishSubject.create(); // second = obj

    /**
     * callBack decides item identity and content equality when ListAdapter computes updates for
     * submitList.
     */
    protected RxRecyclerViewListAdapter(@NonNull DiffUtil.ItemCallback<T> callBack) {
        super(callBack);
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
