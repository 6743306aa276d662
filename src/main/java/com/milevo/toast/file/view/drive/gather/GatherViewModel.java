/*
 * Backs the gather screen, a read-only list of drive objects of one DRIVE_GATHER_TYPE, with paged
 * loading, search and bookmark syncing. Construction reads the type from the arguments and,
 * through registerEventBus, starts the first reloadItems, which appends each fetched page to items
 * and publishes either a full list or the inserted range. removeItem and updateBookmark choose
 * between a position update and a fresh list copy depending on hasObservers, while checkBookmarks
 * reports its progress in countState. Rx subscriptions are collected in disposables, which
 * onCleared disposes after cancelling repository requests.
 */
package com.milevo.toast.file.view.drive.gather;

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
import com.milevo.toast.file.drive.asyncjob.AsyncJobEvent;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.object.MetaObjectConfig;
import com.milevo.toast.file.model.object.gather.GatherResponse;
import com.milevo.toast.file.repository.ResponseUtils;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.Status;
import com.milevo.toast.file.repository.device.GatherObjectRepository;
import com.milevo.toast.file.repository.hashtag.HashTagRepository;
import com.milevo.toast.file.view.base.viewmodel.MetaObjectViewModel;

import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.schedulers.Schedulers;

class GatherViewModel extends MetaObjectViewModel {
    private final DRIVE_GATHER_TYPE gatherType;
    private final MediatorLiveData<Integer> removedPositionData = new MediatorLiveData<>();
    /**
     * Progress of checkBookmarks: loading, the number of objects it handed to removeItemsFromList,
     * or an error.
     */
    private final MediatorLiveData<Resource<Integer>> countState = new MediatorLiveData<>();

    private String query;

    GatherViewModel(Application application, Bundle arguments, GatherObjectRepository gatherRepository, HashTagRepository tagRepository) {
        super(application, gatherRepository, tagRepository);
        // The gather type name is stored under ARG_FOLDER_OBJECT_ID and defaults to IMAGE; valueOf
        // throws IllegalArgumentException for a name that is not one of the enum constants.
        gatherType = DRIVE_GATHER_TYPE.valueOf(arguments.getString("ARG_FOLDER_OBJECT_ID", DRIVE_GATHER_TYPE.IMAGE.name()));
        readOnly = true;
        // registerEventBus is overridden below to also call reloadItems, so the first page starts
        // loading as soon as the view model is constructed.
        registerEventBus();
    }

    private void onCountLoading(Disposable disposable) throws Exception {
        countState.setValue(Resource.loading(null));
    }

    /**
     * Non-Volley failures are converted with ResponseUtils.toVolleyError, so countState always
     * carries a VolleyError.
     */
    private void onCountError(Throwable throwable) throws Exception {
        if (throwable instanceof VolleyError)
            countState.setValue(Resource.error((VolleyError) throwable, null));
        else
            countState.setValue(Resource.error(ResponseUtils.toVolleyError(throwable), null));
    }

    /**
     * Runs when the fetch completes, with every object collected by doOnNext; a non-empty result
     * is passed to removeItemsFromList and its size published, so 3 fetched objects give
     * success(3), while an empty result is published as an error.
     */
    private void onBookmarksLoaded(List<MetaObject> list) throws Exception {
        if (!list.isEmpty()) {
            removeItemsFromList(list);
            countState.setValue(Resource.success(list.size()));
        } else {
            countState.setValue(Resource.error(ResponseUtils.toVolleyError(null), null));
        }
    }

    private void onBookmarksLoading(Disposable disposable) throws Exception {
        loadingLiveData.setValue(Resource.loading(null));
    }

    /**
     * Applies the result of a screen started from here: result code 30001 supplies a list of
     * object ids whose tags are reloaded, and any other code updates the bookmark flag and share
     * permission id of the matching item in place. A null intent is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null)
            return;

        switch (resultCode) {
            case 30001:
                ArrayList<String> objectIds = data.getStringArrayListExtra("ARG_OBJECT_IDS");
                loadTags(objectIds);
                break;
            default:
                String objectId = data.getStringExtra("objectId");
                String permissionId = data.getStringExtra("permissionId");
                MetaObject object = findItem(objectId);
                if (object != null) {
                    boolean bookmarked = data.getBooleanExtra("bookmarked", object.isBookmarked());
                    object.setBookmarked(bookmarked);
                    MetaObjectConfig.setShareObjectId(object, permissionId);
                }
                break;
        }
    }

    /**
     * Additions, item changes and async-job events are ignored, so the gathered list changes only
     * through reloadItems and the removal and bookmark paths.
     */
    @Override
    protected void addItem(MetaObject object, List<String> parents, boolean scroll) {
        // nothing
    }

    @Override
    protected void changeItem(MetaObject toastFileObject, String objectId) {
        // nothing
    }

    @Override
    protected void handleAsyncJob(AsyncJobEvent.TYPE type, Object itemId) {
        // nothing
    }

    /**
     * Runs only for the BOOKMARK type and not while countState is LOADING. fetchMetaObjects runs
     * on the io scheduler, each emitted object is collected into a local list, and the results are
     * handled on the main thread.
     */
    public void checkBookmarks(List<MetaObject> items) {
        if (gatherType == DRIVE_GATHER_TYPE.BOOKMARK &&
            (countState.getValue() == null || countState.getValue().status != Status.LOADING)) {
            List<MetaObject> list = new ArrayList<>();
            disposables.add(
                repository.fetchMetaObjects(items)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(this::onCountLoading)
                    .doOnNext(list::add)
                    .doOnError(this::onCountError)
                    .doOnComplete(() -> onBookmarksLoaded(list))
                    .subscribe()
            );
        }
    }

    public void setQuery(String query) {
        this.query = query;
        refresh();
    }

    @Override
    protected void updateBookmark(MetaObject object) {
        // In the bookmark gather, a cleared bookmark means the object no longer belongs there, so
        // it is removed rather than updated.
        if (!object.isBookmarked() && gatherType.equals(DRIVE_GATHER_TYPE.BOOKMARK))
            removeItem(object.getObjectId(), null);
        else {
            int position = getPosition(object.getObjectId());
            if (position != -1) {
                items.get(position).setBookmarked(object.isBookmarked());

                // Without observers, publish a fresh copy of the list instead of the changed position
                if (hasObservers())
                    selectedCountLiveData.setValue(position);
                else {
                    ArrayList<MetaObject> list = new ArrayList<>(items);
                    singleListLiveData.setValue(list);
                }
            }
        }
    }

    @Override
    protected void removeItem(String objectId, List<String> parents) {
        int position = getPosition(objectId);

        if (position != -1) {
            // The removal is done on a copy and then written back into the same items instance, so
            // the copy can be published as an independent list while items keeps its identity.
            List<MetaObject> list = new ArrayList<>(items);
            list.remove(position);
            items.clear();
            items.addAll(list);

            if (hasObservers())
                removedPositionData.setValue(position);
            else
                singleListLiveData.setValue(list);
        }
    }

    @Override
    protected void reloadItems() {
        if (isLoading())
            return;

        loadingLiveData.setValue(Resource.loading(null));
        loadEnabled = false;
        disposables.add(
            repository.fetchGatherByType(gatherType, query, searchKeyword, 300)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::onBookmarksLoading)
                .subscribeWith(new DisposableSingleObserver<GatherResponse>() {
                    @Override
                    public void onSuccess(GatherResponse response) {
                        // searchKeyword becomes the cursor for the next page, or null once the
                        // response reports no more pages.
                        searchKeyword = response.getHasMore() ? response.getLastCursor() : null;
                        List<MetaObject> list = response.getList();
                        int count = list.size();

                        List<MetaObject> copy = new ArrayList<>(items);
                        copy.addAll(list);
                        // The first page replaces the list through setItems; later pages are
                        // appended and announced as a range, so 40 existing items plus 20 new ones
                        // publish Pair(40, 20). An empty later page changes nothing but still
                        // reports success.
                        if (items.isEmpty())
                            setItems(copy, false);
                        else if (count > 0) {
                            int lastSize = items.size();
                            items.clear();
                            items.addAll(copy);
                            selectedRangeLiveData.setValue(new Pair<>(lastSize, count));
                        }
                        loadingLiveData.setValue(Resource.success(true));
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (throwable instanceof VolleyError) {
                            loadingLiveData.setValue(Resource.error((VolleyError) throwable, null));
                        } else {
                            loadingLiveData.setValue(Resource.error(ResponseUtils.toVolleyError(throwable), null));
                        }
                    }
                })
        );
    }

    @Override
    protected void onCleared() {
        repository.cancelAll();
        gatherRepository.cancelAll();
        disposables.dispose();
        super.onCleared();
    }

    public DRIVE_GATHER_TYPE getGatherType() {
        return gatherType;
    }

    @Override
    protected void registerEventBus() {
        super.registerEventBus();
        reloadItems();
    }

    public void observeCountState(@NonNull LifecycleOwner owner, @NonNull Observer<Resource<Integer>> observer) {
        countState.observe(owner, observer);
    }

    public void observeRemovedPosition(@NonNull LifecycleOwner owner, @NonNull Observer<Integer> observer) {
        removedPositionData.observe(owner, observer);
    }

    /**
     * Supplies the application, arguments and repositories that the default no-argument factory
     * cannot pass; create ignores modelClass and always returns a GatherViewModel.
     */
    static class Factory extends ViewModelProvider.NewInstanceFactory {
        private final Application application;
        private final GatherObjectRepository repository;
        private final HashTagRepository cache;
        private final Bundle arguments;

        Factory(@NonNull Application application, Bundle args, GatherObjectRepository repository, HashTagRepository cache) {
            this.application = application;
            this.arguments = args;
            this.repository = repository;
            this.cache = cache;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            //noinspection unchecked
            return (T) new GatherViewModel(application, arguments, repository, cache);
        }
    }
}
