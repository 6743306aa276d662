/*
 * Holds the detail-screen data for one video object, identified by the objectId and userId fixed
 * when the ViewModel is built. Each load method asks a repository for a LiveData and attaches it
 * as a source of one MediatorLiveData. The source's forwarding callback copies every emitted
 * Resource into that mediator, and the public getters expose the mediators read-only as LiveData.
 * Instances come only from the nested factory, because the constructor is private.
 */
package com.milevo.toast.file.view.drive.detail.video;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.milevo.toast.file.model.hashtag.HashTag;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.object.video.VideoEncodeResponse;
import com.milevo.toast.file.model.object.video.VideoInfo;
import com.milevo.toast.file.model.object.video.VideoPlay;
import com.milevo.toast.file.network.ObjectApiQueryBuilder;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.device.GatherObjectRepository;
import com.milevo.toast.file.repository.device.VideoRepository;
import com.milevo.toast.file.repository.hashtag.HashTagRepository;

import java.util.ArrayList;
import java.util.List;

public class VideoViewModel extends ViewModel {

    /**
     * Supplied once through the constructor and never reassigned; every load method reads these
     * repositories and the two ids below.
     */
    private VideoRepository videoRepository;
    private GatherObjectRepository objectRepository;
    private HashTagRepository hashTagRepository;
    /**
     * One mediator per result type, each the same object for the ViewModel's lifetime, so an
     * observer registered once through a getter receives values from every later load of that
     * type.
     */
    private MediatorLiveData<Resource<VideoInfo>> videoInfoLiveData = new MediatorLiveData<>();
    private MediatorLiveData<Resource<VideoEncodeResponse>>  videoEncodeLiveData= new MediatorLiveData<>();
    private MediatorLiveData<Resource<VideoPlay>> videoPlayLiveData = new MediatorLiveData<>();
    private MediatorLiveData<Resource<MetaObject>> metaObjectLiveData = new MediatorLiveData<>();
    private MediatorLiveData<Resource<HashTag>> hashTagLiveData = new MediatorLiveData<>();
    /**
     * userId may be null, because the factory accepts a nullable value and passes it through
     * unchanged to every repository call.
     */
    private String objectId;
    private String userId;

    /**
     * Forwarding callbacks given to addSource. MediatorLiveData calls them on the main thread,
     * which setValue requires, each time the attached source emits.
     */
    private void postMetaObject(Resource<MetaObject> metaObjectResource) {
        metaObjectLiveData.setValue(metaObjectResource);
    }

    private void postHashTags(Resource<HashTag> hashTags) {
        hashTagLiveData.setValue(hashTags);
    }

    private void postVideoInfo(Resource<VideoInfo> videoInfo) {
        videoInfoLiveData.setValue(videoInfo);
    }

    private void postVideoPlay(Resource<VideoPlay> videoPlay) {
        videoPlayLiveData.setValue(videoPlay);
    }

    private void postVideoEncodeResponse(Resource<VideoEncodeResponse> videoEncodeResponse) {
        videoEncodeLiveData.setValue(videoEncodeResponse);
    }

    /**
     * Each getter returns its mediator typed as LiveData, so callers can observe it but cannot set
     * values on it.
     */
    public LiveData<Resource<HashTag>> getHashTagLiveData() {
        return hashTagLiveData;
    }

    public LiveData<Resource<MetaObject>> getMetaObjectLiveData() {
        return metaObjectLiveData;
    }

    public LiveData<Resource<VideoEncodeResponse>> getVideoEncodeLiveData() {
        return videoEncodeLiveData;
    }

    public LiveData<Resource<VideoInfo>> getVideoInfoLiveData() {
        return videoInfoLiveData;
    }

    public LiveData<Resource<VideoPlay>> getVideoPlayLiveData() {
        return videoPlayLiveData;
    }

    /**
     * Reports the view to the server; the result is not exposed through any LiveData in this class.
     */
    public void deleteObject() {
        // Uses the same objectId and userId as the load methods; nothing here writes to any of the
        // mediators.
        objectRepository.updateObjectKey(objectId, userId);
    }

    /**
     * Each load call attaches one more source and never removes earlier ones, so sources from
     * earlier calls keep forwarding into the same mediator. A mediator only observes its sources
     * while it has an active observer, so nothing is forwarded until the view observes it.
     */
    public void loadMetaObject() {
        metaObjectLiveData.addSource(
                objectRepository.requestMetaObject(objectId, ObjectApiQueryBuilder.IncludeKey.values(), userId), this::postMetaObject);
    }

    public void loadHashTags() {
        List<String> objectIds = new ArrayList<>();
        // The repository takes a list of ids, so the single objectId is wrapped in a one-element
        // list.
        objectIds.add(objectId);
        hashTagLiveData.addSource(hashTagRepository.getHashTags(objectIds), this::postHashTags);
    }

    public void loadVideoInfo() {
        videoInfoLiveData.addSource(videoRepository.requestVideoInfo(objectId, userId), this::postVideoInfo);
    }

    public void loadVideoPlay() {
        videoPlayLiveData.addSource(videoRepository.requestVideoPlay(objectId, userId), this::postVideoPlay);
    }

    public void loadVideoEncodeResponse() {
        videoEncodeLiveData.addSource(videoRepository.requestVideoEncode(objectId, userId), this::postVideoEncodeResponse);
    }

    /**
     * Private so that the nested factory below is the only way to build an instance.
     */
    private VideoViewModel(VideoRepository videoRepository, GatherObjectRepository objectRepository, HashTagRepository hashTagRepository, String objectId, String userId) {
        this.videoRepository = videoRepository;
        this.objectRepository = objectRepository;
        this.hashTagRepository = hashTagRepository;
        this.objectId = objectId;
        this.userId = userId;
    }

    /**
     * Holds the constructor arguments so ViewModelProvider can build the ViewModel only when it is
     * first requested.
     */
    public static class VideoViewModelFactory extends ViewModelProvider.NewInstanceFactory {

        private VideoRepository videoRepository;
        private GatherObjectRepository objectRepository;
        private HashTagRepository hashTagRepository;
        private String objectId;
        private String userId;

        public VideoViewModelFactory(@NonNull VideoRepository videoRepository, @NonNull GatherObjectRepository objectRepository,
                                     @NonNull HashTagRepository hashTagRepository, @NonNull String objectId, @Nullable String userId) {
            this.videoRepository = videoRepository;
            this.objectRepository = objectRepository;
            this.hashTagRepository = hashTagRepository;
            this.objectId = objectId;
            this.userId = userId;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is ignored: each call returns a new VideoViewModel built from the stored
            // values, cast unchecked to T.
            return (T) new VideoViewModel(videoRepository, objectRepository, hashTagRepository, objectId, userId);
        }
    }
}
