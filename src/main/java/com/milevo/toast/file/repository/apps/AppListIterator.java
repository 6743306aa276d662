/*
 * Returns the given list of installed apps unchanged as an Iterable, letting an Rx flatMapIterable
 * split one emitted list into its elements; use the static instance.
 */
package com.milevo.toast.file.repository.apps;

import com.milevo.toast.file.model.local.report.InstalledApp;

import io.reactivex.functions.Function;

import java.util.List;

public final class AppListIterator implements Function<List<InstalledApp>, Iterable<InstalledApp>> {
    public static final AppListIterator instance = new AppListIterator();

    private AppListIterator() {
    }

    @Override
    public final Iterable<InstalledApp> apply(List<InstalledApp> list) throws Exception {
        return list;
    }
}
