/*
 * Detects and enforces the Android main thread and runs work on it.
 */
package com.pridalio.android.paycoid.util;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

public class UiThreadHelper {

    public UiThreadHelper() {
    }

    public static void assertNotOnUiThread() {
        if (isOnUiThread()) {
            throw new IllegalStateException("Expected not to run on UI thread!");
        }
    }

    public static void assertOnUiThread() {
        if (!isOnUiThread()) {
            throw new IllegalStateException("Expected to run on UI thread!");
        }
    }

    /**
     * A thread without a looper has a null myLooper, so it counts as off the UI thread.
     */
    public static boolean isOnUiThread() {
        // UI 스레드 반환
        Looper mainLooper = Looper.getMainLooper();
        // 현재 실행 컨텍스트에서 자신의 메시지 루프 반환
        Looper myLooper = Looper.myLooper();

        return mainLooper.equals(myLooper);
    }

    /**
     * On the UI thread, the runnable finishes before this method returns. Elsewhere it is posted
     * to the main looper and runs later, so its effects are not visible right after the call.
     */
    public static void runOnUiThread(@NonNull Runnable r) {
        if (!isOnUiThread()) {
            new Handler(Looper.getMainLooper()).post(r);
        } else {
            r.run();
        }
    }
}
