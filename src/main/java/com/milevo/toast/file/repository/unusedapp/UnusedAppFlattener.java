package com.milevo.toast.file.repository.unusedapp;

import com.milevo.toast.file.model.local.report.unusedapp.UnusedApp;

import io.reactivex.functions.Function;

import java.util.List;

/**
 * Holds no state, so the one shared INSTANCE serves every stream; the list goes back as is.
 */
public final class UnusedAppFlattener implements Function<List<UnusedApp>, Iterable<UnusedApp>> {
    public static final UnusedAppFlattener INSTANCE = new UnusedAppFlattener();

    private UnusedAppFlattener() {
    }

    // Hands the list back as an Iterable so each app is emitted on its own
    @Override
    public Iterable<UnusedApp> apply(List<UnusedApp> apps) throws Exception {
        return apps;
    }
}
