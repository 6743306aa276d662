/*
 * Holds the list of image items the photo viewer pages through and keeps it in step with the
 * remote device. ViewModelFactory builds it from the launching intent. The list is filled either
 * from DriveDeviceState's cached media files or page by page through RemoteRequestManager, whose
 * replies come back as events matched by response type, device id and the latest message id.
 * Delete, change and move events from the same device edit the list, while storage eject, lost
 * access and remote job errors become LiveData values for the screen to observe.
 */
package com.milevo.toast.file.view.local.photoviewer;

import android.app.Application;
import android.content.Intent;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.list.item.KeyedListItem;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.application.event.StorageEvent;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.network.error.CustomVolleyError;
import com.milevo.toast.file.network.error.ErrorMessageHelper;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.event.RemoteAccessPermissionEvent;
import com.milevo.toast.file.remote.event.RemoteChangeFileEvent;
import com.milevo.toast.file.remote.event.RemoteDeleteFileEvent;
import com.milevo.toast.file.remote.event.RemoteEvent;
import com.milevo.toast.file.remote.event.RemoteFileListEvent;
import com.milevo.toast.file.remote.event.RemoteMessageDialogEvent;
import com.milevo.toast.file.remote.event.RemoteMoveOutFileEvent;
import com.milevo.toast.file.remote.request.RemoteRequestManager;
import com.milevo.toast.file.remote.model.Device;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.FileInfoPage;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadConfig;
import com.milevo.toast.file.view.GATHER_TYPE;
import com.milevo.toast.file.view.base.viewmodel.BaseFileListViewModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class LocalPhotoViewerViewModel extends BaseFileListViewModel<FileInfo> {
    // file vars
    private String directory;
    private GATHER_TYPE gatherType;
    /**
     * False only for FILE_LIST, DOWNLOAD_FOLDER and SD_CARD; when true, the list is not tied to
     * one directory and change or move events are ignored.
     */
    private boolean isDirectoryMode;
    /**
     * Server-side offset for the next page, counting every entry received and not only the kept
     * images.
     */
    private int offset;

    // device vars
    private final RemoteConfig.TYPE messageType;
    private final String deviceId;
    /**
     * Id of the latest file-list request; replies carrying any other id are dropped.
     */
    private String messageId = null;

    // LiveData vars
    private MediatorLiveData<Boolean> ejectLiveData = new MediatorLiveData<>();
    private MediatorLiveData<String> errorMessageLiveData = new MediatorLiveData<>();
    private MediatorLiveData<String> dialogMessageLiveData = new MediatorLiveData<>();

    private LocalPhotoViewerViewModel(Application application, Intent intent) {
        super(application);
        // A null token means there is no further page, so requestFileList does nothing.
        super.currentKey = intent.getStringExtra("ARG_NEXT_PAGE_TOKEN");

        gatherType = (GATHER_TYPE) intent.getSerializableExtra("ARG_GATHER_TYPE");
        isDirectoryMode = !(gatherType == GATHER_TYPE.FILE_LIST || gatherType == GATHER_TYPE.DOWNLOAD_FOLDER || gatherType == GATHER_TYPE.SD_CARD);

        offset = intent.getIntExtra("ARG_OFFSET", 0);
        messageType = RemoteConfig.toRequestType(gatherType);
        deviceId = AppSession.getCurrentDeviceId();

        // With no stored file, selectedKey stays unset and isKeyEmpty reports true.
        FileInfo selectedFileInfo = ParcelablePreferences.getParcelable("ARG_FILE_INFO", FileInfo.class);

        if (selectedFileInfo != null) {
            selectedKey = selectedFileInfo.getKey();
            // Only a single-directory list uses the selected file's directory; the other gather
            // types send null.
            directory = isDirectoryMode ? null : selectedFileInfo.getDirectory();
        }
    }

    private void updateFileInfo(FileInfo newItem, String directory, String objectName) {
        if (items.isEmpty()) {
            return;
        }

        // The key is built from the file's old location, since the items still hold the name it
        // had before the change.
        final String key = RemoteConfig.joinPath(directory, objectName);
        int position;

        // The selected item is checked first, so the common case skips the search through the
        // list.
        if (key.equals(items.get(selectedPosition).getKey())) {
            position = selectedPosition;
        } else {
            position = KeyedListItem.findPosition(items, key);
        }

        if (position != -1) {
            final FileInfo item = items.get(position);
            // The existing item is updated in place rather than replaced, so it keeps its position
            // in the list.
            item.setDirectory(newItem.getDirectory());
            item.setObjectName(newItem.getObjectName());
            item.setModifiedTimestamp(newItem.getModifiedTimestamp());
        }

        // Posted even when no item matched, in which case the value is -1.
        positionLiveData.postValue(position);
    }

    private void handleFileListResponse(RemoteFileListEvent event) {
        RemoteConfig.TYPE responseType = event.type;

        if (event.isSuccessful) {
            FileInfoPage response;
            // The two plain file-list response types carry fileListResponse; every other type
            // carries gatherListResponse.
            if (responseType == RemoteConfig.TYPE.FILE_LIST_RESPONSE || responseType == RemoteConfig.TYPE.DOWNLOAD_FOLDER_FILE_LIST_RESPONSE) {
                response = event.fileListResponse;
            } else {
                response = event.gatherListResponse;
            }
            currentKey = response.getNextPageToken();

            List<FileInfo> images = response.getFileInfos();
            // Offset grows by the full page size before filtering: a page of 50 entries holding 30
            // images adds 50 to offset but only 30 items.
            offset += images.size();
            // Keeps images only, excluding PSD files, judged by object name.
            addItems(new ArrayList<>(com.google.common.collect.Collections2.filter(images, o -> MediaUtil.isImageExceptPsd(o.getObjectName()))));
        } else {
            CustomVolleyError error = new CustomVolleyError(event.errorCode);
            // A failed page reaches the screen as an error Resource built from the event's error
            // code.
            selectionResult.postValue(Resource.error(error, null));
        }
    }

    void loadCachedFiles() {
        // Appends to whatever items already holds; the posted pair is the selected file's position
        // and whether the list is empty.
        items.addAll(DriveDeviceState.getInstance().getMediaFiles());
        int selectedPosition = KeyedListItem.findPosition(items, selectedKey);
        selectionResult.postValue(Resource.success(new Pair<>(selectedPosition, items.isEmpty())));
    }

    void requestFileList() {
        if (currentKey == null) {
            return;
        }

        selectionResult.postValue(Resource.loading(null));
        // A fresh id for each request, so a reply to an older request no longer matches in
        // onMessageEvent.
        messageId = RemoteMessageUpDownloadConfig.createMessageId();
        RemoteRequestManager.getInstance().sendFileList(messageType, deviceId, messageId, directory, offset, currentKey, false);
    }

    boolean isKeyEmpty() {
        return selectedKey == null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteEvent event) {
        // Accepts only the response type that follows the request type, from the current device,
        // for the latest request; the cast below depends on this type check.
        if (event.type != RemoteConfig.nextType(messageType)
                || !StringUtils.equalsNonNull(event.deviceId, deviceId)
                || !StringUtils.equalsNonNull(messageId, event.messageId)) {
            return;
        }
        handleFileListResponse((RemoteFileListEvent) event);
    }

    void observeErrorMessage(@NonNull LifecycleOwner lifecycleOwner, @NonNull Observer<String> observer) {
        errorMessageLiveData.observe(lifecycleOwner, observer);
    }

    void observeDialogMessage(@NonNull LifecycleOwner lifecycleOwner, @NonNull Observer<String> observer) {
        dialogMessageLiveData.observe(lifecycleOwner, observer);
    }

    void observeEjected(@NonNull LifecycleOwner lifecycleOwner, @NonNull Observer<Boolean> observer) {
        ejectLiveData.observe(lifecycleOwner, observer);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteDeleteFileEvent event) {
        // Deletions apply in both list modes, unlike change and move events.
        if (!StringUtils.equalsNonNull(event.deviceId, deviceId)) {
            return;
        }
        removeItems(event.deletedFileInfoList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteChangeFileEvent event) {
        if (isDirectoryMode || !StringUtils.equalsNonNull(event.deviceId, deviceId)) {
            return;
        }
        updateFileInfo(event.fileInfo, event.directory, event.objectName);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteMoveOutFileEvent event) {
        if (isDirectoryMode || !StringUtils.equalsNonNull(event.deviceId, deviceId)) {
            return;
        }
        // The old location comes from the deleted entry and the new data from fileInfo.
        updateFileInfo(
                event.fileInfo,
                event.deletedFileInfo.getDirectory(),
                event.deletedFileInfo.getObjectName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StorageEvent event) {
        ExternalStorageType storageType = ExternalStorageHelper.getStorageType(event.eventPath);

        if (event.eventType == StorageEvent.Type.EJECT) {
            // An eject is reported only when the ejected storage is the one being browsed: an SD
            // card while gathering SD_CARD, or a USB drive while gathering USB.
            if (gatherType == GATHER_TYPE.SD_CARD && storageType == ExternalStorageType.SD_CARD ||
                    gatherType == GATHER_TYPE.USB && storageType == ExternalStorageType.USB) {
                ejectLiveData.postValue(true);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteAccessPermissionEvent event) {
        Device device = DriveDeviceState.getInstance().getMyDevice();
        // Reports an error when this device has no record at all, or when the event names this
        // device and says it is no longer accessible.
        if (device == null || (ObjectsCompat.equals(device.getDeviceId(), event.deviceId) && !event.isAccessible)) {
            String errorMessage = getApplication().getString(R.string.error_device_unregistered_already, event.deviceName);
            errorMessageLiveData.postValue(errorMessage);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteMessageDialogEvent event) {
        if (!StringUtils.equalsNonNull(event.deviceId, deviceId)) {
            return;
        }

        String deviceName = DriveDeviceState.getInstance().getMyDeviceName();
        // The text is built from the event type, the error code and this device's name.
        String errorMessage = ErrorMessageHelper.getRemoteJobErrorMessage(event.type, event.errorCode, deviceName);
        dialogMessageLiveData.postValue(errorMessage);
    }

    static class ViewModelFactory extends ViewModelProvider.NewInstanceFactory {
        private Application application;
        private Intent intent;

        ViewModelFactory(@NonNull Application application, Intent intent) {
            this.application = application;
            this.intent = intent;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is not checked; every call builds this view model from the stored
            // application and intent.
            return (T) new LocalPhotoViewerViewModel(application, intent);
        }
    }
}
