/*
 * Backs a read-only list of remote files for one device, fetched a page at a time over a request
 * manager and an event bus. The constructor reads the device id and gather type from the
 * arguments, then registers on the bus, which at once sends the first request under a 300000 ms
 * timer. Each request stores a fresh message id in previousKeyword. A response arrives later in
 * onMessageEvent, which filters by device and type and hands it to onFileListEvent. That method
 * accepts only the response matching the latest message id, cancels the timer, appends the page
 * and saves the next-page token in searchKeyword for the following request. Thumbnail responses
 * update one item's URL in place.
 */
package com.milevo.toast.file.view.remote.sectionfilelist;

import android.app.Application;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.util.DeviceLog;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.network.error.CustomVolleyError;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.event.RemoteEvent;
import com.milevo.toast.file.remote.event.RemoteFileListEvent;
import com.milevo.toast.file.remote.event.RemoteThumbnailEvent;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.file.FileInfoForAction;
import com.milevo.toast.file.remote.model.gather.GatherListResponse;
import com.milevo.toast.file.remote.request.RemoteRequestManager;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadConfig;
import com.milevo.toast.file.view.GATHER_TYPE;
import com.milevo.toast.file.view.base.viewmodel.RemoteFileViewModel;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RemoteFileListViewModel extends RemoteFileViewModel {

    /**
     * Timer for the latest request; disposing it when the matching response arrives stops the
     * timeout error from being posted.
     */
    private Disposable timeoutDisposable;

    /**
     * Order matters here: deviceId and remoteType must be set before registerEventBus(), because
     * the override sends the first request right away.
     */
    public RemoteFileListViewModel(@NonNull Application application, Bundle args) {
        super(application);
        local = false;
        readOnly = true;
        // The folder object id wins; the drive id is used only when that is null and the key is
        // present.
        deviceId = args.getString("ARG_FOLDER_OBJECT_ID");
        if (deviceId == null && args.containsKey("ARG_DRIVE_ID")) {
            deviceId = args.getString("ARG_DRIVE_ID");
        }
        String gatherStr = args.getString("ARG_FOLDER_NAME");
        // A missing name defaults to FILE_LIST, but a name that matches no constant makes valueOf
        // throw IllegalArgumentException.
        gatherType = GATHER_TYPE.valueOf(gatherStr == null? GATHER_TYPE.FILE_LIST.name() : gatherStr);
        remoteType = RemoteConfig.toRequestType(gatherType);
        // Sets the device on the shared request manager before the first request goes out.
        RemoteRequestManager.getInstance().setCurrentDeviceId(deviceId);
        registerEventBus();
    }

    /**
     * Finds the item by the key built from directory and file name, sets its thumbnail URL and
     * posts its index, but only when getItem returns an item.
     */
    private void onThumbnailEvent(final RemoteThumbnailEvent event) {
        int index = getPosition(FileInfo.getKey(event.directory, event.fileName));
        FileInfo fileInfo = getItem(index);

        if (fileInfo != null) {
            fileInfo.setThumbnailUrl(event.thumbnailUrl);
            selectedCountLiveData.setValue(index);
        }
    }

    /**
     * Takes the Disposable so it can serve as the doOnSubscribe consumer. A new message id goes
     * into previousKeyword first, so any late response to an earlier request no longer matches in
     * onFileListEvent.
     */
    private void requestFileList(@NonNull Disposable disposable) throws Exception {
        enabled = false;
        previousKeyword = RemoteMessageUpDownloadConfig.createMessageId();
        RemoteRequestManager.getInstance().sendFileList(remoteType, deviceId, previousKeyword, currentPath,
                getSearchResultCount(), searchKeyword, false);
    }

    @Override
    protected void removeItems(List<FileInfoForAction> itemList) {
        removeItemsFromList(itemList);
        // With 101 or more items removed a toast is shown after the removal; 100 or fewer give
        // none.
        if (itemList.size() > 100) {
            ToastHelper.showToast(getApplication().getString(R.string.message_many_local_file_delete));
        }
    }

    protected void onFileListEvent(RemoteFileListEvent event) {
        // Responses for other or older requests are dropped before they can touch the timer or the
        // list.
        if (!StringUtils.equalsNonNull(previousKeyword, event.messageId)) return;

        if (timeoutDisposable != null) {
            timeoutDisposable.dispose();
        }

        if (event.isSuccessful) {
            GatherListResponse response = event.gatherListResponse;
            List<FileInfo> list = response.getFileInfos();
            // Saved so the next requestFileList asks for the page after this one.
            searchKeyword = response.getNextPageToken();

            // Append the received page to the items already shown
            int addedCount = list.size();
            List<FileInfo> newList = new ArrayList<>(items);
            newList.addAll(list);
            // The first page replaces the empty list through setItems. Later pages are copied into
            // items in place and only the new range is published: with 50 items shown and 20
            // received, the pair is (50, 20). An empty later page changes nothing but still ends
            // loading with success.
            if (items.isEmpty()) {
                setItems(newList, false);
            } else if (addedCount > 0) {
                int oldCount = items.size();
                items.clear();
                items.addAll(newList);
                selectedRangeLiveData.setValue(new Pair<>(oldCount, addedCount));
            }
            loadingLiveData.setValue(Resource.success(true));
        } else {
            // The error code and the raw network error data travel together to the observer.
            CustomVolleyError error = new CustomVolleyError(event.errorCode);
            error.setData(event.networkResponseError);
            loadingLiveData.setValue(Resource.error(error, null));
        }
    }

    public void refresh() {
        // reset() runs before the new request, so the fresh request starts from that reset state.
        reset();
        requestFileListWithTimeout();
    }

    public void requestFileListWithTimeout() {
        // While loading, a second call would replace previousKeyword and orphan the first
        // response, so it returns early.
        if (isLoading()) return;

        // Loading is posted before subscribing, because subscribing sends the request.
        loadingLiveData.setValue(Resource.loading(null));

        // Sends the request on subscribe; reports a timeout error if no response arrives in time
        timeoutDisposable = Single.timer(300000L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(this::requestFileList)
            .subscribeWith(new DisposableSingleObserver<Long>() {
                @Override
                public void onSuccess(Long value) {
                    // Reached when 300000 ms (five minutes) pass with no matching response; the
                    // view gets error code 902.
                    CustomVolleyError error = new CustomVolleyError(902);
                    loadingLiveData.setValue(Resource.error(error, null));
                }

                // An exception thrown by requestFileList during subscription arrives here, is
                // logged and ends loading with an error.
                @Override
                public void onError(Throwable e) {
                    DeviceLog.logWarning("requestFileList Timeout> error: " + e);
                    CustomVolleyError error = new CustomVolleyError(902);
                    loadingLiveData.setValue(Resource.error(error, null));
                }
            });
        // Also tracked in the shared disposables so it is disposed with the rest.
        disposables.add(timeoutDisposable);
    }

    @Override
    protected void onCleared() {
        // Stops a pending timer so no timeout error is posted after the view model is cleared.
        if (timeoutDisposable != null) {
            timeoutDisposable.dispose();
        }
        super.onCleared();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteEvent event) {
        RemoteConfig.TYPE type = event.type;
        RemoteConfig.TYPE nextType = RemoteConfig.nextType(remoteType);

        if (!StringUtils.equalsNonNull(event.deviceId, deviceId)) {
            return;
        }
        if (type == nextType) {
            onFileListEvent((RemoteFileListEvent) event);
        } else if (type == RemoteConfig.TYPE.THUMBNAIL_RESPONSE) {
            onThumbnailEvent((RemoteThumbnailEvent) event);
        }
    }

    @Override
    protected void registerEventBus() {
        super.registerEventBus();
        // Registration doubles as the start of loading, so every registration sends a request.
        requestFileListWithTimeout();
    }

    /**
     * The list changes only through fetched pages and removals, so single-item adds and renames
     * are ignored.
     */
    @Override
    protected void addItem(FileInfo item, boolean needSort) {
        // do nothing
    }

    @Override
    protected void changeItem(FileInfo item, String oldFileKey, String newFileKey) {
        // do nothing
    }

    /**
     * Always builds a RemoteFileListViewModel from the stored application and args, whatever class
     * is asked for; the cast is unchecked.
     */
    static class RemoteFileListViewModelFactory extends ViewModelProvider.NewInstanceFactory {

        private Application application;
        private Bundle args;

        RemoteFileListViewModelFactory(@NonNull Application application, Bundle args) {
            this.application = application;
            this.args = args;
        }

        @Override
        @NonNull
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new RemoteFileListViewModel(application, args);
        }
    }
}
