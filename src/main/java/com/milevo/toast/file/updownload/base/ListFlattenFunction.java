package com.milevo.toast.file.updownload.base;

import java.util.List;

/** Passes a list through unchanged so that its elements can be emitted one by one. */
public final class ListFlattenFunction implements io.reactivex.functions.Function {
    public static final ListFlattenFunction INSTANCE = new ListFlattenFunction();

    private ListFlattenFunction() {
    }

    @Override
    public final Object apply(Object obj) throws Exception {
        // A non-List input fails with ClassCastException. The list itself is returned as the
        // Iterable.
        List list = (List) obj;
        RemoteTimeoutChecker.toIterable(list);
        return list;
    }
}
