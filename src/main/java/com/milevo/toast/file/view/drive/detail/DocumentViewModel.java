/*
 * Holds the state behind the document and file viewer screens in three MediatorLiveData fields,
 * each forwarding the updates of a repository request for one object. The meta object is requested
 * as soon as the model is built. The hashtag and empty-response requests start only when the
 * screen calls their load methods. Screens observe the read-only getters, and the nested factory
 * passes in the repositories, the object id and the share id.
 */
package com.milevo.toast.file.view.drive.detail;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.milevo.toast.file.model.EmptyResponse;
import com.milevo.toast.file.model.hashtag.HashTag;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.network.ObjectApiQueryBuilder;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.device.GatherObjectRepository;
import com.milevo.toast.file.repository.hashtag.HashTagRepository;

import java.util.Collections;

/**
 * Meta object, hashtags and preview request of the file shown by the document and file viewers.
 */
public class DocumentViewModel extends ViewModel {

    private final GatherObjectRepository objectRepository;
    private final HashTagRepository hashTagRepository;
    private final String objectId;
    /**
     * Not final, because disableShare clears it and loadMetaObject reads it again on every call.
     */
    private String shareId;

    private final MediatorLiveData<Resource<MetaObject>> metaObjectData = new MediatorLiveData<>();
    private final MediatorLiveData<Resource<HashTag>> hashTagData = new MediatorLiveData<>();
    private final MediatorLiveData<Resource<EmptyResponse>> emptyResponseData = new MediatorLiveData<>();

    /**
     * Private, so instances come only from DocumentViewModelFactory.
     */
    private DocumentViewModel(GatherObjectRepository objectRepository, HashTagRepository hashTagRepository,
                              String objectId, String shareId) {
        this.objectRepository = objectRepository;
        this.hashTagRepository = hashTagRepository;
        this.objectId = objectId;
        this.shareId = shareId;
        // The viewers create this model once their views exist; the file's details load from here.
        loadMetaObject();
    }

    public LiveData<Resource<MetaObject>> getMetaObjectData() {
        return metaObjectData;
    }

    public LiveData<Resource<HashTag>> getHashTagData() {
        return hashTagData;
    }

    public LiveData<Resource<EmptyResponse>> getEmptyResponseData() {
        return emptyResponseData;
    }

    public void loadMetaObject() {
        // Asks for every IncludeKey value and forwards each Resource the returned LiveData emits.
        // Sources are added and never removed here, so a repeated call leaves earlier requests
        // attached, and their updates still reach metaObjectData.
        metaObjectData.addSource(objectRepository.requestMetaObject(objectId,
                ObjectApiQueryBuilder.IncludeKey.values(), shareId), metaObjectData::setValue);
    }

    public void loadHashTags() {
        // The repository takes a list of ids, and this screen asks for its own object only.
        hashTagData.addSource(hashTagRepository.getHashTags(Collections.singletonList(objectId)),
                hashTagData::setValue);
    }

    /**
     * Asks the server for the file's preview, which it prepares when none exists yet.
     */
    public void loadEmptyResponse() {
        emptyResponseData.addSource(objectRepository.requestEmptyResponse(objectId), emptyResponseData::setValue);
    }

    /**
     * Later requests go without a share token.
     */
    public void disableShare() {
        // Only loadMetaObject passes shareId, so hashtag and empty-response requests are
        // unaffected, and a request already sent keeps its token.
        shareId = null;
    }

    /**
     * ViewModelProvider calls create only when its owner has no model yet, so while the first
     * model lives, the ids given to a later factory are ignored.
     */
    public static class DocumentViewModelFactory extends ViewModelProvider.NewInstanceFactory {
        private final GatherObjectRepository objectRepository;
        private final HashTagRepository hashTagRepository;
        private final String objectId;
        private final String shareId;

        public DocumentViewModelFactory(GatherObjectRepository objectRepository, HashTagRepository hashTagRepository,
                                        String objectId, String shareId) {
            this.objectRepository = objectRepository;
            this.hashTagRepository = hashTagRepository;
            this.objectId = objectId;
            this.shareId = shareId;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is not consulted: every call builds a DocumentViewModel from the stored
            // arguments.
            return (T) new DocumentViewModel(objectRepository, hashTagRepository, objectId, shareId);
        }
    }
}
