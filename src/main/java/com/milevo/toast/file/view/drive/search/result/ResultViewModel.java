/*
 * Keeps a read-only, paged list of search results and the total hit count reported by the server.
 * loadSearchResults fetches one page, appends it to the current items and keeps a cursor for the
 * next call. Local removals lower the count, while additions, renames and reloads change nothing.
 * Activity results either reload tags or update one item's bookmark flag. Drive delete and
 * reconnect job events become a message in keywordLiveData. The nested factory supplies the
 * constructor's dependencies.
 */
package com.milevo.toast.file.view.drive.search.result;

import android.app.Application;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.android.volley.VolleyError;
import com.milevo.toast.file.R;
import com.milevo.toast.file.drive.asyncjob.AsyncJobEvent;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.object.gather.GatherResponse;
import com.milevo.toast.file.network.ObjectApiQueryBuilder;
import com.milevo.toast.file.repository.ResponseUtils;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.device.GatherObjectRepository;
import com.milevo.toast.file.repository.hashtag.HashTagRepository;
import com.milevo.toast.file.view.base.viewmodel.MetaObjectViewModel;

import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import io.reactivex.schedulers.Schedulers;

public class ResultViewModel extends MetaObjectViewModel {

    /**
     * Total hit count taken from the latest page response; removeItem lowers it by one for each
     * item it finds, so it follows local deletions until the next page replaces it.
     */
    protected long totalCount;

    protected ResultViewModel(@NonNull Application application,
                              GatherObjectRepository repository,
                              HashTagRepository hashTagRepository) {
        super(application, repository, hashTagRepository);

        readOnly = true;
        registerEventBus();
    }

    @Override
    protected void handleAsyncJob(AsyncJobEvent.TYPE type, Object exception) {
        // Only drive deletion and reconnection are handled; other job types and the exception
        // argument are ignored. The chosen string resource is resolved through the Application and
        // pushed into keywordLiveData, so observers of the keyword receive the message text
        // instead.
        if (type == AsyncJobEvent.TYPE.DELETE_DRIVE || type == AsyncJobEvent.TYPE.RECONNECT_DRIVE) {
            int messageId = type == AsyncJobEvent.TYPE.DELETE_DRIVE
                    ? R.string.error_disconnected_drive_already
                    : R.string.reconnect_drive;
            String message = getApplication().getString(messageId);

            keywordLiveData.setValue(message);
        }
    }

    @Override
    protected void removeItem(final String objectId, List<String> tags) {
        MetaObject removeItem = findItem(objectId);
        // An id that is not in the list changes nothing, so totalCount drops only when a matching
        // item exists; the tags argument is unused.
        if ((removeItem != null)) {
            totalCount -= 1;
            removeItemsFromList(Collections.singletonList(removeItem));
        }
    }

    /**
     * Additions and renames are ignored, so between page loads the result list can only shrink.
     */
    @Override
    protected void addItem(MetaObject item, List<String> folderPath, boolean checkDuplicated) {

    }

    @Override
    protected void changeItem(final MetaObject item, final String originalName) {

    }

    public long getTotalCount() {
        return totalCount;
    }

    @Override
    protected void reloadItems() {
        // do nothing
    }

    public void loadSearchResults(ObjectApiQueryBuilder.QueryKey key, String provider) {
        // A call made while isLoading() is true is dropped, not queued.
        if (isLoading()) {
            return;
        }

        loadingLiveData.setValue(Resource.loading(null));

        loadEnabled = false;
        // The fetch runs on the computation scheduler and its result arrives on the main thread,
        // which LiveData.setValue requires; the subscription is kept in disposables.
        disposables.add(
                repository.fetchGatherObjects(key, provider, searchKeyword)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableSingleObserver<GatherResponse>() {
                            @Override
                            public void onSuccess(GatherResponse gatherResponse) {
                                // searchKeyword is the third argument of the fetch, so storing the
                                // last cursor here makes the next call continue after this page;
                                // it becomes null when no more pages remain.
                                searchKeyword = (gatherResponse.getHasMore())
                                        ? gatherResponse.getLastCursor()
                                        : null;
                                totalCount = gatherResponse.getTotalCount();
                                List<MetaObject> list = gatherResponse.getList();
                                // The page is appended to a copy of the current items and the
                                // whole list goes to setItems; for example, 40 items shown plus 20
                                // fetched gives a list of 60.
                                List<MetaObject> newItems = new ArrayList<>(items);
                                newItems.addAll(list);
                                setItems(newItems, false);

                                loadingLiveData.setValue(Resource.success(true));
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                // Observers always receive a VolleyError: any other throwable is
                                // converted by ResponseUtils.toVolleyError first.
                                if (throwable instanceof VolleyError) {
                                    loadingLiveData.setValue(Resource.error((VolleyError) throwable, null));
                                } else {
                                    loadingLiveData.setValue(Resource.error(ResponseUtils.toVolleyError(throwable), null));
                                }
                            }
                        }));
    }

    /**
     * Handles a result for request code 10000: reloads the tags of the returned objects
     * for result code 30001, otherwise updates the bookmark state of the returned object.
     *
     * @param requestCode Request code int.
     * @param resultCode  Result code int.
     * @param data        Intent data.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code, or without an Intent, are ignored.
        if (requestCode != 10000 || data == null) {
            return;
        }

        if (resultCode == 30001) {
            List<String> objectIds = data.getStringArrayListExtra("ARG_OBJECT_IDS");
            loadTags(objectIds);
        } else {
            String modifiedObjectID = data.getStringExtra("objectId");
            MetaObject item = modifiedObjectID != null ? findItem(modifiedObjectID) : null;
            if (item != null) {
                // A missing bookmarked extra defaults to the item's current state, so the flag
                // changes only when the result carries it.
                boolean bookmarkState = data.getBooleanExtra("bookmarked", item.isBookmarked());
                item.setBookmarked(bookmarkState);
            }
        }
    }

    /**
     * Builds ResultViewModel with the three dependencies its constructor needs.
     */
    public static class ResultViewModelFactory extends ViewModelProvider.NewInstanceFactory {

        private HashTagRepository dataSource;
        private Application application;
        private GatherObjectRepository objectRepository;

        public ResultViewModelFactory(
                @NonNull Application application,
                GatherObjectRepository objectRepository,
                HashTagRepository dataSource) {
            super();

            this.application = application;
            this.objectRepository = objectRepository;
            this.dataSource = dataSource;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is not checked; each call creates a new ResultViewModel from the stored
            // dependencies.
            return (T) new ResultViewModel(application, objectRepository, dataSource);
        }
    }
}
