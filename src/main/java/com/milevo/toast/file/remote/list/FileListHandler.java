/*
 * Sends file-list and gather-list requests and turns their replies into RemoteFileListEvent posts,
 * keeping the latest remote request in a shared FileListState. requestFileList picks the gather or
 * file-list message builder by type. For a remote device it records type, folder id and directory,
 * marks the device current on the request manager, and sends over the network. The local device
 * instead gets the message on the EventBus, and the state is not touched. execute routes replies
 * by nextTypeName, and both reply handlers drop replies that match neither the recorded folder of
 * a running device nor the local device.
 */
package com.milevo.toast.file.remote.list;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.RemoteMessageHelper;
import com.milevo.toast.file.remote.event.RemoteFileListEvent;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.filelist.FileListResponse;
import com.milevo.toast.file.remote.model.gather.GatherListResponse;
import com.milevo.toast.file.remote.request.RemoteNotifier;
import com.milevo.toast.file.remote.request.RemoteRequestManager;
import com.milevo.toast.file.rtcs.RtcsEvent;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class FileListHandler extends RemoteNotifier {

    /**
     * The handler reads and writes this shared state only inside synchronized(lock) blocks.
     */
    private FileListState fileListState;

    public FileListHandler(RemoteRequestManager requestRef, Gson gson,
                           FileListState fileListState) {
        super(requestRef, gson);
        this.fileListState = fileListState;
    }

    @WorkerThread
    @Override
    public void execute(String deviceId, String currentDeviceId, String jsonData, boolean isSuccess,
                        Integer errorCode, String nextTypeName) {

        // Only these two names take the file-list path; every other name, including unknown ones,
        // is treated as a gather-list reply.
        if (nextTypeName.equals(RemoteConfig.TYPE.FILE_LIST_RESPONSE.name()) ||
                nextTypeName.equals(RemoteConfig.TYPE.DOWNLOAD_FOLDER_FILE_LIST_RESPONSE.name())) {
            handleFileListResponse(deviceId, currentDeviceId, jsonData, isSuccess, errorCode, nextTypeName);
        } else {
            handleGatherListResponse(deviceId, currentDeviceId, jsonData, isSuccess, errorCode, nextTypeName);
        }
    }

    /**
     * Through finally, EventBus.getDefault().k receives exactly one event for each reply that passes the
     * filter.
     */
    @WorkerThread
    private void handleFileListResponse(String deviceId, String currentDeviceId, String jsonData,
                                        boolean isSuccess, Integer errorCode, String nextTypeName) {
        DriveDeviceState deviceState = DriveDeviceState.getInstance();
        boolean isMatchedDeviceId = deviceState.isLocalDevice(deviceId);
        // The currentDeviceId argument is compared with the recorded folder id. For example, a
        // reply for "/A" after a request for "/B" is dropped unless the device is local.
        if (!isCurrentFolder(deviceId, currentDeviceId) && !isMatchedDeviceId) {
            // do not handle this message
            return;
        }
        // valueOf sits outside the try, so an unknown name throws to the caller and the finally
        // block never posts an event.
        final RemoteConfig.TYPE nextType = RemoteConfig.TYPE.valueOf(nextTypeName);
        RemoteFileListEvent event = null;
        String directory = null;
        FileListResponse data = null;
        try {
            if (isSuccess) {
                final Type type = new TypeToken<FileListResponse>() {
                }.getType();
                data = (FileListResponse) gson.fromJson(jsonData, type);
                if (!data.hasRequiredData()) {
                    throw new IOException("JSON_PARSE_ERROR");
                }

                // Only root listings replace the stored entries and default path, so
                // FileListState's isNavigable and resolveStorageName work from the root's entries.
                if (data.getIsRoot()) {
                    List<FileInfo> files = data.getFileInfos();
                    storeFileInfos(files);
                }

                // A reply from the local device supplies its own directory, because local requests
                // never record one; a remote reply uses the directory recorded when the request
                // was sent.
                directory = isMatchedDeviceId ? data.getDirectory() : getDirectory();

                // The default path is replaced only when a root listing includes systemStorage;
                // otherwise the earlier value stays.
                if (data.getIsRoot() && data.getSystemStorage() != null) {
                    String defaultDirectory = data.getSystemStorage();
                    storeSystemStorage(defaultDirectory);
                }

                event = new RemoteFileListEvent(nextType, deviceId, currentDeviceId, isSuccess,
                                                errorCode, directory, data);
            } else {
                // A failed reply leaves directory and data null and carries only the reply's
                // errorCode.
                event = new RemoteFileListEvent(nextType, deviceId, currentDeviceId, isSuccess,
                                                errorCode, directory, data);
            }
        } catch (Exception e) {
            // directory and data keep whatever was assigned before the exception, so subscribers
            // may get a parsed response alongside code 933.
            event = new RemoteFileListEvent(nextType,
                                            deviceId, currentDeviceId, false, 933, directory, data);
            BaseLog.d("handleResponseFileList> Exception: " + e);
        } finally {
            EventBus.getDefault()
                    .post(event);
        }
    }

    @WorkerThread
    private void handleGatherListResponse(String deviceId, String currentDeviceId, String jsonData,
                                          boolean isSuccess, Integer errorCode, String nextTypeName) {
        DriveDeviceState deviceState = DriveDeviceState.getInstance();
        boolean isMatchedDeviceId = deviceState.isLocalDevice(deviceId);
        if (!isCurrentFolder(deviceId, currentDeviceId) && !isMatchedDeviceId) {
            // do not handle this message
            return;
        }
        final RemoteConfig.TYPE nextType = RemoteConfig.TYPE.valueOf(nextTypeName);
        RemoteFileListEvent event = null;
        GatherListResponse data = null;
        try {
            if (isSuccess) {
                Type type = new TypeToken<GatherListResponse>() { }.getType();
                data = (GatherListResponse) gson.fromJson(jsonData, type);
                if (!data.hasRequiredData()) {
                    throw new IOException("JSON_PARSE_ERROR");
                }

                // Gather events carry no directory; subscribers get only the parsed
                // GatherListResponse.
                event = new RemoteFileListEvent(nextType, deviceId, currentDeviceId,
                                                isSuccess, errorCode, null, data);

            } else {
                event = new RemoteFileListEvent(nextType, deviceId, currentDeviceId,
                                                isSuccess, errorCode, null, data);
            }
        } catch (Exception e) {
            event = new RemoteFileListEvent(nextType,
                                            deviceId, currentDeviceId, false, 933, null, data);
            BaseLog.d("handleResponseGatherList> Exception: " + e);
        } finally {
            // send event
            EventBus.getDefault()
                    .post(event);
        }
    }

    @WorkerThread
    public boolean shouldRefresh(RemoteConfig.TYPE type, String deviceId, String folderId) {
        // Returns true when no request is running for the device, or when the recorded type or
        // directory differs from the arguments. For example, a running device with the same type,
        // recorded directory "docs" and folderId "docs" gives false.
        if (!isRunning(deviceId)) {
            return true;
        }
        if (getType() != type) {
            return true;
        }
        if (!StringUtils.isEqual(getDirectory(), folderId)) {
            return true;
        }
        return false;
    }

    public boolean isCurrentFolder(String deviceId, String currentFolder) {
        // A null currentFolder always gives false, so such replies pass the handlers' filters only
        // for the local device.
        return isRunning(deviceId) && (currentFolder != null) && currentFolder.equals(getFolderId());
    }

    @WorkerThread
    public void requestFileList(RemoteConfig.TYPE type, String deviceId, String folderId,
                                String directory, int depth, String searchFor,
                                boolean showHiddenFiles, @Nullable MediaUtil.DOCUMENT_TYPE documentType) {
        final JSONObject json;
        // Gather types use a builder that takes documentType but no directory or hidden-file flag;
        // the other types use one that takes those and no documentType.
        if (RemoteConfig.isGatherRequest(type)) {
            json = RemoteMessageHelper.buildGatherListRequest(gson, type, deviceId, folderId,
                                                              depth, searchFor, documentType);
        } else {
            json = RemoteMessageHelper.buildFileListRequest(gson, type, deviceId, folderId,
                                                            directory, depth, searchFor, showHiddenFiles);
        }
        DriveDeviceState deviceState = DriveDeviceState.getInstance();
        boolean isMatchedDeviceId = deviceState.isLocalDevice(deviceId);
        // Local requests leave FileListState and the current device id unchanged, which is why
        // handleFileListResponse takes the directory from a local reply.
        if (isMatchedDeviceId) {
            EventBus.getDefault()
                    .post(new RtcsEvent(RtcsEvent.TYPE.LOCAL_CONTROL_MESSAGE, json.toString()));
        } else {
            // The state is recorded before sending, so a reply for this folder passes
            // isCurrentFolder.
            updateFileListState(type, deviceId, folderId, directory);
            ApiRequests.sendMessage(json,
                                    (JSONObject response) -> {

                                    },
                                    (VolleyError error) -> {
                                        NetworkResponseError responseError = ErrorClassifier.toNetworkResponseError(
                                                error);
                                        // The failure event puts the request's folderId in the
                                        // currentDeviceId slot and carries code -1 with the
                                        // classified error.
                                        final RemoteConfig.TYPE nextType = RemoteConfig.nextType(type);
                                        RemoteFileListEvent listEvent = new RemoteFileListEvent(nextType, deviceId,
                                                                                                folderId,
                                                                                                false, -1, directory,
                                                                                                responseError);
                                        EventBus.getDefault()
                                                .post(listEvent);
                                    });
        }
    }

    private void updateFileListState(RemoteConfig.TYPE type, String deviceId, String folderId, String directory) {
        // All three fields are set in one hold of the lock, so readers never see one request's
        // type with another request's folder.
        synchronized (lock) {
            fileListState.setType(type);
            fileListState.setFolderId(folderId);
            fileListState.setDirectory(directory);
        }

        // When the request manager is gone, only the local state is updated.
        RemoteRequestManager requestManager = requestRef.get();
        if (requestManager != null) {
            requestManager.setCurrentDeviceId(deviceId);
        }
    }

    private void storeFileInfos(List<FileInfo> files) {
        synchronized (lock) {
            fileListState.setFileInfos(files);
        }
    }

    private void storeSystemStorage(String storage) {
        synchronized (lock) {
            fileListState.setDefaultPath(storage);
        }
    }

    private RemoteConfig.TYPE getType() {
        synchronized (lock) {
            return fileListState.getType();
        }
    }

    private String getFolderId() {
        synchronized (lock) {
            return fileListState.getFolderId();
        }
    }

    private String getDirectory() {
        synchronized (lock) {
            return fileListState.getDirectory();
        }
    }

}
