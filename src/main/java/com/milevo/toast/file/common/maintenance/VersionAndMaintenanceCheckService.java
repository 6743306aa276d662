/*
 * Runs a version and maintenance check as queued background work and reports the outcome as a
 * VersionAndMaintenanceCheckEvent on the default EventBus. enqueue schedules the work, and
 * onHandleWork resets the retry counter and calls checkLaunching. checkLaunching fetches the
 * version response and then hands off to checkServer. checkServer requests the service-about
 * endpoint and calls itself again while the network is up, and its outcomes go through postResult,
 * which drops the event when nothing subscribes to it.
 */
package com.milevo.toast.file.common.maintenance;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;

import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.common.util.NetworkUtil;
import com.milevo.toast.file.network.HttpClientProvider;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionAndMaintenanceCheckService extends JobIntentService {

    /**
     * SERVER_AVAILABLE covers both a successful server check and a server error that returned JSON
     * with a "header" key. NETWORK_ERROR means no network was available, and FAILURE means the
     * retries ran out while the network was up.
     */
    public enum RESULT_TYPE {
        SERVER_AVAILABLE,
        NETWORK_ERROR,
        FAILURE,
    }

    /**
     * Counts server-check attempts within one work item; onHandleWork resets it so that each run
     * starts with a fresh retry budget.
     */
    private int retryCount;

    public static void enqueue(Context context) {
        if (context == null) {
            return;
        }

        // Enqueue failures are logged and swallowed, so callers never see an error.
        try {
            JobIntentService.enqueueWork(context, VersionAndMaintenanceCheckService.class,
                    1004, new Intent(context, VersionAndMaintenanceCheckService.class));
        } catch (Exception e) {
            BaseLog.e("VersionAndMaintenanceCheckService exception: " + e);
        }
    }

    private void postResult(@NonNull RESULT_TYPE resultType, @Nullable String launchingResponseJSONStr,
                            @Nullable String serverErrorResponseJSONStr) {
        // With no subscriber registered, the result is discarded rather than kept for later.
        boolean hasSubscriber = EventBus.getDefault().hasSubscriberForEvent(VersionAndMaintenanceCheckEvent.class);
        if (!hasSubscriber) {
            return;
        }

        EventBus.getDefault().post(new VersionAndMaintenanceCheckEvent(resultType, launchingResponseJSONStr, serverErrorResponseJSONStr));
    }

    @Override
    protected void onHandleWork(@Nullable Intent intent) {
        retryCount = 0;
        checkLaunching();
    }

    private void notifyFailure(String launchingResponseJSONStr) {
        // Reached only after the retries run out; it reports FAILURE if the network is up and
        // NETWORK_ERROR if not.
        RESULT_TYPE resultType = RESULT_TYPE.NETWORK_ERROR;
        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            resultType = RESULT_TYPE.FAILURE;
        }

        // Send launch response string.
        postResult(resultType, launchingResponseJSONStr, null);
    }

    private void checkLaunching() {
        final Request request = HttpClientProvider.getVersionRequest();
        final Call call = HttpClientProvider.getHttpClient(10).newCall(request);
        Response response = null;
        String launchingResponseJSONStr = null;

        try {
            response = call.execute();

            ResponseBody responseBody = response.body();
            launchingResponseJSONStr = responseBody.string();
            boolean isSuccessful = response.isSuccessful();

            if (isSuccessful) {
                processLaunchResponse(launchingResponseJSONStr);
            } else {
                // A non-successful response body is discarded, so only a successful version
                // response is passed on.
                launchingResponseJSONStr = null;
            }
        } catch (IOException e) {
            BaseLog.d("checkLaunching> IOException: " + e);

        } finally {
            IoUtils.close(response);

            boolean isNetworkUnavailable = ! NetworkUtil.isNetworkAvailable(getApplicationContext());
            // Even after an IOException, the server check still runs while the network is up; only
            // a missing version response with no network ends the run here.
            if (launchingResponseJSONStr == null && isNetworkUnavailable) {
                postResult(RESULT_TYPE.NETWORK_ERROR, null, null);
            } else {
                checkServer(launchingResponseJSONStr);
            }
        }
    }

    private void processLaunchResponse(@NonNull final String responseString) {
        // The launching response is currently not processed.
    }

    private void checkServer(@Nullable String launchingResponseJSONStr) {
        // Increase check server count for next retry.
        if ((retryCount++) >= 3) {
            notifyFailure(launchingResponseJSONStr);
            return;
        }

        // Check server
        final Request request = HttpClientProvider.getServiceAboutRequest();
        final Call call = HttpClientProvider.getHttpClient(10).newCall(request);
        Response response = null;
        boolean isAlive = false;
        String serverErrorResponseJSONStr = null;

        try {
            response = call.execute();

            ResponseBody responseBody = response.body();
            String responseString = responseBody.string();
            isAlive = response.isSuccessful();

            // A failed response whose body parses as a JSON object with a "header" key is kept as
            // the server's error message; any other body, including non-JSON, leaves it null.
            if (! isAlive) {
                try {
                    // Save server error response JSON string.
                    if (! (new JSONObject(responseString)).has("header")) {
                        serverErrorResponseJSONStr = null;
                    } else {
                        serverErrorResponseJSONStr = responseString;
                    }
                } catch (JSONException e) {
                    serverErrorResponseJSONStr = null;
                }
            }

        } catch (IOException e) {
            BaseLog.d("checkServer IOException: " + e);
        } finally {
            // Close connection for checking server.
            IoUtils.close(response);

            // A kept error body is still reported as SERVER_AVAILABLE along with that body.
            // Without one, a missing network ends the run; otherwise the check recurses for
            // another attempt.
            if (isAlive) {
                postResult(RESULT_TYPE.SERVER_AVAILABLE, launchingResponseJSONStr, null);
            } else {
                if (serverErrorResponseJSONStr != null) {
                    postResult(RESULT_TYPE.SERVER_AVAILABLE, launchingResponseJSONStr, serverErrorResponseJSONStr);
                } else if (! NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                    // If no network, send launch response string.
                    postResult(RESULT_TYPE.NETWORK_ERROR, launchingResponseJSONStr, null);
                } else {
                    // Do check server until max count of retry.
                    checkServer(launchingResponseJSONStr);
                }
            }
        }
    }
}
