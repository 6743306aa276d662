package com.pridalio.android.push.executor;

import androidx.annotation.AnyThread;

import java.util.concurrent.Future;

/**
 * Factory class of already completed {@link CompletedFuture}s.
 */
public class CompletedFutures {
    /**
     * Returns a new {@link CompletedFuture} with the given result.
     *
     * @param <TResult> The result type of the Future
     * @param result    The result with which to complete the Future
     * @return The newly created completed Future
     */
    @AnyThread
    public static <TResult> Future<TResult> completed(TResult result) {
        // The returned future is already complete with the given result, so callers never wait on
        // it.
        return new CompletedFuture<>(result);
    }
}
