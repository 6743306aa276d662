/*
 * Drives a folder picker that first lists the user's drives and then lets the user browse folders
 * inside the chosen drive. selectItem and navigateUp both go through changeFolder, which stores
 * the target id in pendingKeyword, works out whether that id names a drive, and calls refresh.
 * reloadItems then either loads the drive list through loadDrives or loads the folder and its
 * children together through loadFolder. Results reach the screen on the main thread through
 * drivesLiveData, selectableLiveData and the inherited loadingLiveData and item list. The bundle
 * arguments fix the titles, the job type and which folders may be picked.
 */
package com.milevo.toast.file.view.drive.folderchooser;

import android.app.Application;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.android.volley.VolleyError;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.SortConfig;
import com.milevo.toast.file.drive.asyncjob.AsyncJobEvent;
import com.milevo.toast.file.common.util.CollectionUtils;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.object.MetaObjectConfig;
import com.milevo.toast.file.model.object.gather.GatherResponse;
import com.milevo.toast.file.model.object.optional.Parent;
import com.milevo.toast.file.model.service.About;
import com.milevo.toast.file.model.service.MetaDrive;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.ObjectApiQueryBuilder;
import com.milevo.toast.file.repository.ResponseUtils;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.device.DriveInfoRepository;
import com.milevo.toast.file.repository.device.GatherObjectRepository;
import com.milevo.toast.file.view.base.viewmodel.MetaObjectViewModel;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import com.google.common.collect.Iterables;

/**
 * Reuses the inherited pendingKeyword to hold the id of the folder being shown and searchKeyword
 * to hold its paging cursor; both are read and written across several methods, so a change to one
 * must keep the other in step.
 */
public class FolderChooserViewModel extends MetaObjectViewModel
{
    /**
     * Bundle keys; a caller building the arguments must use the same strings, or the matching
     * getters in the constructor return null or false.
     */
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_SELECT_BUTTON_TITLE = "ARG_SELECT_BUTTON_TITLE";
    private static final String ARG_FOLDER_OBJECT_ID_LIST = "ARG_FOLDER_OBJECT_ID_LIST";
    private static final String ARG_DRIVE_ID = "ARG_DRIVE_ID";
    private static final String ARG_IS_OTHER_SERVICE_ENABLED = "ARG_IS_OTHER_SERVICE_ENABLED";
    private static final String ARG_JOB_TYPE = "ARG_JOB_TYPE";
    private static final String ARG_SELECTED_FOLDER_ID_LIST = "ARG_SELECTED_FOLDER_ID_LIST";

    /**
     * Emits the sorted drive list after each successful loadDrives, and null after reset.
     */
    private final MediatorLiveData<List<MetaDrive>> drivesLiveData;
    /**
     * Receives the flag computed in changeFolder each time the view moves to another folder or
     * drive.
     */
    private final MediatorLiveData<Boolean> selectableLiveData;

    private final DriveInfoRepository aboutRepository;

    private final String title;
    private final String selectButtonTitle;
    /**
     * Folder ids read from the bundle; canSelectCurrentFolder compares the open folder against
     * them.
     */
    private final ArrayList<String> folderObjectIds;
    /**
     * Not final: taken from the bundle, replaced when a drive is tapped, and filled from the first
     * loaded folder if still null.
     */
    private String driveId;
    private final boolean otherServiceEnabled;
    private final String jobType;
    /**
     * Ids that isSelectable rejects unless the object is marked new.
     */
    private final ArrayList<String> selectedFolderIds;
    /**
     * Backing list for selectItem and getDrive; replaced as a whole by each drive load and emptied
     * by reset.
     */
    private List<MetaDrive> drives;
    /**
     * Null while a folder is being opened; set from the loaded metadata, and navigateUp reads its
     * parent from it.
     */
    private MetaObject currentObject;
    /**
     * True while the drive list is on screen; it starts true, so the first reload loads drives
     * rather than a folder.
     */
    private boolean showingDrives;

    /**
     * Set only when a drive is tapped, by comparing its provider with the google_drive_provider
     * string; canSelectCurrentFolder reads it.
     */
    private boolean isGoogleDrive;

    private FolderChooserViewModel(Application application,
                                   @NonNull Bundle args,
                                   @NonNull GatherObjectRepository repository,
                                   @NonNull DriveInfoRepository aboutRepository)
    {
        super(application, repository, null);

        this.aboutRepository = aboutRepository;
        this.drivesLiveData = new MediatorLiveData<>();
        this.selectableLiveData = new MediatorLiveData<>();
        this.drives = new ArrayList<>();

        this.title = args.getString(ARG_TITLE);
        this.selectButtonTitle = args.getString(ARG_SELECT_BUTTON_TITLE);
        this.folderObjectIds = args.getStringArrayList(ARG_FOLDER_OBJECT_ID_LIST);
        this.driveId = args.getString(ARG_DRIVE_ID);
        this.otherServiceEnabled = args.getBoolean(ARG_IS_OTHER_SERVICE_ENABLED);
        this.jobType = args.getString(ARG_JOB_TYPE);
        this.selectedFolderIds = args.getStringArrayList(ARG_SELECTED_FOLDER_ID_LIST);

        // No folder id yet, because the chooser opens on the drive list.
        this.pendingKeyword = null;

        showingDrives = true;

        registerEventBus();

    }

    @Override
    protected void handleAsyncJob(AsyncJobEvent.TYPE type, Object job)
    {

    }

    /**
     * Used as the doOnSubscribe action in loadFolder, so the loading state is published as soon as
     * the request is subscribed; the Disposable argument is unused.
     */
    private void showLoading(Disposable disposable) throws Exception
    {
        loadingLiveData.setValue(Resource.loading(null));
    }

    /**
     * Publishes the same loading state as showLoading, for the drive request in loadDrives.
     */
    private void showDrivesLoading(Disposable disposable) throws Exception
    {
        loadingLiveData.setValue(Resource.loading(null));
    }

    /**
     * Shared step for selectItem and navigateUp: it drops the loaded folder, stores the target id,
     * decides from that id whether the drive list is next, and starts a reload through refresh.
     */
    private void changeFolder(String objectId)
    {
        currentObject = null;
        pendingKeyword = objectId;
        boolean prevShowingDrives = showingDrives;
        // hasDrive is true when objectId is a drive id, which navigateUp passes when leaving a
        // drive root, so the drive list is shown again.
        showingDrives = DriveDeviceState.getInstance().hasDrive(objectId);

        // True only when the view crosses between the drive list and a folder: drives to folder or
        // folder to drives gives true, folder to folder gives false.
        boolean selectable = (showingDrives && !prevShowingDrives) || (!showingDrives && prevShowingDrives);

        selectableLiveData.setValue(selectable);

        refresh();
    }

    public String getTitle()
    {
        return title;
    }

    /**
     * New objects are always selectable; any other object only if its id is not in
     * selectedFolderIds.
     */
    public boolean isSelectable(MetaObject object)
    {
        return object.isNew() || !selectedFolderIds.contains(object.getObjectId());
    }

    /**
     * Never true on the drive list. Otherwise the open folder can be picked if it is not in
     * folderObjectIds, or, if it is, only when the job is not a move and the drive is not Google
     * Drive. Example: a move job on folder A with A in folderObjectIds gives false; a copy job on
     * A in a drive of another provider gives true.
     */
    public boolean canSelectCurrentFolder()
    {
        // The job type is compared with the localized "move" string, so the caller must pass that
        // same string for a move.
        boolean isMoveJob = ObjectsCompat.equals(jobType, AppApplication.instance.getString(R.string.move));
        return !isShowingDrives() && (!folderObjectIds.contains(pendingKeyword) || !isMoveJob && !isGoogleDrive);
    }

    public boolean isOtherServiceEnabled()
    {
        return otherServiceEnabled;
    }

    public boolean isShowingDrives()
    {
        return showingDrives;
    }

    /**
     * Fetches the folder's own metadata and one page of its children in parallel and applies them
     * together; if either request fails, neither is applied and onError runs.
     */
    public void loadFolder(String curInclude, String curIncludePrevKeyword, boolean headersOnly, String cursor, ObjectApiQueryBuilder.IncludeKey[] infoKeys, ObjectApiQueryBuilder.IncludeKey[] gatherKeys)
    {
        disposables.add(Single.zip(
                repository.fetchMetaObject(curInclude, infoKeys, cursor),
                repository.queryGatherResponse(curInclude, curIncludePrevKeyword, headersOnly, cursor, gatherKeys),
                Pair::new)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::showLoading)
                .subscribeWith(new DisposableSingleObserver<Pair<MetaObject, GatherResponse>>() {
                    @Override
                    public void onSuccess(@NonNull Pair<MetaObject, GatherResponse> pair)
                    {
                        // Once loaded, pendingKeyword is replaced by the id the server returned.
                        currentObject = pair.first;
                        pendingKeyword = currentObject.getObjectId();
                        if (driveId == null)
                        {
                            driveId = currentObject.getDriveId();
                        }

                        GatherResponse result = pair.second;
                        // Keeps the last cursor only while more pages remain; null means the
                        // listing is complete.
                        searchKeyword = result.getHasMore() ? result.getLastCursor() : null;
                        List<MetaObject> list = result.getList();
                        // Works on a copy of the current items so that setItems receives a new
                        // list.
                        List<MetaObject> newItems = new ArrayList<>(items);
                        // If the list starts with an item marked new, entries equal to ones in
                        // this page are dropped first so those objects are not listed twice.
                        if (!isListEmpty() && newItems.get(0).isNew())
                        {
                            Iterables.removeAll(newItems, list);
                        }
                        newItems.addAll(list);
                        setItems(newItems, false);

                        // Sent after setItems, so observers see success with the new list already
                        // in place.
                        loadingLiveData.setValue(Resource.success(true));
                    }

                    @Override
                    public void onError(@NonNull Throwable t)
                    {
                        // Observers always receive a VolleyError; any other throwable is converted
                        // by ResponseUtils.toVolleyError.
                        if (t instanceof VolleyError)
                        {
                            loadingLiveData.setValue(Resource.error((VolleyError) t, null));
                        }
                        else
                        {
                            loadingLiveData.setValue(Resource.error(ResponseUtils.toVolleyError(t), null));
                        }
                    }
                }));
    }

    /**
     * Fetches the account info, sorts its drives with SortConfig and publishes them; errors reach
     * loadingLiveData the same way as in loadFolder.
     */
    public void loadDrives()
    {
        disposables.add(aboutRepository.fetchAboutRx(true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::showDrivesLoading)
                .subscribeWith(new DisposableSingleObserver<About>() {
                    @Override
                    public void onSuccess(About about)
                    {
                        // selectItem and getDrive index this same list after it is sorted in
                        // place, so their positions match the published order.
                        drives = about.getMetadrives();
                        SortConfig.sortMetaDrives(drives);
                        drivesLiveData.setValue(drives);

                        loadingLiveData.setValue(Resource.success(true));
                    }

                    @Override
                    public void onError(Throwable t)
                    {
                        if (t instanceof VolleyError)
                        {
                            loadingLiveData.setValue(Resource.error((VolleyError) t, null));
                        }
                        else
                        {
                            loadingLiveData.setValue(Resource.error(ResponseUtils.toVolleyError(t), null));
                        }
                    }
                }));
    }

    /**
     * Handles items added elsewhere, but only when the given includes contain the open folder's
     * id. A non-folder item is always prepended; a folder only when no item with its id is listed,
     * so a folder is never shown twice.
     */
    @Override
    protected void addItem(MetaObject item, List<String> infoIncludes, boolean preserveNew)
    {
        if (pendingKeyword != null && infoIncludes.contains(pendingKeyword))
        {
            if (!item.isFolder() || getPosition(item.getObjectId()) == -1)
            {
                prependItem(item, preserveNew);
            }
        }
    }

    @Override
    protected void changeItem(MetaObject item, String vendor)
    {

    }

    @Override
    protected void removeItem(String objectId, List<String> infoIncludes)
    {

    }

    /**
     * position indexes the drive list while it is shown, and the folder items otherwise.
     */
    public void selectItem(int position)
    {
        if (showingDrives)
        {
            MetaDrive drive = drives.get(position);
            if (drive == null)
            {
                return;
            }
            // Stores the tapped drive before opening its root, so the service rows and the next
            // folder load see it.
            driveId = drive.getDriveId();
            currentObject = null;

            // Only set here, so browsing deeper inside the same drive keeps the value.
            isGoogleDrive = ObjectsCompat.equals(drive.getDriveProvider(), getApplication().getString(R.string.google_drive_provider));

            // Opening a drive means opening its root folder object.
            changeFolder(drive.getRootObjectId());
        }
        else
        {
            MetaObject object = getItem(position);
            if (object == null)
            {
                return;
            }
            changeFolder(object.getObjectId());
        }
    }

    /**
     * If the open folder is a drive root, returns to the drive list by passing that drive's id;
     * otherwise opens the parent taken from the loaded metadata. If neither applies, the call does
     * nothing.
     */
    public void navigateUp()
    {
        String uriDriveId = DriveDeviceState.getInstance().getDriveIdByRootObjectId(pendingKeyword);
        Parent parent = MetaObjectConfig.getParent(currentObject);

        if (uriDriveId != null)
        {
            changeFolder(uriDriveId);
        }
        else if (parent != null)
        {
            // regular parent folder
            changeFolder(parent.getObjectId());
        }
    }

    public void observeDrives(@NonNull LifecycleOwner owner, @NonNull Observer<List<MetaDrive>> observer)
    {
        drivesLiveData.observe(owner, observer);
    }

    public void observeSelectable(@NonNull LifecycleOwner owner, @NonNull Observer<Boolean> observer)
    {
        selectableLiveData.observe(owner, observer);
    }

    /**
     * Reloads only while the inherited loadEnabled flag is set; reloadItems clears it.
     */
    public void refreshIfPending()
    {
        if (!loadEnabled)
        {
            return;
        }
        reloadItems();
    }

    @Override
    public void reloadItems()
    {
        // Prevents overlapping requests: a call made while loading is dropped, not queued.
        if (isLoading())
        {
            // already loading
            return;
        }

        // Set here as well as in doOnSubscribe, so isLoading already reports true before the
        // request starts.
        loadingLiveData.setValue(Resource.loading(null));

        // Cleared so that refreshIfPending does nothing until the flag is set again.
        loadEnabled = false;

        if (showingDrives)
        {
            loadDrives();
        }
        else
        {
            // Folder metadata asks for parents, which navigateUp needs, and for the drive.
            ObjectApiQueryBuilder.IncludeKey[] infoIncludes = new ObjectApiQueryBuilder.IncludeKey[2];
            infoIncludes[0] = ObjectApiQueryBuilder.IncludeKey.PARENTS;
            infoIncludes[1] = ObjectApiQueryBuilder.IncludeKey.DRIVE;
            ObjectApiQueryBuilder.IncludeKey[] gatherIncludes = new ObjectApiQueryBuilder.IncludeKey[3];
            gatherIncludes[0] = ObjectApiQueryBuilder.IncludeKey.BOOKMARK;
            gatherIncludes[1] = ObjectApiQueryBuilder.IncludeKey.SHARE;
            gatherIncludes[2] = ObjectApiQueryBuilder.IncludeKey.THUMBNAIL;

            // pendingKeyword is the folder id and searchKeyword its cursor; headersOnly true and
            // cursor null are fixed for this chooser.
            loadFolder(pendingKeyword, searchKeyword, true, null, infoIncludes, gatherIncludes);
        }
    }

    /**
     * After the base reset, empties the drive list and posts null so drive observers clear;
     * postValue lets this run off the main thread.
     */
    @Override
    public void reset()
    {
        super.reset();

        drives.clear();
        drivesLiveData.postValue(null);
    }

    @Nullable
    public MetaObject getCurrentObject()
    {
        return currentObject;
    }

    /**
     * Returns the target id stored by changeFolder, which can differ from currentObject while a
     * load is still running.
     */
    public String getCurrentObjectId()
    {
        return pendingKeyword;
    }

    @Nullable
    public MetaDrive getDrive(int position)
    {
        // A position outside the list gives null instead of throwing.
        return CollectionUtils.isInvalidIndex(position, drives) ? null : drives.get(position);
    }

    public String getDriveId()
    {
        return driveId;
    }

    public String getSelectButtonTitle()
    {
        return selectButtonTitle;
    }

    /**
     * Carries the bundle and both repositories to the private constructor.
     */
    public static class Factory implements ViewModelProvider.Factory
    {

        private final Application application;
        private final Bundle bundle;
        private final GatherObjectRepository dependencies;
        private final DriveInfoRepository repository;

        public Factory(@NonNull Application application, Bundle bundle, GatherObjectRepository dependencies, DriveInfoRepository repository)
        {
            this.application = application;
            this.bundle = bundle;
            this.dependencies = dependencies;
            this.repository = repository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create( @NonNull Class<T> modelClass)
        {
            // Accepts FolderChooserViewModel or any supertype it can be assigned to; any other
            // class throws.
            if (modelClass.isAssignableFrom(FolderChooserViewModel.class))
            {
                // noinspection unchecked
                return (T) new FolderChooserViewModel(application, bundle, dependencies, repository);
            }
            else
            {
                throw new IllegalArgumentException("Invalid ViewModel class. [" + modelClass.getName() + "]");
            }
        }
    }
}
