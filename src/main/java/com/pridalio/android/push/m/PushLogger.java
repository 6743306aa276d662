package com.pridalio.android.push.m;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.logger.ToastLogLevel;
import com.pridalio.android.ToastCore.RemoteLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a parameter map and sends it through RemoteLogger under the tag "toast-push".
 */
public final class PushLogger {
    /** 로그 전송 TAG */
    private static final String TAG = "toast-push";

    /**
     * Base log
     *
     * @param context     Context
     * @param level       ToastLogLevel
     * @param message     로그 메시지
     * @param action      로그 메시지 필드 액션
     * @param pushType    푸시 서비스 타입
     * @param userId      사용자 ID
     * @param token       토큰
     * @param extras      파라미터
     * @param throwable   예외 객체
     */
    public static void log(
            @NonNull final Context context,
            @NonNull final ToastLogLevel level,
            @NonNull final String action,
            @NonNull final String message,
            @Nullable final String pushType,
            @Nullable final String userId,
            @Nullable final String token,
            @Nullable final Map<String, Object> extras,
            @Nullable final Throwable throwable)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        // pushType
        if (!TextUtils.isEmpty(pushType)) {
            params.put("pushType", pushType);
        }

        // token
        if (token != null) {
            params.put("token", token);
        }

        if (extras != null) {
            // Extras are applied here and again after action and userID. As a result, a key in
            // extras overrides every built-in key, including "action", "userID" and "throwable".
            params.putAll(extras);
        }

        // packing throwable
        if (throwable != null) {
            String throwableText = Log.getStackTraceString(throwable);
            // Falls back to toString() when no stack trace text is produced, so the "throwable"
            // entry is never empty.
            if (TextUtils.isEmpty(throwableText)) {
                throwableText = throwable.toString();
            }
            params.put("throwable", throwableText);
        }

        params.put("action", action);

        if (userId != null) {
            // The key is "userID", with uppercase ID, while the parameter name is userId.
            params.put("userID", userId);
        }

        if (extras != null) {
            params.putAll(extras);
        }

        RemoteLogger.getInstance(context).log(TAG, level, message, params);
    }

    /**
     * Despite the name, this logs at ERROR level.
     */
    public static void logInfo(
            @NonNull Context context,
            @NonNull String action,
            @NonNull String message,
            @Nullable String pushType,
            @Nullable String userId,
            @Nullable String token,
            @Nullable Map<String, Object> extras,
            @Nullable Throwable throwable)
    {
        log(context, ToastLogLevel.ERROR, action, message, pushType, userId, token, extras, throwable);
    }

    public static void logPlain(@NonNull Context context, @NonNull String action, @NonNull String message, @Nullable Map<String, Object> extras, @Nullable Throwable throwable) {
        // Sends no push type, user id or token, so only "action", the extras and any throwable go
        // into the map.
        logInfo(context, action, message, null, null, null, extras, throwable);
    }

    public static void logIfEnabled(
            @NonNull Context context,
            @NonNull ToastLogLevel level,
            @NonNull String action,
            @NonNull String message,
            @Nullable String pushType,
            @Nullable String userId,
            @Nullable String token,
            @Nullable Map<String, Object> extras,
            @Nullable Throwable throwable)
    {
        // Outside debug mode nothing is sent. logRequest, logRequestFailure and logTokenUpdate all
        // go through this check, while log() always sends.
        if (!ToastSdk.isDebugMode()) {
            return;
        }
        log(context, level, action, message, pushType, userId, token, extras, throwable);
    }

    /**
     * HTTP Request log
     *
     * @param context       Context
     * @param action        로그 메시지 필드 액션
     * @param message       로그 메시지
     * @param pushType      푸시 서비스 타입
     * @param userId        사용자 ID
     * @param token         토큰
     * @param requestUrl    호출한 URL
     * @param requestBody   요청에 사용한 request 바디
     * @param responseBody  결과 response 바디
     * @param throwable     예외 객체
     */
    public static void logRequest(
            @NonNull Context context,
            @NonNull String action,
            @NonNull String message,
            @Nullable String pushType,
            @Nullable String userId,
            @Nullable String token,
            @NonNull String requestUrl,
            @NonNull String requestBody,
            @Nullable String responseBody,
            @Nullable Throwable throwable)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        // requestUrl and requestBody are always present. responseBody is added only when non-null.
        params.put("requestUrl", requestUrl);
        params.put("requestBody", requestBody);
        if (responseBody != null) {
            params.put("responseBody", responseBody);
        }
        // Request logs go out at ERROR level, but only in debug mode.
        logIfEnabled(context, ToastLogLevel.ERROR, action, message, pushType, userId, token, params, throwable);
    }

    /**
     * 요청 실패 로그를 전송한다.
     *
     * @param context       Context
     * @param action        로그 메시지 필드 액션
     * @param message       로그 메시지
     * @param requestUrl    호출한 URL
     * @param requestBody   요청에 사용한 request 바디
     * @param responseBody  결과 response 바디
     * @param throwable     예외 객체
     */
    public static void logRequestFailure(
            @NonNull Context context,
            @NonNull String action,
            @NonNull String message,
            @NonNull String requestUrl,
            @NonNull String requestBody,
            @Nullable String responseBody,
            @Nullable Throwable throwable)
    {
        logRequest(context, action, message, null, null, null, requestUrl, requestBody, responseBody, throwable);
    }

    /**
     * 푸시 토큰 업데이트 로그를 전송한다.
     *
     * @param context  Context
     * @param action   로그 메시지 필드 액션
     * @param message  로그 메시지
     * @param pushType 푸시 서비스 타입
     * @param userId   사용자 ID
     * @param token    토큰
     * @param oldToken 이전 토큰
     */
    public static void logTokenUpdate(
            @NonNull Context context,
            @NonNull String action,
            @NonNull String message,
            @NonNull String pushType,
            @Nullable String userId,
            @Nullable String token,
            @NonNull String oldToken)
    {
        HashMap<String, Object> extras = new HashMap<>();
        // Sent as an extra, so it overrides any built-in key of the same name. The log goes out at
        // INFO level and, like the others here, only in debug mode.
        extras.put("oldToken", oldToken);

        logIfEnabled(context, ToastLogLevel.INFO, action, message, pushType, userId, token, extras, null);
    }
}
