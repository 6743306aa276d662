package com.milevo.toast.file.common.rxjava;

import android.view.View;
import android.view.ViewGroup;

import io.reactivex.n;

import java.util.concurrent.TimeUnit;

/**
 * Creates throttled click streams for views.
 */
public class RxViews {

    /**
     * clicks uses a 1000 ms timeout and fastClicks uses 250 ms. Both end in ClickViewMapper, so
     * each emission is view itself.
     */
    public static n<View> clicks(View view) {
        return throttleClicks(view, 1000);
    }

    public static n<View> clicksInGroup(View view, ViewGroup listView) {
        return throttleClicksInGroup(view, listView, 1000);
    }

    public static n<View> fastClicks(View view) {
        return throttleClicks(view, 250);
    }

    private static n<View> throttleClicks(View view,
                                               int timeoutInMilliseconds) {
        return c.e.a.a.a.a(view)
                .r0(timeoutInMilliseconds, TimeUnit.MILLISECONDS, io.reactivex.z.c.a.a())
                .V(new ClickViewMapper(view))
                .W(io.reactivex.z.c.a.a());
    }

    public static n<View> fastClicksInGroup(View view, ViewGroup listView) {
        return throttleClicksInGroup(view, listView, 250);
    }

    /**
     * listView goes in at q0 before the timeout. ViewMapper makes every emitted item the view
     * itself, whatever its source.
     */
    public static n<View> throttleClicksInGroup(View view, ViewGroup listView, int timeoutInMilliseconds) {
        return c.e.a.a.a.a(view)
                .q0(c.e.a.a.a.b(listView))
                .r0(timeoutInMilliseconds, TimeUnit.MILLISECONDS, io.reactivex.z.c.a.a())
                .V(new ViewMapper(view))
                .W(io.reactivex.z.c.a.a());
    }

    public static n<View> longClicksInGroup(View view,  ViewGroup listView) {
        return throttleLongClicks(view, listView, 1000);
    }

    /**
     * Same shape as throttleClicksInGroup, but it starts from c.e.a.a.a.c(view). Every emission is
     * view.
     */
    private static n<View> throttleLongClicks(View view, ViewGroup listView, int timeoutInMilliseconds) {
        return c.e.a.a.a.c(view)
                .q0(c.e.a.a.a.b(listView))
                .r0(timeoutInMilliseconds, TimeUnit.MILLISECONDS, io.reactivex.z.c.a.a())
                .V(new LongClickViewMapper(view))
                .W(io.reactivex.z.c.a.a());
    }
}
