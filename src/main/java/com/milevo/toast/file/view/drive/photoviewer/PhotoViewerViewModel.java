/*
 * Backs the photo viewer by keeping the inherited items list and selected position in step with
 * server pages and event-bus events. The private constructor reads the intent once, and
 * initializeItems seeds the list. After that, loadNextPage adds further pages from one of three
 * queries, keeping only image types. Delete events queue object ids in pendingDeleteIds, and a
 * flush removes them in one batch. Each flush posts the next position and an exit flag through
 * selectionResult. Separate LiveData carry toasts, bookmark changes, scroll positions, the current
 * object id, cache results and hashtags to observers registered through the observe methods.
 */
package com.milevo.toast.file.view.drive.photoviewer;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.drive.asyncjob.AsyncJobEvent;
import com.milevo.toast.file.drive.asyncjob.event.BookmarkMetaObjectEvent;
import com.milevo.toast.file.drive.asyncjob.event.ChangeMetaObjectEvent;
import com.milevo.toast.file.drive.asyncjob.event.CompleteDeleteMetaObjectEvent;
import com.milevo.toast.file.drive.asyncjob.event.DeleteMetaObjectEvent;
import com.milevo.toast.file.model.hashtag.HashTag;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.object.MetaObjectConfig;
import com.milevo.toast.file.model.object.gather.GatherResponse;
import com.milevo.toast.file.model.share.ShareContainer;
import com.milevo.toast.file.model.share.ShareInfo;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.ObjectApiQueryBuilder;
import com.milevo.toast.file.network.error.CustomVolleyError;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.ResourceLiveData;
import com.milevo.toast.file.repository.Status;
import com.milevo.toast.file.repository.device.GatherObjectRepository;
import com.milevo.toast.file.repository.hashtag.HashTagRepository;
import com.milevo.toast.file.updownload.UpDownloadConfig;
import com.milevo.toast.file.updownload.event.CacheDownloadResultEvent;
import com.milevo.toast.file.view.base.viewmodel.BaseFileListViewModel;
import com.milevo.toast.file.view.drive.gather.DRIVE_GATHER_TYPE;
import com.milevo.toast.file.view.drive.share.ShareConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.list.item.KeyedListItem;

public class PhotoViewerViewModel extends BaseFileListViewModel<MetaObject> {

    private GatherObjectRepository objectRepository;
    private HashTagRepository hashTagRepository;

    private MediatorLiveData<Resource<HashTag>> hashTagLiveData;
    private MediatorLiveData<String> toastMessageLiveData;
    private MediatorLiveData<Boolean> bookmarkChangeLiveData;
    private MediatorLiveData<Integer> scrollPositionLiveData;
    private MediatorLiveData<String> currentObjectIdLiveData;
    private MediatorLiveData<Resource<String>> cacheResultLiveData;

    private MetaObject initialMetaObject;
    private boolean hasNextPage;
    private String nextPageToken;
    private String driveId;
    private String searchKeyword;

    /**
     * Holds every object id posted by postCurrentObjectId. Being a set, revisiting a page records
     * it only once. getVisitedObjectIds hands out a copy as a list.
     */
    private Set<String> visitedObjectIds = new HashSet<>();

    private boolean isShared;
    private String shareToken;
    private String folderObjectId;
    private DRIVE_GATHER_TYPE gatherType;
    private boolean hasGatherView;
    /**
     * The last fromFolderId passed to changeFolder, so a repeated call for the same folder skips
     * the repository update.
     */
    private String lastObjectId;
    /**
     * Ids waiting to be removed from items in one batch by flushPendingDeletes. Some events only
     * add to it, and others add and flush at once.
     */
    private List<String> pendingDeleteIds = new ArrayList<>();
    /**
     * Set once in readArguments, and it selects the query used by createGatherSource.
     */
    private VIEWER_TYPE viewerType;

    private enum VIEWER_TYPE {
        FILE_LIST, SEARCH, GATHER
    }

    /**
     * Private, so instances come only from the factory below, and the intent is read once per view
     * model.
     */
    private PhotoViewerViewModel(Application application, Intent intent, GatherObjectRepository objectRepository, HashTagRepository hashTagRepository) {
        super(application);

        this.objectRepository = objectRepository;
        this.hashTagRepository = hashTagRepository;

        hashTagLiveData = new MediatorLiveData<>();
        toastMessageLiveData = new MediatorLiveData<>();
        bookmarkChangeLiveData = new MediatorLiveData<>();
        scrollPositionLiveData = new MediatorLiveData<>();
        currentObjectIdLiveData = new MediatorLiveData<>();
        cacheResultLiveData = new MediatorLiveData<>();

        readArguments(intent);
    }

    private void readArguments(Intent intent) {
        // The meta object and the share container are read from ParcelablePreferences, not from
        // the intent extras, and either may be null.
        initialMetaObject = ParcelablePreferences.getParcelable("ARG_META_OBJECT", MetaObject.class);
        selectedKey = intent.getStringExtra("ARG_OBJECT_ID");
        nextPageToken = intent.getStringExtra("ARG_NEXT_PAGE_TOKEN");
        folderObjectId = intent.getStringExtra("ARG_FOLDER_OBJECT_ID");
        searchKeyword = intent.getStringExtra("ARG_SEARCH_KEYWORD");
        driveId = intent.getStringExtra("ARG_DRIVE_ID");

        Serializable gatherTypeSerializable = intent.getSerializableExtra("ARG_GATHER_TYPE");
        gatherType = gatherTypeSerializable != null ? (DRIVE_GATHER_TYPE) gatherTypeSerializable : null;
        // Paging is enabled only when a non-empty token arrived. A missing token leaves the list
        // at what initializeItems loads.
        hasNextPage = !TextUtils.isEmpty(nextPageToken);
        // A search keyword takes precedence over a gather type. With neither present, the viewer
        // lists a folder.
        viewerType = (searchKeyword != null) ? VIEWER_TYPE.SEARCH : (gatherType != null) ? VIEWER_TYPE.GATHER : VIEWER_TYPE.FILE_LIST;
        // Defaults to true when the extra is absent, and then DeleteMetaObjectEvent queues every
        // deleted id without checking the folder.
        hasGatherView = intent.getBooleanExtra("ARG_HAS_GATHER_VIEW", true);

        ShareContainer shareContainer = ParcelablePreferences.getParcelable("ARG_SHARE_CONTAINER", ShareContainer.class);
        ShareInfo shareInfo = (shareContainer != null) ? shareContainer.getShareInfo() : null;
        shareToken = (shareContainer != null) ? shareContainer.getShareToken() : null;
        // Both a share token and a link-share ShareInfo are needed. Only then are trash errors
        // from cache downloads treated as deletions.
        isShared = shareToken != null && ShareConfig.isLinkShare(shareInfo);
    }

    /**
     * Applies a result intent to the item whose key equals the returned objectId, setting its
     * share object id and bookmark flag. The flag keeps its current value when the extra is
     * absent. If no item matches, nothing changes, and no LiveData is posted either way.
     */
    void updateShareInfo(final Intent data) {
        String objectId = data.getStringExtra("objectId");

        String permissionId = data.getStringExtra("permissionId");
        int index = Iterables.indexOf(items, item -> item.getKey().equals(objectId));
        if (index != -1) {
            MetaObject item = items.get(index);
            MetaObjectConfig.setShareObjectId(item, permissionId);
            item.setBookmarked(data.getBooleanExtra("bookmarked", item.isBookmarked()));
        }
    }

    /**
     * Seeds items with either the single initial object or the objects held by DriveDeviceState.
     * It appends rather than replacing, so it is meant to run once.
     */
    void initializeItems() {
        if (initialMetaObject != null) {
            items.add(initialMetaObject);
        } else {
            items.addAll(DriveDeviceState.getInstance().getMetaObjects());
        }

        int selectedPosition = KeyedListItem.findPosition(items, selectedKey);
        // Posts a pair of the position of selectedKey and whether the list is empty. postValue
        // allows calling this off the main thread.
        selectionResult.postValue(Resource.success(new Pair<>(selectedPosition, items.isEmpty())));
    }

    /**
     * Does nothing once the last page was reached. Otherwise it posts a loading state and attaches
     * a fresh gather source to selectionResult on each call.
     */
    void loadNextPage() {
        if (hasNextPage && nextPageToken != null) {
            selectionResult.postValue(Resource.loading(null));

            ResourceLiveData<GatherResponse> gatherResult = createGatherSource();
            selectionResult.addSource(gatherResult, this::handleGatherResult);
        }
    }

    private ResourceLiveData<GatherResponse> createGatherSource() {
        ResourceLiveData<GatherResponse> source = null;

        // viewerType is always set in readArguments, so each of its three values picks exactly one
        // query, and the source is never left null.
        switch (viewerType) {
            case SEARCH:
                source = objectRepository.requestGatherByKey(ObjectApiQueryBuilder.QueryKey.FILE_NAME, searchKeyword, nextPageToken);
                break;
            case FILE_LIST:
                ObjectApiQueryBuilder.IncludeKey[] include = new ObjectApiQueryBuilder.IncludeKey[]{ObjectApiQueryBuilder.IncludeKey.BOOKMARK, ObjectApiQueryBuilder.IncludeKey.SHARE, ObjectApiQueryBuilder.IncludeKey.THUMBNAIL};
                source = objectRepository.requestGatherResponse(folderObjectId, nextPageToken, false, shareToken, include);
                break;
            case GATHER:
                source = objectRepository.requestGatherByType(gatherType, driveId, nextPageToken, 100);
                break;
            default:
                // NOP
        }

        return source;
    }

    private void handleGatherResult(Resource<GatherResponse> result) {
        if (result.status == Status.SUCCESS) {
            GatherResponse responseData = result.data;
            // Paging state is updated from the response, so the next loadNextPage continues from
            // the new cursor. hasMore false stops further requests.
            hasNextPage = responseData.getHasMore();
            nextPageToken = responseData.getLastCursor();

            // Only image types are kept. A page with no images adds nothing but still advances the
            // cursor.
            Collection<MetaObject> filterItems = Collections2.filter(responseData.getList(), metaObject -> FileTypeConfig.isImageType(metaObject.getIconType()));
            addItems(new ArrayList<>(filterItems));

            // In the folder viewer, each successful page also re-checks the folder itself, which
            // reports an error if the folder was trashed or is gone.
            if (viewerType == VIEWER_TYPE.FILE_LIST) {
                loadFileList(folderObjectId, ObjectApiQueryBuilder.IncludeKey.values(), shareToken);
            }
        } else if (result.status == Status.ERROR) {
            // A not-found error is replaced by the fixed-code error from postUnknownError. Every
            // other error is passed on unchanged.
            if (ErrorClassifier.isVolleyNotFound(result.error)) {
                postUnknownError();
            } else {
                selectionResult.postValue(Resource.error(result.error, null));
            }
        }
    }

    void observeBookmarkChange(@NonNull LifecycleOwner owner, @NonNull Observer<Boolean> observer) {
        bookmarkChangeLiveData.observe(owner, observer);
    }

    void observeCacheResult(@NonNull LifecycleOwner owner, @NonNull Observer<Resource<String>> observer) {
        cacheResultLiveData.observe(owner, observer);
    }

    void observeScrollPosition(@NonNull LifecycleOwner owner, @NonNull Observer<Integer> observer) {
        scrollPositionLiveData.observe(owner, observer);
    }

    void observeCurrentObjectId(@NonNull LifecycleOwner owner, @NonNull Observer<String> observer) {
        currentObjectIdLiveData.observe(owner, observer);
    }

    void observeToastMessage(@NonNull LifecycleOwner owner, @NonNull Observer<String> observer) {
        toastMessageLiveData.observe(owner, observer);
    }

    void observeHashTags(@NonNull LifecycleOwner owner, @NonNull Observer<Resource<HashTag>> observer) {
        hashTagLiveData.observe(owner, observer);
    }

    /**
     * Reads the item at the inherited selectedPosition. An empty list posts nothing and records no
     * visit.
     */
    void postCurrentObjectId() {
        if (items.isEmpty()) {
            return;
        }

        String objectId = items.get(selectedPosition).getObjectId();
        currentObjectIdLiveData.postValue(objectId);
        visitedObjectIds.add(objectId);
    }

    ArrayList<String> getVisitedObjectIds() {
        return new ArrayList<>(visitedObjectIds);
    }

    /**
     * Requests the folder's own meta object through selectionResult without forwarding the result.
     * The callback only posts an error, either when a successful result shows the folder trashed
     * or when the request fails with not-found. Other outcomes are ignored.
     */
    public void loadFileList(String objectId, ObjectApiQueryBuilder.IncludeKey[] keys, String shareToken) {
        selectionResult.addSource(objectRepository.requestMetaObject(objectId, keys, shareToken), result -> {
            boolean parentFolderError = false;

            if ((result.status == Status.SUCCESS && result.data != null && result.data.isTrashed())
                    || (result.status == Status.ERROR && ErrorClassifier.isVolleyNotFound(result.error))) {
                parentFolderError = true;
            }

            if (parentFolderError) {
                postUnknownError();
            }
        });
    }

    public void loadHashTags(List<String> objectIds) {
        // Each call adds a new source. Its results pass through handleHashTagResult, which stamps
        // them with the requested ids.
        hashTagLiveData.addSource(hashTagRepository.getHashTags(objectIds), result -> handleHashTagResult(objectIds, result));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Pending repository requests are cancelled once the view model is cleared, so no callback
        // reaches a dead view model.
        objectRepository.cancelAll();
        hashTagRepository.cancelAll();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AsyncJobEvent event) {
        AsyncJobEvent.TYPE type = event.type;
        // For drive events, the event data is a drive id, and a toast is shown only when it
        // matches this viewer's drive. For trash or delete errors, the data is an object id, which
        // is queued and flushed at once.
        if (type == AsyncJobEvent.TYPE.DELETE_DRIVE || type == AsyncJobEvent.TYPE.RECONNECT_DRIVE) {
            String asyncJobResult = (String) event.data;

            if (StringUtils.isEqual(asyncJobResult, driveId)) {
                String message;
                if (type == AsyncJobEvent.TYPE.DELETE_DRIVE) {
                    message = getApplication().getString(R.string.error_disconnected_drive_already);
                } else {
                    message = getApplication().getString(R.string.reconnect_drive);
                }

                toastMessageLiveData.postValue(message);
            }
        } else if (type == AsyncJobEvent.TYPE.ERROR_TRASHED || type == AsyncJobEvent.TYPE.ERROR_DELETED) {
            pendingDeleteIds.add((String) event.data);
            flushPendingDeletes();
        }
    }

    /**
     * Skips the repository update when called again with the same fromFolderId. For example,
     * calling with "A","x" and then with "A","y" updates only once.
     */
    void changeFolder(String fromFolderId, String objectId) {
        if (StringUtils.isEqual(lastObjectId, fromFolderId)) {
            return;
        }

        objectRepository.updateObjectKey(fromFolderId, objectId);
        lastObjectId = fromFolderId;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeleteMetaObjectEvent event) {
        if (hasGatherView) {
            // With a gather view every deleted object is queued
            pendingDeleteIds.add(event.objectId);
            return;
        }

        // Otherwise only objects of the current folder, the folder itself or the single remaining item are queued
        if ((folderObjectId != null
                && (event.fromFolderIds.contains(folderObjectId) || event.objectId.equals(folderObjectId)))
                || (items.size() == 1 && StringUtils.isEqual(event.objectId, items.get(0).getObjectId()))) {
            pendingDeleteIds.add(event.objectId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CompleteDeleteMetaObjectEvent event) {
        flushPendingDeletes();
    }

    private void flushPendingDeletes() {
        // Removal runs before the clear, because removeDeletedItems reads the list it is given.
        removeDeletedItems(pendingDeleteIds);
        pendingDeleteIds.clear();
    }

    /**
     * Scans forward from the selected position for the first surviving item. For example, with
     * items [A,B,C,D], B selected and B and C deleted, the scan finds D. B and C are removed, and
     * the pair (1,false) is posted. If D is selected and deleted, the scan finds nothing, so D is
     * marked trashed, nothing is removed, and (0,true) is posted.
     */
    private void removeDeletedItems(List<String> deletedItemKeys) {
        if (items.isEmpty() || deletedItemKeys.isEmpty()) {
            return;
        }

        int size = items.size();

        // Captured before any removal, so it can still be flagged trashed when no later item
        // survives.
        MetaObject selectedItem = items.get(selectedPosition);
        MetaObject nextItem = null;
        for (int position = selectedPosition; position < size; position++) {
            MetaObject item = items.get(position);
            if (!deletedItemKeys.contains(item.getKey())) {
                nextItem = item;
                break;
            }
        }

        // No remaining item from the current position on: mark the current one trashed instead of removing
        boolean shouldExit = nextItem == null;
        if (shouldExit) {
            selectedItem.setTrashed(true);
        } else {
            Iterables.removeIf(items, item -> deletedItemKeys.contains(item.getKey()));
        }

        // Looked up after removal, so the position reflects the items that were dropped before it.
        Integer nextPosition = (nextItem != null) ? items.indexOf(nextItem) : 0;
        selectionResult.postValue(Resource.success(new Pair<>(nextPosition, shouldExit)));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChangeMetaObjectEvent event) {
        applyObjectChange(event.metaObject, event.fromFolderObjectId);
    }

    /**
     * Acts only on changes coming from this viewer's folder, and finds the item by MetaObject
     * equality. It copies only the new name and renames the cached file to match. The index is
     * then posted, so the view can refresh that page.
     */
    private void applyObjectChange(MetaObject metaObject, String fromFolderObjectId) {
        if (!StringUtils.isEqual(fromFolderObjectId, folderObjectId)) {
            return;
        }

        int index = items.indexOf(metaObject);
        if (index != -1) {
            MetaObject targetObject = items.get(index);
            String oldObjectName = targetObject.getObjectName();
            String newObjectName = metaObject.getObjectName();

            targetObject.setObjectName(newObjectName);
            UpDownloadConfig.renameDriveFile(oldObjectName, newObjectName, true);
            scrollPositionLiveData.postValue(index);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BookmarkMetaObjectEvent event) {
        // Posts true for any bookmark event, without checking which object changed.
        bookmarkChangeLiveData.postValue(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CacheDownloadResultEvent event) {
        if (event.isSuccessful) {
            // On success, the object id is posted. Other failures are wrapped with their error
            // code and message, and the object id is carried as the resource data.
            cacheResultLiveData.postValue(Resource.success(event.objectId));
        } else {
            // In a shared view, a removed object is handled as a deletion of that object and the
            // queued ids instead of a cache error.
            if (isShared && ErrorClassifier.isTrashCode(event.errorCode)) {
                pendingDeleteIds.add(event.objectId);
                flushPendingDeletes();
            } else {
                CustomVolleyError error = new CustomVolleyError(event.errorCode);
                error.setData(event.message);
                cacheResultLiveData.postValue(Resource.error(error, event.objectId));
            }
        }
    }

    /**
     * Reports an error with a fixed code and no data. The not-found and trashed-folder cases above
     * use it.
     */
    private void postUnknownError() {
        CustomVolleyError volleyError = new CustomVolleyError(947);
        selectionResult.postValue(Resource.error(volleyError, null));
    }

    /**
     * setValue is used here because MediatorLiveData delivers source results on the main thread.
     * The requested ids are attached only to a successful result with data.
     */
    private void handleHashTagResult(List<String> objectIds, Resource<HashTag> result) {
        if (result.status == Status.SUCCESS && result.data != null) {
            result.data.setTargetObjectIds(objectIds);
        }

        hashTagLiveData.setValue(result);
    }

    /**
     * Builds the view model from the stored application, intent and repositories. It ignores
     * modelClass and casts unchecked, so it must only be asked for PhotoViewerViewModel.
     */
    static class PhotoViewerViewModelFactory extends ViewModelProvider.NewInstanceFactory {
        private Application application;
        private GatherObjectRepository objectRepository;
        private Intent intent;
        private HashTagRepository hashTagRepository;

        PhotoViewerViewModelFactory(@NonNull Application application, Intent intent, GatherObjectRepository objectRepository, HashTagRepository hashTagRepository) {
            this.application = application;
            this.intent = intent;
            this.hashTagRepository = hashTagRepository;
            this.objectRepository = objectRepository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new PhotoViewerViewModel(application, intent, objectRepository, hashTagRepository);
        }
    }
}
