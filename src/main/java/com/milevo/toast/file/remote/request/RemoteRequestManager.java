/*
 * Runs as a singleton that moves remote file-manager traffic through one background looper thread.
 * Outgoing work enters through the send and post methods. Each of them posts a dispatch step that
 * fetches the matching handler from a per-type cache, filled on first use, and calls its request
 * method. Incoming control messages arrive as RtcsEvent over EventBus and are reposted to the same
 * thread. There they are decoded, filtered by recipient and type, and passed to that handler's
 * execute. The handler cache and session store are therefore touched in queue order on that
 * thread, while callers reach currentDeviceId and sessionStore through the inherited lock.
 */
package com.milevo.toast.file.remote.request;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.push.notification.NotificationHelper;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.RemoteMessageHandler;
import com.milevo.toast.file.remote.archive.CompressFileHandler;
import com.milevo.toast.file.remote.archive.ExtractFileHandler;
import com.milevo.toast.file.remote.fileop.CopyOrMoveFileHandler;
import com.milevo.toast.file.remote.fileop.DeleteFileHandler;
import com.milevo.toast.file.remote.fileop.MakeFolderHandler;
import com.milevo.toast.file.remote.fileop.RenameResponseHandler;
import com.milevo.toast.file.remote.list.DeviceSummaryHandler;
import com.milevo.toast.file.remote.list.FileListHandler;
import com.milevo.toast.file.remote.list.FileListState;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.Headers;
import com.milevo.toast.file.rtcs.RtcsEvent;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import com.google.gson.reflect.TypeToken;

public class RemoteRequestManager extends RemoteMessageHandler {

    /**
     * Set once in getInstance, before init() queues initSession, which registers this same object
     * with EventBus.
     */
    private static volatile RemoteRequestManager instance;

    /**
     * Keyed by message type and filled only by getHandler, whose callers all run as tasks on
     * singleThreadHandler, so entries are created and read on that one thread.
     */
    private final Map<RemoteConfig.TYPE, RemoteNotifier> handlers = new HashMap<>();

    /**
     * Tasks posted here run one at a time, in posting order, on the "RemoteRequestManager" thread.
     */
    private final Handler singleThreadHandler;

    private AtomicBoolean isInit;
    /**
     * Compared with Objects.equals, so null means no device is current and matches only a null
     * target.
     */
    private String currentDeviceId;
    /**
     * Created by initSession on the handler thread; every FileListHandler built by getHandler
     * receives this same instance.
     */
    private FileListState sessionStore;

    private RemoteRequestManager() {
        final HandlerThread thread = new HandlerThread("RemoteRequestManager", Process.THREAD_PRIORITY_BACKGROUND);
        // The thread must be started before getLooper() can hand back its looper.
        thread.start();
        singleThreadHandler = new Handler(thread.getLooper());
    }

    @Override
    public void stopAll() {
        // DO Nothing
    }

    private void initSession() {
        sessionStore = new FileListState();
        // Registers the finished singleton, so onMessageEvent receives RtcsEvent posts only after
        // this first queued task has run.
        EventBus.getDefault().register(instance);
    }

    private void handleRtcsEvent(final RtcsEvent event) {
        // Only local and remote control messages are handled; every other event type is dropped
        // here.
        if (event.type == RtcsEvent.TYPE.LOCAL_CONTROL_MESSAGE || event.type == RtcsEvent.TYPE.REMOTE_CONTROL_MESSAGE) {
            String jsonString = event.message;
            try {
                // Remote messages arrive URL-encoded and are decoded as UTF-8 first, while local
                // ones are parsed as given. A malformed percent escape throws
                // IllegalArgumentException, which is logged, and the message is dropped.
                if (event.type != RtcsEvent.TYPE.LOCAL_CONTROL_MESSAGE) {
                    // 변환 작업
                    jsonString = URLDecoder.decode(event.message, "utf-8");
                }
                handleMessage(jsonString);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                BaseLog.d("Rtcs Message decode> Exception: " + e);
            }
        }
    }

    private void dispatchCompressResponse(String deviceId, List<FileInfo> files) {
        ((CompressFileHandler) getHandler(RemoteConfig.TYPE.COMPRESS_FILE_RESPONSE)).requestCompress(deviceId, files);
    }

    /**
     * The handler is looked up under the type RemoteConfig.nextType returns, while the original
     * type is passed on unchanged to requestCopyOrMove.
     */
    private void dispatchCopyMoveResponse(RemoteConfig.TYPE type, String deviceId, String destinationDirectory, List<FileInfo> files) {
        ((CopyOrMoveFileHandler) getHandler(RemoteConfig.nextType(type))).requestCopyOrMove(type, deviceId, destinationDirectory, files);
    }

    private void dispatchDeleteResponse(String deviceId, List<FileInfo> files, Boolean isDirectoryDelete) {
        ((DeleteFileHandler) getHandler(RemoteConfig.TYPE.DELETE_FILE_RESPONSE)).requestDelete(deviceId, files, isDirectoryDelete);
    }

    private void dispatchDeviceSummaryResponse(String deviceId) {
        ((DeviceSummaryHandler) getHandler(RemoteConfig.TYPE.DEVICE_SUMMARY_RESPONSE)).requestDeviceSummary(deviceId);
    }

    private void dispatchExtractResponse(String deviceId, String destinationPath, List<String> archives, String password) {
        ((ExtractFileHandler) getHandler(RemoteConfig.TYPE.EXTRACT_FILE_RESPONSE)).requestExtract(deviceId, destinationPath, archives, password);
    }

    /**
     * The parameter order here differs from requestFileList, which takes filterName before
     * downloadDir, so the arguments are reordered in the call below.
     */
    private void dispatchFileListResponse(String deviceId, RemoteConfig.TYPE messageType, String downloadDir, String filterName, int pageCount, String sortType, boolean isTree, MediaUtil.DOCUMENT_TYPE docType) {
        final FileListHandler fileListHandler = (FileListHandler) getHandler(RemoteConfig.TYPE.FILE_LIST_RESPONSE);
        // For a remote device, shouldRefresh decides how much pending thumbnail bookkeeping to
        // clear: true deletes every record, false only records older than 180000 ms. Local devices
        // skip this cleanup entirely.
        if (!DriveDeviceState.getInstance().isLocalDevice(deviceId)) {
            final boolean isFirst = fileListHandler.shouldRefresh(messageType, deviceId, downloadDir);
            ((ThumbnailHandler) getHandler(RemoteConfig.TYPE.THUMBNAIL_RESPONSE)).deleteThumbnailRequests(isFirst);
        }
        fileListHandler.requestFileList(messageType, deviceId, filterName, downloadDir, pageCount, sortType, isTree, docType);
    }

    private void dispatchMakeDirResponse(String deviceId, String path, String name, boolean isZip) {
        ((MakeFolderHandler) getHandler(RemoteConfig.TYPE.MAKE_DIR_RESPONSE)).requestMakeFolder(deviceId, path, name, isZip);
    }

    private void dispatchRenameResponse(String deviceId, String path, String oldName, String newName) {
        ((RenameResponseHandler) getHandler(RemoteConfig.TYPE.RENAME_RESPONSE)).requestRename(deviceId, path, oldName, newName);
    }

    private void dispatchThumbnailResponse(String deviceId, String objectName, String localPath) {
        ((ThumbnailHandler) getHandler(RemoteConfig.TYPE.THUMBNAIL_RESPONSE)).requestThumbnail(deviceId, objectName, localPath);
    }

    /**
     * Creates the singleton and runs init() once, inside the class lock, so concurrent first
     * callers all receive the same initialised instance.
     */
    public static RemoteRequestManager getInstance() {
        synchronized (RemoteRequestManager.class) {
            if (instance == null) {
                synchronized (RemoteRequestManager.class) {
                    if (instance == null) {
                        instance = new RemoteRequestManager();
                        instance.init();
                    }
                }
            }

            return instance;
        }
    }

    /**
     * Accepts 22 message type names, each equal to an enum constant's name. Each of them has a
     * branch in getHandler, so anything passing this check yields a valid valueOf and a non-null
     * handler.
     */
    private boolean isHandledMessageType(@NonNull String messageType) {
        return messageType.equals(RemoteConfig.TYPE.FILE_LIST_RESPONSE.name())
                || messageType.equals(RemoteConfig.TYPE.DOWNLOAD_FOLDER_FILE_LIST_RESPONSE.name())
                || messageType.equals(RemoteConfig.TYPE.IMAGE_GATHER_RESPONSE.name())
                || messageType.equals(RemoteConfig.TYPE.VIDEO_GATHER_RESPONSE.name())
                || messageType.equals(RemoteConfig.TYPE.AUDIO_GATHER_RESPONSE.name())
                || messageType.equals(RemoteConfig.TYPE.DOCUMENT_GATHER_RESPONSE.name())
                || messageType.equals(RemoteConfig.TYPE.APK_GATHER_RESPONSE.name())
                || messageType.equals(RemoteConfig.TYPE.RECENT_GATHER_RESPONSE.name())
                || messageType.equals(RemoteConfig.TYPE.DEVICE_SUMMARY_RESPONSE.name())
                || messageType.equals(RemoteConfig.TYPE.THUMBNAIL_RESPONSE.name())
                || messageType.equals(RemoteConfig.TYPE.DELETE_FILE_RESPONSE.name())
                || messageType.equals(RemoteConfig.TYPE.LAST_REQUEST_INFO.name())
                || messageType.equals(RemoteConfig.TYPE.STORAGE_MOUNT.name())
                || messageType.equals(RemoteConfig.TYPE.STORAGE_UNMOUNT.name())
                || messageType.equals(RemoteConfig.TYPE.MAKE_DIR_RESPONSE.name())
                || messageType.equals(RemoteConfig.TYPE.RENAME_RESPONSE.name())
                || messageType.equals(RemoteConfig.TYPE.COPY_FILE_RUNNING_RESPONSE.name())
                || messageType.equals(RemoteConfig.TYPE.COPY_FILE_COMPLETE_RESPONSE.name())
                || messageType.equals(RemoteConfig.TYPE.MOVE_FILE_RUNNING_RESPONSE.name())
                || messageType.equals(RemoteConfig.TYPE.MOVE_FILE_COMPLETE_RESPONSE.name())
                || messageType.equals(RemoteConfig.TYPE.COMPRESS_FILE_RESPONSE.name())
                || messageType.equals(RemoteConfig.TYPE.EXTRACT_FILE_RESPONSE.name())
                ;
    }

    /**
     * Lazily creates and caches the handler responsible for the given response type.
     */
    @NonNull
    private RemoteNotifier getHandler(@NonNull RemoteConfig.TYPE type) {
        if (!handlers.containsKey(type)) {
            RemoteNotifier remoteNotifier = null;
            // Each of these eight list and gather types gets its own FileListHandler, since the
            // cache is keyed by type. All of them share the one sessionStore.
            if (type.equals(RemoteConfig.TYPE.FILE_LIST_RESPONSE) || type.equals(RemoteConfig.TYPE.DOWNLOAD_FOLDER_FILE_LIST_RESPONSE)
                    || type.equals(RemoteConfig.TYPE.IMAGE_GATHER_RESPONSE)
                    || type.equals(RemoteConfig.TYPE.VIDEO_GATHER_RESPONSE)
                    || type.equals(RemoteConfig.TYPE.AUDIO_GATHER_RESPONSE)
                    || type.equals(RemoteConfig.TYPE.DOCUMENT_GATHER_RESPONSE)
                    || type.equals(RemoteConfig.TYPE.APK_GATHER_RESPONSE)
                    || type.equals(RemoteConfig.TYPE.RECENT_GATHER_RESPONSE)) {
                remoteNotifier = new FileListHandler(this, gson, sessionStore);
            } else if (type.equals(RemoteConfig.TYPE.THUMBNAIL_RESPONSE)) {
                remoteNotifier = new ThumbnailHandler(this, gson);
            } else if (type.equals(RemoteConfig.TYPE.DEVICE_SUMMARY_RESPONSE)) {
                remoteNotifier = new DeviceSummaryHandler(this, gson);
            } else if (type.equals(RemoteConfig.TYPE.LAST_REQUEST_INFO)) {
                remoteNotifier = new LastRequestHandler(this, gson);
            } else if (type.equals(RemoteConfig.TYPE.STORAGE_MOUNT) || type.equals(RemoteConfig.TYPE.STORAGE_UNMOUNT)) {
                // Mount and unmount are separate keys, so each gets its own StorageMountHandler
                // instance.
                remoteNotifier = new StorageMountHandler(this, gson);
            } else if (type.equals(RemoteConfig.TYPE.DELETE_FILE_RESPONSE)) {
                remoteNotifier = new DeleteFileHandler(this, gson);
            } else if (type.equals(RemoteConfig.TYPE.MAKE_DIR_RESPONSE)) {
                remoteNotifier = new MakeFolderHandler(this, gson);
            } else if (type.equals(RemoteConfig.TYPE.RENAME_RESPONSE)) {
                remoteNotifier = new RenameResponseHandler(this, gson);
            } else if (type.equals(RemoteConfig.TYPE.COMPRESS_FILE_RESPONSE)) {
                remoteNotifier = new CompressFileHandler(this, gson);
            } else if (type.equals(RemoteConfig.TYPE.EXTRACT_FILE_RESPONSE)) {
                remoteNotifier = new ExtractFileHandler(this, gson);
            } else if (type.equals(RemoteConfig.TYPE.COPY_FILE_RUNNING_RESPONSE)
                    || type.equals(RemoteConfig.TYPE.MOVE_FILE_RUNNING_RESPONSE)
                    || type.equals(RemoteConfig.TYPE.COPY_FILE_COMPLETE_RESPONSE)
                    || type.equals(RemoteConfig.TYPE.MOVE_FILE_COMPLETE_RESPONSE)) {
                // Each of the four copy and move progress types caches its own
                // CopyOrMoveFileHandler.
                remoteNotifier = new CopyOrMoveFileHandler(this, gson);
            }
            handlers.put(type, remoteNotifier);
        }
        return handlers.get(type);
    }

    /**
     * Like every send and post method below, this only queues the work on singleThreadHandler and
     * returns at once. The handler runs later on that thread, after anything posted earlier.
     */
    public void sendCompressFileResponse(@NonNull final String deviceId, @NonNull final List<FileInfo> files) {
        singleThreadHandler.post(() -> dispatchCompressResponse(deviceId, files));
    }

    public void sendCopyMoveResponse(@NonNull final RemoteConfig.TYPE messageType, @NonNull final String deviceId, @NonNull final String destinationDirectory, @NonNull final List<FileInfo> files) {
        singleThreadHandler.post(() -> dispatchCopyMoveResponse(messageType, deviceId, destinationDirectory, files));
    }

    public void sendDeleteResponse(@NonNull final String deviceId, @NonNull final List<FileInfo> files, @Nullable final Boolean isDirectoryDelete) {
        singleThreadHandler.post(() -> dispatchDeleteResponse(deviceId, files, isDirectoryDelete));
    }

    public void sendDeviceSummaryResponse(@NonNull final String deviceId) {
        singleThreadHandler.post(() -> dispatchDeviceSummaryResponse(deviceId));
    }

    public void sendExtractResponse(@NonNull final String deviceId, @NonNull final String destinationPath, @NonNull final List<String> archives, @NonNull final String password) {
        singleThreadHandler.post(() -> dispatchExtractResponse(deviceId, destinationPath, archives, password));
    }

    public void sendFileList(@NonNull final RemoteConfig.TYPE messageType, @NonNull final String deviceId, @NonNull final String filterName, @Nullable final String downloadDir, final int pageCount, @Nullable final String sortType, final boolean isTree) {
        // Delegates with a null document type.
        postFileList(messageType, deviceId, filterName, downloadDir, pageCount, sortType, isTree, null);
    }

    public void postFileList(@NonNull final RemoteConfig.TYPE messageType, @NonNull final String deviceId, @NonNull final String filterName, @Nullable final String downloadDir, final int pageCount, @Nullable final String sortType, final boolean isTree, @Nullable MediaUtil.DOCUMENT_TYPE docType) {
        singleThreadHandler.post(() -> dispatchFileListResponse(deviceId, messageType, downloadDir, filterName, pageCount, sortType, isTree, docType));
    }

    public void sendMakeDirResponse(@NonNull final String deviceId, @NonNull final String targetDirectory, @NonNull final String objectName, final boolean isError) {
        // The isError argument is handed to requestMakeFolder in its isZip position.
        singleThreadHandler.post(() -> dispatchMakeDirResponse(deviceId, targetDirectory, objectName, isError));
    }

    public void sendRenameResponse(@NonNull final String deviceId, @NonNull final String targetDirectory, @NonNull final String oldName, @NonNull final String newName) {
        singleThreadHandler.post(() -> dispatchRenameResponse(deviceId, targetDirectory, oldName, newName));
    }

    public void sendThumbnailResponse(@NonNull final String deviceId, @NonNull final String objectName, @NonNull final String localPath) {
        singleThreadHandler.post(() -> dispatchThumbnailResponse(deviceId, objectName, localPath));
    }

    private void handleMessage(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // A missing "headers" object throws here, and the catch at the end logs the message
            // and drops it.
            JSONObject jsonHeaders = jsonObject.getJSONObject("headers");

            final Type headersType = new TypeToken<Headers>() {
            }.getType();
            Headers headers = gson.fromJson(jsonHeaders.toString(), headersType);

            String messageType = headers.getMessageType();

            // Only messages addressed to the user-channel literal or to a local device id are
            // processed; anything else is ignored without a log line.
            if (
                    headers.getTo().equals("MY-USER-CHANNEL")
                            || DriveDeviceState.getInstance().isLocalDevice(headers.getTo())
            ) {
                if (isHandledMessageType(messageType)) {
                    // The base-class check handleRemoteMessage must accept the headers before the
                    // payload is used at all.
                    if (handleRemoteMessage(headers)) {
                        // Headers that pass every filter but lack required data are turned into an
                        // exception, so they are logged like any other parse failure.
                        if (!headers.hasRequiredData()) {
                            throw new IOException("JSON_PARSE_ERROR");
                        }
                        // The payload is optional and reaches the handler as null when the key is
                        // absent.
                        String payload = jsonObject.has("payload") ? jsonObject.getString("payload") : null;
                        // The sender's id becomes deviceId and relateTo becomes messageId.
                        // ThumbnailHandler uses that messageId to find the record it saved for the
                        // matching request.
                        getHandler(RemoteConfig.TYPE.valueOf(messageType)).execute(headers.getFrom(), headers.getRelateTo(),
                                payload, headers.getIsSuccessful(), headers.getErrorCode(), messageType);
                    }
                }
            }
        } catch (Exception e) {
            BaseLog.d("handleMessage> Exception: " + e);
        }
    }

    private void init() {
        // Because initSession is queued first, every task posted after getInstance returns runs
        // with sessionStore already created.
        singleThreadHandler.post(this::initSession);
        isInit = new AtomicBoolean(true);
    }

    @Override
    public void handleNetworkChangedOrSettingChanged() {

    }

    private void showNotificationIfDeviceChanged(@NonNull final String id) {
        // Cancels remote notifications when no device is current or when id equals the current
        // one. With current "A", id "A" cancels and id "B" leaves them; with current null, any id
        // cancels.
        if (currentDeviceId == null || isCurrentDevice(id)) {
            NotificationHelper.getInstance(context).cancelRemoteNotifications();
        }
    }

    @NonNull
    public String buildSessionValue(@NonNull String deviceId, @NonNull String filterName, @Nullable String sessionId) {
        String key;
        // Uses the inherited lock, so the lookup runs on the caller's thread without waiting for
        // the handler queue.
        synchronized (lock) {
            key = sessionStore.resolveStorageName(deviceId, filterName, sessionId);
        }

        return key;
    }

    public boolean isSessionActive(@NonNull final String key) {
        // Reads sessionStore under the same lock as buildSessionValue.
        synchronized (lock) {
            return sessionStore.isNavigable(key);
        }
    }

    public boolean isCurrentDevice(@Nullable final String target) {
        synchronized (lock) {
            return Objects.equals(target, currentDeviceId);
        }
    }

    public void setCurrentDeviceId(@Nullable String currentDeviceId) {
        // Written under lock, so isCurrentDevice on another thread sees the new value.
        synchronized (lock) {
            this.currentDeviceId = currentDeviceId;
        }
    }

    public void onDeviceChanged(@NonNull final String deviceModel) {
        // The comparison runs on the handler thread, after any work already queued there.
        this.singleThreadHandler.post(() -> showNotificationIfDeviceChanged(deviceModel));
    }

    // 이벤트 버스 처리
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(final RtcsEvent event) {
        // EventBus calls this on a background thread. Reposting keeps message handling in the same
        // queue as the outgoing dispatches, so the two never run at the same time.
        singleThreadHandler.post(() -> handleRtcsEvent(event));
    }
}
