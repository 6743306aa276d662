/*
 * Keeps one Socket.IO connection to a real-time channel server for the remotely logged-in session
 * and relays its events to EventBus as RtcsEvent posts. A connect runs requestChannelUrl, then
 * parseChannelInfo (URL plus user and device channel names), then connectSocket, then onConnect.
 * After a one-second retryTimer, onConnectionStateChanged subscribes each channel,
 * onChannelMessage counts the replies, and onSubscribed marks the link live. Failures go through
 * onSocketClosed or onConnectionStateChanged(false, ...), which may call reconnectIfNeeded again.
 * The same singleton follows activity lifecycle to tell foreground from background, and starts a
 * foreground service and a five-minute wait-mode check once the app leaves the screen.
 */
package com.milevo.toast.file.rtcs;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.android.volley.VolleyError;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.AppRefresher;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.application.BaseManager;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.application.receiver.NetworkChangeReceiver;
import com.milevo.toast.file.application.receiver.ScreenReceiver;
import com.milevo.toast.file.application.service.ForegroundService;
import com.milevo.toast.file.application.service.RemoteForegroundService;
import com.milevo.toast.file.common.util.FormatUtils;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.push.notification.NotificationHelper;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.event.RemoteConnectionStatusEvent;
import com.milevo.toast.file.updownload.download.DownloadManager;
import com.milevo.toast.file.updownload.remoteupload.RemoteUploadRequestManager;
import com.milevo.toast.file.updownload.remoteupload2.RemoteUploadManager;
import com.milevo.toast.file.updownload.upload.UploadManager;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.socket.emitter.Emitter;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that owns the socket, the channel list, the connection flags and four CountDownTimers;
 * most state changes happen in its private callbacks rather than through public calls.
 */
public class RtcsClient extends BaseManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Caps automatic retries in onConnectionStateChanged: retryCount 0 and 1 pass the
     * post-increment check, and at 2 it stops until a connected state resets it.
     */
    private static final int MAX_PARALLEL_CONNECTION_COUNTS = 2;
    private static final long DELAY_FOR_RECONNECT = 1000L;
    private static final long SUBSCRIBE_TIMEOUT = 5000L;
    /**
     * 60 * 1000 * 5 = 300000 ms, so the wait-mode check runs every five minutes while in the
     * background.
     */
    private static final long AUTO_CHECK_INTERVAL = 60 * 1000L * 5;
    /**
     * 60 * 1000 * 10 = 600000 ms, the ten-minute threshold passed to FormatUtils.isStale in the
     * wait-mode check.
     */
    private static final int WAIT_MODE_MONITOR_STALED_TIME = 60 * 1000 * 10;
    private static final long ACTIVITY_RESUME_DELAY = 1000L;

    private static volatile RtcsClient instance;
    private Socket socket;
    /**
     * Filled by parseChannelInfo with exactly the user channel, then the device channel; its size
     * is the number of subscribe replies onChannelMessage waits for.
     */
    private List<String> channels = new ArrayList<>();
    /**
     * True from requestChannelUrl until subscription ends or fails; it blocks a second concurrent
     * URL request and gates subscribeChannels.
     */
    private boolean connecting = false;
    private boolean connected = false;
    /**
     * Set by scheduleRetry and cleared by closeSocket; retryTimer passes it as the connected
     * argument, so a socket closed during the delay reports false.
     */
    private boolean reconnectPending = false;
    private int subscribedCount = 0;
    private int responseCount = 0;
    private int retryCount = 0;
    /**
     * Limits the wait-mode notification to one per background period; onBackgroundTimeout resets
     * it.
     */
    private boolean waitModeNotified;
    private long connectStartTime; // 채널 URL 요청 시작 시각
    private long lastActivityTime; // 백그라운드 전환 시각
    private boolean started = false;

    /**
     * Skips the cast and post entirely when nothing subscribes to RtcsEvent; each argument is cast
     * to String, one event per argument.
     */
    private final Emitter.Listener runningListener = args -> {
        if (!EventBus.getDefault().hasSubscriberForEvent(RtcsEvent.class)) {
            return;
        }

        for (Object obj : args) {
            String data = (String) obj;

            EventBus.getDefault().post(new RtcsEvent(RtcsEvent.TYPE.RUNNING_MESSAGE, data));
        }
    };

    private final Emitter.Listener completeListener = args -> {
        if (!EventBus.getDefault().hasSubscriberForEvent(RtcsEvent.class)) {
            return;
        }

        for (Object obj : args) {
            String data = (String) obj;

            EventBus.getDefault().post(new RtcsEvent(RtcsEvent.TYPE.COMPLETE_MESSAGE, data));
        }
    };

    /**
     * Unlike the running and complete listeners, this and the listeners below post without
     * checking for subscribers.
     */
    private final Emitter.Listener initSyncListener = args -> {
        for (Object obj : args) {
            String data = (String) obj;

            EventBus.getDefault().post(new RtcsEvent(RtcsEvent.TYPE.INIT_SYNC_MESSAGE, data));

        }
    };

    /**
     * Listeners are kept in final fields so closeSocket can pass the same instances to socket.off.
     */
    private final Emitter.Listener messageListener = this::onRemoteControlMessage;

    private final Emitter.Listener driveRegistrationListener = args -> {
        for (Object obj : args) {
            String data = (String) obj;

            EventBus.getDefault().post(new RtcsEvent(RtcsEvent.TYPE.DRIVE_REGISTRATION_INFO_MESSAGE, data));
        }
    };

    private final Emitter.Listener deviceRegistrationListener = args -> {
        for (Object obj : args) {
            String data = (String) obj;

            EventBus.getDefault().post(new RtcsEvent(RtcsEvent.TYPE.DEVICE_REGISTRATION_INFO_MESSAGE, data));
        }
    };

    private final Emitter.Listener subscriptionStatusListener = args -> {
        for (Object obj : args) {
            String data = (String) obj;

            EventBus.getDefault().post(new RtcsEvent(RtcsEvent.TYPE.DEVICE_SUBSCRIPTION_MESSAGE, data));
        }
    };

    private final Emitter.Listener driveReconnectListener = args -> {
        for (Object obj : args) {
            String data = (String) obj;

            EventBus.getDefault().post(new RtcsEvent(RtcsEvent.TYPE.DRIVE_RECONNECT_MESSAGE, data));
        }
    };

    private final Emitter.Listener videoEncodeListener = args -> {
        for (Object obj : args) {
            String data = (String) obj;

            EventBus.getDefault().post(new RtcsEvent(RtcsEvent.TYPE.VIDEO_ENCODE_RESULT_MESSAGE, data));
        }
    };

    private final Emitter.Listener documentPreviewListener = args -> {
        for (Object obj : args) {
            String data = (String) obj;

            EventBus.getDefault().post(new RtcsEvent(RtcsEvent.TYPE.DOCUMENT_PREVIEW_COMPLETE_MESSAGE, data));
        }
    };

    private final Emitter.Listener connectListener = this::onConnect;

    private final Emitter.Listener disconnectListener = this::onDisconnect;

    private final Emitter.Listener connectErrorListener = this::onConnectError;

    private final Emitter.Listener errorListener = this::onError;

    private final Emitter.Listener channelListener = this::onChannelMessage;

    /**
     * One-shot delay after the socket's connect event; the tick callback is unused and onFinish
     * does the work.
     */
    private final CountDownTimer retryTimer = new CountDownTimer(DELAY_FOR_RECONNECT, DELAY_FOR_RECONNECT) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            retryTimer.cancel();

            // When reconnectPending is still true this reports a connection, which starts channel
            // subscription because connecting is still set.
            onConnectionStateChanged(reconnectPending, true);
        }
    };

    /**
     * Fires if both subscribe replies do not arrive within five seconds; subscribeChannels starts
     * it, and onSubscribed and closeSocket cancel it.
     */
    private final CountDownTimer subscribeTimeoutTimer = new CountDownTimer(SUBSCRIBE_TIMEOUT, SUBSCRIBE_TIMEOUT) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            handleSubscribeTimeout();
        }
    };

    /**
     * Runs while the app is in the background to decide whether to notify and whether the
     * foreground service can end.
     */
    private final CountDownTimer waitModeTimer = new CountDownTimer(AUTO_CHECK_INTERVAL, AUTO_CHECK_INTERVAL) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Uses whichever is later, the background switch time or the last remote-control
            // update time, so recent remote activity postpones staleness.
            long latest = lastActivityTime < RemoteConfig.getUpdateTime() ? RemoteConfig.getUpdateTime() : lastActivityTime;
            boolean isStale = FormatUtils.isStale(latest, WAIT_MODE_MONITOR_STALED_TIME);

            // Shows the wait-mode notification at most once, and only while subscribed with the
            // screen on and nothing recent.
            if (!waitModeNotified) {
                if (isSocketConnected() && ScreenReceiver.isScreenOn() && isStale) {
                    NotificationHelper.getInstance(context).showBackgroundNotification(
                            NotificationHelper.BACKGROUND_NOTIFICATION_TYPE.WAIT_MODE);

                    waitModeNotified = true;
                }
            }

            // The service may end only when activity is stale and no download, upload, remote
            // upload or queued remote upload request remains.
            boolean isAvailableToEndForegroundService = isStale &&
                    !DownloadManager.getInstance().hasActiveDownloads() &&
                    !UploadManager.getInstance().hasPendingUploads() &&
                    !RemoteUploadManager.getInstance().hasActiveUploads() &&
                    !RemoteUploadRequestManager.getInstance().hasUploadsQueued();

            // Restarting the timer re-checks after another five minutes.
            if (!isAvailableToEndForegroundService) { // FGS 유지해야 함
                startWaitModeTimer();
            } else { // FGS 종료해야 함
                stopForegroundService();
                cancelWaitModeTimer();
            }
        }
    };

    /**
     * Debounces pauses: a resume within one second cancels it, so switching between activities is
     * not treated as going to the background.
     */
    private final CountDownTimer pauseTimer = new CountDownTimer(ACTIVITY_RESUME_DELAY, ACTIVITY_RESUME_DELAY) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            onBackgroundTimeout();
        }
    };

    private AtomicBoolean connectAllowed = new AtomicBoolean(true);

    /**
     * Private because getInstance creates the only instance; lifecycle callbacks are registered
     * once, here, and only when the application object exists.
     */
    private RtcsClient() {
        Application application = AppApplication.getInstance();

        if (application != null) {
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Clearing started makes later reconnectIfNeeded calls return early until enable is called
     * again.
     */
    private synchronized void stop() {
        started = false;

        closeSocket();
    }

    /**
     * Reports failure without retry, then drops the socket.
     */
    private void handleSubscribeTimeout() {
        onConnectionStateChanged(false, false);
        closeSocket();
    }

    /**
     * Called only when every channel answered subscribe_success; it clears connecting, sets
     * connected and stops the subscribe timeout.
     */
    private void onSubscribed() {
        connecting = false;
        connected = true;

        subscribeTimeoutTimer.cancel();

        onConnectionStateChanged(true, true);

        // Marks the current device connected and announces it with a subscribe status event only
        // if DriveDeviceState did not already show it.
        if (!DriveDeviceState.getInstance().isDeviceConnected(AppSession.getCurrentDeviceId())) {
            DriveDeviceState.getInstance().forceDeviceConnected(AppSession.getCurrentDeviceId(), true);

            String status = RemoteConfig.DEVICE_SUBSCRIPTION_STATUS.subscribe.name();

            EventBus.getDefault().post(new RemoteConnectionStatusEvent(status, AppSession.getCurrentDeviceId()));
        }

        AppRefresher.notifyNetworkChanged();
    }

    /**
     * Expects body.url and body.channels.userChannel and deviceChannel; any missing key lands in
     * the catch without touching the socket.
     */
    private void parseChannelInfo(JSONObject response) {
        try {
            JSONObject bodyObject = response.getJSONObject("body");

            String url = bodyObject.getString("url");
            String userChannel = bodyObject.getJSONObject("channels").getString("userChannel");
            String deviceChannel = bodyObject.getJSONObject("channels").getString("deviceChannel");

            // Cleared first so repeated connects never duplicate channels and the expected reply
            // count stays at two.
            channels.clear();
            channels.add(userChannel);
            channels.add(deviceChannel);

            connectSocket(url);


        } catch (JSONException e) {
            // A malformed response is reported without retry, which also resets connecting.
            onConnectionStateChanged(false, false);
        }
    }

    /**
     * Example: a "401" or "404" code passes retry false, while "500" passes true and may trigger
     * reconnectIfNeeded.
     */
    private void onChannelUrlError(VolleyError error) {
        String code = ErrorClassifier.toNetworkResponseError(error).getErrorCode();

        onConnectionStateChanged(false,
                !(code.equals("401") ||
                        code.equals("404")));

        BaseLog.d("!loadRtcsUrl error> deviceId: " + AppSession.getCurrentDeviceId() + ", error: " + ErrorClassifier.getErrorBody(error));
    }

    /**
     * Connection alone is not treated as ready; subscription starts only after the retryTimer
     * delay.
     */
    private void onConnect(Object... args) {
        scheduleRetry();
    }

    private void onDisconnect(Object... args) {
        onSocketClosed();
    }

    private void onConnectError(Object... args) {
        onSocketClosed();
    }

    private void onError(Object... args) {
        onSocketClosed();
    }

    /**
     * Disconnect, connect error, timeout and generic error all end here: drop the socket, mark the
     * device disconnected, then report failure with retry allowed.
     */
    private void onSocketClosed() {
        closeSocket();
        DriveDeviceState.getInstance().forceDeviceConnected(AppSession.getCurrentDeviceId(), false);
        onConnectionStateChanged(false, true);
    }

    /**
     * Counts subscribe replies across calls. Example with two channels: success then error gives
     * responseCount 2 but subscribedCount 1, so the socket is closed; two successes call
     * onSubscribed.
     */
    private void onChannelMessage(Object... args) {
        boolean canSync = false;

        try {
            for (Object o : args) {
                JSONObject response = new JSONObject(o.toString());

                if (!response.has("type")) {
                    continue;
                }

                String type = response.getString("type");

                // Other message types are ignored; only subscribe replies change the counters.
                if (type.equals("subscribe_success") || type.equals("subscribe_error")) {
                    canSync = true;

                    if (type.equals("subscribe_success")) {
                        subscribedCount++;
                    }

                    responseCount++;
                }
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON drops the socket; the finally block still runs
            // afterwards.
            closeSocket();
        } finally {
            // 모든 채널의 구독 응답을 받은 경우에만 결과를 반영
            if (canSync && responseCount == channels.size()) {
                // Closing here resets the counters and cancels the timeout, but posts no
                // connection event.
                if (subscribedCount == channels.size()) {
                    onSubscribed();
                } else {
                    closeSocket();
                }
            }
        }
    }

    /**
     * Notifies only while the foreground flag is cleared, the screen is on, and the background
     * switch is newer than the last remote update. Because the update time is set to now just
     * after, only the first remote message after going to the background notifies.
     */
    private void onRemoteControlMessage(Object... args) {
        if (!AppSession.isDebugEnabled() && ScreenReceiver.isScreenOn() &&
                (lastActivityTime > RemoteConfig.getUpdateTime())) {
            NotificationHelper.getInstance(context).showBackgroundNotification(
                    NotificationHelper.BACKGROUND_NOTIFICATION_TYPE.REMOTING);
        }

        RemoteConfig.setUpdateTime(System.currentTimeMillis());

        for (Object o : args) {
            String data = (String) o;

            EventBus.getDefault().post(new RtcsEvent(RtcsEvent.TYPE.REMOTE_CONTROL_MESSAGE, data));
        }
    }

    /**
     * Runs only when no attempt is in progress and a remote login exists; the result arrives
     * asynchronously in parseChannelInfo or onChannelUrlError.
     */
    private void requestChannelUrl() {
        if (!connecting && LoginConfig.isRemoteLoggedIn()) {
            connecting = true;

            connectStartTime = System.currentTimeMillis();

            ApiRequests.getRtcsUrl(this::parseChannelInfo, this::onChannelUrlError);
        }
    }

    /**
     * Central state handler: posts a CONNECTION event, subscribes channels on the first connected
     * report of an attempt, and on failure decides whether to retry.
     */
    private void onConnectionStateChanged(boolean connected, boolean retry) {
        if (EventBus.getDefault().hasSubscriberForEvent(RtcsEvent.class)) {
            EventBus.getDefault().post(new RtcsEvent(RtcsEvent.TYPE.CONNECTION, String.valueOf(connected)));
        }

        // When called from reconnectIfNeeded on a live socket, connecting is normally false, so no
        // resubscription happens and the call only posts the state and resets retryCount.
        if (connected && connecting) {
            subscribeChannels();

            long connectingDuration = (System.currentTimeMillis() - connectStartTime);

            // Example: a URL request started 3500 ms before this point is logged; 2000 ms is not.
            if(connectingDuration > 3000L) {
                BaseLog.d("connectingDuration: " + StringUtils.formatSeconds(connectingDuration));
            }
        }

        // Every failure clears connecting so the next reconnectIfNeeded can issue a new URL
        // request.
        if (!connected) {
            connecting = false;

            if (AppSession.isDebugEnabled()) {
                // Retries happen only while the app is in the foreground per AppSession, and at
                // most twice before a success resets retryCount.
                if (retry && retryCount++ < MAX_PARALLEL_CONNECTION_COUNTS) {
                    reconnectIfNeeded();
                }
            }
        } else {
            retryCount = 0;
        }
    }

    /**
     * Lazily creates the single instance; the method is synchronized and also re-checks under the
     * class lock.
     */
    public static synchronized RtcsClient getInstance() {
        if (instance == null) {
            synchronized (RtcsClient.class) {
                if (instance == null) {
                    instance = new RtcsClient();
                }
            }
        }

        return instance;
    }

    /**
     * Runs one second after the last pause with no resume: clears the foreground flag, starts the
     * five-minute check and the foreground service, and records the switch time used by staleness
     * checks.
     */
    private void onBackgroundTimeout() {
        AppSession.setDebugEnabled(false);
        pauseTimer.cancel();

        startWaitModeTimer();
        startForegroundService();

        waitModeNotified = false;
        lastActivityTime = System.currentTimeMillis();
    }

    /**
     * Returning to the foreground cancels the background machinery, reconnects if needed and ends
     * the foreground service.
     */
    private void onAppResumed() {
        AppSession.setDebugEnabled(true);
        pauseTimer.cancel();

        cancelWaitModeTimer();
        reconnectIfNeeded();
        stopForegroundService();
    }

    private void startWaitModeTimer() {
        waitModeTimer.cancel();
        waitModeTimer.start();
    }

    /**
     * Restarting via cancel then start makes repeated connect events extend the delay rather than
     * stack timers.
     */
    private void scheduleRetry() {
        reconnectPending = true;

        retryTimer.cancel();
        retryTimer.start();
    }

    /**
     * The last argument is the negation of the background-service preference and is passed the
     * same way when stopping.
     */
    private void startForegroundService() {
        ForegroundService.startService(
                AppApplication.appContext,
                RemoteForegroundService.class,
                !AppPreferences.isCanStartBackgroundService());
    }

    private void stopForegroundService() {
        ForegroundService.stopService(
                AppApplication.appContext,
                RemoteForegroundService.class,
                !AppPreferences.isCanStartBackgroundService());
    }

    /**
     * Counters reset before any emit so replies to this round are counted from zero; the timeout
     * starts before the requests go out.
     */
    private void subscribeChannels() {
        subscribedCount = 0;
        responseCount = 0;

        subscribeTimeoutTimer.start();

        for (String channel : channels) {
            JSONObject request = new JSONObject();

            try {
                request.put("command", "subscribe");
                request.put("name", channel);

                // Replies arrive on the same event name and are handled by onChannelMessage.
                socket.emit("rtcs:channel", request);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void cancelWaitModeTimer() {
        waitModeTimer.cancel();
    }

    /**
     * Any live socket is closed first; its listeners are removed so its late events cannot reach
     * this client.
     */
    private void connectSocket(String url) {
        try {
            if (isSocketConnected()) {
                closeSocket();
            }

            IO.Options option = new IO.Options();
            // forceNew gives the socket its own connection, and disabling library reconnection
            // leaves recovery to onSocketClosed and reconnectIfNeeded.
            option.forceNew = true;
            option.reconnection = false;

            socket = IO.socket(url, option);

            socket.on("connect", connectListener);
            socket.on("running_v2", runningListener);
            socket.on("complete_v2", completeListener);
            socket.on("init_sync_v2", initSyncListener);
            socket.on("on_message", messageListener);
            socket.on("device_subscription_status_change_v2", subscriptionStatusListener);
            socket.on("drive_registration_info_v2", driveRegistrationListener);
            socket.on("device_registration_info_v2", deviceRegistrationListener);
            socket.on("drive_reconnect", driveReconnectListener);
            socket.on("video_encode_result_v2", videoEncodeListener);
            socket.on("document_preview_complete_v2", documentPreviewListener);

            socket.on("disconnect", disconnectListener);
            socket.on("connect_error", connectErrorListener);
            socket.on("connect_timeout", connectErrorListener);
            socket.on("error", errorListener);
            socket.on("rtcs:channel", channelListener);

            // Connection is asynchronous; success arrives through connectListener and failure
            // through the close listeners.
            socket.connect();

            // Set after the connect call because closeSocket above clears it.
            connecting = true;
        } catch (URISyntaxException e) {
            onConnectionStateChanged(false, false);
        }
    }

    /**
     * Removes every listener added in connectSocket, then resets all connection flags, counters
     * and the retry and subscribe timers; it is safe to call with no socket.
     */
    public synchronized void closeSocket() {
        if (socket != null) {
            socket.off("connect", connectListener);
            socket.off("running_v2", runningListener);
            socket.off("complete_v2", completeListener);
            socket.off("init_sync_v2", initSyncListener);
            socket.off("on_message", messageListener);
            socket.off("device_subscription_status_change_v2", subscriptionStatusListener);
            socket.off("drive_registration_info_v2", driveRegistrationListener);
            socket.off("device_registration_info_v2", deviceRegistrationListener);
            socket.off("drive_reconnect", driveReconnectListener);
            socket.off("video_encode_result_v2", videoEncodeListener);
            socket.off("document_preview_complete_v2", documentPreviewListener);

            socket.off("disconnect", disconnectListener);
            socket.off("connect_error", connectErrorListener);
            socket.off("connect_timeout", connectErrorListener);
            socket.off("error", errorListener);
            socket.off("rtcs:channel", channelListener);

            // socket stays referenced after disconnect; isSocketConnected relies on
            // socket.connected() to report it as down.
            socket.disconnect();
        }

        connecting = false;
        connected = false;
        reconnectPending = false;
        subscribedCount = 0;
        responseCount = 0;

        retryTimer.cancel();
        subscribeTimeoutTimer.cancel();
    }

    /**
     * True only once subscription succeeded, since connected is set solely in onSubscribed.
     */
    public synchronized boolean isSocketConnected() {
        // The cached connected flag is cleared whenever the socket is null or socket.connected() returns
        // false.
        if (socket == null || !socket.connected()) {
            connected = false;
        }

        return connected;
    }

    /**
     * Also true during a URL request or subscription, letting callers avoid starting a parallel
     * attempt.
     */
    public synchronized boolean isConnectedOrConnecting() {
        return isSocketConnected() || connecting;
    }

    @Override
    public void handleNetworkChangedOrSettingChanged() {
        onNetworkChanged();
    }

    /**
     * Does nothing before enable or after stop; otherwise it re-reports a live link or starts a
     * new URL request when none is running.
     */
    public synchronized void reconnectIfNeeded() {
        if (!started) {
            return;
        }

        if (isSocketConnected()) {
            onConnectionStateChanged(true, true);
        } else if (!connecting) {
            requestChannelUrl();
        }
    }

    /**
     * Must be called for any connection to start; it marks the client started and tries to
     * connect.
     */
    public synchronized void enable() {
        started = true;

        reconnectIfNeeded();
    }

    public void onNetworkChanged() {
        // Reconnects on network changes only in the foreground, or when a remote update is within
        // the 900000 ms (15 minute) staleness threshold.
        if (NetworkChangeReceiver.isConnected() && (AppSession.isDebugEnabled() ||
                !FormatUtils.isStale(RemoteConfig.getUpdateTime(), 900000))) {
            reconnectIfNeeded();
        }
    }

    /**
     * Each pause restarts the one-second debounce instead of moving straight to background
     * handling.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        pauseTimer.cancel();
        pauseTimer.start();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        onAppResumed();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Stopping through BaseManager closes the socket and blocks reconnects until enable is called.
     */
    @Override
    public void stopAll() {
        stop();
    }
}
