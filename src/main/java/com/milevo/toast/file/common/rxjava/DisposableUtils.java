/*
 * Null-tolerant helpers: dispose a Disposable only if present and live, and test whether one is
 * absent or already disposed.
 */
package com.milevo.toast.file.common.rxjava;

import io.reactivex.disposables.Disposable;

public class DisposableUtils {
    public static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
    public static boolean isNullOrDisposed(Disposable disposable) {
        return disposable == null || disposable.isDisposed();
    }
}
