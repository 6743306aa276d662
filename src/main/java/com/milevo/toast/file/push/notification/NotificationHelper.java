/*
 * Process-wide singleton that posts and cancels every app notification through one
 * NotificationBuilder. Each notification slot has an id generated from the clock once and stored
 * in GeneralPreferences, where -1 means none, so later calls replace the same notification.
 * uploadKind and downloadKind turn queue counts and network state into a KIND.
 * updateUploadNotification and updateDownloadNotification then use that KIND to choose message
 * text by ordinal and progress style on cached builders. Push, background-mode, remote and SD-card
 * notifications share the same id scheme.
 */
package com.milevo.toast.file.push.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.config.ExternalStorageTypeResource;
import com.milevo.toast.file.application.preferences.GeneralPreferences;
import com.milevo.toast.file.application.receiver.NetworkChangeReceiver;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.view.MessageHelper;
import com.milevo.toast.file.view.setting.permission.PermissionAgreementActivity;
import com.milevo.toast.file.view.setting.permission.PermissionType;
import com.milevo.toast.file.view.updownload.download.DownloadListActivity;
import com.milevo.toast.file.view.updownload.upload.UploadListActivity;

import java.util.Date;

public class NotificationHelper {

    /**
     * Declaration order matters: the ordinal indexes the upload and download notification string
     * arrays, so reordering constants changes which message is shown.
     */
    public enum KIND {
        NETWORK_CONNECT_WAIT,
        WIFI_WAIT,
        PROGRESS,
        COMPLETE_STAND_BY,
        COMPLETE_ALL,
        COMPLETE_SOME,
        FAIL_ALL,
        CANCEL,
        REMOTE_CONNECTION
    }

    public enum BACKGROUND_NOTIFICATION_TYPE {
        REMOTING,
        WAIT_MODE,
        DOZE_MODE,
    }

    /**
     * Written only inside getInstance under the class lock, and volatile so other threads see the
     * fully built helper.
     */
    static volatile NotificationHelper instance;
    private final Context context;
    private final NotificationBuilder notifier;

    /**
     * Loaded from resources on first use and indexed by KIND ordinal.
     */
    private String[] uploadMessages;
    private String[] downloadMessages;

    /**
     * Cached across calls so repeated progress updates mutate one builder; each update sets
     * intent, text, progress and time again.
     */
    private NotificationCompat.Builder uploadBuilder;
    private NotificationCompat.Builder downloadBuilder;
    private NotificationCompat.Builder remoteBuilder;

    private NotificationHelper(Context context) {
        this.context = context;
        notifier = new NotificationBuilder(context, context.getString(R.string.app_name_locale));
    }

    /**
     * The whole body runs under the class lock, and only the first caller's context is kept;
     * contexts passed later are ignored.
     */
    public static NotificationHelper getInstance(Context context) {
        synchronized (NotificationHelper.class) {
            if (instance == null) {
                synchronized (NotificationHelper.class) {
                    if (instance == null) {
                        instance = new NotificationHelper(context);
                    }
                }
            }

            return instance;
        }
    }

    private boolean hasConnectionNotification() {
        return GeneralPreferences.getRemoteNotificationId() != -1;
    }

    private boolean hasRemoteUploadNotification() {
        return GeneralPreferences.getRemoteUploadNotificationId() != -1;
    }

    /**
     * Takes the last five digits of the millisecond clock, giving 0 to 99999; a clock ending in
     * ...00042 yields 42 because parseInt drops leading zeros.
     */
    private static int generateNotificationId() {
        String uniqueString = String.valueOf(new Date().getTime());

        // 길이를 줄이기 위하여 뒤에 다섯 개만 사용한다.
        return Integer.parseInt(uniqueString.substring(uniqueString.length() - 5));
    }

    /**
     * The stored id is kept, so the next updateDownloadNotification posts under the same id.
     */
    public void cancelDownloadNotification() {
        int downloadNotificationId = GeneralPreferences.getDownloadNotificationId();
        if (downloadNotificationId != -1) {
            notifier.cancel(downloadNotificationId);
        }
    }

    public void cancelAllNotifications() {
        cancelUploadNotification();
        cancelDownloadNotification();
        cancelConnectionNotification();
        cancelRemoteUploadNotification();
    }

    /**
     * 원격 연결 notification id 를 초기화한다.
     */
    public void cancelConnectionNotification() {

        // Only the stored id is reset; no system notification is removed, because
        // showConnectionNotification posts none and uses the id only as an already-announced
        // marker.
        if (GeneralPreferences.getRemoteNotificationId() != -1) {
            GeneralPreferences.setRemoteNotificationId(-1);
        }
    }

    public void cancelRemoteNotifications() {
        cancelConnectionNotification();
        cancelRemoteUploadNotification();
    }

    /**
     * Resetting the id to -1 is what lets showRemoteUploadNotification post again.
     */
    public void cancelRemoteUploadNotification() {
        int remoteNotificationId = GeneralPreferences.getRemoteUploadNotificationId();
        if (remoteNotificationId != -1) {
            notifier.cancel(remoteNotificationId);
            GeneralPreferences.setRemoteUploadNotificationId(-1);
        }
    }

    /**
     * As with downloads, the stored id survives cancellation and is reused.
     */
    public void cancelUploadNotification() {
        int uploadNotificationId = GeneralPreferences.getUploadNotificationId();
        if (uploadNotificationId != -1) {
            notifier.cancel(uploadNotificationId);
        }
    }

    /**
     * When nothing is left to download, the result comes from the failure and success counts;
     * otherwise it comes from the network state. For example, downloadCount 0, loadFailCount 2 and
     * loadedCount 3 give COMPLETE_SOME; loadFailCount 2 and loadedCount 0 give FAIL_ALL.
     */
    public KIND downloadKind(int downloadCount, int loadedCount, int loadFailCount) {
        KIND retKind;

        if (downloadCount == 0) {
            if (loadFailCount == 0) {
                retKind = KIND.COMPLETE_ALL;
            } else if (loadedCount == 0) {
                retKind = KIND.FAIL_ALL;
            } else {
                retKind = KIND.COMPLETE_SOME;
            }
        } else {
            // Disconnection is checked before the mobile restriction, so an offline device reports
            // NETWORK_CONNECT_WAIT even when mobile data is restricted.
            if (!NetworkChangeReceiver.isConnected()) {
                retKind = KIND.NETWORK_CONNECT_WAIT;
            } else if (NetworkChangeReceiver.isMobileRestricted()) {
                retKind = KIND.WIFI_WAIT;
            } else {
                retKind = KIND.PROGRESS;
            }
        }

        return retKind;
    }

    /**
     * Same as downloadKind, with one more case: if every remaining upload is waiting, for example
     * uploadCount 3 and waitCount 3 while connected and unrestricted, the result is
     * COMPLETE_STAND_BY instead of PROGRESS.
     */
    public KIND uploadKind(int uploadCount, int loadedCount, int loadFailCount, int waitCount) {
        KIND retKind;

        if (uploadCount == 0) {
            if (loadFailCount == 0) {
                retKind = KIND.COMPLETE_ALL;
            } else if (loadedCount == 0) {
                retKind = KIND.FAIL_ALL;
            } else {
                retKind = KIND.COMPLETE_SOME;
            }
        } else {
            if (!NetworkChangeReceiver.isConnected()) {
                retKind = KIND.NETWORK_CONNECT_WAIT;
            } else if (NetworkChangeReceiver.isMobileRestricted()) {
                retKind = KIND.WIFI_WAIT;
            } else if (uploadCount == waitCount) {
                retKind = KIND.COMPLETE_STAND_BY;
            } else {
                retKind = KIND.PROGRESS;
            }
        }

        return retKind;
    }

    /**
     * 원격 / 대기 / 절전 모드로 전환시 노티바에 나타날 노티피케이션을 생성한다.
     *
     * @param backgroundNotificationType 전환된 모드 종류
     */
    public void showBackgroundNotification(BACKGROUND_NOTIFICATION_TYPE backgroundNotificationType) {
        String contentText;

        int textId;
        if (backgroundNotificationType == BACKGROUND_NOTIFICATION_TYPE.REMOTING) {
            textId = R.string.background_notification_remoting;
        } else if (backgroundNotificationType == BACKGROUND_NOTIFICATION_TYPE.WAIT_MODE) {
            textId = R.string.background_notification_wait_mode;
        } else if (backgroundNotificationType == BACKGROUND_NOTIFICATION_TYPE.DOZE_MODE) {
            textId = R.string.background_notification_doze_mode;
        } else {
            textId = -1;
        }

        AppApplication appApplicationInstance = AppApplication.getInstance();
        contentText = appApplicationInstance.getString(textId);

        // All three modes share one stored id, so switching mode replaces the previous background
        // notification rather than adding another.
        int notificationId = GeneralPreferences.getBackgroundNotificationId();

        if (notificationId == -1) {
            notificationId = generateNotificationId();
            GeneralPreferences.setBackgroundNotificationId(notificationId);
        }

        Context context = this.context;
        Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        // Using the notification id as request code keeps PendingIntents of different
        // notifications apart, and FLAG_UPDATE_CURRENT refreshes the intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        int smallResId = R.drawable.ic_notification_remote_upload;

        NotificationCompat.Builder localBuilder;
        // Doze mode uses the urgent builder and the other modes the high builder; the final flag
        // is true only for REMOTING.
        if (backgroundNotificationType == BACKGROUND_NOTIFICATION_TYPE.DOZE_MODE) {
            localBuilder = notifier.buildUrgentNotification(pendingIntent, null, contentText, contentText,
                    smallResId, true, false);
        } else {
            localBuilder = notifier.buildHighNotification(pendingIntent, null, contentText, contentText, smallResId,
                    true, backgroundNotificationType == BACKGROUND_NOTIFICATION_TYPE.REMOTING);
        }

        notifier.notifyBuilder(notificationId, localBuilder);
    }

    public void updateDownloadNotification(KIND kind, int downloadSum, float percent) {

        // The id is ensured before the CANCEL check, so cancelling with no stored id still
        // generates and saves one.
        int downloadNotificationId = GeneralPreferences.getDownloadNotificationId();
        if (downloadNotificationId == -1) {
            downloadNotificationId = generateNotificationId();
            GeneralPreferences.setDownloadNotificationId(downloadNotificationId);
        }

        if (kind == KIND.CANCEL) {
            notifier.cancel(downloadNotificationId);
            return;
        }

        Context mContext = this.context;
        Intent notificationIntent = new Intent(mContext, DownloadListActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, downloadNotificationId, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (downloadBuilder == null) {
            downloadBuilder = notifier.buildDefaultNotification(null, null, null, null,
                    R.drawable.ic_notification_updownload, true, false);
        }
        downloadBuilder.setContentIntent(pendingIntent);

        boolean isProgress = (kind == KIND.PROGRESS);
        boolean isIndeterminate = (kind == KIND.WIFI_WAIT || kind == KIND.NETWORK_CONNECT_WAIT);

        if (downloadMessages == null) {
            Resources res = mContext.getResources();
            downloadMessages = res.getStringArray(R.array.download_list_notification_message);
        }

        // The message array must have an entry for each KIND up to the one requested; "$" is
        // replaced with the count only for PROGRESS.
        String text = downloadMessages[kind.ordinal()];
        if (kind == KIND.PROGRESS) {
            text = text.replace("$", String.valueOf(downloadSum));
        }

        downloadBuilder.setContentText(text);

        if (isProgress) {
            // percent is a fraction: 0.425 becomes (int) 42.5 = 42 out of 100.
            downloadBuilder.setProgress(100, (int) (percent * 100), false);

        } else if (isIndeterminate) {
            // Network waits show an indeterminate bar, and completed states clear the bar with max
            // 0.
            downloadBuilder.setProgress(0, 0, true);

        } else {
            downloadBuilder.setProgress(0, 0, false);
        }

        downloadBuilder.setWhen(System.currentTimeMillis());
        Notification notification = downloadBuilder.build();

        // Active and waiting notifications get FLAG_NO_CLEAR so "clear all" does not remove them;
        // completed ones stay dismissible.
        if (isProgress || isIndeterminate) {
            notification.flags |= Notification.FLAG_NO_CLEAR;
        }

        notifier.notify(downloadNotificationId, notification);
    }

    /**
     * push 메시지 notification 을 보여준다. Builder 를 재사용하지 않고 매번 생성한다.
     *
     * @param notificationIntent Intent 전달되는 데이터
     * @param title Notification 타이틀
     * @param message Notification 메시지
     * @param openUrl open url
     * @param channelId notification channel id
     */
    public void showPushNotification(Intent notificationIntent, String title, String message, Uri openUrl, String channelId) {

        String host = null;
        if (openUrl != null) {
            host = openUrl.getHost();
        }

        // Stays -1 for a null URL or any host other than "open" or "main", and then nothing is
        // posted.
        int pushNotificationId = -1;
        // Each host has its own stored id, so a new push of the same host replaces the previous
        // one instead of stacking.
        if (StringUtils.equalsNonNull(host, "open")) {
            pushNotificationId = GeneralPreferences.getStoredWakeUpNotificationId();

            if (pushNotificationId == -1) {
                pushNotificationId = generateNotificationId();
                GeneralPreferences.setStoredWakeUpNotificationId(pushNotificationId);
            }
        } else if (StringUtils.equalsNonNull(host, "main")) {
            pushNotificationId = GeneralPreferences.getWakeUpNotificationId();

            if (pushNotificationId == -1) {
                pushNotificationId = generateNotificationId();
                GeneralPreferences.setWakeUpNotificationId(pushNotificationId);
            }
        }

        if (pushNotificationId != -1) {
            Context mContext = this.context;

            // FLAG_IMMUTABLE is added only from Marshmallow on, the API level that introduced it.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, pushNotificationId, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | (VersionUtils.isAtLeastMarshmallow() ? PendingIntent.FLAG_IMMUTABLE : 0));
            NotificationCompat.Builder builder = notifier.buildEventNotification(channelId, pendingIntent, title, message,
                    R.drawable.ic_notification_updownload);

            notifier.notifyBuilder(pushNotificationId, builder);
        }
    }

    public void showConnectionNotification() {

        // The toast appears only on the first announcement while the app is in the foreground;
        // repeat calls stay silent until cancelConnectionNotification resets the id.
        if (!hasConnectionNotification()) {
            if (AppApplication.getInstance().isForeground()) {
                ToastHelper.showToastWithDuration(AppApplication.getInstance().getString(R.string.message_remote_connection_from_others), Toast.LENGTH_SHORT);
            }
        }

        if (GeneralPreferences.getRemoteNotificationId() == -1) {
            GeneralPreferences.setRemoteNotificationId(generateNotificationId());
        }
    }

    public void showRemoteUploadNotification() {
        // A stored id means an ongoing remote-upload notification is already shown, so neither the
        // toast nor the notification repeats.
        if (hasRemoteUploadNotification()) {
            return;
        }

        MessageHelper.showToastRes(R.string.message_remote_upload_from_others);

        int remoteNotificationId = generateNotificationId();
        GeneralPreferences.setRemoteUploadNotificationId(remoteNotificationId);

        if (remoteBuilder == null) {
            remoteBuilder = notifier.buildDefaultNotification(null, null, null, null,
                    R.drawable.ic_notification_remote_upload, false, true);
        }
        remoteBuilder.setContentText(AppApplication.getInstance().getString(R.string.message_notification_remote));
        remoteBuilder.setWhen(System.currentTimeMillis());

        Notification notification = remoteBuilder.build();
        // Plain assignment replaces any flags the builder set, leaving only FLAG_ONGOING_EVENT, so
        // the user cannot swipe it away.
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        notifier.notify(remoteNotificationId, notification);
    }

    /**
     * SDCard 쓰기권한이 없을 경우 notification 을 생성한다.
     *
     * @param context notification 을 생성할 Context
     * @param externalStorageType 쓰기권한이 없는 외부 저장소 종류
     */
    public void showSdCardPermissionNotification(Context context, ExternalStorageType externalStorageType) {
        final ExternalStorageTypeResource externalStorageTypeResource
                = ExternalStorageTypeResource.findExternalStorageTypeResource(externalStorageType);

        String name = externalStorageTypeResource.getStorageName(context);

        // Falls back to the generic SD card name when the resolved storage has no name.
        if (TextUtils.isEmpty(name)) {
            name = AppApplication.appContext.getString(R.string.sdcard_name);
        }

        // The storage name fills both placeholders of the message format.
        String messageFormat = AppApplication.getInstance().getString(
                R.string.sd_card_write_permission_notification_message, name, name);

        int notificationId = GeneralPreferences.getSdCardWritePermissionNotificationId();

        if (notificationId == -1) {
            notificationId = generateNotificationId();
            GeneralPreferences.setSdCardWritePermissionNotificationId(notificationId);
        }

        PermissionType permissionTypes[] = new PermissionType[1];

        // USB storage requests USB_WRITE and every other storage type requests SD_CARD_WRITE; the
        // activity receives the single-entry array under "ARG_PERMISSION_TYPES".
        if (externalStorageType == ExternalStorageType.USB) {
            permissionTypes[0] = PermissionType.USB_WRITE;
        } else {
            permissionTypes[0] = PermissionType.SD_CARD_WRITE;
        }

        Intent notificationIntent = new Intent(context, PermissionAgreementActivity.class);
        notificationIntent.putExtra("ARG_PERMISSION_TYPES", permissionTypes);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        String title = AppApplication.getInstance().getString(R.string.sd_card_write_permission_notification_title, name);
        String contentText = messageFormat;

        int smallResId = R.drawable.ic_notification_updownload;

        NotificationCompat.Builder localBuilder = notifier.buildUrgentNotification(pendingIntent, title, contentText,
                contentText, smallResId, true, false);

        Notification notification = localBuilder.build();
        notifier.notify(notificationId, notification);
    }

    /**
     * Mirrors updateDownloadNotification, but opens the upload list, reads the upload message
     * array and also treats COMPLETE_STAND_BY as indeterminate and non-clearable.
     */
    public void updateUploadNotification(KIND kind, int uploadSum, float percent) {

        int uploadNotificationId = GeneralPreferences.getUploadNotificationId();
        if (uploadNotificationId == -1) {
            uploadNotificationId = generateNotificationId();
            GeneralPreferences.setUploadNotificationId(uploadNotificationId);
        }

        if (kind == KIND.CANCEL) {
            notifier.cancel(uploadNotificationId);
            return;
        }

        Context mContext = this.context;
        Intent notificationIntent = new Intent(mContext, UploadListActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, uploadNotificationId, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (uploadBuilder == null) {
            uploadBuilder = notifier.buildDefaultNotification(null, null, null, null,
                    R.drawable.ic_notification_updownload, true, false);
        }
        uploadBuilder.setContentIntent(pendingIntent);

        boolean isProgress = (kind == KIND.PROGRESS);
        boolean isIndeterminate = (kind == KIND.COMPLETE_STAND_BY || kind == KIND.WIFI_WAIT
                || kind == KIND.NETWORK_CONNECT_WAIT);

        if (uploadMessages == null) {
            Resources res = mContext.getResources();
            uploadMessages = res.getStringArray(R.array.upload_list_notification_message);
        }

        String text = uploadMessages[kind.ordinal()];
        if (kind == KIND.PROGRESS) {
            text = text.replace("$", String.valueOf(uploadSum));
        }

        uploadBuilder.setContentText(text);

        if (isProgress) {
            uploadBuilder.setProgress(100, (int) (percent * 100), false);

        } else if (isIndeterminate) {
            uploadBuilder.setProgress(0, 0, true);

        } else {
            uploadBuilder.setProgress(0, 0, false);
        }

        uploadBuilder.setWhen(System.currentTimeMillis());
        Notification notification = uploadBuilder.build();

        if (isProgress || isIndeterminate) {
            notification.flags |= Notification.FLAG_NO_CLEAR;
        }

        notifier.notify(uploadNotificationId, notification);
    }
}
