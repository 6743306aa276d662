/*
 * Singleton exposing three video calls for an object: info, playback and encoding. Each returns
 * ResourceLiveData whose onInitialize gets a Volley Request from ApiRequests, with the
 * ResourceLiveData in both callback positions, and registers it with the inherited addRequest.
 */
package com.milevo.toast.file.repository.device;

import androidx.annotation.NonNull;

import com.android.volley.Request;
import com.milevo.toast.file.model.object.video.VideoEncodeResponse;
import com.milevo.toast.file.model.object.video.VideoInfo;
import com.milevo.toast.file.model.object.video.VideoPlay;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.repository.LiveDataHolder;
import com.milevo.toast.file.repository.RequestTracker;
import com.milevo.toast.file.repository.ResourceLiveData;

public class VideoRepository extends RequestTracker {

    private static VideoRepository instance;

    /**
     * Created on first use and returned for every later call.
     */
    public static VideoRepository getInstance() {
        if (null == instance) {
            instance = new VideoRepository();
        }

        return instance;
    }

    /**
     * objectId and queryKey are forwarded unchanged; requestVideoPlay takes the same pair for the
     * play call.
     */
    public ResourceLiveData<VideoInfo> requestVideoInfo(final String objectId, final String queryKey) {
        return new LiveDataHolder<VideoInfo>(VideoInfo.class) {
            @Override
            @NonNull
            protected void onInitialize(ResourceLiveData<VideoInfo> result) {
                final Request request = ApiRequests.getVideoInfo(objectId, queryKey, result, result);

                addRequest(request);
            }
        }.getLiveData();
    }

    public ResourceLiveData<VideoPlay> requestVideoPlay(final String objectId, final String queryKey) {
        return new LiveDataHolder<VideoPlay>(VideoPlay.class) {
            @Override
            @NonNull
            protected void onInitialize(ResourceLiveData<VideoPlay> result) {
                final Request request = ApiRequests.getVideoPlay(objectId, queryKey, result, result);

                addRequest(request);
            }
        }.getLiveData();
    }

    /**
     * hasVideoMediaInfo is a String, not a boolean, and is passed to requestVideoEncode as is.
     */
    public ResourceLiveData<VideoEncodeResponse> requestVideoEncode(final String objectId, final String hasVideoMediaInfo) {
        return new LiveDataHolder<VideoEncodeResponse>(VideoEncodeResponse.class) {
            @Override
            @NonNull
            protected void onInitialize(ResourceLiveData<VideoEncodeResponse> result) {
                final Request request = ApiRequests.requestVideoEncode(objectId, hasVideoMediaInfo, result, result);

                addRequest(request);
            }
        }.getLiveData();
    }


}
