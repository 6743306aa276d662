/*
 * Backs a folder picker that lists one device's files one page at a time, using remote file-list
 * requests and event-bus responses. The constructor reads the device id, job type, preselected
 * directory and excluded folder keys from the argument Bundle, then registers for events.
 * navigateTo and refreshIfNeeded go through reload, which calls the inherited reset and then
 * requestFileList. requestFileList tags its request with a fresh message id and arms a timeout
 * timer. handleFileListResponse accepts only the response carrying that id, cancels the timer and
 * appends the page. Storage eject and unmount events move the view out of storage that has
 * disappeared and show a toast.
 */
package com.milevo.toast.file.view.local.folderchooser;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.config.ExternalStorageTypeResource;
import com.milevo.toast.file.application.event.StorageEvent;
import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.util.DeviceLog;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.error.CustomVolleyError;
import com.milevo.toast.file.network.error.ErrorMessageHelper;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.event.RemoteEvent;
import com.milevo.toast.file.remote.event.RemoteFileListEvent;
import com.milevo.toast.file.remote.event.RemoteStorageMountEvent;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.file.FileInfoForAction;
import com.milevo.toast.file.remote.model.filelist.FileListResponse;
import com.milevo.toast.file.remote.request.RemoteRequestManager;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadConfig;
import com.milevo.toast.file.view.MessageHelper;
import com.milevo.toast.file.view.base.viewmodel.RemoteFileViewModel;
import com.milevo.toast.file.view.remote.device.DeviceTypeConfig;

import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FolderChooserViewModel extends RemoteFileViewModel {
    /**
     * 5 * 60 * 1000 = 300000 ms, five minutes without a matching response before the request is
     * reported as error 902.
     */
    private final static long REQUEST_TIMEOUT_MILLIS = 5 * 60 * 1000;

    /**
     * False only for a local device where VersionUtils.isSupportedVersion() is false;
     * isFileSelectable then rejects external-storage paths.
     */
    private final boolean selectAllowed;
    private final String deviceType;
    private final DeviceFolderChooserDialogFragment.TYPE jobType;
    /**
     * Null when the Bundle has no such list; isNotExcludedFolder then treats nothing as excluded.
     */
    private final List<String> excludedFolderKeys;
    @Nullable private final String selectedDirectory;
    /**
     * Timer of the latest request; the matching response disposes it so the timeout error is not
     * posted afterwards.
     */
    private Disposable timeoutDisposable;

    /**
     * Private, so instances come only from FolderChooserViewModelFactory with the dialog's
     * argument Bundle.
     */
    private FolderChooserViewModel(Application application, Bundle bundle) {
        super(application);

        deviceId = bundle.getString("ARG_DEVICE_ID");
        jobType = (DeviceFolderChooserDialogFragment.TYPE) bundle.getSerializable("ARG_JOB_TYPE");
        selectedDirectory = bundle.getString("ARG_SELECTED_DIRECTORY");
        excludedFolderKeys = bundle.getStringArrayList("ARG_SELECTED_FOLDER_LIST");
        local = DriveDeviceState.getInstance().isLocalDevice(deviceId);
        selectAllowed = !isLocal() || VersionUtils.isSupportedVersion();
        deviceType = DriveDeviceState.getInstance().getDeviceOsType(deviceId);
        remoteType = RemoteConfig.TYPE.FILE_LIST_REQUEST;

        // COMPRESS and EXTRACT start browsing at the selected directory; other job types keep
        // whatever currentPath already holds, and any null start falls back to root below.
        if (jobType == DeviceFolderChooserDialogFragment.TYPE.COMPRESS ||
            jobType == DeviceFolderChooserDialogFragment.TYPE.EXTRACT) {
            currentPath = selectedDirectory;
        }

        if (currentPath == null) {
            currentPath = "/";
        }

        // Without registration the @Subscribe handlers below receive no storage or remote events.
        registerEventBus();
    }

    /**
     * Drops items outside the folder on screen, so an item created in "/a" while viewing "/b" is
     * not inserted.
     */
    @Override
    protected void addItem(FileInfo fileInfo, boolean asNew) {
        if (!StringUtils.equalsNonNull(currentPath, fileInfo.getDirectory())) {
            return;
        }
        prependItem(fileInfo, asNew);
    }

    /**
     * Removals reported through the base class leave this list unchanged.
     */
    @Override
    protected void removeItems(List<FileInfoForAction> fileInfos) {
    }

    /**
     * Renames reported through the base class leave this list unchanged.
     */
    @Override
    protected void changeItem(FileInfo fileInfo, String oldFileName, String newFileName) {
    }

    @Nullable
    public String getDeviceType() {
        return deviceType;
    }

    public String getSelectedDirectory() {
        return selectedDirectory;
    }

    public DeviceFolderChooserDialogFragment.TYPE getJobType() {
        return jobType;
    }

    /**
     * Acts only on a local-device eject of the same storage type that currentPath lies in, and
     * only when currentPath is on external storage. In that case it shows a toast naming the
     * device and storage and returns to root.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StorageEvent event) {
        ExternalStorageType currentStorageType = ExternalStorageType.getStorageTypeByRemoteType(RemoteConfig.getStorageKeyFromPath(currentPath));
        ExternalStorageType removedStorageType = ExternalStorageHelper.getStorageType(event.eventPath);
        if (local && event.eventType == StorageEvent.Type.EJECT
            && currentStorageType == removedStorageType
            && RemoteConfig.isExternalStoragePath(currentPath)) {
            ExternalStorageTypeResource externalStorageTypeResource = ExternalStorageTypeResource.findExternalStorageTypeResource(removedStorageType);
            String deviceName = DriveDeviceState.getInstance().getMyDeviceName();
            String storageName = externalStorageTypeResource.getStorageName(getApplication().getApplicationContext());
            MessageHelper.showToastText(getApplication().getApplicationContext()
                    .getString(R.string.error_mounted_storage_unmount, deviceName, storageName, storageName));
            navigateTo("/");
        }
    }

    /**
     * Events for other devices are ignored. The casts rely on each message type arriving in its
     * matching event class.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteEvent e) {
        if (!StringUtils.equalsNonNull(deviceId, e.deviceId)) {
            return;
        }

        RemoteConfig.TYPE messageType = e.type;
        if (messageType == RemoteConfig.TYPE.FILE_LIST_RESPONSE) {
            handleFileListResponse((RemoteFileListEvent) e);
        } else if (messageType == RemoteConfig.TYPE.STORAGE_UNMOUNT) {
            handleStorageUnmount(((RemoteStorageMountEvent) e).fileInfo);
        }
    }

    /**
     * A messageId other than previousKeyword means a stale response from an earlier request, for
     * example one sent before navigateTo changed folders, and it is dropped.
     */
    protected void handleFileListResponse(RemoteFileListEvent remoteFileListEvent) {
        if (!StringUtils.equalsNonNull(previousKeyword, remoteFileListEvent.messageId)) {
            return;
        }

        // Stops the timeout so onSuccess cannot report 902 after a real response.
        if (timeoutDisposable != null) {
            timeoutDisposable.dispose();
        }

        if (remoteFileListEvent.isSuccessful) {
            FileListResponse fileListResponse = remoteFileListEvent.fileListResponse;
            List<FileInfo> fileInfos = fileListResponse.getFileInfos();
            // The next page token becomes searchKeyword, which sendFileListRequest passes with the
            // following request.
            searchKeyword = fileListResponse.getNextPageToken();
            // The page is appended to a copy of items, so earlier pages stay ahead of it.
            List<FileInfo> newItems = new ArrayList<>(items);
            newItems.addAll(fileInfos);
            setItems(newItems, false);
            loadingLiveData.setValue(Resource.success(true));
        } else {
            CustomVolleyError customError = new CustomVolleyError(remoteFileListEvent.errorCode);
            customError.setData(remoteFileListEvent.networkResponseError);
            loadingLiveData.setValue(Resource.error(customError, null));
        }
    }

    /**
     * Builds the toast text per OS type: code 958 with the resolved path for Windows, and code 957
     * with the storage name for Android when currentPath is on external storage. Otherwise
     * messageText stays null.
     */
    private void handleStorageUnmount(FileInfo fileInfo) {
        String messageText = null;

        // With an unknown device type nothing happens, neither toast nor list change.
        if (deviceType == null) {
            return;
        }

        String deviceName = DriveDeviceState.getInstance().getDeviceName(deviceId);

        if (DeviceTypeConfig.isWindowsOsType(deviceType)) {
            messageText = ErrorMessageHelper.getErrorMessageWithDevice(
                    958,
                    deviceName,
                    RemoteConfig.resolveRemotePath(deviceId, RemoteConfig.getFullPath(fileInfo))
            );
        } else if (DeviceTypeConfig.isAndroidOsType(deviceType)) {
            if (RemoteConfig.isExternalStoragePath(currentPath)) {
                ExternalStorageTypeResource externalStorageTypeResource = ExternalStorageTypeResource.findExternalStorageTypeResource(
                        ExternalStorageType.getStorageTypeByRemoteType(
                                RemoteConfig.getStorageKeyFromPath(currentPath)
                        ));
                messageText = ErrorMessageHelper.getErrorMessageWithDevice(
                        957,
                        deviceName,
                        externalStorageTypeResource.getStorageName(getApplication().getApplicationContext())
                );
            }
        }

        // At root the unmounted storage is one of the listed rows, so only that row is removed;
        // deeper in the tree the list is left alone unless currentPath lies inside the unmounted
        // object.
        if (StringUtils.equalsNonNull(currentPath, "/")) {
            ToastHelper.showToastWithDuration(messageText, 0);

            removeItemsFromList(Collections.singletonList(FileInfoForAction.create(fileInfo)));
        } else {
            // Leave the unmounted storage if the current path lies inside it
            if (currentPath != null && RemoteConfig.containsFileObject(currentPath, fileInfo)) {
                ToastHelper.showToastWithDuration(messageText, 0);

                navigateTo(fileInfo.getDirectory());
            }
        }
    }

    /**
     * For a local device on an unsupported version, an external-storage folder is never
     * selectable, while an internal folder is selectable unless it is excluded.
     */
    public boolean isFileSelectable(FileInfo fileInfo) {
        return isNotExcludedFolder(fileInfo) &&
               (selectAllowed || !RemoteConfig.isExternalStoragePath(fileInfo.getKey()));
    }

    /**
     * Plain files are never excluded; only a folder whose key appears in excludedFolderKeys is.
     */
    public boolean isNotExcludedFolder(FileInfo fileInfo) {
        if (excludedFolderKeys == null || !fileInfo.isFolder()) {
            return true;
        }
        return !excludedFolderKeys.contains(fileInfo.getKey());
    }

    /**
     * Decided by the device type and the item's parent directory alone, not by the item's own
     * name.
     */
    public boolean isDirectoryAllowed(FileInfo fileInfo) {
        return DeviceTypeConfig.isWindowsRootPath(deviceType, fileInfo.getDirectory());
    }

    public void navigateTo(String directory) {
        currentPath = directory;

        reload();
    }

    /**
     * Skips the reload while enabled is false, which requestFileList sets as it starts a request.
     */
    public void refreshIfNeeded() {
        if (!enabled) {
            return;
        }

        reload();
    }

    /**
     * The new message id stored in previousKeyword is what handleFileListResponse matches
     * responses against.
     */
    private void sendFileListRequest(@NonNull Disposable d) throws Exception {
        previousKeyword = RemoteMessageUpDownloadConfig.createMessageId();

        RemoteRequestManager.getInstance().sendFileList(
                remoteType,
                deviceId,
                previousKeyword,
                currentPath,
                getSearchResultCount(),
                searchKeyword,
                true
        );
    }

    /**
     * The isLoading guard keeps a second request from starting while one is pending, so only one
     * timer and one message id are live at a time.
     */
    public void requestFileList() {
        if (isLoading()) {
            return;
        }

        loadingLiveData.setValue(Resource.loading(null));

        enabled = false;

        // Sends the request on subscribe; reports a timeout unless a response disposes the timer first
        Disposable disposable = io.reactivex.Single.timer(REQUEST_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> sendFileListRequest(d))
                .subscribeWith(new DisposableSingleObserver<Long>() {
                    // Runs when the timer fires before any matching response disposed it.
                    @Override
                    public void onSuccess(@NonNull Long aLong) {
                        CustomVolleyError customError = new CustomVolleyError(902);
                        loadingLiveData.setValue(Resource.error(customError, null));
                    }

                    // Also reached when sendFileListRequest throws inside doOnSubscribe, so a
                    // failed send is reported as the same error 902.
                    @Override
                    public void onError(@NonNull Throwable e) {
                        DeviceLog.logWarning("requestFileList Timeout> error: " + e);
                        loadingLiveData.setValue(Resource.error(new CustomVolleyError(902), null));
                    }
                });

        // Kept for handleFileListResponse to dispose, and also added to disposables.
        this.timeoutDisposable = disposable;
        disposables.add(disposable);
    }

    private void reload() {
        reset();
        requestFileList();
    }

    /**
     * create ignores modelClass and casts, so this factory should only be asked for
     * FolderChooserViewModel.
     */
    static class FolderChooserViewModelFactory extends ViewModelProvider.NewInstanceFactory {
        private final Application application;
        private final Bundle bundle;

        FolderChooserViewModelFactory(@NonNull Application application, Bundle bundle) {
            this.application = application;
            this.bundle = bundle;
        }

        @Override
        @NonNull
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new FolderChooserViewModel(application, bundle);
        }
    }
}
