/*
 * Drawer row with no content of its own that only reports taps. The constructor wires the click
 * stream once: each click that RxViews.clicksInGroup emits for this row pushes a pair onto the
 * caller's subject, made of the row's drawer type and an empty string.
 */
package com.milevo.toast.file.view.navigation.drawer.viewholder;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.milevo.toast.file.common.recyclerview.AppViewHolder;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.view.navigation.drawer.NavigationDrawerType;

import io.reactivex.subjects.PublishSubject;

public class ClickViewHolder extends AppViewHolder {
    public ClickViewHolder(View itemView, PublishSubject<Pair<NavigationDrawerType, Object>> onItemClick,
                             ViewGroup parent, NavigationDrawerType item) {
        super(itemView);
        ButterKnife.bind(this, itemView);

        setClickListener(onItemClick, parent, item);
    }

    private void setClickListener(PublishSubject<Pair<NavigationDrawerType, Object>> onItemClick,
                                  ViewGroup parent, NavigationDrawerType
                                          item) {
        // The type is captured in the lambda at construction, so this holder keeps reporting the
        // type it was built with for as long as it lives.
        RxViews.clicksInGroup(itemView, parent)
                .subscribe(nothing -> onItemClick.onNext(new Pair<>(item, "")));
    }
}
