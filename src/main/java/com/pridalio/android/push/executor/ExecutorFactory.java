/*
 * Builds a new single-thread executor on each create call and names its threads after the factory
 * name.
 */
package com.pridalio.android.push.executor;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Makes single-thread executors whose daemon threads are named after the given name. */
public class ExecutorFactory {

    private final String name;

    public ExecutorFactory(@NonNull String name) {
        this.name = name;
    }

    @NonNull
    public ExecutorService create() {
        // The counter belongs to one executor; for example, name "push" gives "push-1", and
        // "push-2" if that thread ever has to be replaced.
        final AtomicInteger count = new AtomicInteger();
        return Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable runnable) {
                Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
                // Daemon threads do not keep the JVM from exiting while the executor is still
                // open.
                thread.setDaemon(true);
                return thread;
            }
        });
    }
}
