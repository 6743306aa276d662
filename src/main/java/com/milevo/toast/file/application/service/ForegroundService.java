/*
 * Base class for started, unbound services that show a notification while work runs. The static
 * helpers either start a subclass with an explicit intent when it isn't running, or send it a
 * local broadcast whose intent action is the subclass's class name and whose "action" extra names
 * the command. Both routes end in handleAction, which reads title and body extras and posts or
 * refreshes the notification, or gives up foreground state. A subclass must set notificationId
 * before calling super.onCreate and must implement createNotification. On Oreo or later, a stop
 * that arrives before the service is in the foreground is checked again five seconds later.
 */
package com.milevo.toast.file.application.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.milevo.toast.file.common.util.AppUtils;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.push.notification.NotificationBuilder;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public abstract class ForegroundService extends Service
{
    /**
     * Holds -1 until a subclass assigns its own id in onCreate; it is used both as the
     * notification id and as the PendingIntent request code.
     */
    protected int notificationId = -1;

    /**
     * Filled from the start intent's extras by readNotificationExtras; null lets
     * createNotification fall back to a default.
     */
    protected String notificationTitle = null;
    protected String notificationBody = null;

    /**
     * Subclasses create it lazily in createNotification, and onDestroy sets it back to null. The
     * pre-Oreo stop path skips both the cancel and stopSelf while it is null.
     */
    protected NotificationBuilder notificationBuilder;

    /**
     * The pending delayed stop. Only one exists at a time, because scheduling a new stop disposes
     * the previous one.
     */
    private Disposable scheduleDisposable;

    /**
     * Registered in onCreate for the class-name action. The command comes from the "action" extra,
     * because the intent's own action is used only to route the broadcast to this class.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent == null) {
                return;
            }

            String action = intent.getStringExtra("action");
            handleAction(intent, action);
        }
    };

    /**
     * 5초 뒤에 서비스가 여전히 foreground 상태이면 foreground 를 해제합니다.
     * 그 사이에 다시 foreground 가 요청되면 예약된 해제는 취소됩니다.
     */
    private void scheduleForegroundStop() {
        // Disposing first means only the latest request's timer can fire.
        cancelScheduledStop();

        // The timer waits on a new thread, and the result is observed on the main thread, where
        // stopForeground is called. Errors are ignored.
        scheduleDisposable = Single.timer(5000L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Long>() {
                    @Override
                    public void onSuccess(@NonNull Long aLong) {
                        // State is read again when the timer fires. If the service still isn't in
                        // the foreground, nothing happens.
                        if (isServiceRunningInForeground()) {
                            stopForeground(true);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }
                });
    }

    public static <T extends ForegroundService> void startService(Context context, Class<T> clazz,
                                                                  boolean ignoreThis) {
        startServiceInternal(context, clazz, ignoreThis, null, null, null);
    }

    public static <T extends ForegroundService> void startServiceWithInfo(Context context, Class<T> clazz,
                                                                          boolean ignoreThis,
                                                                          String notificationTitle,
                                                                          String notificationBody) {
        startServiceInternal(context, clazz, ignoreThis, notificationTitle,
                notificationBody, null);
    }

    public static <T extends ForegroundService> void startServiceInternal(Context context, Class<T> clazz,
                                                            boolean ignore, String notificationTitle,
                                                            String notificationBody,
                                                            Pair<String, ? extends Parcelable> callback) {
        // When ignore is true, callers can skip the call without an if of their own.
        if (context == null || ignore) {
            return;
        }

        // A stopped service is started directly, and a running one is told through a broadcast.
        // Either way handleAction receives the same title, body and callback extras.
        boolean isServiceRunning = AppUtils.isServiceRunning(context, clazz);
        if (!isServiceRunning) {
            Intent fileServiceIntent = new Intent(context, clazz);
            fileServiceIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
            fileServiceIntent.putExtra("ARG_NOTIFICATION_TITLE", notificationTitle);
            fileServiceIntent.putExtra("ARG_NOTIFICATION_BODY", notificationBody);
            if (callback != null) {
                // The pair's first value is the extra key and its second is the Parcelable stored
                // under that key.
                fileServiceIntent.putExtra(callback.first, callback.second);
            }
            // On Oreo or later, a service started this way must reach startForeground quickly; the
            // base onCreate does this.
            ContextCompat.startForegroundService(context, fileServiceIntent);
        } else {
            // The action equals the class name, which matches the IntentFilter each instance
            // registers in onCreate, so only that subclass's receiver gets the broadcast.
            Intent intent = new Intent(clazz.getName());
            intent.putExtra("action", "ACTION_START_FOREGROUND_SERVICE");
            intent.putExtra("ARG_NOTIFICATION_TITLE", notificationTitle);
            intent.putExtra("ARG_NOTIFICATION_BODY", notificationBody);
            if (callback != null) {
                intent.putExtra(callback.first, callback.second);
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public static <T extends ForegroundService> void stopService(Context context,
                                                                 Class<T> clazz,
                                                                 boolean ignore) {
        if (context == null || ignore) {
            return;
        }

        // Stopping always goes by broadcast. LocalBroadcastManager delivers only to registered
        // receivers, so the broadcast has no effect if the service hasn't reached onCreate yet.
        Intent intent = new Intent(clazz.getName());
        intent.putExtra("action", "ACTION_STOP_FOREGROUND_SERVICE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 서비스가 아직 실행 중이 아니면 500ms 뒤에 종료를 요청합니다.
     */
    public static <T extends ForegroundService> void stopServiceDelayed(Context context,
                                                                        Class<T> clazz,
                                                                        boolean ignore,
                                                                        Handler handler) {
        // If the service is running, the stop is posted at once. If not, for example when a start
        // was just requested, it waits 500 ms so onCreate can register the receiver before the
        // broadcast goes out.
        int delay = AppUtils.isServiceRunning(context, clazz) ? 0 : 500;
        handler.postDelayed(() -> stopService(context, clazz, ignore), delay);
    }

    protected void cancelScheduledStop() {
        // Safe to call repeatedly or before any timer has been scheduled.
        if (scheduleDisposable != null && !scheduleDisposable.isDisposed()) {
            scheduleDisposable.dispose();
        }
    }

    protected void readNotificationExtras(Intent intent)
    {
        // A null intent keeps the previous title and body. An intent without the extras resets
        // both to null.
        if (intent == null)
            return;

        notificationTitle = intent
                .getStringExtra("ARG_NOTIFICATION_TITLE");
        notificationBody = intent
                .getStringExtra("ARG_NOTIFICATION_BODY");
    }

    protected boolean isServiceRunningInForeground() {
        // Scans the running services for an entry whose class name equals this runtime subclass,
        // and reports its foreground flag. It returns false if there is no match or no
        // ActivityManager.
        ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            BaseLog.w("isServiceRunningInForeground> activityManager == null");
            return false;
        }

        // Integer.MAX_VALUE is the limit passed so that the whole list is returned.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (getClass().getName().equals(service.service.getClassName())) {
                if (service.foreground) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void startForegroundNotification()
    {
        // Cancelling a pending stop keeps a new start from being undone five seconds later.
        cancelScheduledStop();

        Notification notification = createNotification();
        // On Oreo or later, startForeground runs only the first time. Once the service is in the
        // foreground, the same id is simply posted again, which replaces the visible notification.
        // Before Oreo the notification is always just posted.
        if (VersionUtils.isOreoOrLater() && !isServiceRunningInForeground()) {
            startForeground(notificationId, notification);
        } else {
            notificationBuilder.notify(notificationId, notification);
        }
    }

    protected void stopForegroundNotification() {
        cancelScheduledStop();

        // On Oreo or later, foreground state is given up at once if held. If not, the check is
        // repeated after five seconds. The service itself keeps running.
        if (VersionUtils.isOreoOrLater()) {
            if (isServiceRunningInForeground()) {
                stopForeground(true);
            } else {
                scheduleForegroundStop();
            }
        } else {
            // Before Oreo, the notification is cancelled and the whole service is stopped.
            if (notificationBuilder != null) {
                notificationBuilder.cancel(notificationId);
                stopSelf();
            }
        }
    }

    /**
     * Foreground notification 을 만들어서 반환합니다.
     *
     * @return Notification
     */
    protected abstract Notification createNotification();

    /**
     * bound service 가 아니므로 null 을 반환합니다.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 서비스가 생성될 때 local broadcast를 수신할 receiver를 등록합니다.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Receives the broadcasts built by startServiceInternal and stopService for this exact
        // subclass.
        final IntentFilter filter = new IntentFilter(getClass().getName());
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, filter);
        // Posts the notification straight away to meet the startForegroundService requirement.
        // Extras are read only later, in onStartCommand.
        startForegroundNotification();
    }

    /**
     * 서비스가 제거될 때 등록한 broadcast receiver 를 unregistration 처리합니다.
     */
    @Override
    public void onDestroy() {
        // Disposes the timer so it cannot call stopForeground after the service is destroyed.
        cancelScheduledStop();
        notificationBuilder = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        super.onDestroy();
    }

    /**
     * 전달된 intent 의 action 을 처리합니다.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A direct start carries the command as the intent action, while broadcasts carry it in
        // the "action" extra. A null intent gives a null action, which handleAction ignores.
        String action = intent != null ? intent.getAction() : null;
        handleAction(intent, action);
        // The system is not asked to recreate the service after it kills it.
        return START_NOT_STICKY;
    }

    private void handleAction(Intent intent, String action) {
        // On a start, the extras are read before the notification is rebuilt, so the new title and
        // body appear in it. Unknown or null actions do nothing.
        if ("ACTION_START_FOREGROUND_SERVICE".equals(action)) {
            readNotificationExtras(intent);
            startForegroundNotification();
        } else if ("ACTION_STOP_FOREGROUND_SERVICE".equals(action)) {
            stopForegroundNotification();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Removing the app's task gives up foreground state in the same way as an explicit stop.
        stopForegroundNotification();
    }
}
