package com.milevo.toast.file.push;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import app.auth.signin.GoogleSignInManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.model.Header;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.network.JsonUtil;
import com.pridalio.android.toastappbase.log.BaseLog;

import org.json.JSONObject;

/**
 * 서버에 device 와 FCM token 을 등록하는 {@link JobIntentService}.
 */
public class FcmRegistrationJobService extends JobIntentService {

    /**
     * Work 를 시작하여 {@code FcmRegistrationJobService#onHandleWork} 이 호출되도록 한다.
     * 매 번 생성되는 {@link Intent} 는 순차적으로 {@link FcmRegistrationJobService#onHandleWork}에 전달된다.
     *
     * @param context An {@link Context} for current status of application.
     * @param token registration token
     * @param deviceId unique device id.
     */
    public static void registerDevice(Context context, String token, String deviceId) {

        // Play service enable 인 항목만 호출한다.
        if (context == null
                || !GoogleSignInManager.getInstance().checkPlayServices(context)
                || deviceId == null || "LOCAL_ID".equals(deviceId)) {
            // A null or LOCAL_ID device id is never registered.
            return;
        }

        try {
            final Intent runIntent = new Intent(context, FcmRegistrationJobService.class);
            runIntent.putExtra(ARG_DEVICE_ID, deviceId);
            // Without a token, the current token is fetched asynchronously and the work is
            // enqueued from that callback.
            if (token != null) {
                runIntent.putExtra(ARG_TOKEN, token);
                // The job id 1001 must stay the same for every enqueue of this service class.
                JobIntentService.enqueueWork(context, FcmRegistrationJobService.class, 1001, runIntent);
            } else {
                FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(instanceIdResult -> {
                    runIntent.putExtra(ARG_TOKEN, instanceIdResult.getToken());
                    JobIntentService.enqueueWork(context, FcmRegistrationJobService.class, 1001, runIntent);
                });
            }

        } catch (Exception e) {
            BaseLog.e("FcmRegistrationJobService exception: " + e);
        }
    }

    private static final String ARG_DEVICE_ID = "ARG_DEVICE_ID";
    private static final String ARG_TOKEN = "ARG_TOKEN";

    /**
     * {@link JobIntentService#enqueueWork} 에서 전달된 intent 로 서버에 deviceId 와 token 을 등록한다.
     *
     * @param runIntent An {@link Intent} which contains information to send a push registration to the server.
     */
    @Override
    protected void onHandleWork(@NonNull Intent runIntent) {

        try {
            String newDeviceId = runIntent.getStringExtra(ARG_DEVICE_ID);
            String tokenInIntent = runIntent.getStringExtra(ARG_TOKEN);

            String oldToken = AppPreferences.getFcmPushToken();

            // A device id equal to the empty string marks a reset. The server is then called even
            // when the token is unchanged.
            boolean isDeviceReset = StringUtils.equalsNonNull(newDeviceId, "");
            boolean isDifferentToken = !StringUtils.equalsNonNull(tokenInIntent, oldToken);

            if (isDeviceReset || isDifferentToken) {
                // The old token is sent only when it differs, so the server can replace it.
                String oldTokenRequestValue = (isDifferentToken) ? oldToken : null;
                JSONObject response = ApiRequests.registerPushToken(newDeviceId, tokenInIntent, oldTokenRequestValue);

                Header header = JsonUtil.fromJsonObject(response.getJSONObject("header"), Header.class);

                // 서버에서 성공으로 처리되었거나 device 를 초기화하는 경우에 preference 를 업데이트 한다.
                if (header.getIsSuccessful() || isDeviceReset) {
                    // On reset the stored token is cleared even if the server reported failure.
                    // Otherwise only a confirmed token is stored.
                    String tokenValue = (isDeviceReset) ? null : tokenInIntent;
                    AppPreferences.setFcmPushToken(tokenValue);
                }
            }

        } catch (Exception e) {
            BaseLog.w("FcmRegistrationJobService> Exception: " + e);
        }
    }
}
