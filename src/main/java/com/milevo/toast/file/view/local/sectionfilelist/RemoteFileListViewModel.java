/*
 * Loads a remote device's file list one page at a time into the inherited item list. The
 * constructor reads the gather type from the bundle and derives the request type and device id. It
 * then calls the overridden registerEventBus, which subscribes and sends the first page request.
 * Each loadNextPage call tags its request with a new message id kept in previousKeyword. Replies
 * come back on the main thread through onMessageEvent and are filtered by type and device.
 * onFileListEvent then accepts only the latest reply, appends its files and keeps the next-page
 * token in searchKeyword for the following call.
 */
package com.milevo.toast.file.view.local.sectionfilelist;

import android.app.Application;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.android.volley.VolleyError;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.event.RemoteEvent;
import com.milevo.toast.file.remote.event.RemoteFileListEvent;
import com.milevo.toast.file.remote.request.RemoteRequestManager;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.file.FileInfoForAction;
import com.milevo.toast.file.remote.model.gather.GatherListResponse;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadConfig;
import com.milevo.toast.file.view.GATHER_TYPE;
import com.milevo.toast.file.view.base.viewmodel.RemoteFileViewModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RemoteFileListViewModel extends RemoteFileViewModel {

    public RemoteFileListViewModel(@NonNull Application application, Bundle bundle) {
        super(application);

        // The bundle carries a GATHER_TYPE name under this key, and a missing key falls back to
        // PHOTO; a name that matches no constant makes valueOf throw IllegalArgumentException.
        gatherType = GATHER_TYPE.valueOf(bundle.getString("ARG_FOLDER_OBJECT_ID", GATHER_TYPE.PHOTO.name()));
        remoteType = RemoteConfig.toRequestType(gatherType);
        deviceId = AppSession.getCurrentDeviceId();
        readOnly = true;
        local = true;

        // This runs last so that remoteType and deviceId are already set when the overridden
        // registerEventBus sends the first request.
        registerEventBus();
    }

    @Override
    protected void removeItems(List<FileInfoForAction> fileInfos) {
        super.removeItemsFromList(fileInfos);
    }
    @Override
    protected void addItem(FileInfo fileInfo, boolean isForceUpdate) {

    }

    @Override
    protected void changeItem(FileInfo fileInfo, String messageId, String deviceId) {

    }

    /**
     * A reply is accepted only when its messageId equals previousKeyword, the id of the newest
     * request, so replies to older requests are dropped whether or not they succeeded.
     */
    protected void onFileListEvent(RemoteFileListEvent event) {

        if (!StringUtils.equalsNonNull(previousKeyword, event.messageId)) {
            return;
        }

        if (event.isSuccessful) {

            GatherListResponse fileListResponse = event.gatherListResponse;
            final List<FileInfo> fileInfos = fileListResponse.getFileInfos();
            // The next-page token replaces searchKeyword, so the next loadNextPage continues after
            // this page.
            searchKeyword = fileListResponse.getNextPageToken();

            int pageCount = fileInfos.size();

            applyPlayingState(fileInfos);

            // Example: with 20 items and a 10-file page, newFileInfos holds 30, and for a
            // non-empty list the published range is (20, 10).
            final List<FileInfo> newFileInfos = new ArrayList<>(items);
            newFileInfos.addAll(fileInfos);

            // The first page goes through setItems, and later pages change items in place and
            // publish only the appended range; an empty later page leaves items as they are.
            if (items.isEmpty()) {
                setItems(newFileInfos, false);
            } else {
                if (pageCount > 0) {
                    int startIndex = items.size();
                    items.clear();
                    items.addAll(newFileInfos);
                    selectedRangeLiveData.setValue(new Pair<>(startIndex, pageCount));
                }
            }

            // Loading is resolved in both branches, so every accepted reply ends the loading state
            // set in loadNextPage.
            loadingLiveData.setValue(Resource.success(true));
        } else {
            // The numeric error code becomes the message text of the VolleyError.
            loadingLiveData.setValue(Resource.error(new VolleyError(String.valueOf(event.errorCode), new Throwable()), null));
        }
    }

    public void refresh() {
        reset();
        loadNextPage();
    }

    public void loadNextPage() {

        // A request already in flight blocks a second one, so scrolling cannot send overlapping
        // page requests.
        if (isLoading()) {
            return;
        }

        loadingLiveData.setValue(Resource.loading(null));
        enabled = false;

        // Overwriting previousKeyword here makes any reply to an earlier request fail the check in
        // onFileListEvent.
        previousKeyword = RemoteMessageUpDownloadConfig.createMessageId();
        RemoteRequestManager.getInstance().sendFileList(remoteType, deviceId, previousKeyword, null, getSearchResultCount(), searchKeyword, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteEvent event) {

        // Replies arrive with type RemoteConfig.nextType(remoteType); other types and other
        // devices are ignored before the cast.
        if (event.type == RemoteConfig.nextType(remoteType)) {
            if (StringUtils.equalsNonNull(event.deviceId, deviceId)) {
                onFileListEvent((RemoteFileListEvent) event);
            }
        }
    }

    @Override
    protected void registerEventBus() {
        // Registering before requesting means the subscriber is already listening when the reply
        // is posted.
        super.registerEventBus();
        loadNextPage();
    }

    /**
     * A factory is needed because the view model takes a Bundle; create ignores modelClass and
     * always builds a RemoteFileListViewModel.
     */
    static class RemoteFileListViewModelFactory extends ViewModelProvider.NewInstanceFactory {
        private final Application application;
        private final Bundle bundle;

        RemoteFileListViewModelFactory(@NonNull Application application, Bundle bundle) {
            this.application = application;
            this.bundle = bundle;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new RemoteFileListViewModel(application, bundle);
        }
    }

}
