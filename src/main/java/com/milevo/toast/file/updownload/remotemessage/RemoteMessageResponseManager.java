/*
 * Receives remote-control messages from the RTCS event bus, keeps only the upload, download,
 * status and cancel requests addressed to this device, and passes them to the upload and download
 * managers. It also builds the JSON responses those managers ask it to send back. Incoming events
 * and every queue method are posted onto one background HandlerThread, so parsing and response
 * building run one at a time, in the order they were posted; the public send...Start methods
 * instead build and send on the caller's thread. Each response pairs a payload serialized by
 * JsonConverter with success headers naming the requester and its request id, and goes out through
 * ApiRequests.sendRemoteMessage. Send failures are logged, and for device-upload start, status and
 * progress messages a 403 also cancels that device's download.
 */
package com.milevo.toast.file.updownload.remotemessage;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.RemoteMessageHandler;
import com.milevo.toast.file.remote.model.Headers;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositorydownload.CancelDeviceUploadRepositoryDownloadRequest;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositorydownload.DeviceUploadRepositoryDownloadTarget;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositorydownload.FileDeviceUploadRepositoryDownload;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositorydownload.FileDeviceUploadRepositoryDownloadFileInfo;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositorydownload.FileDeviceUploadRepositoryDownloadStart;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositorydownload.FileDeviceUploadRepositoryDownloadStartFileInfo;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositorydownload.FileDeviceUploadRepositoryDownloadStatus;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositorydownload.FileDeviceUploadRepositoryDownloadStatusFileInfo;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositorydownload.FileDeviceUploadRepositoryDownloadStatusRequest;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.CancelDeviceUploadRepositoryUploadRequest;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.DeviceUploadRepositoryUploadBatch;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUpload;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUploadFileInfo;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUploadReady;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUploadRequest;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUploadRequestFileInfo;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUploadStart;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUploadStartFileInfo;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUploadStatus;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUploadStatusFileInfo;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUploadStatusRequest;
import com.milevo.toast.file.remote.model.updownload.driveupload.CancelRequestUpload;
import com.milevo.toast.file.remote.model.updownload.driveupload.FileUpload;
import com.milevo.toast.file.remote.model.updownload.driveupload.FileUploadFileInfo;
import com.milevo.toast.file.remote.model.updownload.driveupload.FileUploadReady;
import com.milevo.toast.file.remote.model.updownload.driveupload.FileUploadRequest;
import com.milevo.toast.file.remote.model.updownload.driveupload.FileUploadRequestFileInfo;
import com.milevo.toast.file.remote.model.updownload.driveupload.FileUploadStart;
import com.milevo.toast.file.remote.model.updownload.driveupload.FileUploadStartFileInfo;
import com.milevo.toast.file.remote.model.updownload.driveupload.FileUploadStatus;
import com.milevo.toast.file.remote.model.updownload.driveupload.FileUploadStatusBatch;
import com.milevo.toast.file.remote.model.updownload.driveupload.FileUploadStatusFileInfo;
import com.milevo.toast.file.remote.model.updownload.driveupload.FileUploadStatusRequest;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.CancelRequestUploadRepository;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUpload;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadFileInfo;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadReady;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadRequest;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadRequestFileInfo;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadStart;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadStartFileInfo;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadStatus;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadStatusFileInfo;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadStatusMessage;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadStatusRequest;
import com.milevo.toast.file.rtcs.RtcsEvent;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.updownload.download.DownloadManager;
import com.milevo.toast.file.updownload.remoteupload2.RemoteUploadManager;
import com.milevo.toast.file.updownload.upload.UploadManager;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Manage received messages for remote upload / download.
 *
 */
public class RemoteMessageResponseManager extends RemoteMessageHandler {

    /**
     * Lazily created singleton. It is volatile so that the unlocked read in getInstance never sees
     * a half-built instance from another thread.
     */
    static volatile RemoteMessageResponseManager instance = null;

    /**
     * Double-checked locking: the outer null check keeps later calls lock-free, and the second
     * check under the class lock ensures that one instance is built and registerEventBus runs
     * once, even when two threads race on the first call.
     */
    public static RemoteMessageResponseManager getInstance() {
        if (instance == null) {
            synchronized (RemoteMessageResponseManager.class) {
                if (instance == null) {
                    instance = new RemoteMessageResponseManager();
                    instance.registerEventBus();
                }
            }
        }
        return instance;
    }

    /**
     * Handler bound to the private background looper. Every inbound event and outbound response is
     * posted here, which is what serializes them.
     */
    private final Handler handler;
    private AtomicBoolean initialized;

    /**
     * Private, so an instance can only be created through getInstance. The thread is started
     * before getLooper is called because a HandlerThread has no looper until it runs. It runs at
     * background scheduling priority.
     */
    private RemoteMessageResponseManager() {
        HandlerThread handlerThread = new HandlerThread("RemoteMessageUpDownloadResponseManager", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Registration is posted rather than done inline, so it completes on the handler thread some
     * time after getInstance returns. RtcsEvents posted before that moment are not delivered to
     * this object.
     */
    private void registerEventBus() {
        handler.post(() -> EventBus.getDefault().register(RemoteMessageResponseManager.this));
        initialized = new AtomicBoolean(true);
    }

    @Override
    public void stopAll() {
    }

    @Override
    public void handleNetworkChangedOrSettingChanged() {

    }

    /**
     * EventBus calls this on its own background thread. The event is reposted at once onto the
     * private handler, so inbound handling never runs at the same time as response building and
     * the EventBus thread is freed quickly.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(final RtcsEvent event) {
        handler.post(() -> handleRtcsEvent(event));
    }

    /**
     * Handle received message from device
     *
     * @param event RTCS event containing received message
     */
    private void handleRtcsEvent(final RtcsEvent event) {
        // Only remote-control messages matter here; every other RTCS event type is dropped without
        // a log line.
        if (event.type != RtcsEvent.TYPE.REMOTE_CONTROL_MESSAGE) {
            return;
        }
        String message = event.message;
        try {
            // The message arrives URL-encoded. Decoding with UTF-8 turns, for example, "a%20b+c"
            // into "a b c" before it is parsed as JSON.
            handleMessage(URLDecoder.decode(message,"utf-8"));
        } catch (UnsupportedEncodingException e) {
            BaseLog.d("Rtcs Message decode> UnsupportedEncodingException: " + e);
        } catch (IllegalArgumentException | NullPointerException e) {
            BaseLog.d("Rtcs Message decode> " + e);
        }
    }

    /**
     * Handle message based on message type
     *
     * @param message request message from device
     */
    private void handleMessage(String message) {
        try {
            // The message must be a JSON object with a "headers" object and may carry a "payload"
            // string. A missing "headers" key throws and lands in the catch at the bottom, which
            // drops the message.
            JSONObject messageJson = new JSONObject(message);
            JSONObject headersJson = messageJson.getJSONObject("headers");

            Type headersType = new TypeToken<Headers>(){}.getType();
            // The headers are parsed a second time through JsonConverter into the Headers model,
            // so the getters used below are available.
            Headers headers = JsonConverter.fromJson(headersJson.toString(), headersType);

            String messageType = headers.getMessageType();

            // Messages addressed to any other device id are ignored. A null "to" value throws here
            // and is logged by the outer catch instead of counting as a mismatch.
            if (!headers.getTo().equals(AppSession.getCurrentDeviceId())) {
                return;
            }

            // Whitelist of the eight request types handled below. Every other type returns here,
            // including the start, progress, status and cancel-response types this class sends
            // itself. A new type must be added both here and to the dispatch chain below;
            // otherwise it is either dropped here or accepted and then matched by no branch.
            if (!messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_REQUEST.name())
                    && !messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_STATUS_REQUEST.name())
                    && !messageType.equals(RemoteMessageUpDownloadConfig.TYPE.CANCEL_REQUEST.name())
                    && !messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_REPOSITORY_REQUEST.name())
                    && !messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_REPOSITORY_STATUS_REQUEST.name())
                    && !messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_UPLOAD_REPOSITORY_REQUEST.name())
                    && !messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_UPLOAD_REPOSITORY_STATUS_REQUEST.name())
                    && !messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_DOWNLOAD_REPOSITORY_STATUS_REQUEST.name())) {
                return;
            }

            // The inherited handleRemoteMessage decides whether processing continues. Only when it
            // returns true are the headers checked for required data, and incomplete headers throw
            // a parse error that reaches the outer catch. A false result drops the message
            // quietly.
            if (handleRemoteMessage(headers)) {
                if (!headers.hasRequiredData()) {
                    throw new IOException("JSON_PARSE_ERROR");
                }
            } else {
                return;
            }

            // The payload stays null when the key is absent and is passed on as is. Any failure to
            // parse it is absorbed by the receiving handler's own catch.
            String payload = null;
            if (messageJson.has("payload")) {
                payload = messageJson.getString("payload");
            }

            // Each branch passes the sender id and this request's message id. Responses later use
            // them as the recipient and the id being answered.
            if (messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_REQUEST.name())) {
                handleDriveUploadRequest(headers.getFrom(), headers.getMessageId(), payload);

            } else if (messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_STATUS_REQUEST.name())) {
                handleDriveUploadStatusRequest(headers.getFrom(), headers.getMessageId(), payload);

            } else if (messageType.equals(RemoteMessageUpDownloadConfig.TYPE.CANCEL_REQUEST.name())) {
                handleRequestCancel(headers.getFrom(), headers.getMessageId(), payload);

            } else if (messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_REPOSITORY_REQUEST.name())) {
                handleRepositoryUploadRequest(headers.getFrom(), headers.getMessageId(), payload);

            } else if (messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_REPOSITORY_STATUS_REQUEST.name())) {
                handleRepositoryUploadStatusRequest(headers.getFrom(), headers.getMessageId(), payload);

            } else if (messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_UPLOAD_REPOSITORY_REQUEST.name())) {
                handleDeviceUploadRepositoryRequest(headers.getFrom(), headers.getMessageId(), payload);

            } else if (messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_UPLOAD_REPOSITORY_STATUS_REQUEST.name())) {
                handleDeviceUploadRepositoryStatusRequest(headers.getFrom(), headers.getMessageId(), payload);

            } else if (messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_DOWNLOAD_REPOSITORY_STATUS_REQUEST.name())) {
                handleDeviceDownloadStatusRequest(headers.getFrom(), headers.getMessageId(), payload);
            }

        } catch (Exception e) {
            // Any failure in parsing the envelope or headers ends here. It is only logged, and the
            // sender gets no reply from this path.
            BaseLog.d("handleMessage> Exception: " + e);
        }
    }

    /**
     * Send start information of a drive upload.
     *
     * @param from      target device id
     * @param messageId message id of request message
     */
    public void sendDriveUploadStart(String directory, String objectName, long objectSize, int chunkCount,
                                     long chunkSize, boolean replaceOld, long priority, String from, String messageId) {
        // Unlike the queue methods, this builds and sends on the caller's thread. It is therefore
        // not ordered with the responses waiting on the handler.
        buildDriveUploadStart(directory, objectName, objectSize, chunkCount, chunkSize, replaceOld, priority, from, messageId);
    }


    /**
     * Also runs on the calling thread. The id argument becomes the repository id of the start
     * payload, and hash becomes its file id.
     */
    public void sendDeviceUploadRepositoryStart(String id, String directory, String objectName, long objectSize, int chunkCount,
                                                long chunkSize, String hash, boolean replaceOld, long priority, String from, String messageId) {
        buildDeviceUploadRepositoryStart(id, directory, objectName, objectSize, chunkCount, chunkSize, hash, replaceOld, priority, from, messageId);
    }


    /**
     * Runs on the calling thread too. The arguments pass straight through, in the same order, to
     * sendRepositoryUploadStartResponse.
     */
    public void sendRepositoryUploadStart(String repoId, String directory, String objectName, long objectSize, int chunkCount,
                                          long chunkSize, String hash, boolean replaceOld, long priority, String from, String messageId) {
        sendRepositoryUploadStartResponse(repoId, directory, objectName, objectSize, chunkCount, chunkSize, hash, replaceOld, priority, from, messageId);
    }


    /**
     * Builds a start message describing exactly one file. The payload model holds a list, but this
     * always puts a single entry in it.
     */
    private void buildDeviceUploadRepositoryStart(String id, String directory, String objectName, long objectSize, int chunkCount,
                                                  long chunkSize, String hash, boolean replaceOld, long priority, String from, String messageId) {

        FileDeviceUploadRepositoryUploadStart start = new FileDeviceUploadRepositoryUploadStart();
        start.setRepositoryId(id);

        List<FileDeviceUploadRepositoryUploadStartFileInfo> fileList = new ArrayList<>();
        FileDeviceUploadRepositoryUploadStartFileInfo fileInfo = new FileDeviceUploadRepositoryUploadStartFileInfo();
        fileInfo.setDirectory(directory);
        fileInfo.setObjectName(objectName);
        fileInfo.setObjectSize(objectSize);
        fileInfo.setChunkCount(chunkCount);
        fileInfo.setChunkSize(chunkSize);
        fileInfo.setFileId(hash);
        // totalCount is filled only when replaceOld is true, and then it carries the priority
        // value. For example, replaceOld=false with priority 5 leaves totalCount at the model's
        // default and sends no priority.
        if (replaceOld) {
            fileInfo.setTotalCount(priority);
        }
        fileList.add(fileInfo);
        start.setFileList(fileList);

        String payload = JsonConverter.toJson(start, new TypeToken<FileDeviceUploadRepositoryUploadStart>(){}.getType());

        // createSuccessHeaders gets the outgoing type, a newly created message id, the device to
        // send to, and the id of the request being answered, which lets the receiver match the
        // reply to its request.
        Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_UPLOAD_REPOSITORY_START.name(),
                RemoteMessageUpDownloadConfig.createMessageId(), from, messageId);

        // The success callback is empty, so nothing is tracked after sending. On failure,
        // onDeviceUploadRepositoryStartError logs the error and may cancel the transfer for that
        // device.
        ApiRequests.sendRemoteMessage(JsonConverter.toJson(headers, new TypeToken<Headers>() {
        }.getType()), payload, response -> {

        }, error -> onDeviceUploadRepositoryStartError(from,error));
    }


    /**
     * Drive variant of the start message. It has the same single-file list but no repository id
     * and no file id.
     */
    private void buildDriveUploadStart(String directory, String objectName, long objectSize, int chunkCount,
                                       long chunkSize, boolean replaceOld, long priority, String from, String messageId) {
        FileUploadStart start = new FileUploadStart();

        List<FileUploadStartFileInfo> fileList = new ArrayList<>();
        FileUploadStartFileInfo fileInfo = new FileUploadStartFileInfo();
        fileInfo.setDirectory(directory);
        fileInfo.setObjectName(objectName);
        fileInfo.setObjectSize(objectSize);
        fileInfo.setChunkCount(chunkCount);
        fileInfo.setChunkSize(chunkSize);
        // As in the repository variants, priority goes into totalCount only when replaceOld is
        // true.
        if (replaceOld) {
            fileInfo.setTotalCount(priority);
        }
        fileList.add(fileInfo);
        start.setFileList(fileList);
        String payload = JsonConverter.toJson(start, new TypeToken<FileUploadStart>(){}.getType());

        Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_START.name(),
                RemoteMessageUpDownloadConfig.createMessageId(), from, messageId);

        // Failures of the drive start message are only logged. There is no 403 handling on this
        // path, unlike the device-upload-repository start.
        ApiRequests.sendRemoteMessage(JsonConverter.toJson(headers, new TypeToken<Headers>() {
        }.getType()), payload, response -> {
        }, error -> BaseLog.d("!responseFileUploadStart error: " + ErrorClassifier.getErrorBody(error)));

    }


    /**
     * Logs the error body, then passes the error to handleUploadError so that a 403 stops the
     * device download for this sender.
     */
    private void onDeviceUploadRepositoryStartError(String from, VolleyError error) {
        BaseLog.d("!responseDeviceUploadRepositoryUploadStart error: " + ErrorClassifier.getErrorBody(error));
        handleUploadError(from, error);
    }


    /**
     * Runs on the handler thread after queueDriveUploadStatus posts it. It builds a single-file
     * status and queues the send step instead of sending inline, so the status passes through the
     * handler queue twice.
     */
    private void buildDriveUploadStatus(final String directory, final String objectName, final String objectId,
                                        final String objectNameOnDrive, final StatusConfig.STATUS status,
                                        final int errorCode, final String from, final String messageId,
                                        final RemoteMessageUpDownloadConfig.TYPE statusType) {

        FileUploadStatus fileUploadStatus = new FileUploadStatus();

        List<FileUploadStatusFileInfo> fileStatusList = new ArrayList<>();
        FileUploadStatusFileInfo fileInfo = new FileUploadStatusFileInfo();

        fileInfo.setDirectory(directory);
        fileInfo.setObjectName(objectName);
        fileInfo.setObjectId(objectId);
        fileInfo.setUploadedObjectName(objectNameOnDrive);
        fileInfo.setStatus(RemoteMessageUpDownloadConfig.statusToString(status));
        // The error code is sent only for FAIL. For any other status the argument is ignored, so
        // callers may pass any value, such as 0, when not failing.
        if (status == StatusConfig.STATUS.FAIL) {
            fileInfo.setErrorCode(errorCode);
        }

        fileStatusList.add(fileInfo);
        fileUploadStatus.setFileList(fileStatusList);

        // Because this posts again, work queued in the meantime is sent first. Example: calling
        // queueDriveUploadStatus and then queueDriveUploadProgress leaves the queue as [build,
        // progress]. Build then adds the send step behind progress, so the progress message goes
        // out before the status.
        queueDriveUploadStatusResponse(from, messageId, fileUploadStatus, statusType);
    }


    /**
     * Serializes a status object that is already built. It may hold several files when a caller
     * uses queueDriveUploadStatusResponse directly, and it is sent under whatever status type the
     * caller chose.
     */
    private void sendDriveUploadStatusResponse(FileUploadStatus fileUploadStatus,
                                               final RemoteMessageUpDownloadConfig.TYPE statusType,
                                               final String from, final String messageId) {
        String payload = JsonConverter.toJson(fileUploadStatus, new TypeToken<FileUploadStatus>(){}.getType());
        // The message type comes from statusType rather than a fixed constant, so one method
        // serves every drive status variant the callers use.
        Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(statusType.name(),
                RemoteMessageUpDownloadConfig.createMessageId(), from, messageId);
        ApiRequests.sendRemoteMessage(JsonConverter.toJson(headers, new TypeToken<Headers>(){}.getType()),
                payload, response -> {}, error -> BaseLog.d("!responseFileUploadStatus error: "+ ErrorClassifier.getErrorBody(error)));
    }

    /**
     * Same handling as the start error: log the error body, then let handleUploadError cancel the
     * sender's device download on a 403.
     */
    private void onDeviceUploadRepositoryStatusError(String from, VolleyError error) {
        String errorBody = ErrorClassifier.getErrorBody(error);

        BaseLog.d("!responseDeviceUploadRepositoryStatus error: " + errorBody);
        handleUploadError(from, error);
    }


    /**
     * Repository version of buildDriveUploadStatus. objectId is stored as the file id and the
     * repository id is set on the outer object. Sending is again deferred by a second post.
     */
    private void buildRepositoryUploadStatus(final String directory, final String objectName, final String objectId,
                                             final StatusConfig.STATUS status, final int errorCode, final String repoId,
                                             final String from, final String messageId,
                                             final RemoteMessageUpDownloadConfig.TYPE statusType) {

        FileRepositoryUploadStatus fileUploadStatus = new FileRepositoryUploadStatus();
        List<FileRepositoryUploadStatusFileInfo> fileStatusList = new ArrayList<>();
        FileRepositoryUploadStatusFileInfo fileInfo = new FileRepositoryUploadStatusFileInfo();

        fileInfo.setDirectory(directory);
        fileInfo.setObjectName(objectName);
        fileInfo.setFileId(objectId);
        fileInfo.setStatus(RemoteMessageUpDownloadConfig.statusToString(status));
        if (status == StatusConfig.STATUS.FAIL) {
            fileInfo.setErrorCode(errorCode);
        }

        fileStatusList.add(fileInfo);
        fileUploadStatus.setFileList(fileStatusList);
        fileUploadStatus.setRepositoryId(repoId);

        // Queues the send step behind any work already waiting on the handler, the same two-step
        // path as the drive status.
        queueRepositoryUploadStatusResponse(from, messageId, fileUploadStatus, statusType);
    }


    /**
     * Sends a repository status object under the caller-chosen type. Failures are only logged.
     */
    private void sendRepositoryUploadStatusResponse(FileRepositoryUploadStatus fileUploadStatus,
                                                    final RemoteMessageUpDownloadConfig.TYPE statusType,
                                                    final String from, final String messageId) {
        String payload = JsonConverter.toJson(fileUploadStatus, new TypeToken<FileRepositoryUploadStatus>(){}.getType());

        Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(statusType.name(),
                RemoteMessageUpDownloadConfig.createMessageId(), from, messageId);

        ApiRequests.sendRemoteMessage(JsonConverter.toJson(headers, new TypeToken<Headers>(){}.getType()),
                payload, response -> {},
                error -> BaseLog.d("!responseRepositoryUploadStatus error: " + ErrorClassifier.getErrorBody(error)));
    }


    /**
     * ErrorClassifier turns the Volley error into a code string, and only an exact "403" acts.
     * Example: code "403" calls cancelDeviceDownload with the sender id, while "404" leaves the
     * transfer running.
     */
    private void handleUploadError(String from, VolleyError error) {
        String errorCode = ErrorClassifier.toNetworkResponseError(error).getErrorCode();

        if (errorCode.equals("403")) {
            UploadManager.getInstance().cancelDeviceDownload(from);
        }
    }

    /**
     * Progress builder for device-repository downloads. index is the file index, chunk is the
     * chunk index, and -1 in either means that value is not reported.
     */
    private void sendDeviceDownloadProgressResponse(long index, int chunk, String directory, String objectName, String from, String messageId) {
        // When both indices are -1 there is nothing to report, so no message is sent at all.
        if (index == -1 && chunk == -1) {
            return;
        }

        String payload;
        FileDeviceUploadRepositoryDownload progress = new FileDeviceUploadRepositoryDownload();
        FileDeviceUploadRepositoryDownloadFileInfo progressFileInfo = new FileDeviceUploadRepositoryDownloadFileInfo();
        List<FileDeviceUploadRepositoryDownloadFileInfo> list = new ArrayList<>();

        progressFileInfo.setDirectory(directory);
        progressFileInfo.setObjectName(objectName);
        // Each index is included on its own terms. chunk=3 with index=-1 sends only chunkIndex 3,
        // while chunk=-1 with index=7 sends only fileIndex 7.
        if (chunk != -1) {
            progressFileInfo.setChunkIndex(chunk);
        }
        if (index != -1) {
            progressFileInfo.setFileIndex(index);
        }

        list.add(progressFileInfo);
        progress.setChunkList(list);

        payload = JsonConverter.toJson(progress, new TypeToken<FileDeviceUploadRepositoryDownload>(){}.getType());
        // Download progress is tagged FILE_DEVICE_DOWNLOAD_REPOSITORY, separate from the start and
        // status types of the same flow.
        Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_DOWNLOAD_REPOSITORY.name(),
                RemoteMessageUpDownloadConfig.createMessageId(), from, messageId);
        ApiRequests.sendRemoteMessage(JsonConverter.toJson(headers, new TypeToken<Headers>(){}.getType()),
                payload,
                response -> {
                },
                error -> {
                    BaseLog.d("!responseDeviceUploadRepositoryUploadProgress error: " + ErrorClassifier.getErrorBody(error));

                });
    }


    /**
     * Send response for file upload request
     *
     * @param available is android client able to upload file?
     * @param from      target device id
     * @param messageId message id of request message
     */
    public void queueDriveUploadReady(String from, String messageId, boolean available) {
        // Posts the ready response onto the handler so it goes out in order with other queued
        // work. available tells the requester whether this device accepted the drive upload.
        handler.post(() -> sendDriveUploadReadyResponse(available, from, messageId));
    }

    /**
     * The payload carries only the availability flag. Unlike the device-upload-repository ready
     * response, no maximum file size is sent.
     */
    private void sendDriveUploadReadyResponse(boolean available, String from, String messageId) {
        FileUploadReady ready = new FileUploadReady();
        ready.setAvailable(available);

        String payload = JsonConverter.toJson(ready, new TypeToken<FileUploadReady>(){}.getType());
        Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_READY.name(),
                RemoteMessageUpDownloadConfig.createMessageId(), from, messageId);
        ApiRequests.sendRemoteMessage(JsonConverter.toJson(headers, new TypeToken<Headers>(){}.getType()),
                payload,
                response -> {
                },
                error -> BaseLog.d("!responseFileUploadReady error: " + ErrorClassifier.getErrorBody(error)));
    }

    /**
     * Send progress information when upload is in progress.
     *
     * @param chunkIndex current chunk index
     * @param fileIndex  current index of file
     * @param objectName name of file uploaded
     * @param from       target device id
     * @param messageId  message id of request message
     */
    public void queueDriveUploadProgress(String from, String messageId, String directory, String objectName, int chunkIndex, long fileIndex) {
        // The public method takes chunkIndex before fileIndex, but the sender takes fileIndex
        // first, and the lambda swaps them. Keep the two orders in step when editing either
        // signature.
        handler.post(() -> sendDriveUploadProgressResponse(fileIndex, chunkIndex, directory, objectName, from, messageId));
    }

    /**
     * Same -1 rule as the other progress senders: if both are -1 nothing is sent, and a single -1
     * index is simply left out.
     */
    private void sendDriveUploadProgressResponse(long fileIndex, int chunkIndex, String directory, String objectName, String from, String messageId) {
        if (fileIndex == -1 && chunkIndex == -1) {
            return;
        }

        FileUpload progress = new FileUpload();
        FileUploadFileInfo progressFileInfo = new FileUploadFileInfo();
        List<FileUploadFileInfo> list = new ArrayList<>();

        progressFileInfo.setDirectory(directory);
        progressFileInfo.setObjectName(objectName);

        if (chunkIndex != -1) {
            progressFileInfo.setChunkIndex(chunkIndex);
        }

        if (fileIndex != -1) {
            progressFileInfo.setFileIndex(fileIndex);
        }

        list.add(progressFileInfo);
        progress.setChunkList(list);

        String payload = JsonConverter.toJson(progress, new TypeToken<FileUpload>(){}.getType());

        // Progress is tagged FILE_UPLOAD, separate from the start and status types of the drive
        // flow.
        Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD.name(),
                RemoteMessageUpDownloadConfig.createMessageId(), from, messageId);

        ApiRequests.sendRemoteMessage(JsonConverter.toJson(headers, new TypeToken<Headers>(){}.getType()),
                payload, response -> {}, error -> {
                    BaseLog.d("!responseFileUploadProgress error: " + ErrorClassifier.getErrorBody(error));
                });
    }

    /**
     * Send status information of an upload.
     *
     * @param statusType status type of remote message
     * @param status     upload status
     * @param errorCode  error code when uploading is not completed due to error.
     * @param from       target device id
     * @param messageId  message id of request message
     */
    public void queueDriveUploadStatus(String from, String messageId, String objectId,
                                       String directory, String objectName, String uploadedObjectName,
                                       int errorCode, StatusConfig.STATUS status,
                                       RemoteMessageUpDownloadConfig.TYPE statusType) {

        // The arguments are reordered for buildDriveUploadStatus: objectId moves ahead of the
        // directory, and status comes before errorCode.
        handler.post(() -> buildDriveUploadStatus(directory, objectName, objectId, uploadedObjectName, status, errorCode,
                from, messageId, statusType));
    }

    /**
     * Send response for upload cancel request
     *
     * @param cancelTarget FileUploadStatusBatch object to be sent
     * @param from         target device id
     * @param messageId    message id of request message
     */
    public void queueDriveUploadCancel(String from, String messageId,
                                       FileUploadStatusBatch cancelTarget) {
        // The cancel target is serialized exactly as given; this class neither inspects nor
        // changes it.
        handler.post(() -> sendDriveUploadCancelResponse(cancelTarget, from, messageId));

    }

    /**
     * Every cancel response in this class uses the CANCEL_RESPONSE type; only the payload model
     * differs between transfer kinds.
     */
    private void sendDriveUploadCancelResponse(FileUploadStatusBatch cancelTarget, String from, String messageId) {
        String payload = JsonConverter.toJson(cancelTarget, new TypeToken<FileUploadStatusBatch>(){}.getType());
        Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(RemoteMessageUpDownloadConfig.TYPE.CANCEL_RESPONSE.name(),
                RemoteMessageUpDownloadConfig.createMessageId(), from, messageId);
        ApiRequests.sendRemoteMessage(JsonConverter.toJson(headers, new TypeToken<Headers>(){}.getType()),
                payload,
                response -> {
                },
                error -> BaseLog.d("!responseFileCancel error: " + ErrorClassifier.getErrorBody(error)));

    }

    //Repository packet start
    private void sendRepositoryUploadStartResponse(String repoId, String directory, String objectName, long objectSize, int chunkCount, long chunkSize, String hash, boolean replaceOld, long priority, String from, String messageId) {
        // Repository start message: a single-file list plus the repository id. hash is sent as the
        // file id, and priority goes into totalCount only when replaceOld is true.
        FileRepositoryUploadStart start = new FileRepositoryUploadStart();
        start.setRepositoryId(repoId);

        List<FileRepositoryUploadStartFileInfo> fileList = new ArrayList<>();
        FileRepositoryUploadStartFileInfo fileInfo = new FileRepositoryUploadStartFileInfo();
        fileInfo.setDirectory(directory);
        fileInfo.setObjectName(objectName);
        fileInfo.setObjectSize(objectSize);
        fileInfo.setChunkCount(chunkCount);
        fileInfo.setChunkSize(chunkSize);
        fileInfo.setFileId(hash);
        if (replaceOld) {
            fileInfo.setTotalCount(priority);
        }
        fileList.add(fileInfo);
        start.setFileList(fileList);
        String payload = JsonConverter.toJson(start, new TypeToken<FileRepositoryUploadStart>(){}.getType());

        Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_REPOSITORY_START.name(),
                RemoteMessageUpDownloadConfig.createMessageId(), from, messageId);

        // Failures are logged with the same prefix as the drive start error, so the log line alone
        // does not tell the two apart.
        ApiRequests.sendRemoteMessage(JsonConverter.toJson(headers, new TypeToken<Headers>() {
        }.getType()), payload, response -> {
        }, error -> BaseLog.d("!responseFileUploadStart error: " + ErrorClassifier.getErrorBody(error)));

    }

    /**
     * Repository upload status
     *
     * @param from       target device id
     * @param messageId  message id of request message
     * @param repoId     repository id
     * @param filedId    file id
     * @param directory  file path
     * @param objectName file name
     * @param errorCode  error code when status is FAIL
     * @param status     request status
     * @param statusType status type of remote message
     */
    public void queueRepositoryUploadStatus(String from, String messageId, String repoId, String filedId,
                                            String directory, String objectName, int errorCode,
                                            StatusConfig.STATUS status, RemoteMessageUpDownloadConfig.TYPE statusType) {

        // filedId is passed as the objectId argument of buildRepositoryUploadStatus, which stores
        // it as the status entry's file id.
        handler.post(() -> buildRepositoryUploadStatus(directory, objectName, filedId, status, errorCode, repoId,
                from, messageId, statusType));
    }

    /**
     * Enqueue repository upload status
     *
     * @param from       target device id
     * @param messageId  message id of request message
     * @param status     status object to be sent to client
     * @param statusType repository upload status type
     */
    public void queueRepositoryUploadStatusResponse(final String from, final String messageId, final FileRepositoryUploadStatus status,
                                                    final RemoteMessageUpDownloadConfig.TYPE statusType) {
        // Lets callers send a repository status they have already built, possibly with several
        // files. buildRepositoryUploadStatus also ends up here, through a second post.
        handler.post(() -> sendRepositoryUploadStatusResponse(status, statusType, from, messageId));
    }

    /**
     * Send response for upload cancel request
     *
     * @param from      target device id
     * @param messageId message id of request message
     * @param batch     object to be sent
     */
    public void queueRepositoryUploadCancel(String from, String messageId, FileRepositoryUploadStatusMessage batch) {
        // Posted like the other responses, so the cancel reply follows anything already queued.
        handler.post(() -> sendRepositoryUploadCancelResponse(batch, from, messageId));
    }


    /**
     * Serialized under CANCEL_RESPONSE with the repository status message as payload. Failures are
     * only logged.
     */
    private void sendRepositoryUploadCancelResponse(FileRepositoryUploadStatusMessage batch, String from, String messageId) {
        String payload = JsonConverter.toJson(batch, new TypeToken<FileRepositoryUploadStatusMessage>(){}.getType());
        Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(RemoteMessageUpDownloadConfig.TYPE.CANCEL_RESPONSE.name(),
                RemoteMessageUpDownloadConfig.createMessageId(), from, messageId);
        ApiRequests.sendRemoteMessage(JsonConverter.toJson(headers, new TypeToken<Headers>(){}.getType()),
                payload,
                response -> {
                },
                error -> BaseLog.d("!responseRepositoryUploadCancel error: " + ErrorClassifier.getErrorBody(error)));
    }


    /**
     * Repository upload progress
     *
     * @param from       target device id
     * @param messageId  message id of request message
     * @param directory  file path
     * @param objectName file name
     * @param chunkIndex file chunk index
     * @param fileIndex  file index
     */
    public void queueRepositoryUploadProgress(String from, String messageId, String directory, String objectName,
                                              int chunkIndex, long fileIndex) {
        // Here chunkIndex comes first in both the public and the private method. The drive and
        // device variants instead swap the order when calling their senders.
        handler.post(() -> sendRepositoryUploadProgressResponse(chunkIndex, fileIndex, directory, objectName, from, messageId));
    }

    /**
     * If both are -1 nothing is reported; otherwise only a -1 index is left out. For example,
     * chunkIndex 0 with fileIndex -1 still sends chunkIndex 0, because only -1 means "no value".
     */
    private void sendRepositoryUploadProgressResponse(int chunkIndex, long fileIndex, String directory, String objectName, String from, String messageId) {
        if (chunkIndex == -1 && fileIndex == -1) {
            return;
        }

        FileRepositoryUpload progress = new FileRepositoryUpload();
        FileRepositoryUploadFileInfo progressFileInfo = new FileRepositoryUploadFileInfo();
        List<FileRepositoryUploadFileInfo> list = new ArrayList<>();

        progressFileInfo.setDirectory(directory);
        progressFileInfo.setObjectName(objectName);

        if (chunkIndex != -1) {
            progressFileInfo.setChunkIndex(chunkIndex);
        }
        if (fileIndex != -1) {
            progressFileInfo.setFileIndex(fileIndex);
        }

        list.add(progressFileInfo);
        progress.setChunkList(list);

        String payload = JsonConverter.toJson(progress, new TypeToken<FileRepositoryUpload>(){}.getType());

        Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_REPOSITORY.name(),
                RemoteMessageUpDownloadConfig.createMessageId(), from, messageId);

        ApiRequests.sendRemoteMessage(JsonConverter.toJson(headers, new TypeToken<Headers>(){}.getType()),
                payload, response -> {
                },
                error -> BaseLog.d("!responseRepositoryUploadProgress error: " + ErrorClassifier.getErrorBody(error)));
    }

    /**
     * Repository upload ready
     *
     * @param from              target device id
     * @param messageId         message id of request message
     * @param availableToUpload is ready to upload
     */
    public void queueRepositoryUploadReady(String from, String messageId, boolean availableToUpload) {
        // Posts the repository ready response, carrying the availability flag decided by the
        // caller.
        handler.post(() -> sendRepositoryUploadReadyResponse(availableToUpload, from, messageId));
    }


    /**
     * Sends only the availability flag, under FILE_UPLOAD_REPOSITORY_READY; no size limit is
     * included.
     */
    private void sendRepositoryUploadReadyResponse(boolean availableToUpload, String from, String messageId) {
        FileRepositoryUploadReady ready = new FileRepositoryUploadReady();
        ready.setAvailable(availableToUpload);

        String payload = JsonConverter.toJson(ready, new TypeToken<FileRepositoryUploadReady>(){}.getType());

        Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_REPOSITORY_READY.name(),
                RemoteMessageUpDownloadConfig.createMessageId(), from, messageId);

        ApiRequests.sendRemoteMessage(JsonConverter.toJson(headers, new TypeToken<Headers>(){}.getType()),
                payload, response -> {
                },
                error -> BaseLog.d("!responseRepositoryUploadReady error: " + ErrorClassifier.getErrorBody(error)));
    }

    /**
     * Handle cancel request received from app
     *
     * @param from      target device id
     * @param messageId request id
     * @param payload   request payload which is JSON format/string
     */
    private void handleRequestCancel(final String from, final String messageId, final String payload) {
        try{
            // A null or malformed payload throws here and is only logged by the catch at the end,
            // so no manager is called.
            JSONObject jsonObject = new JSONObject(payload);
            // The payload's own "messageType" field names the kind of earlier request being
            // cancelled. That field, not the header type (which is CANCEL_REQUEST), picks the
            // branch below; any other value is ignored without a log line.
            String type = jsonObject.getString("messageType");
            // Cancels for device uploads to a repository are split again by "targetType": the
            // upload side goes to UploadManager and the download side to DownloadManager. Any
            // other targetType does nothing.
            if(type.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_UPLOAD_REPOSITORY_REQUEST.name())){
                String targetType = jsonObject.getString("targetType");

                if(targetType.equals(RemoteConfig.CANCEL_TARGET_TYPE.upload.name())){

                    Type cancelTargetType = new TypeToken<CancelDeviceUploadRepositoryUploadRequest>(){}.getType();
                    CancelDeviceUploadRepositoryUploadRequest cancelDeviceUploadRequest = JsonConverter.fromJson(payload, cancelTargetType);
                    //failsafe
                    List fileInfos = cancelDeviceUploadRequest.getFileList() == null ?
                            new ArrayList<>() : cancelDeviceUploadRequest.getFileList();

                    // A missing file list was replaced by an empty list, so the manager always
                    // gets a list. The call passes the messageId found inside the payload, then
                    // this cancel message's id. The first list argument is null and the file list
                    // goes in the second, the reverse of the drive branch below.
                    UploadManager.getInstance().requestDriveUpload(StatusConfig.UPLOAD_TYPE.DEVICE_UPLOAD, from,
                            cancelDeviceUploadRequest.getMessageId(), messageId, null, fileInfos);
                }else if(targetType.equals(RemoteConfig.CANCEL_TARGET_TYPE.download.name())){

                    // Download side: parsed into the download cancel model, again with an empty
                    // list in place of a missing file list.
                    Type cancelTargetType = new TypeToken<CancelDeviceUploadRepositoryDownloadRequest>(){}.getType();
                    CancelDeviceUploadRepositoryDownloadRequest request = JsonConverter.fromJson(payload, cancelTargetType);
                    List list =
                            request.getFileList() == null ? new ArrayList<>() : request.getFileList();

                    // DownloadManager receives the sender, the earlier request's id from the
                    // payload, this cancel message's id and the file list, in that order.
                    DownloadManager.getInstance().sendDeviceUploadRequests(from, request.getMessageId(), messageId, list);
                }

            }else if(type.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_REQUEST.name())){
                // Drive upload cancel uses the same pattern and the same empty-list substitute.
                Type cancelTargetType = new TypeToken<CancelRequestUpload>(){}.getType();
                CancelRequestUpload cancelRequestUpload = JsonConverter.fromJson(payload, cancelTargetType);

                List fileInfos = cancelRequestUpload.getFileList() == null ?
                        new ArrayList<>() : cancelRequestUpload.getFileList();

                // The file list goes in the first list argument and null in the second, together
                // with the REMOTE_DRIVE_UPLOAD type.
                UploadManager.getInstance().requestDriveUpload(StatusConfig.UPLOAD_TYPE.REMOTE_DRIVE_UPLOAD, from,
                        cancelRequestUpload.getMessageId(), messageId, fileInfos, null);

            }else if(type.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_REPOSITORY_REQUEST.name())){
                // Repository upload cancels go to RemoteUploadManager instead of UploadManager.
                Type cancelTargetType = new TypeToken<CancelRequestUploadRepository>(){}.getType();
                CancelRequestUploadRepository cancelRequest = JsonConverter.fromJson(payload, cancelTargetType);

                List dir = cancelRequest.getFileList() == null ?
                        new ArrayList<>() : cancelRequest.getFileList() ;

                // Unlike the other branches, this cancel message's id is passed last, after the
                // file list.
                RemoteUploadManager.getInstance().enqueueRequest(from, cancelRequest.getMessageId(), dir, messageId);
            }

        } catch (Exception e){
            BaseLog.d("handleRequestCancel: " + e);
        }
    }

    /**
     * Handle request for repository upload.
     *
     * @param from      target device id
     * @param messageId request id
     * @param payload   request payload which is JSON format/string
     */
    private void handleRepositoryUploadRequest(final String from, final String messageId, final String payload) {
        try {
            // The payload is parsed into the repository request model.
            Type t = new TypeToken<FileRepositoryUploadRequest>(){}.getType();
            FileRepositoryUploadRequest request = JsonConverter.fromJson(payload, t);

            // A null result, or one missing required fields, is turned into a parse error so that
            // the catch below logs it and nothing is enqueued.
            if (request == null || !request.hasRequiredData()) {
                throw new IOException("JSON_PARSE_ERROR");
            }
            List<FileRepositoryUploadRequestFileInfo> fileInfos = request.getFileList();
            // The file list, priority and maximum file size from the request go to
            // RemoteUploadManager together with the sender and this request's id.
            RemoteUploadManager.getInstance().enqueueUpload(from, messageId, fileInfos, request.getPriority(), request.getMaxFileSize());
        } catch (Exception e) {
            BaseLog.d("handleRequestRepositoryUpload: " + e);
        }
    }


    /**
     * Handle request from App for file upload.
     *
     * @param from      target device id
     * @param messageId request id
     * @param payload   request payload which is JSON format/string
     */
    private void handleDriveUploadRequest(final String from, final String messageId, final String payload) {
        try {
            // Drive upload request, validated the same way as the repository request.
            Type t = new TypeToken<FileUploadRequest>(){}.getType();
            FileUploadRequest request = JsonConverter.fromJson(payload, t);

            if (request == null || !request.hasRequiredData()) {
                throw new IOException("JSON_PARSE_ERROR");
            }
            List<FileUploadRequestFileInfo> fileInfos = request.getFileList();
            // The request's drive id is passed as the directory argument of
            // postStoreRemoteDriveUploads, alongside its destination id.
            String destination = request.getDestinationId();
            String directory = request.getDriveId();

            UploadManager.getInstance().postStoreRemoteDriveUploads(fileInfos, messageId, destination, directory, from);
        } catch (Exception e) {
            BaseLog.d("handleRequestDriveUpload: " + e);
        }
    }


    /**
     * Handle request from App for device upload to repository.
     *
     * @param from      target device id
     * @param messageId request id
     * @param payload   request payload which is JSON format/string
     */
    private void handleDeviceUploadRepositoryRequest(final String from, final String messageId, final String payload) {
        try {

            // Device upload to repository: validated like the other requests, then handed to
            // DownloadManager.startDeviceUploadAsync with the request's destination and file list.
            Type t = new TypeToken<FileDeviceUploadRepositoryUploadRequest>(){}.getType();
            FileDeviceUploadRepositoryUploadRequest res = JsonConverter.fromJson(payload, t);

            if (res == null || !res.hasRequiredData()) {
                throw new IOException("JSON_PARSE_ERROR");
            }
            List<FileDeviceUploadRepositoryUploadRequestFileInfo> fileInfos = res.getFileList();

            DownloadManager.getInstance().startDeviceUploadAsync(from, messageId, res.getDestination(), fileInfos);

        } catch (Exception e) {
            BaseLog.d("!handleRequestDeviceUploadRepository: " + e);

        }
    }


    /**
     * Handle status request from App for repository upload.
     *
     * @param from      target device id
     * @param messageId request id
     * @param payload   request payload which is JSON format/string
     */
    private void handleRepositoryUploadStatusRequest(final String from, final String messageId, final String payload) {
        try {
            // Repository upload status request. After validation, the earlier request's id (read
            // from the payload) and this message's id go to RemoteUploadManager.deleteRequests.
            Type t = new TypeToken<FileRepositoryUploadStatusRequest>(){}.getType();
            FileRepositoryUploadStatusRequest res = JsonConverter.fromJson(payload, t);

            if (res == null || !res.hasRequiredData()) {
                throw new IOException("JSON_PARSE_ERROR");
            }
            RemoteUploadManager.getInstance().deleteRequests(from, res.getMessageId(), messageId);
        } catch (Exception e) {
            BaseLog.d("handleRequestRepositoryUploadStatus: " + e);
        }
    }

    /**
     * Handle status request from App for drive upload.
     *
     * @param from      target device id
     * @param messageId request id
     * @param payload   request payload which is JSON format/string
     */
    private void handleDriveUploadStatusRequest(final String from, final String messageId, final String payload) {
        try {

            // Drive upload status request. After validation it calls
            // UploadManager.cancelRemoteUpload with the REMOTE_DRIVE_UPLOAD type, the earlier
            // request's id from the payload and this message's id.
            Type t = new TypeToken<FileUploadStatusRequest>(){}.getType();
            FileUploadStatusRequest res = JsonConverter.fromJson(payload, t);

            if (res == null || !res.hasRequiredData()) {
                throw new IOException("JSON_PARSE_ERROR");
            }
            UploadManager.getInstance().cancelRemoteUpload(StatusConfig.UPLOAD_TYPE.REMOTE_DRIVE_UPLOAD, from, res.getMessageId(), messageId);
        } catch (Exception e) {
            BaseLog.d("handleRequestStatusDriveUpload: " + e);
        }
    }


    /**
     * Handle status request from App for device upload to repository.
     *
     * @param from      target device id
     * @param messageId request id
     * @param payload   request payload which is JSON format/string
     */
    private void handleDeviceUploadRepositoryStatusRequest(final String from, final String messageId, final String payload) {
        try {

            // Same as the drive status handler except for the DEVICE_UPLOAD type. Both flows share
            // cancelRemoteUpload and differ only in that first argument.
            Type t = new TypeToken<FileDeviceUploadRepositoryUploadStatusRequest>(){}.getType();
            FileDeviceUploadRepositoryUploadStatusRequest request = JsonConverter.fromJson(payload, t);

            if (request == null || !request.hasRequiredData()) {
                throw new IOException("JSON_PARSE_ERROR");
            }
            UploadManager.getInstance().cancelRemoteUpload(StatusConfig.UPLOAD_TYPE.DEVICE_UPLOAD, from, request.getMessageId(), messageId);
        } catch (Exception e) {
            BaseLog.d("handleRequestDeviceUploadRepositoryStatus: " + e);
        }
    }


    /**
     * Handle status request from App for device download from repository.
     *
     * @param from      target device id
     * @param messageId request id
     * @param payload   request payload which is JSON format/string
     */
    private void handleDeviceDownloadStatusRequest(final String from, final String messageId, final String payload) {
        try {

            // Device download status request. It goes to DownloadManager.cancelDeviceUpload with
            // the DEVICE_UPLOAD download type and the two message ids.
            Type t = new TypeToken<FileDeviceUploadRepositoryDownloadStatusRequest>(){}.getType();
            FileDeviceUploadRepositoryDownloadStatusRequest req = JsonConverter.fromJson(payload, t);

            if (req == null || !req.hasRequiredData()) {
                throw new IOException("JSON_PARSE_ERROR");
            }

            DownloadManager.getInstance().cancelDeviceUpload(StatusConfig.DOWNLOAD_TYPE.DEVICE_UPLOAD, from, req.getMessageId(), messageId);
        } catch (Exception e) {
            BaseLog.d("handleRequestDeviceDownloadRepositoryStatus: " + e);
        }
    }

    /**
     * Posts the send of a drive status that is already built. buildDriveUploadStatus also routes
     * through here, which is its second pass through the queue.
     */
    public void queueDriveUploadStatusResponse(final String from, final String messageId, final FileUploadStatus status, final RemoteMessageUpDownloadConfig.TYPE type) {
        handler.post(() -> sendDriveUploadStatusResponse(status, type, from, messageId));
    }

    /**
     * Posts a RepositoryUploadStartTask built from this manager and the arguments. Its constructor
     * order differs from this signature: chunkCount and priority come before requestId and
     * overwrite, and chunkSize follows overwrite. Reorder carefully when changing either side.
     */
    public void queueRepositoryUploadStartTask(String from, String messageId, String id, String requestId, String directory, String objectName, long size, long chunkSize, int chunkCount, long priority, boolean overwrite) {
        handler.post(new RepositoryUploadStartTask(this, id, directory, objectName, size, chunkCount, priority, requestId, overwrite, chunkSize, from, messageId));
    }

    /**
     * Posts a DeviceUploadStartTask. As with the repository task, the constructor takes chunkCount
     * and priority before overwrite, and chunkSize after it.
     */
    public void queueDriveUploadStartTask(String from, String messageId, String filePath, String objectName, long size, long chunkSize, int chunkCount, long priority, boolean overwrite) {
        handler.post(new DeviceUploadStartTask(this, filePath, objectName, size, chunkCount, priority, overwrite, chunkSize, from, messageId));
    }

    /**
     * uploadedAt is used only when status is COMPLETE. driveObjectId becomes the downloaded object
     * name of the status entry.
     */
    public void queueDeviceDownloadStatus(String from, String messageId, String directory, String objectName, String driveObjectId, int errorCode,
                                          StatusConfig.STATUS status, long uploadedAt, RemoteMessageUpDownloadConfig.TYPE statusType) {
        handler.post(() -> buildDeviceDownloadStatus(directory, objectName, driveObjectId, status, errorCode, uploadedAt, from, messageId, statusType));
    }


    /**
     * Builds a single-file download status. Like the other builders, it queues the send as a
     * separate handler task instead of sending inline.
     */
    private void buildDeviceDownloadStatus(String directory, String objectName, String driveObjectId,
                                           StatusConfig.STATUS status, int errorCode, long uploadedAt,
                                           String from, String messageId,
                                           RemoteMessageUpDownloadConfig.TYPE statusType) {

        FileDeviceUploadRepositoryDownloadStatus fileUploadStatus = new FileDeviceUploadRepositoryDownloadStatus();
        List<FileDeviceUploadRepositoryDownloadStatusFileInfo> fileStatusList = new ArrayList<>();
        FileDeviceUploadRepositoryDownloadStatusFileInfo fileInfo = new FileDeviceUploadRepositoryDownloadStatusFileInfo();

        fileInfo.setDirectory(directory);
        fileInfo.setObjectName(objectName);
        fileInfo.setDownloadedObjectName(driveObjectId);
        fileInfo.setStatus(RemoteMessageUpDownloadConfig.statusToString(status));
        // The error code is sent only on FAIL and the timestamp only on COMPLETE; any other status
        // sends neither.
        if (status == StatusConfig.STATUS.FAIL) {
            fileInfo.setErrorCode(errorCode);
        }
        if (status == StatusConfig.STATUS.COMPLETE) {
            fileInfo.setCreatedTimestamp(uploadedAt);
        }

        fileStatusList.add(fileInfo);
        fileUploadStatus.setFileList(fileStatusList);

        queueDeviceDownloadStatusResponse(from, messageId, fileUploadStatus, statusType);
    }

    /**
     * Enqueue repository download status
     *
     * @param from       target device id
     * @param messageId  message id of request message
     * @param message    status object to be sent
     * @param statusType status type of remote message
     */
    public void queueDeviceDownloadStatusResponse(final String from, final String messageId, FileDeviceUploadRepositoryDownloadStatus message,
                                                  final RemoteMessageUpDownloadConfig.TYPE statusType) {

        handler.post(() -> sendDeviceDownloadStatusResponse(message, statusType, from, messageId));
    }

    /**
     * Failures are only logged. The device upload status sender, by contrast, also runs the 403
     * handling.
     */
    private void sendDeviceDownloadStatusResponse(FileDeviceUploadRepositoryDownloadStatus fileUploadStatus, final RemoteMessageUpDownloadConfig.TYPE statusType, String from, String messageId) {

        String payload = JsonConverter.toJson(fileUploadStatus, new TypeToken<FileDeviceUploadRepositoryDownloadStatus>(){}.getType());
        Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(statusType.name(),
                RemoteMessageUpDownloadConfig.createMessageId(), from, messageId);

        ApiRequests.sendRemoteMessage(JsonConverter.toJson(headers, new TypeToken<Headers>(){}.getType()),
                payload, response -> {

        }, error -> BaseLog.d("!responseDeviceDownloadRepositoryStatus error: " + ErrorClassifier.getErrorBody(error)));

    }

    /**
     * Start notice for a device download: a single-entry list carrying only the directory and
     * object name.
     */
    public void queueDeviceDownloadStart(String from, String messageId, String directory, String objectName) {
        handler.post(() -> sendDeviceDownloadStartResponse(directory, objectName, from, messageId));
    }

    private void sendDeviceDownloadStartResponse(String directory, String objectName, String from, String messageId) {
        FileDeviceUploadRepositoryDownloadStart d = new FileDeviceUploadRepositoryDownloadStart();
        List<FileDeviceUploadRepositoryDownloadStartFileInfo> list = new ArrayList<>();
        FileDeviceUploadRepositoryDownloadStartFileInfo fi = new FileDeviceUploadRepositoryDownloadStartFileInfo();

        fi.setDirectory(directory);
        fi.setObjectName(objectName);
        list.add(fi);
        d.setFileList(list);

        String payload = JsonConverter.toJson(d, new TypeToken<FileDeviceUploadRepositoryDownloadStart>(){}.getType());
        Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_DOWNLOAD_REPOSITORY_START.name(),
                RemoteMessageUpDownloadConfig.createMessageId(), from, messageId);

        ApiRequests.sendRemoteMessage(JsonConverter.toJson(headers, new TypeToken<Headers>(){}.getType()),
                payload,
                response -> {
                },
                error -> BaseLog.d("!responseDeviceDownloadRepositoryStart error: " + ErrorClassifier.getErrorBody(error)));
    }


    /**
     * The public order is chunkIndex then fileIndex, but sendDeviceDownloadProgressResponse takes
     * the file index first, so the lambda swaps them.
     */
    public void queueDeviceDownloadProgress(String from, String messageId, String directory, String objectName, int chunkIndex, long fileIndex) {
        handler.post(() -> sendDeviceDownloadProgressResponse(fileIndex, chunkIndex, directory, objectName, from, messageId));
    }

    /**
     * The download cancel reply uses the shared CANCEL_RESPONSE type, with the download target as
     * payload.
     */
    public void queueDeviceDownloadCancel(String from, String messageId, DeviceUploadRepositoryDownloadTarget target) {
        handler.post(() -> sendDeviceDownloadCancelResponse(target, from, messageId));
    }


    /**
     * The target is serialized as given. Failures are logged with the same prefix as the drive
     * cancel.
     */
    private void sendDeviceDownloadCancelResponse(DeviceUploadRepositoryDownloadTarget target, String from, String messageId) {
        String payload = JsonConverter.toJson(target, new TypeToken<DeviceUploadRepositoryDownloadTarget>(){}.getType());

        Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(RemoteMessageUpDownloadConfig.TYPE.CANCEL_RESPONSE.name(),
                RemoteMessageUpDownloadConfig.createMessageId(), from, messageId);

        ApiRequests.sendRemoteMessage(JsonConverter.toJson(headers, new TypeToken<Headers>(){}.getType()),
                payload,
                response -> {
                },
                error -> BaseLog.d("!responseFileCancel error: " + ErrorClassifier.getErrorBody(error)));
    }

    /**
     * The arguments are reordered for buildDeviceUploadRepositoryStatus, which takes repositoryId
     * first and status before errorCode.
     */
    public void queueDeviceUploadStatus(String from, String messageId, String directory, String objectName,
                                              String repositoryId, String fileId, int errorCode,
                                              StatusConfig.STATUS status, RemoteMessageUpDownloadConfig.TYPE statusType) {

        handler.post(() -> buildDeviceUploadRepositoryStatus(repositoryId, directory, objectName, fileId, status, errorCode, from, messageId, statusType));
    }

    /**
     * Single-file device upload status, with the repository id on the outer object and the error
     * code only on FAIL. Sending is deferred by another post.
     */
    private void buildDeviceUploadRepositoryStatus(String repositoryId, String directory, String objectName, String fileId,
                                                   StatusConfig.STATUS status, int errorCode, String from, String messageId,
                                                   RemoteMessageUpDownloadConfig.TYPE statusType) {

        FileDeviceUploadRepositoryUploadStatus fileUploadStatus = new FileDeviceUploadRepositoryUploadStatus();
        fileUploadStatus.setRepositoryId(repositoryId);
        List<FileDeviceUploadRepositoryUploadStatusFileInfo> fileStatusList = new ArrayList<>();
        FileDeviceUploadRepositoryUploadStatusFileInfo fileInfo = new FileDeviceUploadRepositoryUploadStatusFileInfo();

        fileInfo.setDirectory(directory);
        fileInfo.setObjectName(objectName);
        fileInfo.setFileId(fileId);
        fileInfo.setStatus(RemoteMessageUpDownloadConfig.statusToString(status));
        if (status == StatusConfig.STATUS.FAIL) {
            fileInfo.setErrorCode(errorCode);
        }
        fileStatusList.add(fileInfo);
        fileUploadStatus.setFileList(fileStatusList);

        // This second post puts the send behind any work queued since the status was requested, as
        // with the drive and repository builders.
        queueDeviceUploadStatusResponse(from, messageId, fileUploadStatus, statusType);
    }
    /**
     * Also accepts a status that is already built and may hold several files. A failed send goes
     * through the 403 handling.
     */
    public void queueDeviceUploadStatusResponse(final String from, final String messageId, FileDeviceUploadRepositoryUploadStatus message,
                                               final RemoteMessageUpDownloadConfig.TYPE statusType) {
        handler.post(() -> sendDeviceUploadRepositoryStatusResponse(message, statusType, from, messageId));
    }

    /**
     * Unlike drive and repository status, a send failure here runs
     * onDeviceUploadRepositoryStatusError, so a 403 also cancels the sender's device download.
     */
    private void sendDeviceUploadRepositoryStatusResponse(FileDeviceUploadRepositoryUploadStatus fileUploadStatus,
                                                          final RemoteMessageUpDownloadConfig.TYPE statusType,
                                                          final String from, final String messageId) {
        String payload;
        payload = JsonConverter.toJson(fileUploadStatus, new TypeToken<FileDeviceUploadRepositoryUploadStatus>(){}.getType());

        Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(statusType.name(),
                RemoteMessageUpDownloadConfig.createMessageId(), from, messageId);
        ApiRequests.sendRemoteMessage(JsonConverter.toJson(headers, new TypeToken<Headers>(){}.getType()),
                payload,
                response -> {

                },
                error -> onDeviceUploadRepositoryStatusError(from, error));
    }


    /**
     * Posts a RepositoryUploadStartTaskRunner. Its constructor order is repositoryId, directory,
     * objectName, size, chunkCount, priority, fileId, overwrite, chunkSize, from, messageId, which
     * differs from this method's parameter order.
     */
    public void queueDeviceUploadStartTask(String from, String messageId,
                                           String directory, String objectName,
                                           long size, long chunkSize, int chunkCount,
                                           long priority, boolean overwrite,
                                           String repositoryId, String fileId) {
        handler.post(new RepositoryUploadStartTaskRunner(this, repositoryId, directory, objectName, size, chunkCount,
                priority, fileId, overwrite, chunkSize, from, messageId));
    }

    /**
     * Posts the ready response for a device upload to a repository.
     */
    public void queueDeviceUploadReady(String from, String messageId, boolean availableToUpload) {
        handler.post(() -> sendDeviceUploadRepositoryReadyResponse(availableToUpload, from, messageId));
    }

    /**
     * Besides the availability flag, this ready response always reports a maximum file size.
     * Nothing from the request or the device affects it.
     */
    private void sendDeviceUploadRepositoryReadyResponse(boolean availableToUpload, String from, String messageId) {
        FileDeviceUploadRepositoryUploadReady ready = new FileDeviceUploadRepositoryUploadReady();
        ready.setAvailable(availableToUpload);
        // A fixed literal, so every ready response of this kind sends the same limit.
        ready.setMaxFileSize(9007199254740991L);
        String payload = JsonConverter.toJson(ready, new TypeToken<FileDeviceUploadRepositoryUploadReady>(){}.getType());

        Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_UPLOAD_REPOSITORY_READY.name(),
                RemoteMessageUpDownloadConfig.createMessageId(), from, messageId);

        ApiRequests.sendRemoteMessage(JsonConverter.toJson(headers, new TypeToken<Headers>(){}.getType()),
                payload,
                response -> {
                },
                error -> BaseLog.d("!responseDeviceUploadRepositoryReady error: " + ErrorClassifier.getErrorBody(error)));
    }


    /**
     * The public order is chunkIndex then fileIndex, but the private sender takes the file index
     * first, and the lambda swaps them.
     */
    public void queueDeviceUploadProgress(String from, String messageId, String directory, String objectName, int chunkIndex, long fileIndex) {
        handler.post(() -> sendDeviceUploadRepositoryProgressResponse(fileIndex, chunkIndex, directory, objectName, from, messageId));
    }

    /**
     * Progress failures, like start and status failures on this path, are logged and passed to
     * handleUploadError. A 403 therefore stops the device download for the sender.
     */
    private void onDeviceUploadRepositoryProgressError(String from, VolleyError error) {
        String errorBody = ErrorClassifier.getErrorBody(error);

        BaseLog.d("!responseDeviceUploadRepositoryProgress error: " + errorBody);
        handleUploadError(from, error);
    }

    /**
     * Same -1 rules as the other progress senders; the message is tagged
     * FILE_DEVICE_UPLOAD_REPOSITORY.
     */
    private void sendDeviceUploadRepositoryProgressResponse(long fileIndex, int chunkIndex, String directory, String objectName, String from, String messageId) {
        if (fileIndex == -1 && chunkIndex == -1) {
            return;
        }

        String payload;
        FileDeviceUploadRepositoryUpload progress = new FileDeviceUploadRepositoryUpload();
        FileDeviceUploadRepositoryUploadFileInfo progressFileInfo = new FileDeviceUploadRepositoryUploadFileInfo();
        List<FileDeviceUploadRepositoryUploadFileInfo> list = new ArrayList<>();

        progressFileInfo.setDirectory(directory);
        progressFileInfo.setObjectName(objectName);
        if (chunkIndex != -1) {
            progressFileInfo.setChunkIndex(chunkIndex);
        }
        if (fileIndex != -1) {
            progressFileInfo.setFileIndex(fileIndex);
        }

        list.add(progressFileInfo);
        progress.setChunkList(list);

        payload = JsonConverter.toJson(progress, new TypeToken<FileDeviceUploadRepositoryUpload>(){}.getType());
        Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_UPLOAD_REPOSITORY.name(),
                RemoteMessageUpDownloadConfig.createMessageId(), from, messageId);

        ApiRequests.sendRemoteMessage(JsonConverter.toJson(headers, new TypeToken<Headers>(){}.getType()),
                payload, response -> {

        }, error -> onDeviceUploadRepositoryProgressError(from, error));

    }

    /**
     * Cancel reply for a device upload to a repository, queued like every other response.
     */
    public void queueDeviceUploadCancel(String from, String messageId, DeviceUploadRepositoryUploadBatch message) {
        handler.post(() -> sendDeviceUploadCancelResponse(message, from, messageId));
    }

    /**
     * Sent under CANCEL_RESPONSE. Failures are only logged, with no 403 handling, unlike the other
     * device-upload messages.
     */
    private void sendDeviceUploadCancelResponse(DeviceUploadRepositoryUploadBatch batch, String from, String messageId) {
        String payload = JsonConverter.toJson(batch, new TypeToken<DeviceUploadRepositoryUploadBatch>(){}.getType());

        Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(RemoteMessageUpDownloadConfig.TYPE.CANCEL_RESPONSE.name(),
                RemoteMessageUpDownloadConfig.createMessageId(), from, messageId);

        ApiRequests.sendRemoteMessage(JsonConverter.toJson(headers, new TypeToken<Headers>(){}.getType()),
                payload,
                response -> {
                },
                error -> BaseLog.d("!responseFileCancel error: " + ErrorClassifier.getErrorBody(error)));
    }

}
