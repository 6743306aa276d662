/*
 * Backs a viewer screen for files on a socket-connected storage device. The constructor reads the
 * display name and selected file, builds a SocketStorageUseCase bound to that file's socket
 * client, fills the inherited item list from DriveDeviceState and posts the selected position.
 * rename and delete first post a loading resource, then run on the io scheduler, either directly
 * when connected or after connectToServer, and deliver results on the main thread. Errors from
 * both go to errorLiveData. On success the connection is dropped, the list is updated, and
 * selectionResult plus fileLiveData or renameLiveData report the outcome. Instances come only from
 * the nested factory, since the constructor is private.
 */
package com.milevo.toast.file.view.socket.viewer;

import android.app.Application;
import android.content.Intent;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.list.item.KeyedListItem;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.common.util.CollectionUtils;
import com.milevo.toast.file.model.socket.SocketFileObject;
import com.milevo.toast.file.model.socket.SocketStorageMapper;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.cache.FileObjectCacheManager;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.socket.SocketStorageRepositoryImpl;
import com.milevo.toast.file.socket.domain.entity.SocketRawFile;
import com.milevo.toast.file.socket.domain.entity.setting.SocketClientSetting;
import com.milevo.toast.file.socket.domain.usecase.SocketStorageUseCase;
import com.milevo.toast.file.socket.event.EmptyEvent;
import com.milevo.toast.file.view.base.viewmodel.BaseFileListViewModel;
import com.milevo.toast.file.view.socket.pair.StringPair;

import io.reactivex.SingleSource;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class VideoViewModel extends BaseFileListViewModel<SocketFileObject> {

    /**
     * Receives the Throwable from the error callback of every rename and delete chain.
     */
    private final MediatorLiveData<Throwable> errorLiveData;
    /**
     * Carries the delete flow: loading when delete starts, then success with the first deleted
     * file.
     */
    private final MediatorLiveData<Resource<SocketFileObject>> fileLiveData;
    /**
     * Carries the rename flow: loading when rename starts, then success with a StringPair of the
     * file's object name and the new name.
     */
    private final MutableLiveData<Resource<StringPair>> renameLiveData;
    private String displayName;

    /**
     * Assigned only in readArguments, and only when both the display name and the selected file
     * are present.
     */
    private SocketStorageUseCase storageUseCase;

    private VideoViewModel(Application application, Intent intent) {
        super(application);

        // Starts as loading; loadFiles, run from readArguments below, posts success right after.
        // Because both go through postValue before the main thread dispatches, observers may see
        // only the success value.
        selectionResult.postValue(Resource.loading(null));
        errorLiveData = new MediatorLiveData<>();
        fileLiveData = new MediatorLiveData<>();
        renameLiveData = new MutableLiveData<>();

        // Runs inside the constructor, so the list is loaded as soon as the factory creates the
        // model.
        readArguments(intent);
    }

    /**
     * The display name comes from the intent extras, but the selected file is read from
     * ParcelablePreferences under "ARG_SOCKET_FILE", not from the intent.
     */
    private void readArguments(Intent intent) {
        if (intent == null) {
            return;
        }

        // When the intent is null, or the display name or file is missing, selectedKey and
        // storageUseCase are left unset, and rename and delete call storageUseCase.
        displayName = intent.getStringExtra("ARG_SOCKET_DISPLAY_NAME");

        // 선택한 썸네일 파일
        SocketFileObject selectedFile
                = ParcelablePreferences.getParcelable("ARG_SOCKET_FILE", SocketFileObject.class);

        // 필수 파라미터가 지정되지 않은 경우 중단한다.
        if (displayName == null || selectedFile == null) {
            return;
        }
        // The inherited selectedKey is what loadFiles looks up to find the starting position.
        selectedKey = selectedFile.getKey();

        // 필수 파라미터가 지정된 경우
        storageUseCase
                = new SocketStorageUseCase(selectedFile.getSocketClientKey(), new SocketStorageRepositoryImpl());

        // Loads only after storageUseCase is set, so a screen with missing arguments shows no
        // items.
        loadFiles();
    }

    /**
     * 이벤트를 수신만 하고 별도로 처리하지 않는다.
     */
    @Subscribe
    public void onMessageEvent(EmptyEvent eventEmpty) {}

    /**
     * 현재 목록에 있는 이미지 목록을 업데이트한다.
     */
    private void loadFiles() {
        // Appends to items rather than replacing them.
        items.addAll(DriveDeviceState.getInstance()
                                     .getSocketFiles());
        int selectedIndex = KeyedListItem.findPosition(items, selectedKey);
        // The pair holds the selected index and whether the list is empty.
        selectionResult.postValue(Resource.success(new Pair<>(selectedIndex, items.isEmpty())));
    }

    /**
     * 파일 목록에서 삭제된 파일을 제거한다.
     */
    private void removeFromList(SocketFileObject deletedFile) {
        // With no items nothing is posted and no item is selected.
        if (CollectionUtils.isEmptyOrNull(items)) {
            return;
        }

        int deletedIndex = KeyedListItem.findPosition(items, deletedFile.getKey());
        // Computed before the removal below, so getCount still includes the deleted item. With 5
        // items, deleting index 4 gives isLast true and selection 0. Deleting index 2 gives
        // selection 2, which after removal is the item that followed. A key that is not found is
        // treated as last.
        boolean isLast = (deletedIndex == -1 || deletedIndex == getCount() - 1);
        int selectedIndex = isLast ? 0 : deletedIndex;

        if (deletedIndex != -1) {
            items.remove(deletedIndex);
        }
        // Here the pair's second value is isLast, not the empty flag that loadFiles posts.
        selectionResult.postValue(Resource.success(new Pair<>(selectedIndex, isLast)));
        selectItem(selectedIndex);
    }

    /**
     * 파일 삭제 결과를 처리한다.
     *
     * @param deletedFiles 삭제 성공한 목록
     */
    private void onFilesDeleted(List<SocketFileObject> deletedFiles) {
        // An empty or null result changes nothing and leaves the connection open.
        if (CollectionUtils.isEmptyOrNull(deletedFiles)) {
            return;
        }

        // The connection is closed after every successful delete, so the next call reconnects.
        storageUseCase.disconnect();

        // delete always sends a single-file list, so the first entry is the file that was removed.
        SocketFileObject deletedFile = deletedFiles.get(0);
        fileLiveData.postValue(Resource.success(deletedFile));
        // Records a DELETE action for the socket category, keyed by the file's directory and key,
        // alongside the list update below.
        FileObjectCacheManager.storeFileAction(FileObjectCacheManager.CATEGORY.SOCKET, null,
                                               deletedFile.getDirectory(), deletedFile.getKey(), FileObjectCacheManager.ACTION.DELETE, deletedFile
        );

        removeFromList(deletedFile);
    }

    /**
     * 변경된 파일 이름을 목록에 반영한다.
     */
    private void onRenamed(SocketFileObject renamedDirectory, String renamedName) {
        storageUseCase.disconnect();
        // indexOf matches through SocketFileObject equality, so a copy that is equal but not the
        // same instance is still found.
        int updatedIndex = items.indexOf(renamedDirectory);

        if (updatedIndex != -1) {
            items.get(updatedIndex)
                 .setObjectName(renamedName);

            // Computed on the unchanged list, since a rename does not change its size.
            boolean isLast = (updatedIndex == getCount() - 1);
            selectionResult.postValue(Resource.success(Pair.create(updatedIndex, isLast)));
        }

        // Posted even when the file is not in the list, so observers always get a result.
        renameLiveData.postValue(Resource.success(new StringPair(renamedDirectory.getObjectName(), renamedName)));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // storageUseCase is unset when required arguments were missing.
        if (storageUseCase != null) {
            storageUseCase.disconnect();
        }
    }

    /**
     * These observe helpers only expose the private LiveData fields; posting stays inside this
     * class.
     */
    void observeError(@NonNull LifecycleOwner owner, @NonNull Observer<Throwable> observer) {
        errorLiveData.observe(owner, observer);
    }

    void observeFiles(@NonNull LifecycleOwner owner, @NonNull Observer<Resource<SocketFileObject>> observer) {
        fileLiveData.observe(owner, observer);
    }

    void observeRename(@NonNull LifecycleOwner owner, @NonNull Observer<Resource<StringPair>> observer) {
        renameLiveData.observe(owner, observer);
    }

    /**
     * 이름 변경을 시도한다. 이때 소켓서버에 연결되어 있다면 재연결하지 않고 즉시 이름변경을 수행하고 해제가 되어있다면 연결을 시도한후
     * 이름변경을 수행한다.
     */
    void rename(SocketFileObject directory, String newName) {
        // Loading is posted before connecting, so the UI shows progress during connectToServer as
        // well.
        renameLiveData.postValue(Resource.loading(null));

        // isConnected picks between the direct call and connect-then-rename. Both branches end in
        // the same callbacks.
        if (storageUseCase.isConnected()) {
            disposables.add(storageUseCase.renameFile(directory.getDirectory(), directory.getFilepath(), newName)
                                     .subscribeOn(Schedulers.io())
                                     .observeOn(AndroidSchedulers.mainThread())
                                     .subscribe(objectName -> onRenameCompleted(directory, newName, objectName),
                                        errorLiveData::postValue));
        } else {
            // The connection setting emitted by connectToServer only orders the steps;
            // renameAfterConnect ignores it.
            disposables.add(
                    storageUseCase.connectToServer()
                                  .flatMap(socketClientSetting -> renameAfterConnect(directory, newName, socketClientSetting))
                                  .subscribeOn(Schedulers.io())
                                  .observeOn(AndroidSchedulers.mainThread())
                                  .subscribe(objectName -> onRenameConnectCompleted(directory, newName, objectName),
                                     errorLiveData::postValue));
        }
    }

    /**
     * 소켓 서버에 연결된 후 파일 이름을 변경한다.
     */
    private SingleSource<String> renameAfterConnect(SocketFileObject directory, String newName, SocketClientSetting socketClientSetting)
            throws Exception {
        // Runs inside flatMap after the connect emits, so the rename starts only once the server
        // is connected.
        return storageUseCase.renameFile(directory.getDirectory(), directory.getFilepath(), newName);
    }

    /**
     * 소켓서버 파일이름 변경 결과 수신.
     */
    private void onRenameCompleted(SocketFileObject renamedDir, String newName, String objectName) throws Exception {
        // The objectName returned by the server is ignored; the list uses newName as given.
        onRenamed(renamedDir, newName);
    }

    /**
     * 연결 후 수행한 소켓서버 파일이름 변경 결과 수신.
     */
    private void onRenameConnectCompleted(SocketFileObject renamedDir, String newName, String objectName)
            throws Exception {
        // Same handling as the already-connected path: it defers to onRenamed with the requested
        // name.
        onRenamed(renamedDir, newName);
    }

    /**
     * 파일을 삭제한다. 이때 소켓서버에 연결되어 있다면 재연결하지 않고 즉시 삭제를 수행하고 연결해제가 되어있다면 연결을 시도한후 삭제를
     * 수행한다.
     */
    void delete(SocketFileObject socketFileObject) {
        // Loading goes on fileLiveData, the same stream that later carries the deleted file.
        fileLiveData.postValue(Resource.loading(null));
        // Mapped once before branching, so both paths delete the same raw file.
        SocketRawFile socketRawFile = SocketStorageMapper.mapToSocketRawFile(socketFileObject);

        if (storageUseCase.isConnected()) {
            // The result is mapped back to SocketFileObjects so that onFilesDeleted can match the
            // deleted file by key.
            disposables.add(
                    storageUseCase.deleteFiles(Collections.singletonList(socketRawFile))
                                  .map(SocketStorageMapper::mapToSocketFileObjectList)
                                  .subscribeOn(Schedulers.io())
                                  .observeOn(AndroidSchedulers.mainThread())
                                  .subscribe(this::onFilesDeleted, errorLiveData::postValue));
        } else {
            disposables.add(
                    storageUseCase.connectToServer()
                                  .flatMap(socketClientSetting -> deleteAfterConnect(socketRawFile, socketClientSetting))
                                  .map(SocketStorageMapper::mapToSocketFileObjectList)
                                  .subscribeOn(Schedulers.io())
                                  .observeOn(AndroidSchedulers.mainThread())
                                  .subscribe(this::onFilesDeleted, errorLiveData::postValue));
        }
    }

    /**
     * 소켓 서버에 연결된 후 파일을 삭제한다.
     */
    private SingleSource<List<SocketRawFile>> deleteAfterConnect(SocketRawFile socketRawFile, SocketClientSetting socketClientSetting)
            throws Exception {
        // Wrapped as a single-item list, matching the direct branch.
        return storageUseCase.deleteFiles(Collections.singletonList(socketRawFile));
    }

    String getDisplayName() {return displayName;}

    /**
     * Needed because the constructor is private. It ignores modelClass and always builds a
     * VideoViewModel, which the unchecked cast returns as T.
     */
    static class SocketPhotoViewerViewModelFactory extends ViewModelProvider.NewInstanceFactory {

        private Application application;
        private Intent intent;

        SocketPhotoViewerViewModelFactory(@NonNull Application application, Intent intent) {
            this.application = application;
            this.intent = intent;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new VideoViewModel(application, intent);
        }
    }
}
