/*
 * Keeps the file list of one remote folder for a screen, loading it page by page through
 * RemoteRequestManager and applying answers that arrive on the EventBus. The factory builds it
 * from a Bundle; the constructor resolves the gather type, device and root path, then
 * registerEventBus subscribes and sends the first request. Each request gets a fresh message id in
 * previousKeyword, and only the response that carries that id is merged. That response's next page
 * token is stored in searchKeyword for the following call. changeFolder and refresh reset the
 * state and request again, and storage ejections that match the gather type reach observers
 * through a LiveData.
 */
package com.milevo.toast.file.view.local.filelist;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.android.volley.VolleyError;
import com.google.common.collect.Iterables;
import com.milevo.toast.file.application.event.StorageEvent;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.event.RemoteEvent;
import com.milevo.toast.file.remote.event.RemoteFileListEvent;
import com.milevo.toast.file.remote.request.RemoteRequestManager;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.FileInfoPage;
import com.milevo.toast.file.remote.model.file.FileInfoForAction;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadConfig;
import com.milevo.toast.file.view.GATHER_TYPE;
import com.milevo.toast.file.view.base.viewmodel.RemoteFileViewModel;
import com.milevo.toast.file.view.local.IconFinder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class FileListViewModel extends RemoteFileViewModel {

    // 이젝트 시 정보를 담을 LiveData
    private MediatorLiveData<ExternalStorageType> ejectedStorageLiveData = new MediatorLiveData<>();

    @Override
    protected void addItem(FileInfo item, boolean isEventOnMainThread) {
        if (!StringUtils.equalsNonNull(currentPath, item.getDirectory())) {
            return;
        }

        prependItem(item, isEventOnMainThread);
    }

    @Override
    protected void changeItem(FileInfo item, String oldItemParentPath, String oldItemName) {

        if (!StringUtils.equalsNonNull(currentPath, oldItemParentPath)) {
            return;
        }

        final String oldId = RemoteConfig.joinPath(oldItemParentPath, oldItemName);
        replaceItem(oldId, item);
    }

    @Override
    protected void removeItems(List<FileInfoForAction> items) {
        removeItemsFromList(items);
    }

    @Override
    public void reset() {
        // Also releases IconFinder on every reset, which includes each folder change and refresh.
        super.reset();
        IconFinder.release();
    }

    protected void onFileListEvent(RemoteFileListEvent event) {
        // Answers to older requests, such as one sent before a refresh, carry another message id
        // and are dropped here.
        if (!StringUtils.equalsNonNull(previousKeyword, event.messageId)) {
            // 이전 요청이 아닐 경우
            return;
        }

        if (event.isSuccessful) {
            FileInfoPage fileListResponse;
            // Plain list and download-folder list responses use fileListResponse; every other type
            // uses gatherListResponse.
            if (event.type == RemoteConfig.TYPE.FILE_LIST_RESPONSE || event.type == RemoteConfig.TYPE.DOWNLOAD_FOLDER_FILE_LIST_RESPONSE) {
                fileListResponse = event.fileListResponse;
            } else {
                fileListResponse = event.gatherListResponse;
            }

            if (fileListResponse == null) {
                return;
            }

            ArrayList<FileInfo> responseItems = fileListResponse.getFileInfos();

            // The next page token is kept so the next loadFileList asks for the following page.
            searchKeyword = fileListResponse.getNextPageToken();

            final List<FileInfo> currentItems = new ArrayList<>(items);
            // When the list already starts with a new item and the view is not read-only, entries
            // equal to response items are removed before appending, so the response copy takes
            // their place. For example, current [A, B] with A new and response [B, C] becomes [A],
            // then [A, B, C].
            boolean hasRemoteContents = !isListEmpty() && currentItems.get(0).isNew();

            // 리드 온니면 신규 규칙을 적용하지 않는다.
            if (!readOnly && hasRemoteContents) {
                Iterables.removeAll(currentItems, responseItems);
            }

            applyPlayingState(responseItems);

            currentItems.addAll(responseItems);
            setItems(currentItems, false);

            loadingLiveData.setValue(Resource.success(true));
        } else {
            // The error code becomes the message of a VolleyError, and no data is passed.
            loadingLiveData.setValue(Resource.error(new VolleyError(String.valueOf(event.errorCode), new Throwable()), null));
        }
    }

    public boolean isRootFolder() {
        return StringUtils.equalsNonNull(rootPath, currentPath);
    }

    public void changeFolder(String folder) {
        // loadFileList sends currentPath, so the new folder is set before the reload.
        currentPath = folder;

        reset();
        loadFileList();
    }

    /**
     * 스토리지 탈거 정보를 받을 옵저버를 등록한다.
     *
     * @param owner    옵저버 등록할 lifecycle
     * @param observer 액션을 처리할 옵저버
     */
    public void observeEjectedStorage(@NonNull LifecycleOwner owner, @NonNull Observer<ExternalStorageType> observer) {
        ejectedStorageLiveData.observe(owner, observer);
    }

    public void refresh() {
        reset();
        loadFileList();
    }

    public void loadFileList() {
        // Calls made while a page is loading are ignored, so repeated calls send no duplicate
        // requests.
        if (isLoading()) {
            return;
        }
        // 화면을 갱신
        loadingLiveData.setValue(Resource.loading(null));

        // 아이템을 가져오기 전에 disabled 한다.
        enabled = false;

        // A new id for each request; onFileListEvent accepts only the response that carries it
        // back.
        previousKeyword = RemoteMessageUpDownloadConfig.createMessageId();
        RemoteRequestManager.getInstance().sendFileList(remoteType, deviceId, previousKeyword, currentPath, getSearchResultCount(), searchKeyword, false);
    }

    // 리스폰스 이벤트 처리
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteEvent event) {
        // Responses are matched by the response type paired with the request type and by device
        // id; only then is the event cast to RemoteFileListEvent.
        RemoteConfig.TYPE nextType = RemoteConfig.nextType(remoteType);
        if (event.type == nextType && StringUtils.equalsNonNull(event.deviceId, deviceId)) {
            onFileListEvent((RemoteFileListEvent) event);
        }
    }

    @Override
    protected void registerEventBus() {
        super.registerEventBus();
        // The first page is requested only after the bus is registered, so its response can't
        // arrive before the subscriber exists.
        loadFileList();
    }

    private FileListViewModel(@NonNull Application application, Bundle arguments) {
        super(application);

        // arguments must not be null. A missing type defaults to FILE_LIST, and a value that is
        // not a GATHER_TYPE name makes valueOf throw IllegalArgumentException.
        String dataArgument = arguments.getString("ARG_FOLDER_OBJECT_ID", GATHER_TYPE.FILE_LIST.name());
        this.gatherType = GATHER_TYPE.valueOf(dataArgument);
        this.remoteType = RemoteConfig.toRequestType(gatherType);

        this.readOnly = gatherType.isPureGather();
        this.deviceId = AppSession.getCurrentDeviceId();
        this.local = true;
        this.folderSelectable = !readOnly;

        // The device id reaches the request manager before the first request is sent from
        // registerEventBus.
        RemoteRequestManager.getInstance().setCurrentDeviceId(deviceId);

        String folderName = arguments.getString("ARG_FOLDER_NAME", null);

        String folderPath;
        // A non-empty folder name opens that folder and makes it the root; otherwise the root path
        // of the gather type is used.
        if (!TextUtils.isEmpty(folderName)) {
            folderPath = RemoteConfig.toRemotePath(folderName);
        } else {
            folderPath = RemoteConfig.getGatherRootPath(true, gatherType);
        }

        rootPath = folderPath;
        currentPath = folderPath;

        // Must stay last: the override sends the first request, which needs every field set above.
        registerEventBus();
    }

    /**
     * StorageEvent 를 처리한다.
     *
     * @param event 처리할 이벤트 타입
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StorageEvent event) {
        // Only ejections matter, and only when the removed storage is the one this list shows: an
        // SD card list reacts to SD card removal, and a USB list to USB removal.
        if (event.eventType == StorageEvent.Type.EJECT) {
            ExternalStorageType storageType = ExternalStorageHelper.getStorageType(event.eventPath);

            if ((gatherType == GATHER_TYPE.SD_CARD && storageType == ExternalStorageType.SD_CARD)
                    || gatherType == GATHER_TYPE.USB && storageType == ExternalStorageType.USB) {
                ejectedStorageLiveData.setValue(storageType);
            }
        }
    }

    /**
     * create ignores modelClass and always builds a FileListViewModel, so this factory may only be
     * asked for that class.
     */
    static class FileListViewModelFactory extends ViewModelProvider.NewInstanceFactory {

        private Application application;

        private Bundle arguments;

        FileListViewModelFactory(@NonNull Application application, Bundle arguments) {
            this.application = application;
            this.arguments = arguments;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new FileListViewModel(application, arguments);
        }
    }
}
