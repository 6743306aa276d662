/*
 * Holds the hashtag screen's network state. Each load or save asks a repository for a LiveData and
 * attaches it as a source of one MediatorLiveData, whose values the activity observes. Saving is
 * chained: removals are sent first, and additions are sent only after the removal succeeds, with
 * both reported through the same save stream. Both repositories are kept for the view model's
 * lifetime and have their requests cancelled when it is cleared.
 */
package com.milevo.toast.file.view.drive.hashtag;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.milevo.toast.file.model.hashtag.HashTag;
import com.milevo.toast.file.model.hashtag.HashTagSaveResponse;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.ResourceLiveData;
import com.milevo.toast.file.repository.device.GatherObjectRepository;
import com.milevo.toast.file.repository.hashtag.HashTagRepository;

import java.util.List;

public class HashTagViewModel extends ViewModel {

    private HashTagRepository repository;
    private GatherObjectRepository dataSource;

    /**
     * Each stream republishes whatever its attached sources emit, so the activity sees LOADING,
     * SUCCESS and ERROR from every request attached to it.
     */
    private MediatorLiveData<Resource<HashTagSaveResponse>> saveResult;
    private MediatorLiveData<Resource<HashTag>> tagsResult;
    private MediatorLiveData<Resource<HashTag>> recommendedResult;

    /**
     * Collects the per-tag results of addTagsToObject; no getter returns it.
     */
    private MediatorLiveData<Resource<Object>> objectTagResult;

    public HashTagViewModel(HashTagRepository repository, GatherObjectRepository dataSource) {
        this.repository = repository;
        this.dataSource = dataSource;
        this.saveResult = new MediatorLiveData<>();
        this.tagsResult = new MediatorLiveData<>();
        this.recommendedResult = new MediatorLiveData<>();
        this.objectTagResult = new MediatorLiveData<>();
    }

    public MutableLiveData<Resource<HashTagSaveResponse>> getSaveResult() {
        return this.saveResult;
    }

    public MutableLiveData<Resource<HashTag>> getTagsResult() {
        return this.tagsResult;
    }

    public MutableLiveData<Resource<HashTag>> getRecommendedResult() {
        return this.recommendedResult;
    }

    @Override
    protected void onCleared() {
        // Runs when the owning activity is finished for good, not on a configuration change.
        // cancelAll is then called on both repositories.
        repository.cancelAll();
        dataSource.cancelAll();
    }

    public void loadTags(List<String> objectIds) {
        LiveData<Resource<HashTag>> source = this.repository.getHashTags(objectIds);

        this.tagsResult.addSource(source, this::postTagsResult);
    }

    public void loadRecommendedTags(List<String> objectIds) {
        LiveData<Resource<HashTag>> source = this.repository.getHashTagsByIds(objectIds);

        this.recommendedResult.addSource(source, this::postRecommendedResult);
    }


    /**
     * Example: removed [a] and added [c] call putHashTags(ids, [a]), and on its SUCCESS
     * postHashTags(ids, [c]), whose result reaches saveResult. With removed [], only the additions
     * request is made. With added [], the removal's SUCCESS is published directly.
     */
    public void saveTags(List<String> objectIds, List<String> removedTags, List<String> addedTags) {
        if (removedTags.isEmpty()) {
            observeSaveTags(objectIds, addedTags);
        } else {
            ResourceLiveData<HashTagSaveResponse> source = this.repository.putHashTags(objectIds, removedTags);

            this.saveResult.addSource(source, (response) -> onTagsRemoved(addedTags, source, objectIds, response));
        }
    }

    /**
     * Makes one updateHashTag request per tag. A null or empty list sends nothing.
     */
    public void addTagsToObject(String objectId, List<String> tags) {
        if (tags == null || tags.isEmpty()) {
            return;
        }

        for (String tag : tags) {
            LiveData<Resource<Object>> source = this.repository.updateHashTag(objectId, tag);

            this.objectTagResult.addSource(source, this::postObjectTagResult);
        }
    }

    /**
     * Handles the removal request. LOADING is published and waits; ERROR is published and stops the
     * save, so no additions are sent. SUCCESS goes on to the additions below.
     */
    private void onTagsRemoved(List<String> addedTags, ResourceLiveData<?> source, List<String> objectIds, Resource<HashTagSaveResponse> response) {
        if (response == null) {
            return;
        }

        switch (response.status) {
            case LOADING:
                this.saveResult.setValue(response);
                return;

            case SUCCESS:
                break;

            case ERROR:
                this.saveResult.setValue(response);

                return;

            default:
                return;
        }

        // The removal source is detached before the additions source is attached, so a later value
        // from the removal request cannot overwrite the additions' result in saveResult.
        if (!addedTags.isEmpty()) {
            this.saveResult.removeSource(source);
            observeSaveTags(objectIds, addedTags);
        } else {
            this.saveResult.setValue(response);
        }
    }

    private void observeSaveTags(List<String> objectIds, List<String> tags) {
        LiveData<Resource<HashTagSaveResponse>> source = this.repository.postHashTags(objectIds, tags);

        this.saveResult.addSource(source, this::postSaveResult);
    }

    private void postSaveResult(Resource<HashTagSaveResponse> response) {
        this.saveResult.setValue(response);
    }

    private void postObjectTagResult(Resource<Object> response) {
        this.objectTagResult.setValue(response);
    }

    private void postTagsResult(Resource<HashTag> response) {
        this.tagsResult.setValue(response);
    }

    private void postRecommendedResult(Resource<HashTag> response) {
        this.recommendedResult.setValue(response);
    }
}
