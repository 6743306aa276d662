/*
 * Sends remote-control messages that ask another device to upload files to a drive, to a
 * repository or to this device, to report the status of those transfers, or to cancel them. It
 * also routes that device's replies to the local transfer managers. Each public request method
 * posts to one background handler thread, builds a payload model and a header, serializes both
 * with JsonConverter and hands them to ApiRequests.sendRemoteMessage; only the error listener does
 * any work. Replies arrive as RtcsEvents from EventBus, are moved onto the same thread,
 * URL-decoded, filtered by addressee and message type, and passed to one handler per type. Replies
 * tied to a message the RemoteCacheDownloadManager is downloading go there; the rest go to
 * DownloadManager, RemoteUploadRequestManager or UploadManager. The cancel methods are not posted
 * and run on the caller's thread.
 */
package com.milevo.toast.file.updownload.remotemessage;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.network.error.ErrorCodeMapper;
import com.milevo.toast.file.remote.RemoteMessageHandler;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.Headers;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositorydownload.FileDeviceUploadRepositoryDownload;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositorydownload.FileDeviceUploadRepositoryDownloadStart;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositorydownload.FileDeviceUploadRepositoryDownloadStatus;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositorydownload.FileDeviceUploadRepositoryDownloadStatusRequest;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.CancelDeviceUploadRepositoryUploadRequest;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUpload;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUploadReady;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUploadRequest;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUploadRequestFileInfo;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUploadStart;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUploadStatus;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUploadStatusRequest;
import com.milevo.toast.file.remote.model.updownload.driveupload.CancelRequestUpload;
import com.milevo.toast.file.remote.model.updownload.driveupload.FileUpload;
import com.milevo.toast.file.remote.model.updownload.driveupload.FileUploadReady;
import com.milevo.toast.file.remote.model.updownload.driveupload.FileUploadRequest;
import com.milevo.toast.file.remote.model.updownload.driveupload.FileUploadRequestFileInfo;
import com.milevo.toast.file.remote.model.updownload.driveupload.FileUploadStart;
import com.milevo.toast.file.remote.model.updownload.driveupload.FileUploadStatus;
import com.milevo.toast.file.remote.model.updownload.driveupload.FileUploadStatusBatch;
import com.milevo.toast.file.remote.model.updownload.driveupload.FileUploadStatusRequest;
import com.milevo.toast.file.remote.model.updownload.driveupload.FileUploadStatusMessage;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.CancelRequestUploadRepository;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUpload;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadFileInfo;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadReady;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadRequest;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadRequestFileInfo;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadStart;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadStatus;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadStatusFileInfo;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadStatusItem;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadStatusMessage;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadStatusRequest;
import com.milevo.toast.file.rtcs.RtcsEvent;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.updownload.download.DownloadManager;
import com.milevo.toast.file.updownload.event.remote.RemoteUpDownloadRequestFailEvent;
import com.milevo.toast.file.updownload.remoteupload.RemoteUploadRequestManager;
import com.milevo.toast.file.updownload.task.RemoteCacheDownloadManager;
import com.milevo.toast.file.updownload.upload.UploadManager;
import com.milevo.toast.file.view.MessageHelper;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Singleton message handler; incoming messages are gated by the inherited handleRemoteMessage
 * before any parsing of the payload, and the two lifecycle overrides below are left empty.
 */
public class RemoteMessageUpDownloadRequestManager extends RemoteMessageHandler {

    /**
     * Assigned once inside getInstance; volatile so a thread that reads it outside the lock sees
     * the fully constructed object.
     */
    private static volatile RemoteMessageUpDownloadRequestManager instance;

    // requests and incoming messages are handled one by one on a background thread
    private final Handler handler;

    /**
     * Starts the dedicated worker thread and binds the handler to its looper, so every posted
     * request and reply runs on that one thread for the life of the singleton.
     */
    private RemoteMessageUpDownloadRequestManager() {
        HandlerThread thread = new HandlerThread("RemoteMessageUpDownloadRequestManager", Process.THREAD_PRIORITY_BACKGROUND);
        // start() has to run before getLooper(), because HandlerThread.getLooper returns null for
        // a thread that has not been started.
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * The first call builds the instance and subscribes it to EventBus; every later call returns
     * that same object. The method is synchronized, so both null checks run under the class lock.
     */
    public static synchronized RemoteMessageUpDownloadRequestManager getInstance() {
        if (instance == null) {
            synchronized (RemoteMessageUpDownloadRequestManager.class) {
                if (instance == null) {
                    instance = new RemoteMessageUpDownloadRequestManager();
                    // Must come after the assignment, because the lambda posted by
                    // registerEventBus reads the static instance field rather than this.
                    instance.registerEventBus();
                }
            }
        }

        return instance;
    }

    /**
     * The EventBus registration runs later on the handler thread, so an RtcsEvent posted before
     * that task runs is not delivered to this object; initialized is set to true right away,
     * before that registration has run.
     */
    private void registerEventBus() {
        handler.post(() -> EventBus.getDefault().register(instance));
        initialized = new AtomicBoolean(true);
    }

    private AtomicBoolean initialized;

    /**
     * Both overrides are empty, so a network or settings change and stopAll leave queued requests
     * and the worker thread as they are.
     */
    @Override
    public void handleNetworkChangedOrSettingChanged() {
    }

    @Override
    public void stopAll() {
    }

////////////////////////////////////////////////////////////////////////////////////////////////////
    /*
    request>> Events
     */
////////////////////////////////////////////////////////////////////////////////////////////////////
    public void requestDriveUploadAsync(List<FileInfo> fileInfos, String message_to, String destinationId, String driveId, String fileUploadMessageId) {
        // Returns at once; the request is built and sent later on the handler thread, in the order
        // tasks were posted. The arguments are reordered to match the private builder, and the
        // caller's list is only read when the task runs, so changes made to it before then are
        // what gets sent.
        handler.post(() -> requestDriveUpload(destinationId, driveId, fileInfos, fileUploadMessageId, message_to));
    }

    public void requestDeviceDownloadStatusAsync(String deviceId, String messageId) {
        // Queues a status query for a device download; the original request's id travels in the
        // payload, not in the header.
        handler.post(() -> requestDeviceDownloadStatus(messageId, deviceId));
    }

    public void requestDeviceUploadStatusAsync(String deviceId, String messageId) {
        // Queues a status query for a device-to-repository upload identified by messageId.
        handler.post(() -> requestDeviceUploadStatus(messageId, deviceId));
    }

    public void requestUploadStatusAsync(String deviceId, String messageId) {
        // Queues a status query for a drive upload; a 403 reply removes the device from
        // RemoteUploadRequestManager.
        handler.post(() -> requestUploadStatus(messageId, deviceId));
    }

    public void requestDeviceUploadRepositoryAsync(String deviceId, String messageId, String repositoryId, List<FileDeviceUploadRepositoryUploadRequestFileInfo> fileList) {
        // The file list is put into the payload as given, with no conversion, once the posted task
        // runs.
        handler.post(() -> requestDeviceUploadRepository(repositoryId, fileList, messageId, deviceId));
    }

    public void requestRepositoryUploadStatusAsync(String deviceId, String messageId) {
        // Queues a repository upload status query; its 403 path also fails the matching cache
        // request, which is why messageId reaches the error handler.
        handler.post(() -> requestRepositoryUploadStatus(messageId, deviceId));
    }

    public void requestRepositoryUploadAsync(List<FileInfo> fileInfos, String message_to, String fileUploadMessageId, int commandType) {
        // commandType becomes the payload priority; fileUploadMessageId becomes the header's
        // message id, which replies carry back as relateTo.
        handler.post(() -> requestRepositoryUpload(commandType, fileInfos, fileUploadMessageId, message_to));
    }

////////////////////////////////////////////////////////////////////////////////////////////////////
    /*
    request operations
     */
////////////////////////////////////////////////////////////////////////////////////////////////////
    // REQUEST REPOSITORY UPLOAD
    private void requestRepositoryUpload(int commandType, List fileList, String fileUploadMessageId, String message_to) {
        // Turns a list of FileInfo into a repository upload request and sends it to message_to.
        // Each element of the raw list must be a FileInfo, or the cast throws ClassCastException
        // on the handler thread. An empty list sends an empty file list.
        FileRepositoryUploadRequest requestBody = new FileRepositoryUploadRequest();

        // 2^53 - 1, the largest integer a JSON number keeps exactly
        requestBody.setMaxFileSize(9007199254740991L);
        // The command type is passed through unchanged as the request priority.
        requestBody.setPriority(commandType);

        List<FileRepositoryUploadRequestFileInfo> repositoryFileList = new ArrayList<>();
        // Only directory and objectName are copied from each FileInfo; every other field of the
        // source object is left out of the request.
        for (Object object : fileList) {
            FileInfo fileInfo = (FileInfo) object;
            FileRepositoryUploadRequestFileInfo uploadFileInfo = new FileRepositoryUploadRequestFileInfo();
            uploadFileInfo.setDirectory(fileInfo.getDirectory());
            uploadFileInfo.setObjectName(fileInfo.getObjectName());

            repositoryFileList.add(uploadFileInfo);
        }
        requestBody.setFileList(repositoryFileList);
        // The header reuses the caller's message id instead of a fresh one, so the reply handlers
        // can look up relateTo in the same managers that track fileUploadMessageId.
        Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(
                RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_REPOSITORY_REQUEST.name(),
                fileUploadMessageId, message_to, null
        );

        // The TypeToken subclasses give JsonConverter the full generic type; the success listener
        // is empty because progress and results come back later as RtcsEvents, not in this
        // response.
        ApiRequests.sendRemoteMessage(JsonConverter.toJson(headers, new TypeToken<Headers>() {
                                      }.getType()),
                                      JsonConverter.toJson(requestBody, new TypeToken<FileRepositoryUploadRequest>() {
                                      }.getType()),
                                      response -> {
                                      },
                                      volleyError -> {
                                          BaseLog.d("!requestRepositoryUpload error: " + ErrorClassifier.getErrorBody(volleyError));

                                          // The mapped code drives all handling below;
                                          // isCacheMessage decides whether the failure belongs to
                                          // the cache downloader or to DownloadManager.
                                          int code = ErrorCodeMapper.getVolleyErrorCode(volleyError);
                                          boolean isCacheMessage = RemoteCacheDownloadManager.getInstance().isMessageDownloading(fileUploadMessageId);

                                          // Code 1003 marks message_to as disconnected in
                                          // DriveDeviceState, whichever branch below then runs.
                                          if (code == 1003) {
                                              DriveDeviceState.getInstance().updateDeviceConnected(message_to, false);
                                          }

                                          // A cached transfer is failed through
                                          // RemoteCacheDownloadManager only; otherwise
                                          // DownloadManager records the failure against the
                                          // message id and the UI event may be posted.
                                          if(isCacheMessage) {
                                              RemoteCacheDownloadManager.getInstance().failRequestAsync( message_to, fileUploadMessageId, code);
                                          } else {
                                              // Same call the ready handler makes on success, here
                                              // with available false and the mapped code in place
                                              // of -1.
                                              DownloadManager.getInstance().setRemoteStatus(fileUploadMessageId, false, code);

                                              // Posting only when a subscriber exists avoids
                                              // EventBus's no-subscriber handling for an event
                                              // nobody listens to.
                                              if (EventBus.getDefault().hasSubscriberForEvent(RemoteUpDownloadRequestFailEvent.class)) {
                                                  EventBus.getDefault().post(new RemoteUpDownloadRequestFailEvent( message_to, code));
                                              }
                                          }
                                      }

        );
    }

    // REQUEST DRIVE UPLOAD
    private void requestDriveUpload(String destinationId, String driveId,
                                    List fileList, String fileUploadMessageId, String message_to) {
        // Builds a drive upload request naming the destination and drive, with the same
        // FileInfo-to-file-list conversion and cast rule as the repository request.
        FileUploadRequest requestBody = new FileUploadRequest();
        requestBody.setDestinationId(destinationId);
        requestBody.setDriveId(driveId);

        List<FileUploadRequestFileInfo> driveFileList = new ArrayList<>();
        for (Object object : fileList) {
            FileInfo fileInfo = (FileInfo) object;
            FileUploadRequestFileInfo uploadFileInfo = new FileUploadRequestFileInfo();
            uploadFileInfo.setDirectory(fileInfo.getDirectory());
            uploadFileInfo.setObjectName(fileInfo.getObjectName());

            driveFileList.add(uploadFileInfo);
        }
        requestBody.setFileList(driveFileList);
        // The header carries fileUploadMessageId, the id RemoteUploadRequestManager uses to resume
        // or fail the stored request.
        Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(
                RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_REQUEST.name(), fileUploadMessageId, message_to, null
                                                                            );
        ApiRequests.sendRemoteMessage(JsonConverter.toJson(headers, new TypeToken<Headers>() {
                                      }.getType()),
                                      JsonConverter.toJson(requestBody, new TypeToken<FileUploadRequest>() {
                                      }.getType()),
                                      response -> {
                                      },
                                      volleyError -> {
                                          // The code is mapped before logging so the log line
                                          // carries both the code and the error body.
                                          int code = ErrorCodeMapper.getVolleyErrorCode(volleyError);
                                          BaseLog.d("!requestDriveUpload errorCode: " + code + ", error: " + ErrorClassifier
                                                  .getErrorBody(volleyError));
                                          // The stored request is always resumed as unavailable
                                          // with the mapped code, before any device-state change;
                                          // handleUploadReady makes the same call with the remote
                                          // availability and -1.
                                          RemoteUploadRequestManager.getInstance().resumeStoredRequestAsync(fileUploadMessageId, false, code);
                                          // Only 1003 marks the device disconnected and only 914
                                          // removes the device from RemoteUploadRequestManager;
                                          // any other code changes neither.
                                          if (code == 1003) {
                                              DriveDeviceState.getInstance().updateDeviceConnected(message_to, false);
                                          } else if (code == 914) {
                                              RemoteUploadRequestManager.getInstance().removeDeviceAsync(message_to);
                                          }
                                          // The failure event is posted for every code, including
                                          // 1003 and 914.
                                          RemoteUploadRequestManager.getInstance().postRequestFailEvent(message_to, code);
                                      }
        );
    }

    // REQUEST DEVICE UPLOAD REPOSITORY
    private void requestDeviceUploadRepository(String repositoryId, List fileList, String fileUploadMessageId, String message_to) {
        // Sends a request for the remote device to upload the listed files into the given
        // repository; the list is used as is.
        FileDeviceUploadRepositoryUploadRequest requestBody = new FileDeviceUploadRepositoryUploadRequest();
        requestBody.setDestination(repositoryId);
        requestBody.setFileList(fileList);
        Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(
                RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_UPLOAD_REPOSITORY_REQUEST.name(),
                fileUploadMessageId, message_to, null
        );
        ApiRequests.sendRemoteMessage(JsonConverter.toJson(headers, new TypeToken<Headers>() {
                                      }.getType()),
                                      JsonConverter.toJson(requestBody, new TypeToken<FileDeviceUploadRepositoryUploadRequest>() {
                                      }.getType()),
                                      response -> {
                                      },
                                      volleyError -> {
                                          BaseLog.d("!requestDeviceUploadRepository error: " + ErrorClassifier.getErrorBody(volleyError));
                                          int code = ErrorCodeMapper.getVolleyErrorCode(volleyError);
                                          if (code == 1003) {
                                              DriveDeviceState.getInstance().updateDeviceConnected(message_to, false);
                                          }
                                          // The failure is queued as an unavailable item with size
                                          // -1 and the mapped code; handleDeviceUploadReady queues
                                          // a successful reply through the same call with the real
                                          // availability, size and a code of -1.
                                          UploadManager.getInstance().queueDeviceUploadItem( message_to, fileUploadMessageId, false, -1L, code );
                                      }
        );
    }

    // REQUEST DRIVE UPLOAD STATUS
    private void requestUploadStatus(String messageId, String deviceId) {
        // The header gets a new id from createMessageId while the payload carries the id of the
        // request being asked about, so the status request never reuses the original id.
        FileUploadStatusRequest requestBody = new FileUploadStatusRequest();
        requestBody.setMessageId(messageId);

        Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(
                RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_STATUS_REQUEST.name(),
                RemoteMessageUpDownloadConfig.createMessageId(), deviceId, null
                                                                            );

        ApiRequests.sendRemoteMessage(JsonConverter.toJson(headers, new TypeToken<Headers>() {
                                      }.getType()),
                                      JsonConverter.toJson(requestBody, new TypeToken<FileUploadStatusRequest>() {
                                      }.getType()),
                                      response -> {
                                      },
                                      volleyError -> {
                                          // Only a 403 has an effect: the device is removed from
                                          // RemoteUploadRequestManager; every error is logged.
                                          onUploadStatusError(deviceId, volleyError);
                                      }
        );
    }

    /**
     * The 403 check runs before the log line, so the device is removed even if building the log
     * text were to throw.
     */
    private void onUploadStatusError(String deviceId, VolleyError volleyError) {
        onDriveUploadForbidden(deviceId, volleyError);
        BaseLog.d("!requestStatusDriveUpload error: " + ErrorClassifier.getErrorBody(volleyError));
    }

    // REQUEST DEVICE UPLOAD REPOSITORY STATUS
    private void requestDeviceUploadStatus(String messageId, String deviceId) {
        // Asks for the status of a device-to-repository upload; on failure a 403 clears
        // DownloadManager's records for that device.
        FileDeviceUploadRepositoryUploadStatusRequest requestBody = new FileDeviceUploadRepositoryUploadStatusRequest();
        requestBody.setMessageId(messageId);

        Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(
                RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_UPLOAD_REPOSITORY_STATUS_REQUEST.name(),
                RemoteMessageUpDownloadConfig.createMessageId(), deviceId, null
        );

        ApiRequests.sendRemoteMessage(JsonConverter.toJson(headers, new TypeToken<Headers>() {
                                      }.getType()),
                                      JsonConverter.toJson(requestBody, new TypeToken<FileDeviceUploadRepositoryUploadStatusRequest>() {
                                      }.getType()),
                                      response -> {
                                      },
                                      volleyError -> {
                                          onDriveUploadStatusError(deviceId, volleyError);
                                      }
        );
    }

    // REQUEST DEVICE DOWNLOAD STATUS
    private void requestDeviceDownloadStatus(String messageId, String deviceId) {
        // Asks for the status of a device download; on failure a 403 cancels that device's
        // download in UploadManager.
        FileDeviceUploadRepositoryDownloadStatusRequest requestBody = new FileDeviceUploadRepositoryDownloadStatusRequest();
        requestBody.setMessageId(messageId);

        Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(
                RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_DOWNLOAD_REPOSITORY_STATUS_REQUEST.name(),
                RemoteMessageUpDownloadConfig.createMessageId(), deviceId, null
        );

        ApiRequests.sendRemoteMessage(JsonConverter.toJson(headers, new TypeToken<Headers>() {
                                      }.getType()),
                                      JsonConverter.toJson(requestBody, new TypeToken<FileDeviceUploadRepositoryDownloadStatusRequest>() {
                                      }.getType()),
                                      response -> {
                                      },
                                      volleyError -> {
                                          onDeviceDownloadStatusError(deviceId, volleyError);
                                      }
        );
    }

    /**
     * Logs first, then applies the 403 rule that cancels the device download.
     */
    private void onDeviceDownloadStatusError(String deviceId, VolleyError volleyError) {
        BaseLog.d("!requestStatusDeviceDownload error: " + ErrorClassifier.getErrorBody(volleyError));
        onDeviceDownloadForbidden(deviceId, volleyError);
    }

    /**
     * Applies the 403 rule that removes every DownloadManager record for the device, then logs.
     */
    private void onDriveUploadStatusError(String deviceId, VolleyError volleyError) {
        onRepositoryDownloadForbidden(deviceId, volleyError);
        BaseLog.d("!requestStatusRepositoryUpload error: " + ErrorClassifier.getErrorBody(volleyError));
    }

    // REQUEST REPOSITORY UPLOAD STATUS
    private void requestRepositoryUploadStatus(String messageId, String deviceId) {
        // Asks for the status of a repository upload; on failure a 403 also fails the cache
        // request with this messageId.
        FileRepositoryUploadStatusRequest requestBody = new FileRepositoryUploadStatusRequest();
        requestBody.setMessageId(messageId);

        Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(
                RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_REPOSITORY_STATUS_REQUEST.name(), RemoteMessageUpDownloadConfig
                        .createMessageId(), deviceId, null
                                                                            );

        ApiRequests.sendRemoteMessage(JsonConverter.toJson(headers, new TypeToken<Headers>() {
                                      }.getType()),
                                      JsonConverter.toJson(requestBody, new TypeToken<FileRepositoryUploadStatusRequest>() {
                                      }.getType()),
                                      response -> {
                                      },
                                      volleyError -> {
                                          onRepositoryUploadStatusError(deviceId, messageId, volleyError);
                                      }
        );
    }

////////////////////////////////////////////////////////////////////////////////////////////////////
    /*
    request errors
     */

    private void onRepositoryUploadStatusError(String deviceId, String messageId, VolleyError volleyError) {
        // The 403 handling runs before the log line.
        onRepositoryUploadForbidden(deviceId, messageId, volleyError);
        BaseLog.d("!requestStatusRepositoryUpload error: " + ErrorClassifier.getErrorBody(volleyError));
    }

    /**
     * Compares the error code text with "403" from String.valueOf(HTTP_FORBIDDEN); any other code,
     * such as "404", leaves DownloadManager untouched.
     */
    private void onRepositoryDownloadForbidden(String deviceId, VolleyError volleyError) {
        if (ErrorClassifier.toNetworkResponseError(volleyError).getErrorCode()
                           .equals(String.valueOf(HttpURLConnection.HTTP_FORBIDDEN))) {
            DownloadManager.getInstance().removeRecordsFor( deviceId );
        }
    }

    /**
     * On a 403 only, cancels every download UploadManager holds for this device.
     */
    private void onDeviceDownloadForbidden(String deviceId, VolleyError volleyError) {
        if (ErrorClassifier.toNetworkResponseError(volleyError).getErrorCode()
                           .equals(String.valueOf(HttpURLConnection.HTTP_FORBIDDEN))) {
            UploadManager.getInstance().cancelDeviceDownload(deviceId);
        }
    }

    /**
     * On a 403, clears DownloadManager's records for the device and fails the cache request for
     * messageId with code 914, so both a plain and a cached transfer stop.
     */
    private void onRepositoryUploadForbidden(String deviceId, String messageId, VolleyError volleyError) {
        if (ErrorClassifier.toNetworkResponseError(volleyError).getErrorCode()
                           .equals(String.valueOf(HttpURLConnection.HTTP_FORBIDDEN))) {
            DownloadManager.getInstance().removeRecordsFor( deviceId );
            RemoteCacheDownloadManager.getInstance().failRequestAsync(deviceId, messageId, 914);
        }
    }

    /**
     * On a 403 only, removes the device from RemoteUploadRequestManager, the same step
     * requestDriveUpload takes for code 914.
     */
    private void onDriveUploadForbidden(String deviceId, VolleyError volleyError) {
        if (ErrorClassifier.toNetworkResponseError(volleyError).getErrorCode()
                           .equals(String.valueOf(HttpURLConnection.HTTP_FORBIDDEN))) {
            RemoteUploadRequestManager.getInstance().removeDeviceAsync(deviceId);
        }
    }

////////////////////////////////////////////////////////////////////////////////////////////////////
    /*
    cancel request
     */
    public void cancelDeviceUploadRepository(
            String deviceId,
            String sourceId,
            List<FileDeviceUploadRepositoryUploadRequestFileInfo> fileList,
            String type
                                            ) {
        // Cancels part or all of a device-to-repository upload: sourceId names the original
        // request and messageType names its kind, so the remote side can match it; the header is a
        // CANCEL_REQUEST with its own fresh id.
        CancelDeviceUploadRepositoryUploadRequest requestBody = new CancelDeviceUploadRepositoryUploadRequest();
        requestBody.setTargetType(type);
        requestBody.setMessageId(sourceId);

        requestBody.setMessageType(RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_UPLOAD_REPOSITORY_REQUEST.name());
        requestBody.setFileList(fileList);

        Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(
                RemoteMessageUpDownloadConfig.TYPE.CANCEL_REQUEST.name(),
                RemoteMessageUpDownloadConfig.createMessageId(), deviceId, null
        );

        ApiRequests.sendRemoteMessage(JsonConverter.toJson(headers, new TypeToken<Headers>() {
                                      }.getType()),
                                      JsonConverter.toJson(requestBody, new TypeToken<CancelDeviceUploadRepositoryUploadRequest>() {
                                      }.getType()),
                                      response -> {
                                      },
                                      volleyError -> {
                                          // A failed cancel goes through the repository 403 rule,
                                          // which also fails a cache request for sourceId.
                                          onCancelDeviceUploadError(deviceId, sourceId, volleyError);
                                      }
        );
    }

    /**
     * Wraps one file into an immutable single-element list and delegates; type becomes the
     * payload's target type.
     */
    public void cancelDeviceUpload( String deviceId, String originRequest, String directory, String objectName, String type ) {
        FileDeviceUploadRepositoryUploadRequestFileInfo fileInfo = new FileDeviceUploadRepositoryUploadRequestFileInfo();
        fileInfo.setDirectory(directory);
        fileInfo.setObjectName(objectName);

        cancelDeviceUploadRepository(deviceId, originRequest, Collections.singletonList(fileInfo), type);
    }

    /**
     * Returns without sending anything when deviceId is null. fileList may be null when called
     * from cancelDriveUploadFile without an objectName, and it is then set on the payload as is.
     */
    public void cancelDriveUpload( String deviceId, String messageId, List<FileUploadRequestFileInfo> fileList ) {
        if (deviceId == null) return;

        Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(
                RemoteMessageUpDownloadConfig.TYPE.CANCEL_REQUEST.name(),
                RemoteMessageUpDownloadConfig.createMessageId(), deviceId, null
        );

        CancelRequestUpload requestBody = new CancelRequestUpload();
        requestBody.setMessageId(messageId);

        requestBody.setMessageType(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_REQUEST.name());
        requestBody.setFileList(fileList);

        ApiRequests.sendRemoteMessage(JsonConverter.toJson(headers, new TypeToken<Headers>() {
                                      }.getType()),
                                      JsonConverter.toJson(requestBody, new TypeToken<CancelRequestUpload>() {
                                      }.getType()),
                                      response -> {
                                      },
                                      volleyError -> {
                                          // The file list is passed to the error handler so a 404
                                          // can cancel exactly those uploads locally.
                                          onCancelDriveUploadError(deviceId, messageId, fileList, volleyError);
                                      }
        );
    }

    /**
     * A null objectName leaves the list null instead of sending a list with an empty entry.
     */
    public void cancelDriveUploadFile( String deviceId, String originRequest, String directory, String objectName ) {
        List<FileUploadRequestFileInfo> fileList = null;
        if (objectName != null) {
            FileUploadRequestFileInfo fileInfo = new FileUploadRequestFileInfo();
            fileInfo.setDirectory(directory);
            fileInfo.setObjectName(objectName);

            fileList = Collections.singletonList(fileInfo);
        }

        cancelDriveUpload(deviceId, originRequest, fileList);
    }

    /**
     * Cancels a repository upload identified by sourceId; the payload names
     * FILE_UPLOAD_REPOSITORY_REQUEST as the kind of request being cancelled.
     */
    public void cancelRepositoryUpload(
            String deviceId,
            String sourceId,
            List<FileRepositoryUploadRequestFileInfo> fileList
                                      ) {
        Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(
                RemoteMessageUpDownloadConfig.TYPE.CANCEL_REQUEST.name(),
                RemoteMessageUpDownloadConfig.createMessageId(), deviceId, null
        );

        CancelRequestUploadRepository requestBody = new CancelRequestUploadRepository();
        requestBody.setMessageId(sourceId);
        requestBody.setMessageType(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_REPOSITORY_REQUEST.name());
        requestBody.setFileList(fileList);

        ApiRequests.sendRemoteMessage(JsonConverter.toJson(headers, new TypeToken<Headers>() {
                                      }.getType()),
                                      JsonConverter.toJson(requestBody, new TypeToken<CancelRequestUploadRepository>() {
                                      }.getType()),
                                      response -> {
                                      },
                                      volleyError -> {
                                          onCancelRepositoryUploadError(deviceId, sourceId, volleyError);
                                      }
        );
    }

    /**
     * Unlike cancelDriveUploadFile, a null objectName still produces a one-element list.
     */
    public void cancelRepositoryUploadFile( String deviceId, String originRequest, String directory, String objectName ) {
        FileRepositoryUploadRequestFileInfo fileInfo = new FileRepositoryUploadRequestFileInfo();
        fileInfo.setDirectory(directory);
        fileInfo.setObjectName(objectName);
        cancelRepositoryUpload(deviceId, originRequest, Collections.singletonList(fileInfo));
    }


/*
cancel request errors
 */
    private void onCancelRepositoryUploadError(String deviceId, String sourceId, VolleyError volleyError) {
        // Applies the 403 rule that clears DownloadManager records and fails the cache request,
        // then logs.
        onRepositoryUploadForbidden(deviceId, sourceId, volleyError);
        BaseLog.d("!requestCancelRepositoryUpload error: " + ErrorClassifier.getErrorBody(volleyError));
    }

    /**
     * A 404 reply cancels the named uploads in RemoteUploadRequestManager; every other code falls
     * through to the 403 check, so a 404 never removes the device.
     */
    private void onCancelDriveUploadError(String deviceId, String messageId, List fileList, VolleyError volleyError) {
        if (ErrorClassifier.toNetworkResponseError(volleyError).getErrorCode().equals("404")) {
            RemoteUploadRequestManager.getInstance().cancelUploadsCause(deviceId, messageId, fileList);
        } else {
            onDriveUploadForbidden(deviceId, volleyError);
        }

        BaseLog.d("!requestCancelDriveUpload error: " + ErrorClassifier.getErrorBody(volleyError));
    }

    /**
     * Shares the repository 403 rule; its log text is the same as the repository cancel's.
     */
    private void onCancelDeviceUploadError(String deviceId, String sourceId, VolleyError volleyError) {
        onRepositoryUploadForbidden(deviceId, sourceId, volleyError);
        BaseLog.d("!requestCancelRepositoryUpload error: " + ErrorClassifier.getErrorBody(volleyError));
    }

    /**
     * EventBus may call this on any background thread; reposting moves handling onto the handler
     * thread, so replies are processed in order with the outgoing requests.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(RtcsEvent rtcsEvent) {
        handler.post(() -> handleRtcsEvent(rtcsEvent));
    }

    /**
     * Only REMOTE_CONTROL_MESSAGE events are handled. The text is URL-decoded as UTF-8 first, so
     * "%7B" becomes "{" and "+" becomes a space. A malformed escape such as "%zz" throws
     * IllegalArgumentException, which is logged, and the message is dropped.
     */
    private void handleRtcsEvent(final RtcsEvent rtcsEvent) {
        if (rtcsEvent.type != RtcsEvent.TYPE.REMOTE_CONTROL_MESSAGE) {
            return;
        }
        String msg = rtcsEvent.message;
        try {
            String decodedMessage = URLDecoder.decode(msg, "utf-8");
            handleMessage(decodedMessage);
        } catch (UnsupportedEncodingException e) {
            BaseLog.d("Rtcs Message decode> UnsupportedEncodingException: " + e);
        } catch (IllegalArgumentException e) {
            BaseLog.d("Rtcs Message decode> IllegalArgumentException: " + e);
        }
    }

////////////////////////////////////////////////////////////////////////////////////////////////////
// RESPONSE EVENT

    private void handleMessage(String rawMessage) {
        // The raw text must be a JSON object with a "headers" object; if it is missing,
        // getJSONObject throws and the outer catch logs and drops the message.
        try {
            JSONObject responseJson = new JSONObject(rawMessage);
            JSONObject headersJson = responseJson.getJSONObject("headers");
            Headers headers = (Headers) JsonConverter.fromJson(headersJson.toString(), new TypeToken<Headers>() {
            }.getType());

            String messageType = headers.getMessageType();
            // only messages addressed to this device are handled
            final String deviceId = AppSession.getCurrentDeviceId();
            // A header with no to value throws here and also ends in the log.
            if (!headers.getTo().equals(deviceId)) return;

            // Exactly twenty reply types are accepted, each with its own branch below; any other
            // type, including the request types this class sends, is ignored without a log line.
            if (messageType.equals(RemoteMessageUpDownloadConfig.TYPE.CANCEL_RESPONSE.name())
                    || messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_START.name())
                    || messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD.name())
                    || messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_FINISH.name())
                    || messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_STATUS_RESPONSE.name())
                    || messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_READY.name())
                    || messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_REPOSITORY_START.name())
                    || messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_REPOSITORY.name())
                    || messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_REPOSITORY_FINISH.name())
                    || messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_REPOSITORY_STATUS_RESPONSE.name())
                    || messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_REPOSITORY_READY.name())
                    || messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_UPLOAD_REPOSITORY_READY.name())
                    || messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_UPLOAD_REPOSITORY_START.name())
                    || messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_UPLOAD_REPOSITORY.name())
                    || messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_UPLOAD_REPOSITORY_FINISH.name())
                    || messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_UPLOAD_REPOSITORY_STATUS_RESPONSE.name())
                    || messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_DOWNLOAD_REPOSITORY_START.name())
                    || messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_DOWNLOAD_REPOSITORY.name())
                    || messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_DOWNLOAD_REPOSITORY_FINISH.name())
                    || messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_DOWNLOAD_REPOSITORY_STATUS_RESPONSE.name())) {
                // The inherited gate runs before the header's required-data check; a false result
                // drops the message silently.
                boolean invalidRequest = !handleRemoteMessage(headers);
                if (invalidRequest) return;

                final String messageBody;

                // An incomplete header throws IOException, which the outer catch logs like a parse
                // error.
                if (!headers.hasRequiredData()) throw new IOException("JSON_PARSE_ERROR");

                // getString returns a nested payload object as its JSON text; with no payload the
                // handlers get null, and since each handler catches its own exceptions that ends
                // in its log line.
                if (responseJson.has("payload")) {
                    messageBody = responseJson.getString("payload");
                } else {
                    messageBody = null;
                }

                // Each branch returns after its handler, so exactly one handler runs per message;
                // the order of the checks does not matter because the types are distinct.
                if (messageType.equals(RemoteMessageUpDownloadConfig.TYPE.CANCEL_RESPONSE.name())) {
                    handleCancelResponse(headers.getFrom(), headers.getRelateTo(), messageBody);
                    return;
                }

                /* Drive Upload: Start */

                if (messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_START.name())) {
                    // Drive upload start: RemoteUploadRequestManager learns which files the remote
                    // device began uploading for relateTo.
                    handleUploadStart(headers.getFrom(), headers.getRelateTo(), messageBody);
                    return;
                }

                /* Drive Upload: Progress Message handle */
                if (messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD.name())
                        ) {
                    handleUpload(headers.getFrom(), headers.getRelateTo(), messageBody);
                    return;
                }

                /* Drive Upload: Finish Message handle */
                if (messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_FINISH.name())
                        ) {
                    // Finish and status responses share one handler; messageType is passed through
                    // so the payload's required-data check can differ between the two.
                    handleUploadFinish(headers.getFrom(), headers.getRelateTo(), messageBody, messageType );
                    return;
                }

                /* Drive Upload: Handle Status */
                if (messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_STATUS_RESPONSE.name())
                    ) {
                    handleUploadStatus(headers.getFrom(), headers.getRelateTo(), messageBody, messageType );
                    return;
                }

                /* Drive Upload: Handle Ready */
                if (messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_READY.name())
                        ) {
                    // Only relateTo is needed: the ready reply resumes the stored request that was
                    // sent with that id.
                    handleUploadReady(headers.getRelateTo(), messageBody);
                    return;
                }

                /* Repository Upload: Start */
                if (messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_REPOSITORY_START.name())
                        ) {
                    handleRepositoryUploadStart(headers.getFrom(), headers.getRelateTo(), messageBody);
                    return;
                }

                /* Repository Upload: Progress.. */
                if (messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_REPOSITORY.name())
                        ) {
                    handleRepositoryUpload(headers.getFrom(), headers.getRelateTo(), messageBody);
                    return;
                }

                // Repository upload finish: the same status handler with the finish flag set,
                // which enables the cancellation toast.
                if (messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_REPOSITORY_FINISH.name())
                        ) {
                    handleRepositoryUploadFinish(headers.getFrom(), headers.getRelateTo(), messageBody, messageType );
                    return;
                }

                /* Repository Upload: Handle Status */
                if (messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_REPOSITORY_STATUS_RESPONSE.name())
                        ) {
                    // false marks a plain status response, so no cancellation toast is shown for
                    // it.
                    handleRepositoryUploadStatus(headers.getFrom(), headers.getRelateTo(), messageBody, false, messageType );
                    return;
                }

                /* Repository Upload: Handle Ready */
                if (messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_REPOSITORY_READY.name())
                        ) {
                    handleRepositoryUploadReady(headers.getFrom(), headers.getRelateTo(), messageBody);
                    return;
                }

                /* Device Upload Repository: Ready */
                if (messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_UPLOAD_REPOSITORY_READY.name())
                        ) {
                    // Device upload ready goes to UploadManager with the remote availability and
                    // maximum file size.
                    handleDeviceUploadReady(headers.getFrom(), headers.getRelateTo(), messageBody);
                    return;
                }

                /* Device Upload Repository: Start */
                if (messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_UPLOAD_REPOSITORY_START.name())
                        ) {
                    handleDeviceUploadStart(headers.getFrom(), headers.getRelateTo(), messageBody);
                    return;
                }

                /* Device Upload Repository: Progress */
                if (messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_UPLOAD_REPOSITORY.name())
                        ) {
                    handleDeviceUploadRepositoryProgress(headers.getFrom(), headers.getRelateTo(), messageBody);
                    return;
                }

                /* Device Upload Repository: Finish */
                if (messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_UPLOAD_REPOSITORY_FINISH.name())
                        ) {
                    handleDeviceUploadFinish(headers.getFrom(), headers.getRelateTo(), messageBody, messageType );
                    return;
                }

                /* Device Upload Repository: Handle Status */
                if (messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_UPLOAD_REPOSITORY_STATUS_RESPONSE.name())
                        ) {
                    handleDeviceUploadStatus(headers.getFrom(), headers.getRelateTo(), messageBody, messageType );
                    return;
                }

                /* Device Download Repository: Start */
                if (messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_DOWNLOAD_REPOSITORY_START.name())
                        ) {
                    // Device download replies (start, progress, finish, status) all go to
                    // UploadManager.
                    handleDeviceDownloadStart(headers.getFrom(), headers.getRelateTo(), messageBody);
                    return;
                }

                /* Device Download Repository: Progress */
                if (messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_DOWNLOAD_REPOSITORY.name())
                        ) {
                    handleDeviceDownloadProgress(headers.getFrom(), headers.getRelateTo(), messageBody);
                    return;
                }

                /* Device Download Repository: Finish */
                if (messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_DOWNLOAD_REPOSITORY_FINISH.name())
                        ) {
                    handleDeviceDownloadFinish(headers.getFrom(), headers.getRelateTo(), messageBody, messageType );
                    return;
                }

                /* Device Download Repository: Response Status */
                if (messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_DOWNLOAD_REPOSITORY_STATUS_RESPONSE.name())
                        ) {
                    // Last branch; nothing follows it, so no return is needed.
                    handleDeviceDownloadStatusResponse(headers.getFrom(), headers.getRelateTo(), messageBody, messageType );
                }
            }
        } catch (Exception e) {
            // Catches JSON errors, the IOException thrown by the checks above and any
            // NullPointerException from missing header fields; the message is logged and dropped.
            BaseLog.d("handleMessage> Exception: " + e);

        }
    }

    /**
     * The payload's own messageType names the kind of request that was cancelled. Drive requests
     * are parsed as a FileUploadStatusBatch and repository requests as a
     * FileRepositoryUploadStatusMessage; a cancel response for any other kind parses nothing and
     * has no effect.
     */
    private void handleCancelResponse(String from, String relateTo, String raw) {
        try {
            JSONObject jsonObject = new JSONObject(raw);
            final String itemMessageType = jsonObject.getString("messageType");
            if (itemMessageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_REQUEST.name())) {
                Type messageType = new TypeToken<FileUploadStatusBatch>() {
                }.getType();
                // The payload is parsed twice: once as a JSONObject to read messageType, then
                // fully by JsonConverter.
                FileUploadStatusBatch fileUploadStatusBatch = (FileUploadStatusBatch) JsonConverter.fromJson(raw, messageType);

                List<FileUploadStatusMessage> messages = fileUploadStatusBatch.getMessages();
                final int messageCount = messages.size();

                // an empty list means the remote side holds no such request
                if (messageCount == 0) {
                    RemoteUploadRequestManager.getInstance().cancelUploadsCause( from, null, null );
                } else {
                    // Only the first message is checked for required data; later messages are
                    // passed on unchecked.
                    if (!messages.get(0).hasRequiredData()) throw new IOException("JSON_PARSE_ERROR");

                    for (FileUploadStatusMessage statusMessage : messages) {
                        // Each message is reported with the same onRemoteStatus call that drive
                        // status replies use, keyed by the message's own id.
                        RemoteUploadRequestManager.getInstance().onRemoteStatus( from, statusMessage.getMessageId(), statusMessage.getFileList() );
                    }
                }

            } else if (itemMessageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_REPOSITORY_REQUEST.name())) {
                Type messageType = new TypeToken<FileRepositoryUploadStatusMessage>() {
                }.getType();
                FileRepositoryUploadStatusMessage uploadStatusMessage = (FileRepositoryUploadStatusMessage) JsonConverter.fromJson(raw, messageType);

                List<FileRepositoryUploadStatusItem> fileList = uploadStatusMessage.getFileList();

                final int messageSize = fileList.size();
                // True only when there is exactly one item and the cache manager is downloading
                // its message id; with two items, even one cached, the DownloadManager path is
                // taken.
                boolean isLocalClientCommand = (messageSize == 1) && RemoteCacheDownloadManager.getInstance()
                        .isMessageDownloading(fileList.get(0).getMessageId());

                if (isLocalClientCommand) {
                    // client has message
                    if (fileList.get(0).getFileList().size() == 1) {
                        FileRepositoryUploadStatusItem statusItem = fileList.get(0);
                        if (!statusItem.hasRequiredData()) throw new IOException("JSON_PARSE_ERROR");

                        FileRepositoryUploadStatusFileInfo fileInfo = statusItem.getFileList().get(0);
                        RemoteCacheDownloadManager.getInstance()
                                .handleUploadStatusAsync(from, relateTo, statusItem.getRepositoryId(), fileInfo);

                    } else {
                        RemoteCacheDownloadManager.getInstance().stopAllAsync();
                    }
                } else {
                    // none has message
                    if (messageSize == 0) {
                        // An empty list drops all DownloadManager records for the sending device.
                        DownloadManager.getInstance().removeRecordsFor( from );

                    } else {
                        // Only the first item is validated; each item is then reported as a remote
                        // download status, with its file list in the repository slot and null in
                        // the device slot.
                        if (!fileList.get(0).hasRequiredData()) throw new IOException("JSON_PARSE_ERROR");

                        for (FileRepositoryUploadStatusItem statusItem : fileList) {
                            DownloadManager.getInstance()
                                    .notifyUploadStatus(StatusConfig.DOWNLOAD_TYPE.REMOTE_DOWNLOAD, from, statusItem.getMessageId(), statusItem.getRepositoryId(), statusItem.getFileList(), null);
                        }
                    }
                }
            }

        } catch (Exception e) {
            BaseLog.d("handleResponseCancel> Exception: " + e + ", payload: " + raw);
        }
    }

    /**
     * Drive upload progress: the chunk list is forwarded to RemoteUploadRequestManager, keyed by
     * relateTo, the id of the original request.
     */
    private void handleUpload(String from, String relateTo, String raw) {
        try {
            Type type = new TypeToken<FileUpload>() {
            }.getType();
            FileUpload fileUpload = (FileUpload) JsonConverter.fromJson(raw, type);

            if (fileUpload == null || !fileUpload.hasRequiredData()) throw new IOException("JSON_PARSE_ERROR");

            RemoteUploadRequestManager.getInstance()
                    .onRemoteProgress(from, relateTo, fileUpload.getChunkList());

        } catch (Exception e) {
            BaseLog.d("handleResponseUpload> Exception: " + e);
        }
    }

    /**
     * A finish is handled as a status reply; only messageType differs, and it selects the
     * required-data rule.
     */
    private void handleUploadFinish(String from, String relateTo, String raw, String messageType) {
        handleUploadStatus(from, relateTo, raw,  messageType);
    }

    /**
     * Parses the status, validates it for this messageType and reports the file list to
     * RemoteUploadRequestManager under the resolved message id.
     */
    private void handleUploadStatus(String from, String relateTo, String raw, String messageType) {
        try {
            Type type = new TypeToken<FileUploadStatus>() {
            }.getType();
            FileUploadStatus fileUploadStatus = (FileUploadStatus) JsonConverter.fromJson(raw, type);

            if (fileUploadStatus == null || !fileUploadStatus.hasRequiredData(messageType)) throw new IOException("JSON_PARSE_ERROR");

            String fullMessageStatus = fileUploadStatus.getMessageId();
            // without a messageId in the payload, the message refers to relateTo
            if (fullMessageStatus == null) {
                fullMessageStatus = relateTo;
            }

            // For example, a payload without messageId and relateTo "abc" is reported as
            // onRemoteStatus(from, "abc", files).
            RemoteUploadRequestManager.getInstance()
                    .onRemoteStatus( from, fullMessageStatus, fileUploadStatus.getFileList() );

        } catch (Exception e) {
            BaseLog.d("handleResponseUploadStatus> Exception: " + e);
        }
    }

    /**
     * The remote availability flag resumes or fails the stored request; -1 is passed as the code,
     * where the send error path passes the mapped error code.
     */
    private void handleUploadReady(String relateTo, String raw) {
        try {
            Type type = new TypeToken<FileUploadReady>() {
            }.getType();
            final FileUploadReady fileUploadReady = (FileUploadReady) JsonConverter.fromJson(raw, type);

            if (fileUploadReady == null || !fileUploadReady.hasRequiredData()) throw new IOException("JSON_PARSE_ERROR");

            RemoteUploadRequestManager.getInstance()
                    .resumeStoredRequestAsync(relateTo, fileUploadReady.getAvailable(), -1);

        } catch (Exception e) {
            BaseLog.d("handleResponseUploadReady> Exception: " + e);
        }
    }

    /**
     * Passes the list of files the remote device started uploading to RemoteUploadRequestManager
     * under relateTo.
     */
    private void handleUploadStart(String from, String relateTo, String raw) {
        try {
            Type type = new TypeToken<FileUploadStart>() {
            }.getType();
            FileUploadStart fileUploadStart = (FileUploadStart) JsonConverter.fromJson(raw, type);

            if (fileUploadStart == null || !fileUploadStart.hasRequiredData()) throw new IOException("JSON_PARSE_ERROR");

            RemoteUploadRequestManager.getInstance()
                    .onRemoteStart(from,
                                   relateTo,
                                   fileUploadStart.getFileList()
                                  );

        } catch (Exception e) {
            BaseLog.d("handleResponseUploadStart> Exception: " + e);
        }
    }

    /**
     * Repository upload progress goes to the cache manager when it is downloading relateTo,
     * otherwise to DownloadManager with the chunk list in the repository slot and null in the
     * device slot.
     */
    private void handleRepositoryUpload(String from, String relateTo, String raw) {
        try {
            Type type = new TypeToken<FileRepositoryUpload>() {
            }.getType();
            FileRepositoryUpload fileUpload = (FileRepositoryUpload) JsonConverter.fromJson(raw, type);

            if (fileUpload == null || !fileUpload.hasRequiredData()) throw new IOException("JSON_PARSE_ERROR");

            if (RemoteCacheDownloadManager.getInstance().isMessageDownloading(relateTo)) {
                List<FileRepositoryUploadFileInfo> fileList = fileUpload.getChunkList();
                // the chunk index is only passed on for a single chunk
                Integer lastChunkIndex = null;
                // For example, a list of three chunks passes null, while a single chunk with index
                // 7 passes 7.
                if (fileList.size() == 1) {
                    FileRepositoryUploadFileInfo fileInfo = fileList.get(0);
                    lastChunkIndex = fileInfo.getChunkIndex();
                }

                RemoteCacheDownloadManager.getInstance()
                        .updateUploadedChunksAsync(from, relateTo, lastChunkIndex);

            } else {
                DownloadManager.getInstance()
                        .notifyUploadRequests(StatusConfig.DOWNLOAD_TYPE.REMOTE_DOWNLOAD, from, relateTo, fileUpload.getChunkList(), null);
            }

        } catch (Exception e) {
            BaseLog.d("handleResponseRepositoryUpload> Exception: " + e);
        }
    }

    /**
     * A finish uses the status handler with the flag set to true, which is what turns on the scan
     * for cancelled files.
     */
    private void handleRepositoryUploadFinish(String from, String relateTo, String raw, String messageType) {
        handleRepositoryUploadStatus( from, relateTo, raw, true, messageType );
    }

    /**
     * Resolves the message id, then routes to the cache manager only if it is downloading that id
     * and exactly one file is reported; a cached transfer with two files goes to DownloadManager.
     */
    private void handleRepositoryUploadStatus(String from, String relateTo, String raw, boolean deprecated, String messageType) {
        try {
            Type type = new TypeToken<FileRepositoryUploadStatus>() {
            }.getType();
            FileRepositoryUploadStatus fileUploadStatus = (FileRepositoryUploadStatus) JsonConverter.fromJson(raw, type);

            if (fileUploadStatus == null || !fileUploadStatus.hasRequiredData(messageType)) throw new IOException("JSON_PARSE_ERROR");

            String fullMessageStatus = fileUploadStatus.getMessageId();

            if (fullMessageStatus == null) {
                fullMessageStatus = relateTo;
            }

            boolean isTransferCached = RemoteCacheDownloadManager.getInstance().isMessageDownloading( fullMessageStatus);
            boolean handleSignleFileCache = (isTransferCached && fileUploadStatus.getFileList().size() == 1);
            if ( handleSignleFileCache ) {
                RemoteCacheDownloadManager.getInstance().handleUploadStatusAsync(from, fullMessageStatus, fileUploadStatus.getRepositoryId(), fileUploadStatus.getFileList().get(0));

            } else {
                List<FileRepositoryUploadStatusFileInfo> remoteFileList = fileUploadStatus.getFileList();

                // Repository file list in the fifth argument and null in the sixth, the reverse of
                // device upload status calls.
                DownloadManager.getInstance().notifyUploadStatus(StatusConfig.DOWNLOAD_TYPE.REMOTE_DOWNLOAD, from, fullMessageStatus, fileUploadStatus.getRepositoryId(), remoteFileList, null  );

                boolean shouldStop = false;

                // on finish, a cancelled file is reported to the user
                if( deprecated && DriveDeviceState.getInstance().isSupportedDevice( from ) ) {
                    // The scan stops at the first file whose status maps to CANCEL, so at most one
                    // toast is shown per finish message.
                    Iterator<FileRepositoryUploadStatusFileInfo> iterator = remoteFileList.iterator();
                    while( iterator.hasNext() ) {
                        FileRepositoryUploadStatusFileInfo info = iterator.next();
                        StatusConfig.STATUS stringResult = RemoteMessageUpDownloadConfig.stringToStatus( info.getStatus() );

                        if( stringResult == StatusConfig.STATUS.CANCEL ) {
                            shouldStop = true;
                            break;
                        }
                    }

                    if( shouldStop ) {
                        // The toast is delayed and tied to the sending device id.
                        MessageHelper.showDelayedToast( R.string.ios_remote_download_cancel_response, from );
                    }
                }
            }
        } catch (Exception e) {
            BaseLog.d("handleResponseRepositoryUploadStatus> Exception: " + e);
        }
    }

    /**
     * A cached transfer gets the availability through the cache manager; otherwise DownloadManager
     * records it with code -1, the same call the send error path makes with false and the mapped
     * code.
     */
    private void handleRepositoryUploadReady(String from, String relateTo, String raw) {
        try {
            Type type = new TypeToken<FileRepositoryUploadReady>() {
            }.getType();
            final FileRepositoryUploadReady fileUploadReady = (FileRepositoryUploadReady) JsonConverter.fromJson(raw, type);

            if (fileUploadReady == null || !fileUploadReady.hasRequiredData()) throw new IOException("JSON_PARSE_ERROR");

            boolean isTransferCached = RemoteCacheDownloadManager.getInstance().isMessageDownloading(relateTo);
            boolean available = fileUploadReady.getAvailable();

            if (isTransferCached) {
                RemoteCacheDownloadManager.getInstance()
                        .handleRepositoryUploadResultAsync(from, relateTo, available);

            } else {
                DownloadManager.getInstance().setRemoteStatus( relateTo, available, -1 );
            }

        } catch (Exception e) {
            BaseLog.d("handleResponseRepositoryUploadReady> Exception: " + e);
        }
    }

    /**
     * The start goes to the cache manager as the whole parsed object, but to DownloadManager as
     * repository id plus file list in the repository slot.
     */
    private void handleRepositoryUploadStart(String from, String relateTo, String raw) {
        try {
            Type type = new TypeToken<FileRepositoryUploadStart>() {
            }.getType();
            FileRepositoryUploadStart fileUploadStart = (FileRepositoryUploadStart) JsonConverter.fromJson(raw, type);

            if (fileUploadStart == null || !fileUploadStart.hasRequiredData()) throw new IOException("JSON_PARSE_ERROR");

            if (RemoteCacheDownloadManager.getInstance().isMessageDownloading(relateTo)) {
                RemoteCacheDownloadManager.getInstance().handleUploadStartAsync(from, relateTo, fileUploadStart);

            } else {
                DownloadManager.getInstance().notifyUploadStart(StatusConfig.DOWNLOAD_TYPE.REMOTE_DOWNLOAD, from, relateTo, fileUploadStart.getRepositoryId(), fileUploadStart.getFileList(), null );

            }

        } catch (Exception e) {
            BaseLog.d("handleResponseRepositoryUploadStart> Exception: " + e);
        }
    }

    /**
     * Device-to-repository upload progress: the chunk list goes in DownloadManager's device slot,
     * with null in the repository slot.
     */
    private void handleDeviceUploadRepositoryProgress(String from, String relateTo, String raw) {
        try {
            Type type = new TypeToken<FileDeviceUploadRepositoryUpload>() {
            }.getType();
            FileDeviceUploadRepositoryUpload fileUpload = (FileDeviceUploadRepositoryUpload) JsonConverter.fromJson(raw, type);

            if (fileUpload == null || !fileUpload.hasRequiredData()) throw new IOException("JSON_PARSE_ERROR");

            DownloadManager.getInstance()
                    .notifyUploadRequests(StatusConfig.DOWNLOAD_TYPE.DEVICE_UPLOAD, from, relateTo, null, fileUpload.getChunkList());

        } catch (Exception e) {
            BaseLog.d("handleResponseDeviceUploadRepositoryProgress> Exception: " + e);

        }
    }

    /**
     * Start notice with the file list in the device slot; the repository id comes from the
     * payload.
     */
    private void handleDeviceUploadStart(String from, String relateTo, String raw) {
        try {
            Type type = new TypeToken<FileDeviceUploadRepositoryUploadStart>() {
            }.getType();
            FileDeviceUploadRepositoryUploadStart fileUploadStart = (FileDeviceUploadRepositoryUploadStart) JsonConverter.fromJson(raw, type);

            if (fileUploadStart == null || !fileUploadStart.hasRequiredData()) throw new IOException("JSON_PARSE_ERROR");

            DownloadManager.getInstance().notifyUploadStart(StatusConfig.DOWNLOAD_TYPE.DEVICE_UPLOAD, from, relateTo, fileUploadStart.getRepositoryId(), null, fileUploadStart.getFileList() );

        } catch (Exception e) {
            BaseLog.d("handleResponseDeviceUploadRepositoryStart> Exception: " + e);
        }
    }

    /**
     * Finish shares the status handler; messageType selects the required-data rule.
     */
    private void handleDeviceUploadFinish(String from, String relateTo, String raw, String messageType) {
        handleDeviceUploadStatus( from, relateTo, raw, messageType );
    }

    /**
     * Resolves the message id, falling back to relateTo, and reports the device file list to
     * DownloadManager as DEVICE_UPLOAD.
     */
    private void handleDeviceUploadStatus(String from, String relateTo, String raw, String messageType) {
        try {
            Type type = new TypeToken<FileDeviceUploadRepositoryUploadStatus>() {
            }.getType();
            FileDeviceUploadRepositoryUploadStatus fileUploadStatus = (FileDeviceUploadRepositoryUploadStatus) JsonConverter.fromJson(raw, type);

            if (fileUploadStatus == null || !fileUploadStatus.hasRequiredData(messageType)) throw new IOException("JSON_PARSE_ERROR");

            String fullMessageStatus = fileUploadStatus.getMessageId();
            if (fullMessageStatus == null) {
                fullMessageStatus = relateTo;
            }

            DownloadManager.getInstance().notifyUploadStatus(StatusConfig.DOWNLOAD_TYPE.DEVICE_UPLOAD, from, fullMessageStatus, fileUploadStatus.getRepositoryId(), null, fileUploadStatus.getFileList() );

        } catch (Exception e) {
            BaseLog.d("handleResponseDeviceUploadRepositoryStatus> Exception: " + e);
        }
    }

    /**
     * Passes the files the remote device began sending for relateTo to
     * UploadManager.startDeviceDownload.
     */
    private void handleDeviceDownloadStart(String from, String relateTo, String raw) {
        try {
            Type type = new TypeToken<FileDeviceUploadRepositoryDownloadStart>() {
            }.getType();
            FileDeviceUploadRepositoryDownloadStart fileUploadStart = (FileDeviceUploadRepositoryDownloadStart) JsonConverter.fromJson(raw, type);

            if (fileUploadStart == null || !fileUploadStart.hasRequiredData()) throw new IOException("JSON_PARSE_ERROR");

            UploadManager.getInstance().startDeviceDownload(from, relateTo, fileUploadStart.getFileList());

        } catch (Exception e) {
            BaseLog.d("!handleResponseDeviceDownloadRepositoryStart> Exception: " + e);
        }
    }

    /**
     * available and maxFileSize come from the reply; -1 fills the code slot, which the send error
     * path fills with the mapped error code.
     */
    private void handleDeviceUploadReady(String from, String relateTo, String raw) {
        try {
            Type type = new TypeToken<FileDeviceUploadRepositoryUploadReady>() {
            }.getType();
            FileDeviceUploadRepositoryUploadReady fileUploadReady = (FileDeviceUploadRepositoryUploadReady) JsonConverter.fromJson(raw, type);

            if (fileUploadReady == null || !fileUploadReady.hasRequiredData()) throw new IOException("JSON_PARSE_ERROR");

            boolean available = fileUploadReady.getAvailable();
            long fileSize = fileUploadReady.getMaxFileSize();

            UploadManager.getInstance().queueDeviceUploadItem( from, relateTo, available, fileSize, -1 );

        } catch (Exception e) {
            BaseLog.d("handleResponseDeviceUploadRepositoryReady> Exception: " + e);
        }
    }

    /**
     * Device download progress: the chunk list goes to UploadManager for the request named by
     * relateTo.
     */
    private void handleDeviceDownloadProgress(String from, String relateTo, String raw) {
        try {
            Type type = new TypeToken<FileDeviceUploadRepositoryDownload>() {
            }.getType();
            FileDeviceUploadRepositoryDownload fileDownload = (FileDeviceUploadRepositoryDownload) JsonConverter.fromJson(raw, type);

            if (fileDownload == null || !fileDownload.hasRequiredData()) throw new IOException("JSON_PARSE_ERROR");

            UploadManager.getInstance().requestDeviceDownload(from, relateTo, fileDownload.getChunkList());

        } catch (Exception e) {
            BaseLog.d("!handleResponseDeviceDownloadRepositoryProgress> Exception: " + e);
        }
    }

    /**
     * Finish and status share one handler; only messageType differs.
     */
    private void handleDeviceDownloadFinish(String from, String relateTo, String raw, String messageType) {
        handleDeviceDownloadStatusResponse(from, relateTo, raw, messageType);
    }

    /**
     * Resolves the message id, falling back to relateTo when the payload has none, and reports the
     * file list to UploadManager.
     */
    private void handleDeviceDownloadStatusResponse(String from, String relateTo, String raw, String messageType) {
        try {
            final Type type = new TypeToken<FileDeviceUploadRepositoryDownloadStatus>() {
            }.getType();

            final FileDeviceUploadRepositoryDownloadStatus statusWrapper = (FileDeviceUploadRepositoryDownloadStatus) JsonConverter.fromJson(raw, type);

            if (statusWrapper == null || !statusWrapper.hasRequiredData(messageType)) throw new IOException("JSON_PARSE_ERROR");

            String fullMessageStatus = statusWrapper.getMessageId();
            if (fullMessageStatus == null) {
                fullMessageStatus = relateTo;
            }

            UploadManager.getInstance().reportDeviceDownloadStatus(from, fullMessageStatus, statusWrapper.getFileList());

        } catch (Exception e) {
            BaseLog.d("!handleResponseDeviceDownloadRepositoryStatus> Exception: " + e);
        }
    }

}
