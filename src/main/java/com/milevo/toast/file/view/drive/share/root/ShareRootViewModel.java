/*
 * Loads the share lists for one direction and exposes them as LiveData for the share root screen,
 * with folders first, then files. The first load asks for 3 folders and 6 files. Each folder in a
 * result triggers a child-preview load. When the direction is TOME, each item first needs a share
 * token, which is fetched and cached before its children are requested. Share info and object
 * metadata can also be requested on demand. Loading and error states from every repository
 * response go out through one-shot events.
 */
package com.milevo.toast.file.view.drive.share.root;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.milevo.toast.file.common.architecture.SingleLiveEvent;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.object.gather.GatherResponse;
import com.milevo.toast.file.model.share.ShareInfo;
import com.milevo.toast.file.model.share.ShareToken;
import com.milevo.toast.file.network.ObjectApiQueryBuilder;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.Status;
import com.milevo.toast.file.repository.device.GatherObjectRepository;
import com.milevo.toast.file.repository.share.ShareRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareRootViewModel extends ViewModel
{
    /**
     * Decides whether tokens are fetched; only TOME needs them.
     */
    private final ShareDirection direction;
    private final ShareRepository shareRepository;
    private final GatherObjectRepository objectRepository;

    private final MediatorLiveData<ShareInfo> shareInfoMediatorLiveData = new MediatorLiveData<>();

    private final MediatorLiveData<MetaObject> metaObjectMediatorLiveData = new MediatorLiveData<>();
    private final MediatorLiveData<List<MetaObject>> itemsMediatorLiveData = new MediatorLiveData<>();
    private final MediatorLiveData<Pair<String, List<MetaObject>>> childrenMediatorLiveData = new MediatorLiveData<>();
    private final MediatorLiveData<Pair<String, String>> tokensMediatorLiveData = new MediatorLiveData<>();
    private final MutableLiveData<Boolean> folderFlagMutableLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> fileFlagMutableLiveData = new MutableLiveData<>();

    private final SingleLiveEvent<Boolean> loadingEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<Throwable> errorEvent = new SingleLiveEvent<>();

    /**
     * The folder and file results build up here across responses and are merged into one new list
     * on every update.
     */
    private final List<MetaObject> folderItems = new ArrayList<>();
    private final List<MetaObject> fileItems = new ArrayList<>();

    /**
     * Cache of share tokens shared by needsToken, getToken and the children requests. resetState
     * does not clear it.
     */
    private final Map<String, String> tokensByShareObjectId = new HashMap<>();

    /**
     * The list sources are kept so resetState can detach them from the items mediator before new
     * requests start.
     */
    private final List<LiveData<Resource<GatherResponse>>> listSources = new ArrayList<>();

    /**
     * Holds the folder flag of the most recent list request, which loadMore reuses.
     */
    private boolean refreshRequested;

    private ShareRootViewModel(
            ShareDirection direction,
            ShareRepository shareRepository,
            GatherObjectRepository objectRepository
    )
    {
        this.direction = direction;
        this.shareRepository = shareRepository;
        this.objectRepository = objectRepository;

        requestShareList(true, 3);
        requestShareList(false, 6);
    }

    private void requestShareList(boolean isFolder, int size)
    {
        // After the constructor or a first-load refresh this ends as false, because the file
        // request is issued last.
        refreshRequested = isFolder;

        LiveData<Resource<GatherResponse>> sourceLiveData =
                shareRepository.fetchShareList(direction, nextCursor, true, isFolder, size);

        // Both the folder and file requests feed the same mediator. Each callback tags its result
        // with its own isFolder.
        listSources.add(sourceLiveData);
        itemsMediatorLiveData.addSource(sourceLiveData, res -> onListLoaded(isFolder, res));
    }

    private void requestMissingTokens(List<MetaObject> items)
    {
        for (MetaObject item : items)
        {
            String shareObjectId = item.getShareInfo().getShareObjectId();

            if (needsToken(shareObjectId))
            {
                requestToken(shareObjectId, null);
            }
        }
    }

    private void requestChildren(String objectId, String token, boolean initializing)
    {
        // An initializing request asks for 1 child. A normal one asks for up to 5, enough for the
        // folder row's five preview slots.
        int size = (initializing ? 1 : 5);

        LiveData<Resource<GatherResponse>> sourceLiveData =
                shareRepository.fetchGatherList(objectId, initializing, size, token);

        childrenMediatorLiveData.addSource(
                sourceLiveData,
                res -> onChildrenLoaded(initializing, objectId, token, res)
        );
    }

    private void requestToken(String shareObjectId, String objectId)
    {
        // An objectId of null fetches only the token. A non-null one also loads that folder's
        // children once the token arrives.
        LiveData<Resource<ShareToken>> sourceLiveData =
                shareRepository.fetchShareToken(shareObjectId);

        tokensMediatorLiveData.addSource(
                sourceLiveData,
                res -> onTokenLoaded(shareObjectId, objectId, res)
        );
    }

    private boolean needsToken(String shareObjectId)
    {
        // Outside TOME this is always false, so other directions load children right away with a
        // null token.
        return ShareDirection.TOME.equals(direction) && tokensByShareObjectId.get(shareObjectId) == null;
    }

    private void onItemsLoaded(boolean isFolder, boolean hasMore, List<MetaObject> items)
    {
        // Load missing tokens to fetch files' thumbnails
        if (ShareDirection.TOME.equals(direction))
        {
            requestMissingTokens(items);
        }

        // Only folder results start child loading, and only they update the folder more-flag; file
        // results update the file flag.
        if (isFolder)
        {
            folderFlagMutableLiveData.setValue(hasMore);
            folderItems.addAll(items);
            requestChildrenForFolders(items);
        }
        else
        {
            fileFlagMutableLiveData.setValue(hasMore);
            fileItems.addAll(items);
        }

        List<MetaObject> allItems = new ArrayList<>();
        allItems.addAll(folderItems);
        allItems.addAll(fileItems);
        // A fresh list is posted every time, with all folders ahead of all files, which the
        // adapter relies on for its header order.
        itemsMediatorLiveData.setValue(allItems);
    }

    private void loadChildrenOrToken(String shareObjectId, String objectId)
    {
        if (needsToken(shareObjectId))
        {
            requestToken(shareObjectId, objectId);
        }
        else
        {
            requestChildren(objectId, tokensByShareObjectId.get(shareObjectId), false);
        }
    }

    private String nextCursor;

    /**
     * Detaches the old list sources so late responses from them cannot append to the cleared
     * buffers, then posts an empty list before new requests run.
     */
    private void resetState()
    {
        for (LiveData<Resource<GatherResponse>> source : listSources)
        {
            itemsMediatorLiveData.removeSource(source);
        }
        listSources.clear();
        nextCursor = null;
        itemsMediatorLiveData.setValue(new ArrayList<>());
        folderItems.clear();
        fileItems.clear();
    }

    public void refresh(boolean firstLoad, boolean folderIncluded)
    {
        resetState();

        // A first load repeats the 3-folder and 6-file requests. Any other refresh reloads a
        // single type with up to 100 items.
        if (firstLoad)
        {
            requestShareList(true, 3);
            requestShareList(false, 6);
        }
        else
        {
            // Refresh request
            requestShareList(folderIncluded, 100);
        }
    }

    public SingleLiveEvent<Throwable> getErrorEvent()
    {
        return errorEvent;
    }

    public LiveData<Boolean> getFileFlag()
    {
        return fileFlagMutableLiveData;
    }

    public LiveData<Boolean> getFolderFlag()
    {
        return folderFlagMutableLiveData;
    }

    public LiveData<Boolean> getLoadingEvent()
    {
        return loadingEvent;
    }

    public LiveData<MetaObject> getMetaObject()
    {
        return metaObjectMediatorLiveData;
    }

    public LiveData<Pair<String, List<MetaObject>>> getChildren()
    {
        return childrenMediatorLiveData;
    }

    public LiveData<Pair<String, String>> getTokens()
    {
        return tokensMediatorLiveData;
    }

    public LiveData<List<MetaObject>> getItems()
    {
        return itemsMediatorLiveData;
    }

    public String getToken(String shareObjectId)
    {
        return tokensByShareObjectId.get(shareObjectId);
    }

    public LiveData<ShareInfo> getShareInfo()
    {
        return shareInfoMediatorLiveData;
    }

    public void requestMetaObject(String objectId, ShareInfo shareInfo)
    {
        LiveData<Resource<MetaObject>> sourceLiveData =
                objectRepository.requestMetaObject(objectId, ObjectApiQueryBuilder.IncludeKey.values(), null);

        // The share info passed in is attached to the fetched object before it is posted, so
        // observers get both together.
        metaObjectMediatorLiveData.addSource(sourceLiveData, res -> onMetaObjectLoaded(shareInfo, res));
    }

    private void onMetaObjectLoaded(ShareInfo shareInfo, Resource<MetaObject> response)
    {
        if (response == null)
        {
            return;
        }

        // Every response updates the loading event, true only while the status is LOADING, and the
        // error event, which may be null.
        loadingEvent.setValue(response.status == Status.LOADING);
        errorEvent.setValue(response.error);

        MetaObject item = response.data;
        if (item != null)
        {
            item.setShareInfo(shareInfo);

            metaObjectMediatorLiveData.setValue(item);
        }
    }

    public void requestShareInfo(String shareObjectId, boolean showLoading)
    {
        LiveData<Resource<ShareInfo>> sourceLiveData
                = shareRepository.fetchShareInfo(shareObjectId);

        shareInfoMediatorLiveData.addSource(
                sourceLiveData,
                res -> onShareInfoLoaded(showLoading, shareObjectId, res)
        );
    }

    private void onShareInfoLoaded(boolean showLoading, String shareObjectId, Resource<ShareInfo> response)
    {
        if (response == null)
        {
            return;
        }

        // The loading event is skipped when showLoading is false, but errors are always reported.
        if (showLoading)
        {
            loadingEvent.setValue(response.status == Status.LOADING);
        }

        errorEvent.setValue(response.error);

        ShareInfo shareInfo = response.data;
        if (shareInfo != null)
        {
            shareInfoMediatorLiveData.setValue(shareInfo);
            // Once the share info arrives, its base object's children are loaded, fetching the
            // token first when needed.
            String objectId = shareInfo.getShareBaseMetaData().getObjectId();
            loadChildrenOrToken(shareObjectId, objectId);
        }
    }

    private void onListLoaded(boolean isFolder, Resource<GatherResponse> response)
    {
        if (response == null)
        {
            return;
        }

        loadingEvent.setValue(response.status == Status.LOADING);
        errorEvent.setValue(response.error);

        GatherResponse res = response.data;
        if (res != null)
        {
            boolean hasMore = res.getHasMore();
            // A single cursor serves both lists. It holds the value from whichever response came
            // last, and null when that response has no more.
            nextCursor = hasMore ? res.getLastCursor() : null;

            onItemsLoaded(isFolder, hasMore, res.getList());
        }
    }

    private void onChildrenLoaded(
        boolean initializing,
        String objectId,
        String token,
        Resource<GatherResponse> response
    )
    {
        if (response == null)
        {
            return;
        }

        errorEvent.setValue(response.error);

        GatherResponse res = response.data;
        if (res != null)
        {
            long totalCount = res.getTotalCount();
            // A normal request that reports no children is retried once as an initializing request
            // of size 1. For example, totalCount 0 with initializing false calls
            // requestChildren(..., true). An initializing result is always posted, even when
            // empty.
            if (!initializing && totalCount <= 0)
            {
                requestChildren(objectId, token, true);
            }
            else
            {
                Pair<String, List<MetaObject>> pair = Pair.create(objectId, res.getList());
                childrenMediatorLiveData.setValue(pair);
            }
        }
    }

    private void onTokenLoaded(String shareObjectId, String objectId, Resource<ShareToken> response)
    {
        if (response == null)
        {
            return;
        }

        errorEvent.setValue(response.error);

        ShareToken res = response.data;
        if (res != null)
        {
            // The token is cached before it is posted, so needsToken will not request this share
            // again.
            tokensByShareObjectId.put(shareObjectId, res.getToken());
            tokensMediatorLiveData.setValue(Pair.create(shareObjectId, res.getToken()));

            if (objectId != null)
            {
                requestChildren(objectId, res.getToken(), false);
            }
        }
    }

    private void requestChildrenForFolders(List<MetaObject> items)
    {
        for (MetaObject item : items)
        {
            if (item.isFolder())
            {
                String objectId = item.getObjectId();

                loadChildrenOrToken(item.getShareInfo().getShareObjectId(), objectId);
            }
        }
    }

    public void loadMore()
    {
        // Nothing is requested when the last list response had no more items.
        if (nextCursor == null)
        {
            return;
        }

        // The next page uses the flag of the most recent list request and a page size of 100.
        requestShareList(refreshRequested, 100);
    }

    public static class ShareRootViewModelFactory extends ViewModelProvider.NewInstanceFactory
    {
        private final ShareDirection shareDirection;
        private final ShareRepository shareRepository;
        private final GatherObjectRepository objectRepository;

        public ShareRootViewModelFactory(
                ShareDirection shareDirection,
                ShareRepository shareRepository,
                GatherObjectRepository objectRepository
        )
        {
            this.shareDirection = shareDirection;
            this.shareRepository = shareRepository;
            this.objectRepository = objectRepository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass)
        {
            //noinspection unchecked (create로 생성하므로 casting에 문제가 없다.)
            return (T) new ShareRootViewModel(
                    shareDirection,
                    this.shareRepository,
                    this.objectRepository
            );
        }
    }
}
