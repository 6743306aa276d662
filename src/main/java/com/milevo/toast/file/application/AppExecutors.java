/*
 * Holds one shared set of executors, built once on the first getInstance call. getWorkerExecutor
 * hands out a four-thread pool for background work. getMainThreadExecutor hands out an executor
 * that posts each Runnable to the Android main looper, so results reach the UI thread.
 */
package com.milevo.toast.file.application;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 글로벌 executor pools를 위한 클래스입니다.
 */

public class AppExecutors {

    private final Executor singleThreadExecutor;
    private final Executor fixedThreadPool;
    private final Executor mainThreadExecutor;

    private static AppExecutors instance;

    private AppExecutors() {
        singleThreadExecutor = Executors.newSingleThreadExecutor();
        fixedThreadPool = Executors.newFixedThreadPool(4);
        mainThreadExecutor = new MainThreadExecutor();
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances and start extra
     * thread pools.
     */
    public synchronized static AppExecutors getInstance() {
        if (instance == null) {
            instance = new AppExecutors();
        }
        return instance;
    }

    public Executor getMainThreadExecutor() {
        return mainThreadExecutor;
    }

    public Executor getWorkerExecutor() {
        return fixedThreadPool;
    }

    private static class MainThreadExecutor implements Executor {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable command) {
            mainHandler.post(command);
        }
    }
}
