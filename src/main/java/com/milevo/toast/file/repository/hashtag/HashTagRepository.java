/*
 * Singleton for hash tag calls, mostly returned as ResourceLiveData built by LiveDataHolder, with
 * the ResourceLiveData given to ApiRequests in both callback positions. Several method names
 * differ from the ApiRequests call they make. For example, putHashTags sends deleteHashTags, so
 * read the called request rather than the method name.
 */
package com.milevo.toast.file.repository.hashtag;

import androidx.annotation.NonNull;

import com.android.volley.Request;
import com.milevo.toast.file.model.hashtag.HashTag;
import com.milevo.toast.file.model.hashtag.HashTagSaveResponse;
import com.milevo.toast.file.model.object.gather.GatherResponse;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.repository.LiveDataHolder;
import com.milevo.toast.file.repository.RequestTracker;
import com.milevo.toast.file.repository.ResourceLiveData;
import com.milevo.toast.file.repository.ResponseUtils;

import io.reactivex.Single;

import java.util.List;

/**
 * Hash tag API calls. The LiveData methods track their request with addRequest.
 * fetchGatherResponse runs its request inside the lambda and hands exceptions to Single.error instead of
 * throwing them.
 */
public class HashTagRepository extends RequestTracker {

    private static HashTagRepository instance;

    public static HashTagRepository getInstance() {
        if (null == instance) {
            instance = new HashTagRepository();
        }

        return instance;
    }

    /**
     * Sends updateHashTags with the tag strings and user ids.
     */
    public ResourceLiveData<HashTagSaveResponse> postHashTags(final List<String> hashTags, final List<String> userIds) {
        return new LiveDataHolder<HashTagSaveResponse>(HashTagSaveResponse.class) {
            @Override
            @NonNull
            protected void onInitialize(ResourceLiveData<HashTagSaveResponse> result) {
                final Request request = ApiRequests.updateHashTags(hashTags, userIds, result, result);

                addRequest(request);
            }
        }.getLiveData();
    }

    /**
     * Sends deleteHashTags with the tag strings and object ids.
     */
    public ResourceLiveData<HashTagSaveResponse> putHashTags(final List<String> hashTags, final List<String> objectIds) {
        return new LiveDataHolder<HashTagSaveResponse>(HashTagSaveResponse.class) {
            @Override
            @NonNull
            protected void onInitialize(ResourceLiveData<HashTagSaveResponse> result) {
                final Request request = ApiRequests.deleteHashTags(hashTags, objectIds, result, result);

                addRequest(request);
            }
        }.getLiveData();
    }

    /**
     * Calls deactivateHashTag for the id and tag; that call's result is not passed to addRequest,
     * and the LiveData is typed as plain Object.
     */
    public ResourceLiveData<Object> updateHashTag(final String hashTagId, final String hashTag) {
        return new LiveDataHolder<Object>(Object.class) {
            @Override
            protected void onInitialize(ResourceLiveData<Object> result) {
                ApiRequests.deactivateHashTag(hashTagId, hashTag, result, result);
            }
        }.getLiveData();
    }

    /**
     * Sends the hash tag results request for the given ids synchronously once subscribed, and
     * again on every new subscription.
     */
    public Single<GatherResponse> fetchGatherResponse(List<String> hashTagIds) {
        return Single.defer(() -> {
            try {
                // A failure in either the request or the parsing into GatherResponse goes to Single.error,
                // not to the caller as an exception.
                return Single.just(ResponseUtils.parseBody(ApiRequests.getHashTagResultsSync(hashTagIds), GatherResponse.class));
            } catch (Exception exception) {
                return Single.error(exception);
            }
        });
    }

    /**
     * Sends getOverlayHashTags with the tag strings; the reply is typed as HashTag.
     */
    public ResourceLiveData<HashTag> getHashTags(List<String> hashTags) {
        return new LiveDataHolder<HashTag>(HashTag.class) {
            @Override
            @NonNull
            protected void onInitialize(ResourceLiveData<HashTag> result) {
                final Request request = ApiRequests.getOverlayHashTags(hashTags, result, result);

                addRequest(request);
            }
        }.getLiveData();
    }

    /**
     * Sends getRecommendHashTags with the given ids, typed as HashTag like getHashTags.
     */
    public ResourceLiveData<HashTag> getHashTagsByIds(List<String> ids) {
        return new LiveDataHolder<HashTag>(HashTag.class) {
            @Override
            @NonNull
            protected void onInitialize(ResourceLiveData<HashTag> result) {
                final Request request = ApiRequests.getRecommendHashTags(ids, result, result);

                addRequest(request);
            }
        }.getLiveData();
    }

}
