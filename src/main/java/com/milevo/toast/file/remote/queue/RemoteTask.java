/*
 * Base for remote file operations that run as a Runnable. A task holds one RemoteRequest with the
 * operation's parameters and checks names, writability and storage. On failure it records a
 * numeric errorCode just before throwing IOException. prepare resets errorCode to -1 and clears
 * cancelled, and applyErrorCode and checkStorageSpace only fill in a code while it is still -1, so
 * prepare must run before a task's checks or an earlier code survives. sendControlMessage and
 * adjustErrorCode both depend on whether the request's device is the local one.
 */
package com.milevo.toast.file.remote.queue;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import com.google.gson.Gson;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.file.FileUriResolver;
import com.milevo.toast.file.common.util.StorageSizes;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.drive.asyncjob.AsyncJobConfig;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.push.notification.NotificationHelper;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.rtcs.RtcsEvent;
import com.milevo.toast.file.updownload.StatusConfig;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Concrete subclasses supply run(). Callers catching an IOException from the helpers below read
 * the reason from errorCode, which is set before each throw.
 */
public abstract class RemoteTask implements Runnable {
    protected final RemoteRequest request;

    /**
     * Taken from AppApplication.appContext at construction rather than passed in.
     */
    protected Context context;

    /**
     * -1 means no code has been chosen yet. applyErrorCode and checkStorageSpace leave any other
     * value in place.
     */
    protected int errorCode;
    protected boolean cancelled = false;


    /**
     * Parameters and callbacks of one remote operation: targets (ids, path, names, destination,
     * file list), paging (token, offset, limit, order), file/folder filters, plus setThread and
     * updateProgress for reporting back.
     */
    public interface RemoteRequest {

        RemoteConfig.TYPE getType();

        boolean isRoot();

        boolean isOnlyFile();

        boolean isOnlyFolder();

        boolean isShowToast();

        void setThread(Thread thread);

        String getName();

        String getFileId();

        String getPath();

        String getFolderId();

        String getOnlyFileName();

        String getDestination();

        String getNextPageToken();

        int getOffset();

        int getLimit();

        List<FileInfo> getFileList();

        String getOrder();

        Gson getGson();

        void updateProgress(int fileCount, int folderCount);

        Object getTag();
    }

    public RemoteTask(final RemoteRequest request) {
        this.request = request;
        context = AppApplication.appContext;
    }

    /**
     * Rejects a name whose trimmed form starts with '.' (964), or is empty or holds a character
     * AsyncJobConfig flags (962); isDir decides the two flags passed to that check. fileName must
     * not be null. Example: " .cfg" trims to ".cfg" and fails with 964, while "   " trims to empty
     * and fails with 962.
     */
    protected void validateFileName(final String fileName, final boolean isDir) throws IOException {
        String trimmed = fileName.trim();

        // The isEmpty test keeps charAt(0) from failing on an all-blank name.
        if (!trimmed.isEmpty() && trimmed.charAt(0) == '.') {
            errorCode = 964;
            throw new IOException("NOT_HIDDEN_FILE_NAME");
        }
        if (trimmed.isEmpty() || AsyncJobConfig.containsForbiddenChar(fileName, isDir == false, isDir == true)) {
            errorCode = 962;
            throw new IOException("NOT_SUPPORTED_FILE_NAME");
        }
    }

    /**
     * External targets fail first when external writes are not supported: 959 for SD card, 968 for
     * USB, with 968 becoming 959 on a non-local device. Otherwise a missing target fails with 916.
     */
    protected void checkWritable(final ExternalStorageType storageType, final DocumentFile target) throws IOException {
        if (isExternalStorage(storageType) && !VersionUtils.isExternalWriteSupported()) {
            errorCode = (storageType == ExternalStorageType.SD_CARD)
                    ? 959 : 968;
            errorCode = adjustErrorCode(errorCode);
            throw new IOException("NOT_SUPPORT_SD_CARD_WRITE");
        }

        if (!target.exists()) {
            errorCode = 916;
            throw new IOException("NOT_EXIST_FILE_ERROR");
        }
    }

    /**
     * Always throws. It takes a code from findErrorCode only if none was set earlier, so a more
     * specific code from a previous check is kept.
     */
    protected void fail(final ExternalStorageType storageType, final boolean isWrite) throws IOException {
        applyErrorCode(storageType, isWrite);
        throw new IOException("ERROR");
    }

    protected void applyErrorCode(final ExternalStorageType storageType, final boolean isWrite) {
        if (errorCode != -1) {
            return;
        }
        errorCode = findErrorCode(storageType, isWrite);
    }

    /**
     * Only acts when no code is set, and isLocal is passed as findErrorCode's isWrite argument.
     * When that returns the default 921, it sums the sizes of every path in list (folders via
     * StorageSizes, files via length) and sets 917 if StatusConfig.reserveStorage refuses that
     * many bytes.
     */
    protected void checkStorageSpace(final ExternalStorageType storageType,
                                     final boolean isLocal,
                                     final List<String> list) {
        if (errorCode != -1) {
            return;
        }

        errorCode = findErrorCode(storageType, isLocal);
        if (errorCode == 921) {
            long fileSize = 0L;
            // Any failure while sizing ends the loop, and reservation is then tried with the bytes
            // counted so far.
            try {
                for (final String path : list) {
                    final DocumentFile file = DocumentFileHelper.getDocumentFile(context, path);
                    fileSize += file.isDirectory() ?
                            StorageSizes.getFolderSize(context, new File(path)) : file.length();
                }
            } catch (Throwable ignored) {
            }

            if (!StatusConfig.reserveStorage(fileSize, storageType)) {
                errorCode = 917;
            }
        }
    }

    /**
     * Starts from 921 and narrows it for SD card or USB: a missing volume gives 957/967, an
     * inaccessible one gives 960/969, and a read (isWrite false) gives 936. Internal storage gives
     * 936 on a read and keeps 921 on a write. A thrown error is logged, and whatever was assigned
     * so far is still passed through adjustErrorCode.
     */
    protected int findErrorCode(final ExternalStorageType storageType, final boolean isWrite) {
        int error = 921;
        try {
            if (isExternalStorage(storageType)) {
                if (!ExternalStorageHelper.hasStorageType(storageType)) {
                    error = (storageType == ExternalStorageType.SD_CARD)
                            ? 957 : 967;
                } else if (!FileUriResolver.isStorageAccessible(context, storageType)) {
                    final int settingError = (storageType == ExternalStorageType.SD_CARD)
                            ? 960 : 969;

                    // The permission notification is raised as a side effect each time this branch
                    // is reached.
                    NotificationHelper.getInstance(context)
                            .showSdCardPermissionNotification(context, storageType);
                    error = settingError;
                } else if (!isWrite) {
                    error = 936;
                }
            } else if (!isWrite) {
                error = 936;
            }
        } catch (final Throwable tr) {
            BaseLog.d("findErrorCode> ex: " + tr);
        }
        return adjustErrorCode(error);
    }

    /**
     * Example: on a non-local device 967 becomes 957. On the local device every code comes back
     * unchanged, as does any code not listed here.
     */
    protected int adjustErrorCode(final int error) {
        if (isLocalControl()) {
            return error;
        }

        // Outside local control, USB-specific codes fall back to their SD card counterparts
        if (error == 969) {
            return 960;
        } else if (error == 968) {
            return 959;
        } else if (error == 967) {
            return 957;
        }
        return error;
    }

    /**
     * Asks DocumentFileHelper for a free name for name under path. A null answer is reported as
     * 921 with an IOException.
     */
    protected String fetchResponse(final String path, final String name) throws IOException {
        String response = DocumentFileHelper.findAvailableName(context, path, name);
        if (response == null) {
            errorCode = 921;
            throw new IOException("NO_RESPONSE_ERROR");
        }
        return response;
    }

    /**
     * Must run at the start of each attempt so the -1 sentinel lets the later checks pick a fresh
     * code.
     */
    protected void prepare() {
        errorCode = -1;
        cancelled = false;
    }

    public RemoteRequest getRequest() {
        return request;
    }

    /**
     * Tests the device owning request.getFileId(). The result decides both error-code mapping and
     * message routing.
     */
    protected boolean isLocalControl() {
        return DriveDeviceState.getInstance().isLocalDevice(request.getFileId());
    }

    protected boolean isExternalStorage(final ExternalStorageType storageType) {
        return (storageType == ExternalStorageType.SD_CARD || storageType == ExternalStorageType.USB);
    }

    /**
     * Classifies path by the storage type ExternalStorageHelper reports for it.
     */
    protected boolean isExternalPath(final String path) {
        ExternalStorageType storageType = ExternalStorageHelper.getStorageType(path);
        return isExternalStorage(storageType);
    }

    /**
     * Under local control the JSON string is posted as a LOCAL_CONTROL_MESSAGE event. Otherwise it
     * goes through ApiRequests, which ignores the success response and on failure only logs the
     * error body with the JSON.
     */
    protected void sendControlMessage(final JSONObject json) {
        if (isLocalControl()) {
            EventBus.getDefault().post(new RtcsEvent(RtcsEvent.TYPE.LOCAL_CONTROL_MESSAGE, json.toString()));
        } else {
            ApiRequests.sendMessage(json, response -> {
            }, error -> {
                final String errorBody = ErrorClassifier.getErrorBody(error);
                BaseLog.d("!response error: " + errorBody
                        + ", " + (json != null ? json.toString() : ""));
            });
        }
    }
}
