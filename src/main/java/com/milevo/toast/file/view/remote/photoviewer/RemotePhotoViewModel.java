/*
 * Runs a photo viewer over one remote device's files. It pages image listings from the device
 * through request and response events, and keeps a list of items with a selected position. The
 * constructor reads the device, page token, offset and start file from the launching Intent and
 * stored preferences. loadCachedFiles seeds the list, and scheduleNextPageRequest sends a list
 * request whose matching RemoteEvent response is filtered and appended. EventBus subscribers keep
 * the list in step with deletes, renames and moves. They also turn unmounts, lost access, job
 * errors and cache download events into LiveData, which the view reads through the observe
 * methods.
 */
package com.milevo.toast.file.view.remote.photoviewer;

import android.app.Application;
import android.content.Intent;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.list.item.KeyedListItem;

import com.google.common.collect.Collections2;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.application.config.ExternalStorageTypeResource;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.error.CustomVolleyError;
import com.milevo.toast.file.network.error.ErrorMessageHelper;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.event.RemoteAccessPermissionEvent;
import com.milevo.toast.file.remote.event.RemoteChangeFileEvent;
import com.milevo.toast.file.remote.event.RemoteDeleteFileEvent;
import com.milevo.toast.file.remote.event.RemoteEvent;
import com.milevo.toast.file.remote.event.RemoteFileListEvent;
import com.milevo.toast.file.remote.event.RemoteMessageDialogEvent;
import com.milevo.toast.file.remote.event.RemoteMoveOutFileEvent;
import com.milevo.toast.file.remote.event.RemoteStorageMountEvent;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.FileInfoPage;
import com.milevo.toast.file.remote.model.ResultInfo;
import com.milevo.toast.file.remote.request.RemoteRequestManager;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.updownload.UpDownloadConfig;
import com.milevo.toast.file.updownload.event.RemoteCacheDownloadProgressEvent;
import com.milevo.toast.file.updownload.event.RemoteCacheDownloadResultEvent;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadConfig;
import com.milevo.toast.file.view.GATHER_TYPE;
import com.milevo.toast.file.view.base.viewmodel.BaseFileListViewModel;
import com.milevo.toast.file.view.remote.device.DeviceTypeConfig;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import io.reactivex.observers.DisposableCompletableObserver;

public class RemotePhotoViewModel extends BaseFileListViewModel<FileInfo> {

    /**
     * Every subscriber below, except the download progress one, compares incoming events against
     * this id and drops events from other devices.
     */
    private final String deviceId;
    /**
     * False only for the FILE_LIST, DOWNLOAD_FOLDER and SD_CARD gather types. It picks the request
     * type, and when true it turns off rename and move handling.
     */
    private final boolean isImageGather;
    private final RemoteConfig.TYPE requestType;
    private final String deviceType;

    /**
     * Timeout timer for the latest page request; handleFileListResponse disposes it so the timeout
     * error is not posted.
     */
    private Disposable pageRequestDisposable;
    /**
     * Id of the latest list request; a response carrying any other id is ignored, so only the
     * newest request is answered.
     */
    private String messageId = null;
    /**
     * Counts every entry received so far, non-images included, and is sent with the next request.
     */
    private int offset;
    /**
     * Null means there is no further page, and scheduleNextPageRequest does nothing.
     */
    private String nextPageToken;
    /**
     * Folder being listed in file-list mode; stays null in image gather mode.
     */
    private String directory;

    private MediatorLiveData<String> errorMessage = new MediatorLiveData<>();
    private MediatorLiveData<String> unregisteredMessage = new MediatorLiveData<>();
    private MediatorLiveData<String> dialogMessage = new MediatorLiveData<>();
    private MediatorLiveData<Pair<String, ResultInfo>> downloadResult = new MediatorLiveData<>();
    private MediatorLiveData<Pair<String, Float>> downloadProgress = new MediatorLiveData<>();

    /**
     * Applies a rename or move to the matching item in place and tells UpDownloadConfig the file's
     * new location. The selected item is checked first, before a search by key. This relies on
     * selectedPosition being a valid index into a non-empty list.
     */
    private void updateFileInfo(FileInfo updatedInfo, String folderDirectory, String fileName) {
        if (items.isEmpty()) {
            return;
        }

        String path = RemoteConfig.joinPath(folderDirectory, fileName);
        int changedPosition;
        if (path.equals(items.get(selectedPosition).getKey())) {
            changedPosition = selectedPosition;
        } else {
            changedPosition = KeyedListItem.findPosition(items, path);
        }

        if (changedPosition != -1) {
            FileInfo fileInfo = items.get(changedPosition);
            fileInfo.setDirectory(updatedInfo.getDirectory());
            fileInfo.setObjectName(updatedInfo.getObjectName());
            fileInfo.setModifiedTimestamp(updatedInfo.getModifiedTimestamp());

            UpDownloadConfig.moveRemoteFile(folderDirectory, fileName, updatedInfo.getDirectory(), updatedInfo.getObjectName());
        }

        // Posted even when no item matched, so observers can receive -1.
        positionLiveData.postValue(changedPosition);
    }

    private String resolveStorageName(FileInfo fileInfo) {
        // Non-Windows devices map the remote storage type to a storage type and take its localized
        // name from the resources.
        if (!DeviceTypeConfig.isWindowsOsType(deviceType)) {
            return ExternalStorageTypeResource.findExternalStorageTypeResource(ExternalStorageType.getStorageTypeByRemoteType(fileInfo.getStorageType())).getStorageName(getApplication().getApplicationContext());
        }
        // Windows drives fall back to "<drive>:/" when no storage name is given
        return fileInfo.getStorageName() != null ? fileInfo.getStorageName() : fileInfo.getObjectName() + ":/";
    }

    private void handleFileListResponse(RemoteFileListEvent event) {
        // A response has arrived, so the pending timeout is cancelled first, whether the response
        // succeeded or failed.
        if (pageRequestDisposable != null) {
            pageRequestDisposable.dispose();
        }

        if (event.isSuccessful) {
            // Plain file-list and download-folder responses carry their page in fileListResponse;
            // gather responses use gatherListResponse.
            FileInfoPage fileInfoPage = (event.type == RemoteConfig.TYPE.FILE_LIST_RESPONSE || event.type == RemoteConfig.TYPE.DOWNLOAD_FOLDER_FILE_LIST_RESPONSE) ?
                    event.fileListResponse : event.gatherListResponse;

            nextPageToken = fileInfoPage.getNextPageToken();
            List<FileInfo> fileInfos = fileInfoPage.getFileInfos();
            // Offset grows by the full page size before filtering. For example, a page of 50
            // entries holding 30 images adds 50 to offset but only 30 items.
            offset = offset + fileInfos.size();

            ArrayList<FileInfo> result = new ArrayList<>(Collections2.filter(fileInfos, input -> MediaUtil.isImageExceptPsd(input.getObjectName())));
            addItems(result);
        } else {
            // A failed response wraps the network error in a CustomVolleyError with code -1 and
            // posts it as the selection error.
            CustomVolleyError error = new CustomVolleyError(-1);
            error.setData(event.networkResponseError);
            selectionResult.postValue(Resource.error(error, null));
        }
    }

    /**
     * Reports an error only when the selected file lies within the unmounted storage. The message
     * uses code 958 for Windows devices and 957 otherwise, with the device name and storage name
     * filled in.
     */
    private void handleStorageUnmount(FileInfo mountInfo) {
        String deviceOsType = deviceType;
        if (deviceOsType == null || items.isEmpty()) {
            return;
        }
        FileInfo selectedFile = getItem(selectedPosition);
        if (selectedFile != null && RemoteConfig.isFileObjectWithin(selectedFile, mountInfo)) {
            boolean isWindowsType = DeviceTypeConfig.isWindowsOsType(deviceOsType);
            String targetStorageName = resolveStorageName(mountInfo);
            int errorCode = isWindowsType ? 958 : 957;
            String finalMessage = ErrorMessageHelper.getErrorMessageWithDevice(errorCode, DriveDeviceState.getInstance().getDeviceName(deviceId), targetStorageName);
            errorMessage.postValue(finalMessage);
        }
    }

    /**
     * Runs when the timeout timer is subscribed. It posts a loading state and a fresh message id,
     * so responses to earlier requests no longer match.
     */
    private void requestNextPage(Disposable disposable) throws Exception {
        selectionResult.postValue(Resource.loading(null));
        messageId = RemoteMessageUpDownloadConfig.createMessageId();
        RemoteRequestManager.getInstance().sendFileList(requestType, deviceId, messageId, directory, offset, nextPageToken, false);
    }

    void observeErrorMessage(@NonNull LifecycleOwner owner, @NonNull Observer<String> observer) {
        errorMessage.observe(owner, observer);
    }

    /**
     * Looks up the selected item by its directory and object name joined with no separator. If
     * RemoteConfig knows that path, the result goes through the unmount check, and the session's
     * selected files are cleared.
     */
    void refreshFileInfo() {
        if (items.isEmpty()) {
            return;
        }

        FileInfo oldInfo = getItem(selectedPosition);
        if (oldInfo == null) {
            return;
        }

        FileInfo fileInfo = RemoteConfig.findFileInfoByPath(oldInfo.getDirectory() + oldInfo.getObjectName());
        if (fileInfo != null) {
            handleStorageUnmount(fileInfo);
            AppSession.clearSelectedFiles();
        }
    }

    /**
     * Appends the device's cached media files, then posts success with the start item's position
     * and whether the list is empty.
     */
    void loadCachedFiles() {
        items.addAll(DriveDeviceState.getInstance().getMediaFiles());

        int positionToShow = KeyedListItem.findPosition(items, selectedKey);
        selectionResult.postValue(Resource.success(new Pair<>(positionToShow, items.isEmpty())));
    }

    void scheduleNextPageRequest() {
        if (nextPageToken == null) {
            return;
        }

        // The request is sent on subscribe; if no response disposes the timer within 10 seconds, a timeout error is posted
        pageRequestDisposable = Completable.timer(10000L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> requestNextPage(disposable))
                .subscribeWith(new DisposableCompletableObserver() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // Reaching completion means 10 seconds passed with no response, so error
                        // 902 is posted.
                        selectionResult.postValue(Resource.error(new CustomVolleyError(902), null));
                    }
                });

        // Kept in the inherited disposables collection as well as in pageRequestDisposable.
        disposables.add(pageRequestDisposable);
    }

    /**
     * In this class selectedKey is set only in the constructor, from the stored start file.
     */
    boolean isStartKeyNull() {
        return selectedKey == null;
    }

    void observeDownloadProgress(@NonNull LifecycleOwner owner, @NonNull Observer<Pair<String, Float>> observer) {
        downloadProgress.observe(owner, observer);
    }

    void observeDownloadResult(@NonNull LifecycleOwner owner, @NonNull Observer<Pair<String, ResultInfo>> observer) {
        downloadResult.observe(owner, observer);
    }

    void observeUnregisteredMessage(@NonNull LifecycleOwner owner, @NonNull Observer<String> observer) {
        unregisteredMessage.observe(owner, observer);
    }

    void observeDialogMessage(@NonNull LifecycleOwner owner, @NonNull Observer<String> observer) {
        dialogMessage.observe(owner, observer);
    }

    /**
     * Private; instances come from ViewModelFactory. Offset defaults to 0 when the Intent has no
     * offset extra.
     */
    private RemotePhotoViewModel(@NonNull Application application, Intent intent) {
        super(application);

        deviceId = intent.getStringExtra("ARG_DEVICE_ID");
        nextPageToken = intent.getStringExtra("ARG_NEXT_PAGE_TOKEN");
        offset = intent.getIntExtra("ARG_OFFSET", 0);
        GATHER_TYPE gatherType = (GATHER_TYPE) intent.getSerializableExtra("ARG_GATHER_TYPE");
        // A missing gather type is not one of the three list types, so a null extra gives image
        // gather mode.
        isImageGather = gatherType != GATHER_TYPE.FILE_LIST
                && gatherType != GATHER_TYPE.DOWNLOAD_FOLDER
                && gatherType != GATHER_TYPE.SD_CARD;
        deviceType = DriveDeviceState.getInstance().getDeviceOsType(deviceId);
        requestType = isImageGather ? RemoteConfig.TYPE.IMAGE_GATHER_REQUEST : RemoteConfig.TYPE.FILE_LIST_REQUEST;

        FileInfo startFileInfo = ParcelablePreferences.getParcelable("ARG_REMOTE_FILE_INFO", FileInfo.class);
        if (startFileInfo != null) {
            // Gather requests span the device and are not scoped to a folder, so directory stays
            // null for them.
            directory = !isImageGather ? startFileInfo.getDirectory() : null;
            selectedKey = startFileInfo.getKey();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteDeleteFileEvent event) {
        if (!StringUtils.equalsNonNull(event.deviceId, deviceId)) {
            return;
        }

        removeItems(event.deletedFileInfoList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteChangeFileEvent event) {
        if (isImageGather || !StringUtils.equalsNonNull(event.deviceId, deviceId)) {
            return;
        }

        updateFileInfo(event.fileInfo, event.directory, event.objectName);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteMoveOutFileEvent event) {
        if (isImageGather || !StringUtils.equalsNonNull(event.deviceId, deviceId)) {
            return;
        }

        updateFileInfo(event.fileInfo, event.deletedFileInfo.getDirectory(), event.deletedFileInfo.getObjectName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteAccessPermissionEvent event) {
        if (!deviceId.equals(event.deviceId) || event.isAccessible) {
            return;
        }

        String message = getApplication().getString(R.string.error_device_unregistered_already, event.deviceName);
        unregisteredMessage.postValue(message);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteMessageDialogEvent event) {
        if (!StringUtils.equalsNonNull(event.deviceId, deviceId)) {
            return;
        }

        String deviceName = DriveDeviceState.getInstance().getDeviceDisplayName(deviceId);
        dialogMessage.postValue(ErrorMessageHelper.getRemoteJobErrorMessage(event.type, event.errorCode, deviceName));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteEvent event) {
        RemoteConfig.TYPE eventType = event.type;
        RemoteConfig.TYPE nextType = RemoteConfig.nextType(requestType);
        if (!StringUtils.equalsNonNull(event.deviceId, deviceId)) {
            return;
        }

        if (eventType == nextType && StringUtils.equalsNonNull(messageId, event.messageId)) {
            handleFileListResponse((RemoteFileListEvent) event);
        } else if (eventType == RemoteConfig.TYPE.STORAGE_UNMOUNT) {
            handleStorageUnmount(((RemoteStorageMountEvent) event).fileInfo);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteCacheDownloadProgressEvent event) {
        if (event != null && event.fileName != null && event.directory != null) {
            downloadProgress.postValue(new Pair<>(FileInfo.getKey(event.directory, event.fileName), event.ratio));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteCacheDownloadResultEvent event) {
        if (event != null && event.to.equals(deviceId) && event.resultInfo != null &&
                event.fileName != null && event.directory != null) {
            downloadResult.postValue(new Pair<>(FileInfo.getKey(event.directory, event.fileName), event.resultInfo));
        }
    }

    /**
     * Passes the Application and launching Intent to the private constructor. It returns a
     * RemotePhotoViewModel whatever class is requested.
     */
    static class ViewModelFactory extends ViewModelProvider.NewInstanceFactory {

        private Application application;
        private Intent intent;

        ViewModelFactory(@NonNull Application application, Intent intent) {
            super();
            this.application = application;
            this.intent = intent;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new RemotePhotoViewModel(application, intent);
        }
    }
}
