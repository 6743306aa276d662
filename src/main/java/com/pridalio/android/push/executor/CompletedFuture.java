/*
 * Future whose value is fixed when it is made, for returning a result without running a task.
 */
package com.pridalio.android.push.executor;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** A future that already holds its result. */
class CompletedFuture<T> implements Future<T> {

    private final T result;

    CompletedFuture(T result) {
        this.result = result;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // It cannot be cancelled because it is already done, so cancel always reports false.
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public T get() {
        return result;
    }

    @Override
    public T get(long timeout, TimeUnit unit) {
        // Never blocks, and the timeout is ignored.
        return result;
    }
}
