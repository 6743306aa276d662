/*
 * Builds click streams for views with RxBinding, throttled so only the first click in each window
 * passes: 1000 ms for clicks and long clicks, 250 ms for the fast variants. Each stream maps the
 * event to the view itself and delivers on the main thread. The InGroup variants also complete
 * when the given ViewGroup detaches from the window.
 */
package com.milevo.toast.file.common.rxjava;

import android.view.View;
import android.view.ViewGroup;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

/**
 * Creates throttled click streams for views.
 */
public class RxViews {

    public static Observable<View> clicks(View view) {
        // RxView.clicks installs the view's OnClickListener, so a later subscription or
        // setOnClickListener call on the same view replaces this stream's listener.
        return throttleClicks(view, 1000);
    }

    public static Observable<View> clicksInGroup(View view, ViewGroup listView) {
        return throttleClicksInGroup(view, listView, 1000);
    }

    public static Observable<View> fastClicks(View view) {
        return throttleClicks(view, 250);
    }

    private static Observable<View> throttleClicks(View view,
                                               int timeoutInMilliseconds) {
        // throttleFirst times its window on the main-thread scheduler; with 1000 ms, taps at 0,
        // 400 and 1100 ms emit at 0 and 1100.
        return RxView.clicks(view)
                .throttleFirst(timeoutInMilliseconds, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .map(new ClickViewMapper(view))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<View> fastClicksInGroup(View view, ViewGroup listView) {
        return throttleClicksInGroup(view, listView, 250);
    }

    /**
     * listView detaching ends the stream (takeUntil) before the timeout. ViewMapper makes every emitted item the view
     * itself, whatever its source.
     */
    public static Observable<View> throttleClicksInGroup(View view, ViewGroup listView, int timeoutInMilliseconds) {
        return RxView.clicks(view)
                .takeUntil(RxView.detaches(listView))
                .throttleFirst(timeoutInMilliseconds, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .map(new ViewMapper(view))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Long clicks share the 1000 ms window and the detach rule of the InGroup click streams.
     */
    public static Observable<View> longClicksInGroup(View view,  ViewGroup listView) {
        return throttleLongClicks(view, listView, 1000);
    }

    /**
     * Same shape as throttleClicksInGroup, but it starts from RxView.longClicks(view). Every emission is
     * view.
     */
    private static Observable<View> throttleLongClicks(View view, ViewGroup listView, int timeoutInMilliseconds) {
        return RxView.longClicks(view)
                .takeUntil(RxView.detaches(listView))
                .throttleFirst(timeoutInMilliseconds, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .map(new LongClickViewMapper(view))
                .observeOn(AndroidSchedulers.mainThread());
    }
}
