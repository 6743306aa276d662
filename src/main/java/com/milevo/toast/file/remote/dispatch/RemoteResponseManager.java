/*
 * Turns RTCS events from EventBus into local work and replies, on one background handler thread.
 * onMessageEvent hands each event to the handler thread, where handleRtcsEvent URL-decodes the
 * non-local ones and routes them. Control messages addressed to this device go to a request
 * executor, a thumbnail executor or a pong reply. Device registration and subscription messages
 * update DriveDeviceState, cancel work for devices that are revoked or unsubscribed, and post UI
 * events. The single instance is built and started in getInstance, and start registers it with
 * EventBus on the handler thread.
 */
package com.milevo.toast.file.remote.dispatch;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.RemoteMessageHandler;
import com.milevo.toast.file.remote.event.RemoteAccessPermissionEvent;
import com.milevo.toast.file.remote.event.RemoteConnectionStatusEvent;
import com.milevo.toast.file.remote.event.RemoteDeviceRenameEvent;
import com.milevo.toast.file.remote.request.RemoteRequestManager;
import com.milevo.toast.file.remote.delivery.ThumbnailTaskExecutorDelivery;
import com.milevo.toast.file.remote.model.Device;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.Headers;
import com.milevo.toast.file.remote.model.device.DeviceConnectionStatus;
import com.milevo.toast.file.remote.model.device.DeviceRegistration;
import com.milevo.toast.file.rtcs.RtcsEvent;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadConfig;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Handles control, device registration and subscription messages received from RTCS
 * and sends the corresponding remote messages back.
 */
public class RemoteResponseManager extends RemoteMessageHandler {

    /**
     * Lazily created singleton, assigned only inside getInstance under the class lock.
     */
    private static volatile RemoteResponseManager instance = null;

    /**
     * Runs the list, gather, file-operation and status requests, and can cancel them per device or
     * all at once.
     */
    private final RemoteTaskExecutor requestHandler;
    /**
     * Separate queue for thumbnail requests, tagged by the requesting device id so they can be
     * cancelled per device.
     */
    private final ThumbnailTaskExecutorDelivery thumbnailManager;
    /**
     * Every handler in this class is posted here, so registration, subscription, control messages,
     * pongs, storage notices and restarts run one at a time in posting order.
     */
    private final Handler handler;

    /**
     * Guards shutdownInternal so the executors are only restarted once start() has run.
     */
    private boolean started;
    private AtomicBoolean active;

    /**
     * context and gson are inherited from RemoteMessageHandler.
     */
    private RemoteResponseManager() {
        requestHandler = new RemoteTaskExecutor(context);
        thumbnailManager = new ThumbnailTaskExecutorDelivery();

        // The thread must be started before getLooper(), which returns null for a thread that is
        // not alive.
        HandlerThread handlerThread = new HandlerThread("RemoteResponseManager", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Acts only on CREATED or MODIFIED statuses; other statuses are ignored. A null status throws
     * and is caught below.
     */
    private void handleDeviceRegistration(final String message) {
        try {
            Type deviceRegistrationType = new TypeToken<DeviceRegistration>() {
            }.getType();

            DeviceRegistration deviceRegistration = gson.fromJson(message, deviceRegistrationType);
            String status = deviceRegistration.getStatus();
            boolean isCreatedMsg = status.equals(RemoteConfig.DEVICE_REGISTRATION_STATUS.CREATED.name());
            boolean isModifiedMsg = status.equals(RemoteConfig.DEVICE_REGISTRATION_STATUS.MODIFIED.name());

            if (isCreatedMsg || isModifiedMsg) {
                final Device rtcsDevice = deviceRegistration.getDevice();
                final String rtcsDeviceId = rtcsDevice.getDeviceId();
                final boolean isAccessible = rtcsDevice.getIsAccessible();
                DriveDeviceState drive = DriveDeviceState.getInstance();
                Device existLocalDevice = drive.findDeviceById(rtcsDeviceId);

                // Known device that is now inaccessible: it is removed, its work cancelled and
                // RemoteRequestManager told, then a permission event is posted. Known device that
                // is accessible with the same name: only the permission event is posted.
                if (existLocalDevice != null) {
                    if (!isAccessible) {
                        drive.removeDevice(rtcsDeviceId);
                        cancel(rtcsDeviceId);
                        RemoteRequestManager.getInstance().onDeviceChanged(rtcsDeviceId);
                    } else if (!existLocalDevice.getDeviceName().equals(rtcsDevice.getDeviceName())) {
                        drive.addOrUpdateDevice(rtcsDevice);
                        EventBus.getDefault().post(new RemoteDeviceRenameEvent(RemoteConfig.TYPE.DEVICE_RENAME, rtcsDeviceId, rtcsDevice.getDeviceName()));
                        return;
                    }
                    postAccessPermission(rtcsDevice);
                } else {
                    // An unknown, inaccessible device is not stored; only the revoke check below
                    // can act on it.
                    if (isAccessible) {
                        drive.addOrUpdateDevice(rtcsDevice);

                        // Asynchronous check; both outcomes post the permission event, but only
                        // success marks the device connected.
                        ApiRequests.checkConnection(rtcsDeviceId,
                                response -> onConnectionSuccess(rtcsDeviceId, rtcsDevice, response),
                                error -> onConnectionError(rtcsDevice, error));
                    }
                }

                // Case when local device is revoked.
                if (!isAccessible && DriveDeviceState.getInstance().isLocalDevice(rtcsDeviceId)) {
                    resetState();
                }
            }
        } catch (Exception e) {
            // Parse errors and any other exception end here and are only logged.
            BaseLog.d("ConcurrentModificationException-handleDeviceRegistrationMessage> ex: " + e);
        }
    }
    /**
     * Only the exact status "subscribe" counts as subscribed; any other status is treated as
     * unsubscribed.
     */
    private void handleSubscriptionStatus(final String message) {
        try {
            Type deviceSubscriptionType = new TypeToken<DeviceConnectionStatus>() {
            }.getType();

            DeviceConnectionStatus deviceConnectionStatus = gson.fromJson(message, deviceSubscriptionType);
            String status = deviceConnectionStatus.getStatus();
            String remoteDeviceId = deviceConnectionStatus.getDeviceId();
            boolean isSubscribed = status.equals(RemoteConfig.DEVICE_SUBSCRIPTION_STATUS.subscribe.name());

            // Called for both outcomes, so the stored connection flag follows every subscription
            // message.
            DriveDeviceState.getInstance().forceDeviceConnected(remoteDeviceId, isSubscribed);

            // When this device is unsubscribed, all work is dropped; for another device, only the
            // work tagged with its id is dropped.
            if (!isSubscribed) {
                if (DriveDeviceState.getInstance().isLocalDevice(remoteDeviceId)) {
                    resetState();
                } else {
                    cancel(remoteDeviceId);
                }
            }
            // Posted for every parsed message, carrying the raw status string.
            EventBus.getDefault().post(new RemoteConnectionStatusEvent(status, remoteDeviceId));
        } catch (Exception e) {
            BaseLog.d("ConcurrentModificationException-handleDeviceSubscriptionStatusMessage> ex: " + e);
        }
    }

    /**
     * Replies to a ping with success headers that reference the ping's message id. It sends no
     * payload and ignores the result.
     */
    private void sendPong(String toDeviceId, String pingMsgId) {
        String messageType = RemoteConfig.TYPE.PONG.name();
        String messageId = RemoteMessageUpDownloadConfig.createMessageId();

        Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(
                messageType, messageId, toDeviceId, pingMsgId);

        Type headersType = new TypeToken<Headers>() {}.getType();

        ApiRequests.sendRemoteMessage(gson.toJson(headers, headersType), null,
                response -> { },
                error -> { });
    }

    /**
     * Sends a storage mount or unmount message for the given storage.
     * @param storagePath the path of the storage.
     */
    private void notifyStorageState(String storagePath, final boolean mounted) {
        FileInfo fileInfo;

        // A storage path with no remote mapping sends nothing.
        if (RemoteConfig.toRemotePath(storagePath) == null) {
            return ;
        }

        String typeName = mounted ? RemoteConfig.TYPE.STORAGE_MOUNT.name() :
                RemoteConfig.TYPE.STORAGE_UNMOUNT.name();
        // Storage notices go to this fixed channel id rather than to one device.
        String toDeviceId = "MY-USER-CHANNEL";
        String messageType = typeName;

        fileInfo = FileInfo.createForStorage(storagePath, false, -1L);

        Type fileInfoType = new TypeToken<FileInfo>() {}.getType();
        String payload = gson.toJson(fileInfo, fileInfoType);

        String messageId = RemoteMessageUpDownloadConfig.createMessageId();
        Headers headers = RemoteMessageUpDownloadConfig.createHeaders(
                messageType, messageId, toDeviceId, null, true, null);

        Type headersType = new TypeToken<Headers>() {}.getType();
        // The send result is ignored in both callbacks.
        ApiRequests.sendRemoteMessage(gson.toJson(headers, headersType), payload,
                response -> { },
                error -> { });
    }

    /**
     * Marks the device connected before the permission event, so subscribers see it as connected.
     */
    private void onConnectionSuccess(String remoteDeviceId, Device rtcsDevice, JSONObject response) {
        DriveDeviceState.getInstance().forceDeviceConnected(remoteDeviceId, true);
        postAccessPermission(rtcsDevice);
    }

    /**
     * The failure is only logged; the device stays stored and the permission event is still
     * posted.
     */
    private void onConnectionError(Device rtcsDevice, VolleyError error) {
        BaseLog.d("getDeviceConnection error: " + ErrorClassifier.getErrorBody(error));
        postAccessPermission(rtcsDevice);
    }

    private void handleRtcsEvent(RtcsEvent event) {
        RtcsEvent.TYPE type = event.type;
        // Only these four event types are handled; all others are dropped.
        if (!(type == RtcsEvent.TYPE.LOCAL_CONTROL_MESSAGE  ||
                type == RtcsEvent.TYPE.REMOTE_CONTROL_MESSAGE ||
                type == RtcsEvent.TYPE.DEVICE_SUBSCRIPTION_MESSAGE ||
                type == RtcsEvent.TYPE.DEVICE_REGISTRATION_INFO_MESSAGE)) {
            return;
        }

        String messageToHandle = event.message;
        try {
            // Local control messages arrive plain; the others are URL-decoded, so "%7B" becomes
            // "{" and "+" becomes a space.
            if (type != RtcsEvent.TYPE.LOCAL_CONTROL_MESSAGE) {
                messageToHandle = URLDecoder.decode(messageToHandle, "utf-8");
            }

            // Control messages are handled now, while registration and subscription messages are
            // queued again behind tasks already waiting on the handler.
            if (type == RtcsEvent.TYPE.LOCAL_CONTROL_MESSAGE ||
                    type == RtcsEvent.TYPE.REMOTE_CONTROL_MESSAGE) {
                handleMessage(messageToHandle);
            } else if (RtcsEvent.TYPE.DEVICE_REGISTRATION_INFO_MESSAGE.equals(type)) {
                postDeviceRegistration(messageToHandle);
            } else if (RtcsEvent.TYPE.DEVICE_SUBSCRIPTION_MESSAGE.equals(type)) {
                postSubscriptionStatus(messageToHandle);
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // IllegalArgumentException comes from a malformed percent escape.
            BaseLog.d("Rtcs Message decode> " + e);
        }
    }

    /**
     * Runs only after start(). started is cleared while the executors restart and set again once
     * they are running, so every later call restarts them.
     */
    private void shutdownInternal() {
        if (!started) {
            return;
        }
        started = false;

        // Both executors are restarted one after the other.
        requestHandler.restart();

        thumbnailManager.restart();
        started = true;
    }

    private void postShutdown() {
        handler.post(this::shutdownInternal);
    }

    /**
     * The same device id is the executor's device key and the thumbnail tag.
     */
    private void cancel(String deviceId) {
        requestHandler.cancelForDevice(deviceId);
        thumbnailManager.cancelByTag(deviceId);
    }

    /**
     * Creation and start() happen under the class lock. EventBus registration is itself posted, so
     * events reach this instance only after that task runs.
     */
    public static RemoteResponseManager getInstance() {
        synchronized (RemoteResponseManager.class) {
            if (instance == null) {
                synchronized (RemoteResponseManager.class) {
                    if (instance == null) {
                        instance = new RemoteResponseManager();
                        instance.start();
                    }
                }
            }

            return instance;
        }
    }

    /**
     * Cancels everything in both executors, whichever device it came from.
     */
    private void resetState() {
        requestHandler.cancelAll();
        thumbnailManager.cancelAll();
    }

    /**
     * Accepts 21 message types, the union of the branches in handleMessage, and must stay in step
     * with them. A type listed here but in no branch there would pass the checks and then be
     * dropped silently. A null type throws, and handleMessage catches it.
     */
    private boolean isRequestType(String messageType) {
        return messageType.equals(RemoteConfig.TYPE.FILE_LIST_REQUEST.name())
                || messageType.equals(RemoteConfig.TYPE.DOWNLOAD_FOLDER_FILE_LIST_REQUEST.name())
                || messageType.equals(RemoteConfig.TYPE.IMAGE_GATHER_REQUEST.name())
                || messageType.equals(RemoteConfig.TYPE.VIDEO_GATHER_REQUEST.name())
                || messageType.equals(RemoteConfig.TYPE.AUDIO_GATHER_REQUEST.name())
                || messageType.equals(RemoteConfig.TYPE.DOCUMENT_GATHER_REQUEST.name())
                || messageType.equals(RemoteConfig.TYPE.APK_GATHER_REQUEST.name())
                || messageType.equals(RemoteConfig.TYPE.RECENT_GATHER_REQUEST.name())
                || messageType.equals(RemoteConfig.TYPE.DEVICE_SUMMARY_REQUEST.name())
                || messageType.equals(RemoteConfig.TYPE.THUMBNAIL_REQUEST.name())
                || messageType.equals(RemoteConfig.TYPE.DELETE_FILE_REQUEST.name())
                || messageType.equals(RemoteConfig.TYPE.PING.name())
                || messageType.equals(RemoteConfig.TYPE.MAKE_DIR_REQUEST.name())
                || messageType.equals(RemoteConfig.TYPE.RENAME_REQUEST.name())
                || messageType.equals(RemoteConfig.TYPE.DEVICE_INFO_REQUEST.name())
                || messageType.equals(RemoteConfig.TYPE.COPY_FILE_REQUEST.name())
                || messageType.equals(RemoteConfig.TYPE.MOVE_FILE_REQUEST.name())
                || messageType.equals(RemoteConfig.TYPE.COPY_FILE_STATUS_REQUEST.name())
                || messageType.equals(RemoteConfig.TYPE.MOVE_FILE_STATUS_REQUEST.name())
                || messageType.equals(RemoteConfig.TYPE.COMPRESS_FILE_REQUEST.name())
                || messageType.equals(RemoteConfig.TYPE.EXTRACT_FILE_REQUEST.name());
    }

    /**
     * Copies the device's fields into a RemoteAccessPermissionEvent and posts it on the default
     * EventBus.
     */
    private void postAccessPermission(Device rtcsDevice) {
        RemoteAccessPermissionEvent remoteAccessPermission = new RemoteAccessPermissionEvent(
                rtcsDevice.getCreatedTimestamp(), rtcsDevice.getDeviceId(),
                rtcsDevice.getDeviceName(), rtcsDevice.getIsAccessible(),
                rtcsDevice.getModelName(), rtcsDevice.getModifiedTimestamp(),
                rtcsDevice.getOsType());
        EventBus.getDefault().post(remoteAccessPermission);
    }

    private void postDeviceRegistration(String deviceRegistration) {
        // Runs on the handler thread, after any tasks already queued.
        handler.post(() -> handleDeviceRegistration(deviceRegistration));
    }

    private void postSubscriptionStatus(String subscriptionStatus) {
        handler.post(() -> handleSubscriptionStatus(subscriptionStatus));
    }

    /**
     * Dispatches a control message addressed to this device to the matching handler.
     */
    private void handleMessage(String controlMessage) {
        try {
            // Expects a JSON object with a "headers" object and an optional "payload" string;
            // missing headers throws JSONException, which is caught below.
            JSONObject rawMessage = new JSONObject(controlMessage);
            JSONObject headersMessage = rawMessage.getJSONObject("headers");
            Type headerType = new TypeToken<Headers>() {}.getType();
            Headers headers = gson.fromJson(headersMessage.toString(), headerType);

            String messageType = headers.getMessageType();

            // Messages whose "to" is not this device are dropped.
            if (!DriveDeviceState.getInstance().isLocalDevice(headers.getTo())) {
                return;
            }

            // The inherited handleRemoteMessage sees the headers only after the type check. If it
            // returns false, the message is dropped before its required data is checked.
            if (!isRequestType(messageType) || !handleRemoteMessage(headers)) {
                return;
            }

            if (!headers.hasRequiredData()) {
                // Thrown only to reach the catch, so the message is dropped with a log line.
                throw new IOException("JSON_PARSE_ERROR");
            }

            String payload = null;
            // With no payload the value stays null; pings are handled without one.
            if (rawMessage.has("payload")) {
                payload = rawMessage.getString("payload");
            }

            // NOTE : ping, pong is returned just response (no payload)
            if (messageType.equals(RemoteConfig.TYPE.FILE_LIST_REQUEST.name())
                    || messageType.equals(RemoteConfig.TYPE.DOWNLOAD_FOLDER_FILE_LIST_REQUEST.name())
                    || messageType.equals(RemoteConfig.TYPE.IMAGE_GATHER_REQUEST.name())
                    || messageType.equals(RemoteConfig.TYPE.VIDEO_GATHER_REQUEST.name())
                    || messageType.equals(RemoteConfig.TYPE.AUDIO_GATHER_REQUEST.name())
                    || messageType.equals(RemoteConfig.TYPE.DOCUMENT_GATHER_REQUEST.name())
                    || messageType.equals(RemoteConfig.TYPE.APK_GATHER_REQUEST.name())
                    || messageType.equals(RemoteConfig.TYPE.RECENT_GATHER_REQUEST.name())
                    || messageType.equals(RemoteConfig.TYPE.DELETE_FILE_REQUEST.name())
                    || messageType.equals(RemoteConfig.TYPE.MAKE_DIR_REQUEST.name())
                    || messageType.equals(RemoteConfig.TYPE.RENAME_REQUEST.name())
                    || messageType.equals(RemoteConfig.TYPE.COPY_FILE_REQUEST.name())
                    || messageType.equals(RemoteConfig.TYPE.MOVE_FILE_REQUEST.name())
                    || messageType.equals(RemoteConfig.TYPE.COMPRESS_FILE_REQUEST.name())
                    || messageType.equals(RemoteConfig.TYPE.EXTRACT_FILE_REQUEST.name())
                    || messageType.equals(RemoteConfig.TYPE.DEVICE_SUMMARY_REQUEST.name())
                    || messageType.equals(RemoteConfig.TYPE.DEVICE_INFO_REQUEST.name())) {

                // The message id and sender are passed on so the reply can be tied to this
                // request.
                requestHandler.submitRequest(headers.getMessageId(), headers.getFrom(),
                        payload, messageType);

            } else if (messageType.equals(RemoteConfig.TYPE.COPY_FILE_STATUS_REQUEST.name())
                    || messageType.equals(RemoteConfig.TYPE.MOVE_FILE_STATUS_REQUEST.name())) {

                requestHandler.submitStatusRequest(headers.getMessageId(), headers.getFrom(), payload, messageType);

            } else if (messageType.equals(RemoteConfig.TYPE.THUMBNAIL_REQUEST.name())) {
                thumbnailManager.enqueue(headers.getMessageId(), headers.getFrom(), payload);

            } else if (messageType.equals(RemoteConfig.TYPE.PING.name())) {
                // The pong is queued on the handler, so it is sent after the current message
                // finishes.
                postPong(headers.getMessageId(), headers.getFrom());
            }

        } catch (Exception e) {
            BaseLog.d("handleMessage> Exception: " + e);
        }
    }

    private void postPong(String pingMessageId, String deviceId) {
        // Parameters are swapped here on purpose: sendPong takes the destination first and the
        // ping id second.
        handler.post(() -> sendPong(deviceId, pingMessageId));
    }

    private void start() {
        handler.post(() -> {
            // Uses the static field, which getInstance has already assigned before it calls
            // start().
            EventBus.getDefault().register(instance);
        });
        // active is set here; nothing in this class reads it.
        active = new AtomicBoolean(true);
        // Set straight away, while the EventBus registration is still queued on the handler.
        started = true;
    }

    @Override public void stopAll() {
        /** do not allow */
    }

    @Override public void handleNetworkChangedOrSettingChanged() {
        // Restarts both executors on the handler thread, after any queued messages.
        postShutdown();
    }

    /**
     * EventBus delivers off the main thread; posting to the handler then keeps events in order
     * with the other work.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(RtcsEvent event) {
        handler.post(() -> {
            handleRtcsEvent(event);
        });
    }

    public void notifyStorageChange(boolean mounted, String storagePath) {
        // Public entry point; the mount or unmount message is built and sent on the handler
        // thread.
        handler.post(() -> {
            notifyStorageState(storagePath, mounted);
        });
    }
}
