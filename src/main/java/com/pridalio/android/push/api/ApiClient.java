/*
 * Sends token lookup and token registration requests to the push server and reports each outcome
 * through an ApiCallback. Both public methods build their URL with UrlBuilder on the caller's
 * thread, so an empty appKey, token or push type throws IllegalArgumentException before anything
 * is queued. They then hand the HTTP call to the executor created in the constructor. ApiResult
 * judges every response and counts only resultCode 0 as success. Every failure is written through
 * PushLogger with the push type, token, URL and request text before the callback hears of it.
 */
package com.pridalio.android.push.api;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.common.JsonWrapper;
import com.pridalio.android.common.ThreadUtil;
import com.pridalio.android.http.HttpClient;
import com.pridalio.android.http.HttpRequest;
import com.pridalio.android.http.HttpResponse;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.PushNotification;
import com.pridalio.android.push.ToastPushException;
import com.pridalio.android.push.executor.ExecutorFactory;
import com.pridalio.android.push.m.PushLogger;

import java.io.IOException;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Toast push API 클라이언트
 */
public class ApiClient {
    private static final String LOG_TAG = "c";

    /**
     * Passed to PushLogger with every failure report.
     */
    private Context context;

    /**
     * Supplies the base URL that UrlBuilder puts in front of each push API path.
     */
    private ServiceZone config;

    private Executor executor;

    /**
     * 클라이언트 생성자
     *
     * @param context 현재 컨텍스트
     * @param config 서비스 Config
     */
    public ApiClient(@NonNull Context context, @NonNull ServiceZone config) {
        this.context = context;
        this.config = config;

        // One executor per client; query and register both hand their HTTP call to it as a
        // Runnable.
        this.executor = (new ExecutorFactory("push-api")).create();
    }

    /**
     * Shorthand for failures without an exception. Every caller in this class passes null for the
     * response argument.
     */
    private void logFailure(@NonNull String kind, @NonNull String pushType, @Nullable String token, @NonNull String url,
                            @NonNull String request, @Nullable String response, @NonNull String message) {
        this.logFailureWithCause(kind, pushType, token, url, request, response, message, null);
    }

    private void logFailureWithCause(@NonNull String kind, @NonNull String pushType, @Nullable String token, @NonNull String url,
                                     @NonNull String request, @Nullable String response, @NonNull String message,
                                     @Nullable Throwable cause) {
        // The user ID is read from ToastSdk at logging time, not when the request was built.
        PushLogger.logRequest(context, kind, message, pushType, ToastSdk.getUserId(),
                token, url, request, response, cause);
    }

    /**
     * 토큰 조회 메소드
     *
     * @param appKey 토큰을 조회 할 적절한 AppKey
     * @param query 토큰 조회를 위한 토큰 정보
     * @param callback 조회 결과 받을 콜백
     */
    public void query(@NonNull String appKey, @NonNull final TokenQuery query, @NonNull final ApiCallback<PushNotification> callback) {
        // Built before the task is queued, so UrlBuilder's IllegalArgumentException for an empty
        // appKey, token or push type reaches the caller directly and the callback is never called.
        final String url = UrlBuilder.buildTokenUrl(appKey, query.getToken(), query.getPushType(), config);

        PushLog.debug(LOG_TAG, "query,url=" + url);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A GET with no body; the token travels in the URL path and the push type in
                    // the pushType query parameter.
                    HttpResponse response = HttpClient.execute(HttpRequest.newBuilder()
                            .setHeader("Content-Type", "application/json")
                            .setMethod("GET")
                            .setUrl(url)
                            .build());

                    // ApiResult turns a non-successful HTTP status into code -4 and an unreadable
                    // header into -3, and neither equals 0, so both fall into the else branch
                    // below.
                    ApiResult result = new ApiResult(response);
                    if (result.isSuccessful()) {
                        PushLog.debug(LOG_TAG, "query,response=" + response.getBody());

                        // The body is parsed a second time here; a missing "token" object throws
                        // JSONException and ends in the -5 branch.
                        JSONObject jsonObject = new JSONObject(response.getBody());
                        final PushNotification responseObject = new PushNotification(jsonObject.getJSONObject("token"));

                        // Called from inside the executor task, not through the main-thread
                        // dispatch that register uses for a bad request body.
                        callback.onSuccess(responseObject);
                    } else {
                        logFailure("QUERY", query.getPushType(), query.getToken(), url, query.toString(), null,
                                "Failed to query to push server : " + result.getResultMessage());

                        callback.onFailure(new ToastPushException(result));
                    }
                } catch (IOException e) {
                    logFailureWithCause("QUERY", query.getPushType(), query.getToken(), url, query.toString(), null,
                            "Failed to query to push server, caused by IOException", e);

                    // Network errors get code -1, and nothing is retried.
                    callback.onFailure(new ToastPushException(-1, e));
                } catch (JSONException e) {
                    logFailureWithCause("QUERY", query.getPushType(), query.getToken(), url, query.toString(), null,
                            "Failed to query to push server, caused by JSONException", e);

                    // Code -5 is used when a body that ApiResult already accepted cannot be read
                    // as JSON holding a token object.
                    callback.onFailure(new ToastPushException(-5, e));
                }
            }
        });
    }

    /**
     * 토큰 등록 메소드
     *
     * @param appKey 토큰을 등록할 적절한 AppKey
     * @param request 새로 등록 할 토큰 정보
     * @param callback 완료 후 받을 콜백
     */
    public void register(@NonNull String appKey, @NonNull final RegisterRequest request, @NonNull final ApiCallback<String> callback) {
        final String url = UrlBuilder.buildAppKeyUrl(appKey, config);
        // toJson returns null when building the JSON fails, and that case is reported here without
        // any network call.
        final JSONObject json = request.toJson();

        if (json == null) {
            logFailure("REGISTER", request.getPushType(), request.getToken(), url, request.toString(), null,
                    "Fail to create request json for registration");

            // This is the only outcome dispatched through ThreadUtil.runOnMainThread rather than
            // from an executor task.
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(new ToastPushException(-2, "fail to create request json for registration"));
                }
            });
            // Returning here keeps a request with no body from being queued.
            return;
        }

        PushLog.debug(LOG_TAG, "register,url=" + url);
        PushLog.debug(LOG_TAG, "register,request=" + new JsonWrapper(json).toLogString());

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpResponse response = HttpClient.execute(HttpRequest.newBuilder()
                            .setHeader("Content-Type", "application/json")
                            .setMethod("POST")
                            .setUrl(url)
                            .setBody(json.toString())
                            .build());

                    ApiResult result = new ApiResult(response);
                    if (result.isSuccessful()) {
                        PushLog.debug(LOG_TAG, "register,response=" + response.getBody());

                        // The server body is only logged; the success value is the token from the
                        // request itself, not anything parsed from the response.
                        callback.onSuccess(request.getToken());
                    } else {
                        logFailure("REGISTER", request.getPushType(), request.getToken(), url, request.toString(), null,
                                "Failed to register with push server : " + result.getResultMessage());

                        callback.onFailure(new ToastPushException(result));
                    }
                } catch (IOException e) {
                    logFailureWithCause("REGISTER", request.getPushType(), request.getToken(), url, request.toString(), null,
                            "Failed to register with push server, caused by IOException", e);

                    callback.onFailure(new ToastPushException(-1, e));
                }
            }
        });
    }
}
