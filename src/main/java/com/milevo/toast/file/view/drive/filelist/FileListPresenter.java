/*
 * Drives the file list of one folder. The constructor reads the folder id, folder name, share
 * container and my-drive flag, and its registerEventBus call starts the first reloadItems.
 * reloadItems goes through loadObjectAndChildren, which fetches the folder's own metadata and its
 * child listing together. On the main thread it then updates currentObject, pendingKeyword,
 * driveId and the paging cursor, and merges the children into items. pendingKeyword holds the
 * current folder's object id throughout: addItem, changeItem, removeItem and handleAsyncJob
 * compare incoming events against it, so only changes under this folder touch the list.
 */
package com.milevo.toast.file.view.drive.filelist;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.android.volley.VolleyError;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.drive.asyncjob.AsyncJobEvent;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.object.MetaObjectConfig;
import com.milevo.toast.file.model.object.gather.GatherResponse;
import com.milevo.toast.file.model.service.DriveInfo;
import com.milevo.toast.file.model.share.ShareContainer;
import com.milevo.toast.file.model.share.ShareInfo;
import com.milevo.toast.file.network.ObjectApiQueryBuilder.IncludeKey;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.repository.ResponseUtils;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.device.GatherObjectRepository;
import com.milevo.toast.file.repository.hashtag.HashTagRepository;
import com.milevo.toast.file.view.base.viewmodel.MetaObjectViewModel;
import com.milevo.toast.file.view.drive.share.ShareConfig;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import io.reactivex.schedulers.Schedulers;
import com.google.common.collect.Iterables;

public class FileListPresenter extends MetaObjectViewModel
{
    /**
     * 현재 오브젝트 정보
     */
    private MetaObject currentObject;

    /**
     * 현재 드라이브 아이디
     */
    private String driveId = null;

    /**
     * 폴더 이름
     */
    private String folderName;

    /**
     * 폴더 오브젝트 아이디
     */
    private String folderObjectId;

    /**
     * Set to true by changeItem when the current folder itself changes, so observers registered
     * through observeRefreshing can redraw the header.
     */
    private MediatorLiveData<Boolean> busyLiveData = new MediatorLiveData<>();
    private MediatorLiveData<Boolean> progressLiveData = new MediatorLiveData<>();

    /**
     * Starts equal to canGoMyDrive, while pendingKeyword is still the opening folder.
     * onObjectChanged recomputes it as canGoMyDrive and being back on that folder. setFolderName
     * ignores names while it is false.
     */
    private boolean inMyDrive;

    /**
     * 내 문서함 루트 오브젝트 아이디
     */
    private String myDriveId;

    /**
     * True only when a share token exists and ShareConfig classifies shareInfo as a link share.
     */
    public final boolean isShared;
    /**
     * 내 문서함으로 가기가 가능한지 여부
     */
    public final boolean canGoMyDrive;

    /**
     * Read from ParcelablePreferences, not from the arguments bundle. When it is null, shareInfo
     * and shareToken are null too.
     */
    public final ShareContainer shareContainer;

    public final ShareInfo shareInfo;

    public final boolean canManageShare;

    /**
     * Passed to both repository calls in loadObjectAndChildren. When it is null, hasNoShareToken
     * is true and isShared is false.
     */
    public final String shareToken;

    /**
     * Order matters here. shareToken must be read before isShared and canManageShare are derived
     * from it. pendingKeyword must hold the folder id before registerEventBus runs, because that
     * override calls reloadItems from inside the constructor.
     */
    public FileListPresenter(Application application, Bundle arguments, GatherObjectRepository repository, HashTagRepository shareRepository)
    {
        super(application, repository, shareRepository);

        readOnly = false; // 캐시로 읽을 때 읽기 전용 여부

        String folderObjectId = arguments.getString("ARG_FOLDER_OBJECT_ID");
        this.folderObjectId = folderObjectId;

        canGoMyDrive = arguments.getBoolean("ARG_CAN_GO_MY_DIRVE");

        shareContainer = ParcelablePreferences.getParcelable("ARG_SHARE_CONTAINER", ShareContainer.class);
        shareInfo = shareContainer == null ? null : shareContainer.getShareInfo();
        shareToken = shareContainer == null ? null : shareContainer.getShareToken();

        pendingKeyword = folderObjectId;
        inMyDrive = canGoMyDrive;
        // Kept only for isMyDriveRoot, which compares it with the current folder id.
        myDriveId = DriveDeviceState.getInstance().getRootObjectId();

        folderName = arguments.getString("ARG_FOLDER_NAME");

        isShared = !hasNoShareToken() && ShareConfig.isLinkShare(shareInfo);
        canManageShare = ShareConfig.hasShareActions(shareInfo, shareToken);

        // The drive id is looked up only for a my-drive folder. Otherwise it stays null until the
        // first successful load sets it from the fetched object.
        if (inMyDrive)
        {
            driveId = DriveDeviceState.getInstance().getDriveIdByRootObjectId(folderObjectId);
        }

        registerEventBus();
    }

    /**
     * Used as the doOnSubscribe callback, so the loading state is posted as soon as the zipped
     * request is subscribed. The throws clause matches RxJava's Consumer signature.
     */
    private void showLoading(Disposable disposable) throws Exception
    {
        loadingLiveData.setValue(Resource.loading(null));
    }

    /**
     * Switches to another folder. pendingKeyword takes the new id first, because
     * isCurrentFolderRoot compares it when inMyDrive is recomputed. Then the list is reset and
     * reloaded. Example: opened on folder A with canGoMyDrive true, moving to B makes inMyDrive
     * false, and returning to A makes it true again.
     */
    public void onObjectChanged(MetaObject object)
    {
        currentObject = object;
        pendingKeyword = object.getObjectId();
        inMyDrive = canGoMyDrive && isCurrentFolderRoot();

        reset();
        reloadItems();
    }

    public void observeProgress(@NonNull LifecycleOwner owner, @NonNull Observer<Boolean> observer)
    {
        progressLiveData.observe(owner, observer);
    }

    public void observeRefreshing(@NonNull LifecycleOwner owner, @NonNull Observer<Boolean> observer)
    {
        busyLiveData.observe(owner, observer);
    }

    /**
     * Acts only on request code 10000 with non-null data. Result code 30001 carries a list of
     * object ids whose tags are reloaded. Any other result code carries one objectId and a
     * permissionId. The permissionId is stored on the current folder when objectId is the folder
     * itself, or otherwise on the matching listed item.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != 10000)
        {
            return;
        }

        if (data == null)
        {
            return;
        }

        if (resultCode == 30001)
        {
            ArrayList<String> objectIds = data.getStringArrayListExtra("ARG_OBJECT_IDS");
            loadTags(objectIds);
            return;
        }

        String objectId = data.getStringExtra("objectId");
        String shareObjectId = data.getStringExtra("permissionId");
        if (objectId == null)
        {
            return;
        }
        // 변경 목록 적용
        else if (objectId.equals(pendingKeyword))
        {
            MetaObjectConfig.setShareObjectId(currentObject, shareObjectId);
        }
        else
        {
            // 하위 항목이 변경된 경우
            MetaObject subObject = findItem(objectId);
            if (subObject == null)
            {
                return;
            }

            MetaObjectConfig.setShareObjectId(subObject, shareObjectId);
            // The returned bookmark flag defaults to the item's current value, so a result without
            // that extra leaves the item's bookmark state unchanged.
            subObject.setBookmarked(data.getBooleanExtra("bookmarked", subObject.isBookmarked()));
        }
    }

    public void setFolderName(String name)
    {
        if (inMyDrive)
        {
            folderName = name;
        }
    }

    /**
     * Only objects whose parents include the current folder are added. A folder already present at
     * some position is skipped so it is not listed twice, while files are prepended without that
     * check.
     */
    @Override
    protected void addItem(MetaObject object, List<String> parents, boolean newOnly)
    {
        // object의 parent에 pendingKeyword가 있으면 추가
        if (pendingKeyword != null && parents.contains(pendingKeyword))
        {
            if (object.isFolder())
            {
                int position = getPosition(object.getObjectId());
                if (position != -1)
                {
                    return;
                }
            }

            prependItem(object, newOnly);
        }
    }

    /**
     * CREATED_OR_SYNC refreshes when the event's drive id equals driveId; Objects.equals also
     * counts two nulls as equal. DELETE_DRIVE and RECONNECT_DRIVE post a message string to
     * keywordLiveData when the drive is the current folder's drive. ERROR_TRASHED and
     * ERROR_DELETED act on the current folder or on a listed item.
     */
    @Override
    public void handleAsyncJob(AsyncJobEvent.TYPE type, Object params)
    {
        if (type == AsyncJobEvent.TYPE.CREATED_OR_SYNC)
        {
            DriveInfo drive = (DriveInfo) params;
            if (Objects.equals(driveId, drive.getDriveId()))
            {
                refresh();
            }
        }
        else if (type == AsyncJobEvent.TYPE.DELETE_DRIVE || type == AsyncJobEvent.TYPE.RECONNECT_DRIVE)
        {
            String driveId = (String) params;
            if (currentObject != null && StringUtils.equalsNonNull(driveId, currentObject.getDriveId()))
            {
                int message = (type == AsyncJobEvent.TYPE.DELETE_DRIVE) ?
                        R.string.error_disconnected_drive_already : R.string.reconnect_drive;
                keywordLiveData.setValue(getApplication().getString(message));
            }
        }
        else
        {
            boolean folderTrashed = (type == AsyncJobEvent.TYPE.ERROR_TRASHED);
            boolean folderDeleted = (type == AsyncJobEvent.TYPE.ERROR_DELETED);

            if ((folderTrashed || folderDeleted) && pendingKeyword != null)
            {
                String objectId = (String) params;
                if (pendingKeyword.equals(objectId) || hasItem(objectId))
                {
                    // The current folder is passed as the only parent so that the parent check in
                    // removeItem passes.
                    removeItem(objectId, Collections.singletonList(pendingKeyword));
                }
            }
        }
    }

    /**
     * Acts only when the old id is the current folder. If the new object keeps that id, the folder
     * itself changed. Its name then goes into folderName, but only while on the opening folder,
     * and into currentObject, and busyLiveData is raised. If the id differs, the entry keyed by
     * the new id is replaced.
     */
    @Override
    protected void changeItem(MetaObject newObj, String oldObjId)
    {
        if (!oldObjId.equals(pendingKeyword))
        {
            return;
        }

        // 현재 폴더 변경
        if (newObj.getObjectId().equals(oldObjId))
        {
            if (isCurrentFolderRoot())
            {
                folderName = newObj.getObjectName();
            }
            if (currentObject != null)
            {
                currentObject.setObjectName(newObj.getObjectName());
            }
            busyLiveData.setValue(true); // 헤더 갱신 필요
        }
        else
        {
            replaceItem(newObj.getObjectId(), newObj);
        }
    }

    /**
     * Nothing changes unless one of the given parents is the current folder and the object is
     * present in the list.
     */
    @Override
    protected void removeItem(String objectId, List<String> parents)
    {
        if (pendingKeyword != null && parents.contains(pendingKeyword))
        {
            MetaObject obsoleteItem = findItem(objectId);
            if (obsoleteItem != null)
            {
                removeItemsFromList(Collections.singletonList(obsoleteItem));
            }
        }
    }

    /**
     * Returns early while a load is in flight, so overlapping requests are not started. The folder
     * is requested with its parents, drive and share info. Its children are requested with
     * bookmark, share, thumbnail, related-user and tag info, starting from searchKeyword, which
     * onSuccess sets to the last cursor.
     */
    @Override
    public void reloadItems()
    {
        if (isLoading())
        {
            return;
        }

        loadingLiveData.setValue(Resource.loading(null));
        loadEnabled = false;

        IncludeKey[] metaKeys = {IncludeKey.PARENTS, IncludeKey.DRIVE, IncludeKey.SHARE};
        IncludeKey[] childMetaKeys = {
            IncludeKey.BOOKMARK, IncludeKey.SHARE, IncludeKey.THUMBNAIL, IncludeKey.RELATEDUSER, IncludeKey.TAG
        };

        loadObjectAndChildren(pendingKeyword, searchKeyword, false, shareToken, metaKeys, childMetaKeys);
    }

    public MetaObject getCurrentObject()
    {
        return currentObject;
    }

    public String getObjectId()
    {
        return pendingKeyword;
    }

    public String getDriveId()
    {
        return driveId;
    }

    /**
     * Because the constructor calls this, subscribing to events is always followed by an initial
     * load.
     */
    @Override
    protected void registerEventBus()
    {
        super.registerEventBus();
        reloadItems();
    }

    public String getFolderName()
    {
        return folderName;
    }

    public boolean hasNoShareToken()
    {
        return shareToken == null;
    }

    public boolean isInMyDrive()
    {
        return inMyDrive;
    }

    public boolean isMyDriveRoot()
    {
        return StringUtils.equalsNonNull(pendingKeyword, myDriveId);
    }

    /**
     * Uses Objects.equals, so two nulls count as equal.
     */
    public boolean isCurrentFolderRoot()
    {
        return Objects.equals(pendingKeyword, folderObjectId);
    }

    /**
     * Single.zip combines the metadata fetch and the child query, so onSuccess runs only when both
     * succeed, and onError gets the first failure. Work is subscribed on the computation scheduler
     * and observed on the main thread, so the callbacks can call setValue on LiveData directly.
     */
    public void loadObjectAndChildren(String apiKey, String searchKeyword, boolean viewAll, String shareToken,
        IncludeKey[] metaKeys, IncludeKey[] childIncludeKeys)
    {
        disposables.add(Single.zip(
            repository.fetchMetaObject(apiKey, metaKeys, shareToken),
            repository.queryGatherResponse(apiKey, searchKeyword, viewAll, shareToken, childIncludeKeys),
            Pair::new
        )
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(disposable -> showLoading(disposable))
        .subscribeWith(new DisposableSingleObserver<Pair<MetaObject, GatherResponse>>()
        {
            @Override
            public void onSuccess(Pair<MetaObject, GatherResponse> response)
            {
                // The fetched object replaces the current one, so pendingKeyword and driveId
                // follow the id the server returns for apiKey.
                currentObject = response.first;
                pendingKeyword = currentObject.getObjectId();
                driveId = currentObject.getDriveId();

                GatherResponse gatherResult = response.second;

                // A null cursor when hasMore is false marks the last page.
                FileListPresenter.this.searchKeyword = gatherResult.getHasMore() ? gatherResult.getLastCursor() : null;
                List<MetaObject> newItems = gatherResult.getList();
                List<MetaObject> result = new ArrayList<>(items);
                // Existing items are kept and the new page is appended. readOnly is false from the
                // constructor. When the list is non-empty and its first item is new, any existing
                // items equal to ones in the page are removed first, so they are not shown twice.
                // Example: items [n1 (new), a] and page [n1, b] give [a, n1, b].
                boolean listIntegrityOk = !isListEmpty() && result.get(0).isNew();

                // 변경 가능 + 변경 목록 있음
                if (!readOnly && listIntegrityOk)
                {
                    Iterables.removeAll(result, newItems);
                }

                result.addAll(newItems);
                setItems(result, false);

                loadingLiveData.setValue(Resource.success(true));
            }

            @Override
            public void onError(Throwable e)
            {
                // Errors that are not a VolleyError are converted with
                // ResponseUtils.toVolleyError, so both branches post a VolleyError-based Resource.
                if (e instanceof VolleyError)
                {
                    loadingLiveData.setValue(Resource.error((VolleyError) e, null));
                }
                else
                {
                    loadingLiveData.setValue(Resource.error(ResponseUtils.toVolleyError(e), null));
                }
            }
        }));
    }

    /**
     * Ignores modelClass and always builds a FileListPresenter, so it should be used only to
     * request that type; the unchecked cast would otherwise fail where the result is used.
     */
    public static class FileListViewModelFactory extends ViewModelProvider.NewInstanceFactory
    {
        private Application application;
        private Bundle bundle;
        private GatherObjectRepository objectRepository;
        private HashTagRepository shareRepository;

        public FileListViewModelFactory(@NonNull Application application, Bundle bundle, GatherObjectRepository objectRepository, HashTagRepository shareRepository)
        {
            this.application = application;
            this.bundle = bundle;
            this.objectRepository = objectRepository;
            this.shareRepository = shareRepository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass)
        {
            return (T) new FileListPresenter(application, bundle, objectRepository, shareRepository);
        }
    }
}
