package com.milevo.toast.file.common.rxjava;

import android.view.View;

import io.reactivex.a0.g_2;

public final class LongClickViewMapper implements g_2 {
    public final View view;

    public LongClickViewMapper(View view) {
        this.view = view;
    }

    /**
     * Ignores p1 and always returns the view given to the constructor.
     */
    @Override
    public final Object apply(Object p1) throws Exception {
        return view;
    }
}
