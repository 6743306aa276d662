/*
 * Receives FCM data messages and new registration tokens. For each message it reads openUrl,
 * title, body and channel from the data map, points the app's launch intent at openUrl and hands
 * it to NotificationHelper, choosing the case by the URL host. New tokens go to
 * FcmRegistrationJobService when AppRefresher reports the app preloaded; otherwise a preference
 * flag is set instead.
 */
package com.milevo.toast.file.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppRefresher;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.application.preferences.GeneralPreferences;
import com.milevo.toast.file.common.util.FormatUtils;
import com.milevo.toast.file.push.notification.NotificationHelper;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.Map;

/**
 * FCM 메시지를 전달받는 Service.
 */
public class CustomFirebaseMessagingService extends FirebaseMessagingService {

    @WorkerThread
    @Override
    public void onDeletedMessages() {
        BaseLog.w("CustomFirebaseMessagingService> onDeletedMessages");
    }

    /**
     * 수신된 메시지의 data 페이로드로 notification 을 보여준다.
     *
     * @param remoteMessage RemoteMessage that has been received.
     */
    @WorkerThread
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        try {
            Map<String, String> data = remoteMessage.getData();
            Uri openUrl = Uri.parse(data.get("openUrl"));
            String titleStr = data.get("title");
            String bodyStr = data.get("body");
            String channelId = data.get("channel");
            // The host drives every branch below: "open" and "main" are the only hosts that can
            // produce a notification.
            String host = openUrl.getHost();

            Context context = getApplicationContext();
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

            // getLaunchIntentForPackage may return null; a null intent is still passed on to
            // showPushNotification.
            if (launchIntent != null) {
                launchIntent.setData(openUrl);
            }

            // "open" push 는 마지막으로 저장된 timestamp 이후 일정 시간이 지난 경우에만 보여주고 timestamp 를 저장한다.
            if ("open".equals(host) && FormatUtils.isStale(GeneralPreferences.getPushTimestamp(), 60000)) {
                long currTimeMillis = System.currentTimeMillis();
                GeneralPreferences.setPushTimestamp(currTimeMillis);
                // "open" pushes ignore the payload's channel and use the system channel id from
                // resources, and the timestamp is saved before the notification is shown.
                NotificationHelper.getInstance(getApplicationContext()).showPushNotification(launchIntent, titleStr, bodyStr, openUrl, getApplicationContext().getString(R.string.push_system_notification_channel_id));

            } else if ("main".equals(host)) {
                NotificationHelper.getInstance(getApplicationContext()).showPushNotification(launchIntent, titleStr, bodyStr, openUrl, channelId);
            }

        } catch (Exception e) {
            // Any failure, for example a missing openUrl key, is logged and the message is
            // dropped.
            BaseLog.e("CustomFirebaseMessagingService: " + e);
        }
    }

    /**
     * Firebase 로 부터 새로운 token 이 발급되면 호출된다.
     */
    @WorkerThread
    @Override
    public void onNewToken(@NonNull String newToken) {
        // Only a preloaded app registers immediately with the current device id; otherwise the
        // force-push-new-token preference is set to true.
        if (AppRefresher.isPreloaded()) {
            FcmRegistrationJobService.registerDevice(getApplicationContext(), newToken, AppSession.getCurrentDeviceId());

        } else {
            BaseLog.w("onNewToken> isSuccessfulCipher==false");
            GeneralPreferences.setForcePushNewToken(true);
        }
    }
}
