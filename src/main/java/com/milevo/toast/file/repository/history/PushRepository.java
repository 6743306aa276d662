/*
 * Wraps two push-configuration server calls as ResourceLiveData. In each one, an anonymous
 * LiveDataHolder builds the Volley request in onInitialize and registers it through addRequest.
 */
package com.milevo.toast.file.repository.history;

import com.android.volley.Request;
import com.milevo.toast.file.model.push.Push;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.repository.LiveDataHolder;
import com.milevo.toast.file.repository.RequestTracker;
import com.milevo.toast.file.repository.ResourceLiveData;

public class PushRepository extends RequestTracker {
    private static PushRepository instance;
    public static PushRepository getInstance() {
        if(instance == null) instance = new PushRepository();
        return instance;
    }

    /**
     * Posts the given Push through ApiRequests.updatePushConfig. The result type is Object, so
     * callers only learn whether the call succeeded.
     */
    public ResourceLiveData<Object> sendPush(Push body) {
        return new LiveDataHolder<Object>(Object.class) {
            @Override
            protected void onInitialize(ResourceLiveData<Object> resourceLiveData) {
                Request request = ApiRequests.updatePushConfig(body, resourceLiveData, resourceLiveData);
                addRequest(request);
            }
        }.getLiveData();
    }

    /**
     * Reads the current push configuration with ApiRequests.getPushConfig and parses it into a
     * Push.
     */
    public ResourceLiveData<Push> getLatestPush() {
        return new LiveDataHolder<Push>(Push.class) {
            @Override
            protected void onInitialize(ResourceLiveData<Push> resourceLiveData) {
                Request request = ApiRequests.getPushConfig(resourceLiveData, resourceLiveData);
                addRequest(request);
            }
        }.getLiveData();
    }
}
