package com.pridalio.android.push.executor;

import java.util.concurrent.ExecutorService;

/**
 * Manages executors for the SDK.
 */
public class PushExecutors {
    /**
     * One shared executor, built once when the class loads, serves every caller of getExecutor.
     */
    private static final ExecutorService executor = new ExecutorFactory("push-default").create();

    /**
     * Returns the default executor.
     *
     * @return default executor
     */
    public static ExecutorService getExecutor() {
        return executor;
    }
}
