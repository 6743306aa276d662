package com.milevo.toast.file.common.rxjava;

import android.view.View;

import io.reactivex.functions.Function;

public final class ClickViewMapper implements Function {
    public final View view;

    public ClickViewMapper(View view) {
        this.view = view;
    }

    /**
     * Ignores its argument and always returns the view given to the constructor.
     */
    @Override
    public final Object apply(Object ignored) throws Exception {
        return view;
    }
}
