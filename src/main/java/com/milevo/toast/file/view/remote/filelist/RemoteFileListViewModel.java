/*
 * Loads and keeps the listing of one remote device's folder, or of one gather category, for the
 * remote file list screen. The constructor reads the arguments, resolves the device's OS type and
 * root path, and registers for events, which also sends the first request. Each request goes
 * through RemoteRequestManager tagged with a new message id kept in previousKeyword, and it starts
 * a 300-second timer that reports error 902 if no reply cancels it. Replies come back as EventBus
 * events on the main thread. Only the reply with the matching id is merged into items and ends the
 * loading state. Storage mount and unmount events add, remove or report drives, and onCleared
 * releases the device and the timer.
 */
package com.milevo.toast.file.view.remote.filelist;

import android.app.Application;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.common.collect.Iterables;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.application.SortConfig;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.DeviceLog;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.error.CustomVolleyError;
import com.milevo.toast.file.network.error.ErrorMessageHelper;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.RemoteConfig.TYPE;
import com.milevo.toast.file.remote.event.RemoteEvent;
import com.milevo.toast.file.remote.event.RemoteFileListEvent;
import com.milevo.toast.file.remote.event.RemoteStorageMountEvent;
import com.milevo.toast.file.remote.event.RemoteThumbnailEvent;
import com.milevo.toast.file.remote.model.Device;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.FileInfoPage;
import com.milevo.toast.file.remote.model.file.FileInfoForAction;
import com.milevo.toast.file.remote.model.filelist.FileListResponse;
import com.milevo.toast.file.remote.request.RemoteRequestManager;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadConfig;
import com.milevo.toast.file.updownload.task.RemoteCacheDownloadManager;
import com.milevo.toast.file.view.GATHER_TYPE;
import com.milevo.toast.file.view.base.viewmodel.RemoteFileViewModel;
import com.milevo.toast.file.view.remote.device.DeviceTypeConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * RemoteFileListFragment용 ViewModel
 */
public class RemoteFileListViewModel extends RemoteFileViewModel {

    /**
     * Timer of the request in flight. Disposing it once the reply arrives, or when the view model
     * is cleared, stops the timeout error from being published afterwards.
     */
    private Disposable loadDisposable;
    /**
     * Starts true and is recomputed on every reply. It controls Windows root sorting and how mount
     * and unmount events are handled.
     */
    private boolean rootFolder = true;
    /**
     * Only the Android unmount branch sets it, so the fragment shows that message.
     */
    private MediatorLiveData<String> toastMessage = new MediatorLiveData<>();

    /**
     * 다른 디렉토리를 열것이 아니라면 호출하지 말것.  직접 currentPath를 바꾸지 말고 이거 색여서 currentPath바꿀것.
     */
    public void changeDirectory(String path) {
        // currentPath is assigned before the request because requestFileList sends currentPath as
        // the folder to list.
        this.currentPath = path;
        reset();
        requestFileListWithTimeout();
    }

    // get view data
    public void observeToastMessage(@NonNull LifecycleOwner owner, @NonNull Observer<String> observer) {
        // The observer receives messages only while the given owner is in an active lifecycle
        // state.
        toastMessage.observe(owner, observer);
    }

    /**
     * Works like changeDirectory but keeps currentPath, so the same folder is listed again.
     */
    public void refreshFileList() {
        reset();
        requestFileListWithTimeout();
    }

    public void requestFileListWithTimeout() {
        // Calls made while isLoading() is true return without starting another timer or request.
        if (isLoading()) {
            return;
        }

        // Loading is published first. Subscribing to the timer then runs requestFileList through
        // doOnSubscribe, so the request goes out as the timer starts, and an exception from it
        // reaches onError below.
        loadingLiveData.setValue(Resource.loading(null));

        // 응답이 오지 않으면 timeout 에러로 처리한다.
        this.loadDisposable = Single.timer(300000L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(objDisposable -> requestFileList(objDisposable))
                .subscribeWith(new DisposableSingleObserver<Long>() {

                    // Runs when 300000 ms (5 minutes) pass before onFileListResponse disposes the
                    // timer. The listing then ends with error code 902.
                    @Override
                    public void onSuccess(Long aLong) {
                        final CustomVolleyError timeoutError = new CustomVolleyError(902);
                        loadingLiveData.setValue(Resource.error(timeoutError, null));
                    }

                    // Logs the error and ends the loading state with the timeout error.
                    @Override
                    public void onError(Throwable e) {
                        DeviceLog.logWarning("requestFileList Timeout> error: " + e);
                        loadingLiveData.setValue(Resource.error(new CustomVolleyError(902), null));
                    }
                });

        // It is also added to the shared disposables, so it is released along with the view
        // model's other subscriptions.
        disposables.add(loadDisposable);
    }

    private void requestFileList(@NonNull final Disposable disposable) throws Exception {
        // Turned off while a listing is pending.
        enabled = false;
        // A new message id for every request. onFileListResponse drops replies that do not carry
        // it, so replies to earlier requests are ignored. searchKeyword is sent as the page token
        // that the last reply returned.
        previousKeyword = RemoteMessageUpDownloadConfig.createMessageId();
        RemoteRequestManager.getInstance().sendFileList(remoteType, deviceId, previousKeyword, currentPath, getSearchResultCount(), searchKeyword, false);
    }

    /**
     * 강제로 정렬한다.
     * "내 컴퓨터" 화면 관련.
     */
    public void refreshCurrentList() {
        // On the Windows root listing, items are sorted again locally with sort mode 2 and no
        // network call. Elsewhere the folder is fetched again unless a load is already running.
        if (DeviceTypeConfig.isWindowsRootPath(osType, currentPath)) {
            // Windows이면서 myComputer
            List<FileInfo> copyList = new ArrayList<>(items);
            // Sorting a copy leaves items unchanged until setItems replaces it.
            SortConfig.sortFiles(copyList, 2);
            setItems(copyList, false);
        } else {
            if (!isLoading()) {
                refreshFileList();
            }
        }
    }

    @Override
    public boolean toggleSelection(int position) {
        final FileInfo item = getItem(position);
        // Folders can never be selected, and only file rows toggle. The result is false in every
        // case.
        if (item != null && !item.isFolder()) {
            super.toggleSelection(position);
        }
        return false;
    }

    @Override
    protected void addItem(FileInfo file, boolean changedFavorite) {
        // Files added elsewhere appear here only if their directory equals the folder on screen.
        // They are placed at the front.
        if (!StringUtils.equalsNonNull(currentPath, file.getDirectory())) {
            return;
        }
        prependItem(file, changedFavorite);
    }

    private boolean isMatchingStorageType(FileInfo file) {
        final ExternalStorageType storageType = ExternalStorageType.getStorageTypeByRemoteType(file.getStorageType());
        // False for every gather type other than SD_CARD and USB. For those two, the file's
        // storage type must match.
        return (gatherType == GATHER_TYPE.SD_CARD && storageType == ExternalStorageType.SD_CARD)
                || (gatherType == GATHER_TYPE.USB && storageType == ExternalStorageType.USB);
    }

    @Override
    protected void changeItem(FileInfo file, String previousObjectId, String nextObjectId) {
        // Ignored unless previousObjectId equals currentPath. The key of the item to replace joins
        // the two object ids.
        if (!StringUtils.equalsNonNull(currentPath, previousObjectId)) {
            return;
        }
        final String fileKey = RemoteConfig.joinPath(previousObjectId, nextObjectId);
        replaceItem(fileKey, file);
    }

    @Override
    protected void removeItems(List<FileInfoForAction> fileInfoForActions) {
        removeItemsFromList(fileInfoForActions);
    }

    public boolean isRootFolder() {
        return rootFolder;
    }

    boolean hasSelectedDeletableItems() {
        // selectedCount is checked first, so the item scan runs only when something is selected.
        // It then looks for a non-null selected item whose extension
        // FileTypeConfig.Type.isRemovableTypeFromExt rejects.
        return selectedCount > 0
                && Iterables.any(items, (item) -> item != null && item.isSelected() && !FileTypeConfig.Type.isRemovableTypeFromExt(PathUtils.getExtension(item.getObjectName())));
    }


    @Override
    protected void registerEventBus() {
        // The first listing is requested only after subscribing, so its reply event can be
        // received. The constructor reaches this as its last step.
        super.registerEventBus();
        requestFileListWithTimeout();
    }

    @Override
    protected void onCleared() {
        // For devices not reported as Android, the current device id is released, cache downloads
        // are stopped and the shared media file list is emptied. The timer is disposed before the
        // base class clears.
        if (!DeviceTypeConfig.isAndroidOsType(osType)) {
            RemoteRequestManager.getInstance().setCurrentDeviceId(null);
            RemoteCacheDownloadManager.getInstance().stopAllAsync();
            DriveDeviceState.getInstance().getMediaFiles().clear();
        }
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        super.onCleared();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final RemoteEvent remoteEvent) {
        // Events for other devices are ignored. The listing reply is the type that
        // RemoteConfig.nextType pairs with remoteType, and each cast below depends on the type it
        // was matched with.
        if (remoteEvent == null) {
            return;
        }
        final TYPE type = remoteEvent.type;
        final TYPE nextType = RemoteConfig.nextType(remoteType);
        if (!StringUtils.equalsNonNull(remoteEvent.deviceId, deviceId)) {
            return;
        }
        if (type == nextType) {
            onFileListResponse((RemoteFileListEvent) remoteEvent);
        } else if (type == TYPE.THUMBNAIL_RESPONSE) {
            onThumbnailResponse((RemoteThumbnailEvent) remoteEvent);
        } else if (type == TYPE.STORAGE_MOUNT) {
            onStorageMounted((RemoteStorageMountEvent) remoteEvent);
        } else if (type== TYPE.STORAGE_UNMOUNT) {
            onStorageUnmounted(((RemoteStorageMountEvent)remoteEvent).fileInfo);
        }
    }

    @Nullable
    public String getOsType() {
        return osType;
    }

    protected void onFileListResponse(RemoteFileListEvent event) {
        // A reply to an older or foreign request is dropped here, before it can cancel the current
        // timer.
        if (!StringUtils.equalsNonNull(previousKeyword, event.messageId)) {
            return;
        }

        // Cancelling the timer stops the 902 timeout from overwriting this result.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }

        if (event.isSuccessful) {
            // The two file-list reply types carry fileListResponse. Every other listing type is
            // read from gatherListResponse.
            boolean isFileListResponse = event.type == TYPE.FILE_LIST_RESPONSE || event.type == TYPE.DOWNLOAD_FOLDER_FILE_LIST_RESPONSE;
            final FileInfoPage response = isFileListResponse ? event.fileListResponse : event.gatherListResponse;
            // A successful reply with no page ends loading as success and leaves items unchanged.
            if (response == null) {
                loadingLiveData.setValue(Resource.success(true));
                return;
            }
            final List<FileInfo> list = response.getFileInfos();
            // Stored so the next requestFileList asks for the following page.
            searchKeyword = response.getNextPageToken();
            if (isFileListResponse) {
                FileListResponse fileList = event.fileListResponse;

                // isRoot 외에 storagePath 로도 루트 여부를 유추한다.
                rootFolder = fileList.getIsRoot() || RemoteConfig.isKnownStoragePath(currentPath);

                // Uses the reply's directory, then the first item's directory, then null. Example:
                // a null directory with a first item in "/a" gives "/a", which becomes both
                // rootPath and currentPath when the folder is a root.
                String path = fileList.getDirectory() != null ? fileList.getDirectory() : (!list.isEmpty() ? list.get(0).getDirectory() : null);
                if (rootFolder && path != null) {
                    rootPath = path;
                    currentPath = path;
                }
            }
            // New pages are appended to a copy of the current items. When the first item is new
            // and the list is editable, entries equal to ones in the page are removed first.
            // Example: [N, A] plus page [N, B] gives [A, N, B].
            List<FileInfo> prevItems = new ArrayList<>(items);
            boolean hasNewFile = !isListEmpty() && prevItems.get(0).isNew();
            if (!readOnly && hasNewFile) {
                Iterables.removeAll(prevItems, list);
            }
            prevItems.addAll(list);
            // The Windows root listing uses sort mode 2, the same as refreshCurrentList.
            if (rootFolder && DeviceTypeConfig.isWindowsRootPath(osType, currentPath)) {
                SortConfig.sortFiles(prevItems, 2);
            }
            setItems(prevItems, false);
            loadingLiveData.setValue(Resource.success(true));
        } else {
            // On failure, the folder counts as root only when currentPath equals rootPath. The
            // error code and the network response data go out with the error state.
            rootFolder = StringUtils.equalsNonNull(currentPath, rootPath);
            final CustomVolleyError customVolleyError = new CustomVolleyError(event.errorCode);
            customVolleyError.setData(event.networkResponseError);
            loadingLiveData.setValue(Resource.error(customVolleyError, null));
        }
    }

    /**
     * Windows 루트 목록에 마운트된 저장소를 추가한다.
     */
    private void onStorageMounted(RemoteStorageMountEvent event) {
        // Only on a Windows root listing, and only if the drive is not already listed; it is
        // placed at the front.
        if (rootFolder && DeviceTypeConfig.isWindowsOsType(osType) && !items.contains(event.fileInfo)) {
            prependItem(event.fileInfo, false);
        }
    }

    private void onStorageUnmounted(final FileInfo fileInfo) {
        // With an unknown OS type, unmount events are ignored.
        if (osType == null) {
            return;
        }
        final String driveName = DriveDeviceState.getInstance().getDeviceName(deviceId);
        if (DeviceTypeConfig.isWindowsOsType(osType)) { // I'm a Windows
            // Code 958 is built with the device name and the storage's resolved path. On the root
            // listing the drive is removed. Inside the unmounted storage the view moves to that
            // storage's directory. Anywhere else nothing happens.
            final String errorMessage = ErrorMessageHelper.getErrorMessageWithDevice(958, driveName, RemoteConfig.resolveRemotePath(deviceId, RemoteConfig.getFullPath(fileInfo)));
            if (rootFolder) {
                // Show Error Message & Remove Storage from this List.
                ToastHelper.showToastWithDuration(errorMessage, Toast.LENGTH_SHORT);
                removeItemsFromList(Collections.singletonList(FileInfoForAction.create(fileInfo)));
                return;
            }
            if (currentPath != null && RemoteConfig.containsFileObject(currentPath, fileInfo)) {
                // Show Error Message & move to the directory of the storage.
                ToastHelper.showToastWithDuration(errorMessage, Toast.LENGTH_SHORT);
                changeDirectory(fileInfo.getDirectory());
            }
        } else if (DeviceTypeConfig.isAndroidOsType(osType)) {
            // Reported only when the unmounted storage matches this screen's SD card or USB
            // category. The message, code 957 with the localized storage name, goes through
            // toastMessage.
            if (!isMatchingStorageType(fileInfo)) {
                return;
            }
            final int messageId = gatherType == GATHER_TYPE.SD_CARD ?  R.string.sdcard_name : R.string.type_usb_storage_name;
            final String options = getApplication().getApplicationContext().getString(messageId);
            final String errorMessage = ErrorMessageHelper.getErrorMessageWithDevice(957, driveName, options);
            toastMessage.setValue(errorMessage);
        }
    }

    /**
     * Builds RemoteFileListViewModel with the stored application and arguments whatever modelClass
     * is asked for.
     */
    static class RemoteFileListViewModelFactory extends ViewModelProvider.NewInstanceFactory {
        private Application application;
        private Bundle arguments;

        RemoteFileListViewModelFactory(@NonNull final Application application, final Bundle arguments) {
            this.application = application;
            this.arguments = arguments;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull final Class<T> modelClass) {
            //noinspection unchecked
            return (T) new RemoteFileListViewModel(this.application, arguments);
        }
    }

    private RemoteFileListViewModel(@NonNull final Application application, final Bundle bundle) {
        super(application);
        this.local = false;
        // deviceId는 OSType보다 먼저 설정해야 한다
        this.deviceId = bundle.getString("ARG_FOLDER_OBJECT_ID");
        // ARG_DRIVE_ID is used only when ARG_FOLDER_OBJECT_ID gave no id.
        if (this.deviceId == null && bundle.containsKey("ARG_DRIVE_ID")) {
            this.deviceId = bundle.getString("ARG_DRIVE_ID");
        }
        // Defaults to FILE_LIST when no name is given. A name that is not a GATHER_TYPE makes
        // valueOf throw IllegalArgumentException.
        this.gatherType = GATHER_TYPE.valueOf(bundle.getString("ARG_FOLDER_NAME", GATHER_TYPE.FILE_LIST.name()));
        this.remoteType = RemoteConfig.toRequestType(this.gatherType);
        // Only the file list, download folder, SD card and USB categories are editable. Every
        // other category is read-only.
        this.readOnly = !(gatherType == GATHER_TYPE.FILE_LIST
                || gatherType == GATHER_TYPE.DOWNLOAD_FOLDER
                || gatherType == GATHER_TYPE.SD_CARD
                || gatherType == GATHER_TYPE.USB);
        RemoteRequestManager.getInstance().setCurrentDeviceId(deviceId);
        final Device device = DriveDeviceState.getInstance().findDeviceById(deviceId);
        // Null when no device is known for deviceId, which leaves unmount events ignored.
        osType = device == null ? null : device.getOsType();
        // currentPath and rootPath start equal, and the root depends on whether the device is
        // Android and on the gather type.
        this.currentPath = this.rootPath = RemoteConfig.getGatherRootPath((DeviceTypeConfig.isAndroidOsType(osType)), gatherType);
        // Kept last because it sends the first request, which reads the fields set above.
        registerEventBus();
    }

    private void onThumbnailResponse(final RemoteThumbnailEvent thumbnailEvent) {
        // The row is found by the key made from the event's directory and file name. Only when
        // getItem returns a file is its thumbnail updated and its index published through
        // selectedCountLiveData.
        final int fileIndex = getPosition(FileInfo.getKey(thumbnailEvent.directory, thumbnailEvent.fileName));
        final FileInfo file = getItem(fileIndex);
        if (file != null) {
            file.setThumbnailUrl(thumbnailEvent.thumbnailUrl);
            selectedCountLiveData.setValue(fileIndex);
        }
    }

    /**
     * Set once in the constructor from the device found for deviceId. It is null when that lookup
     * fails or the device reports no OS type.
     */
    private String osType;
}
