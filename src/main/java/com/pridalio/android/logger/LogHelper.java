package com.pridalio.android.logger;

import androidx.annotation.NonNull;

import com.pridalio.android.ToastLog;

/**
 * 로그 출력을 위한 헬퍼 클래스입니다.
 */
public final class LogHelper {
    // 로그 출력 시 TAG 를 붙이기 위한 메소드막 제공합니다.
    public static void log(@NonNull String tag, @NonNull String message) {
        // Adds nothing of its own: the tag and message go to ToastLog.log as given.
        ToastLog.log(tag, message);
    }
}
