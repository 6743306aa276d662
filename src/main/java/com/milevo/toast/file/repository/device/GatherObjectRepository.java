/*
 * Singleton for listing, gathering and reading metadata of drive objects. Each LiveData method
 * builds a LiveDataHolder whose onInitialize asks ApiRequests for a Volley Request, passing the
 * ResourceLiveData in both callback positions, and registers it through addRequest. Each Single
 * method is wrapped in defer, so every subscription sends a new synchronous request and parses the
 * body with ResponseUtils.parseBody into the expected type. fetchMetaObjects differs: it filters a
 * list by whether each item's bookmark request succeeds.
 */
package com.milevo.toast.file.repository.device;

import androidx.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.milevo.toast.file.model.EmptyResponse;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.object.gather.GatherResponse;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.network.ObjectApiQueryBuilder;
import com.milevo.toast.file.repository.LiveDataHolder;
import com.milevo.toast.file.repository.RequestTracker;
import com.milevo.toast.file.repository.ResourceLiveData;
import com.milevo.toast.file.repository.ResponseUtils;
import com.milevo.toast.file.view.drive.gather.DRIVE_GATHER_TYPE;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

/**
 * Gather and object metadata calls. Most come in pairs: a LiveData variant tracked with
 * addRequest, and a variant that runs the request inside a lambda and hands failures to Single.error.
 */
public class GatherObjectRepository extends RequestTracker {

    private static GatherObjectRepository instance;

    public static GatherObjectRepository getInstance() {
        if (null == instance) {
            instance = new GatherObjectRepository();
        }

        return instance;
    }

    private GatherObjectRepository() {
    }

    /**
     * Searches by query key within folderId; softDeleted is forwarded as a string unchanged.
     */
    public Single<GatherResponse> fetchGatherObjects(ObjectApiQueryBuilder.QueryKey what, String folderId, String softDeleted) {
        return Single.defer(() -> {
            try {
                return Single.just(ResponseUtils.parseBody(ApiRequests.searchFilesSync(what, folderId, softDeleted), GatherResponse.class));
            } catch (Exception exception) {
                return Single.error(exception);
            }
        });
    }

    /**
     * Fires the view count call for the object; nothing is returned and the call is not registered
     * with addRequest.
     */
    public void updateObjectKey(String objectId, String key) {
        ApiRequests.increaseViewCount(objectId, key);
    }

    /**
     * All arguments go unchanged to getFileChildrenWithKeys; queryGatherResponse sends the same
     * call synchronously.
     */
    public ResourceLiveData<GatherResponse> requestGatherResponse(final String objectId, final String pageToken, final boolean hasTotalCount, final String sortKey, final ObjectApiQueryBuilder.IncludeKey[] include) {
        return new LiveDataHolder<GatherResponse>(GatherResponse.class) {
            @Override
            @NonNull
            protected void onInitialize(ResourceLiveData<GatherResponse> result) {
                final Request request = ApiRequests.getFileChildrenWithKeys(objectId, pageToken, hasTotalCount, sortKey, include, result, result);

                addRequest(request);
            }
        }.getLiveData();
    }

    /**
     * Same parameters as requestGatherResponse. Exceptions from the request or the parsing are
     * handed to Single.error.
     */
    public Single<GatherResponse> queryGatherResponse(final String objectId, final String pageToken, final boolean hasTotalCount, final String sortKey, final ObjectApiQueryBuilder.IncludeKey[] include) {
        // Nothing is sent until subscription, and every new subscription sends the request again.
        return Single.defer(() -> {
            try {
                return Single.just(ResponseUtils.parseBody(ApiRequests.getFileChildrenWithKeysSync(objectId, pageToken, hasTotalCount, sortKey, include), GatherResponse.class));
            } catch (Exception exception) {
                return Single.error(exception);
            }
        });
    }

    /**
     * Gathers objects of one DRIVE_GATHER_TYPE; type, pageToken, sortKey and limit are forwarded
     * as given, matching fetchGatherByType's synchronous call.
     */
    public ResourceLiveData<GatherResponse> requestGatherByType(final DRIVE_GATHER_TYPE type, final String pageToken, final String sortKey, final int limit) {
        return new LiveDataHolder<GatherResponse>(GatherResponse.class) {
            @Override
            @NonNull
            protected void onInitialize(ResourceLiveData<GatherResponse> result) {
                final Request request = ApiRequests.gatherFiles(type, pageToken, sortKey, limit, result, result);

                addRequest(request);
            }
        }.getLiveData();
    }

    public Single<GatherResponse> fetchGatherByType(final DRIVE_GATHER_TYPE type, final String pageToken, final String sortKey, final int limit) {
        return Single.defer(() -> {
            try {
                return Single.just(ResponseUtils.parseBody(ApiRequests.gatherFilesSync(type, pageToken, sortKey, limit), GatherResponse.class));
            } catch (Exception exception) {
                return Single.error(exception);
            }
        });
    }

    /**
     * Loads one object's metadata; fetchMetaObject sends the same request synchronously and
     * unwraps its Volley failure.
     */
    public ResourceLiveData<MetaObject> requestMetaObject(final String objectId, final ObjectApiQueryBuilder.IncludeKey[] include, final String type) {
        return new LiveDataHolder<MetaObject>(MetaObject.class) {
            @Override
            @NonNull
            protected void onInitialize(ResourceLiveData<MetaObject> result) {
                final Request request = ApiRequests.getFileMetadata(objectId, include, type, result, result);

                addRequest(request);
            }
        }.getLiveData();
    }

    public Single<MetaObject> fetchMetaObject(final String objectId, final ObjectApiQueryBuilder.IncludeKey[] include, final String type) {
        return Single.defer(() -> {
            try {
                return Single.just(ResponseUtils.parseBody(ApiRequests.getFileMetadataSync(objectId, include, type), MetaObject.class));
            } catch (Exception exception) {
                // The server's answer (a vanished object's 404) rides on the request's VolleyError, not on its wrapper.
                return Single.error(exception.getCause() instanceof VolleyError ? exception.getCause() : exception);
            }
        });
    }

    /**
     * Searches by key type and value; unlike fetchGatherObjects it sends a type string rather than
     * a folder id and soft-delete value.
     */
    public ResourceLiveData<GatherResponse> requestGatherByKey(final ObjectApiQueryBuilder.QueryKey keyType, final String keyValue, final String type) {
        return new LiveDataHolder<GatherResponse>(GatherResponse.class) {
            @Override
            @NonNull
            protected void onInitialize(ResourceLiveData<GatherResponse> result) {
                final Request request = ApiRequests.searchFiles(keyType, keyValue, type, result, result);

                addRequest(request);
            }
        }.getLiveData();
    }

    /**
     * Sends the document preview request for menuId, with the reply typed as EmptyResponse.
     */
    public ResourceLiveData<EmptyResponse> requestEmptyResponse(String menuId) {
        return new LiveDataHolder<EmptyResponse>(EmptyResponse.class) {
            @Override
            @NonNull
            protected void onInitialize(ResourceLiveData<EmptyResponse> result) {
                final Request request = ApiRequests.previewDocument(menuId, result, result);

                addRequest(request);
            }
        }.getLiveData();
    }

    /**
     * Each item's bookmark request runs synchronously inside flatMap, one item after another as
     * fromIterable emits them. Because each inner Observable is just or empty and finishes at
     * once, survivors come out in input order. Example: for [a, b, c] where b's request throws,
     * the stream emits a then c.
     */
    public Observable<MetaObject> fetchMetaObjects(List<MetaObject> items) {
        // Items whose request fails are left out of the result
        return Observable.fromIterable(items)
                .flatMap(item -> {
                    try {
                        // The response of getBookmarkSync is discarded. The item itself is emitted
                        // unchanged, so this only checks that the request succeeds. An empty list
                        // gives no items.
                        ApiRequests.getBookmarkSync(item.getObjectId());
                        return Observable.just(item);
                    } catch (Exception e) {
                        return Observable.empty();
                    }
                });
    }

}
