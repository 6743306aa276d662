/*
 * Exposes two server calls as live data: the login history list and a request that posts a
 * caller-supplied body. Both build an anonymous holder whose onInitialize creates the Volley
 * request and registers it with addRequest from RequestTracker. The single shared instance is
 * created lazily.
 */
package com.milevo.toast.file.repository.history;

import com.android.volley.Request;
import com.milevo.toast.file.model.service.LoginHistory;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.repository.ListLiveData;
import com.milevo.toast.file.repository.ListLiveDataHolder;
import com.milevo.toast.file.repository.LiveDataHolder;
import com.milevo.toast.file.repository.RequestTracker;
import com.milevo.toast.file.repository.ResourceLiveData;

import java.util.List;

import org.json.JSONObject;

public class LoginHistoryRepository extends RequestTracker {
    private static LoginHistoryRepository instance;

    public static LoginHistoryRepository getInstance() {
        // Lazy creation with no locking, so this should only be reached from one thread at a time.
        if(instance == null) instance = new LoginHistoryRepository();
        return instance;
    }


    public ListLiveData<List<LoginHistory>, LoginHistory> getLoginHistory() {
        // LoginHistory.class is passed as the element type, so each list entry is parsed into a
        // LoginHistory.
        return new ListLiveDataHolder<List<LoginHistory>, LoginHistory>(LoginHistory.class) {
            @Override
            protected void onInitialize(ListLiveData<List<LoginHistory>, LoginHistory> listLiveData) {
                Request request = ApiRequests.getLoginHistories(listLiveData, listLiveData);
                addRequest(request);
            }
        }.getListLiveData();
    }

    /**
     * Despite its name, this sends body through ApiRequests.logoutOtherPlatform and hands the
     * reply back as a JSONObject.
     */
    public ResourceLiveData<JSONObject> fetchJson(String body) {
        return new LiveDataHolder<JSONObject>(JSONObject.class) {
            @Override
            protected void onInitialize(ResourceLiveData<JSONObject> resourceLiveData) {
                Request request = ApiRequests.logoutOtherPlatform(body, resourceLiveData, resourceLiveData);
                addRequest(request);
            }
        }.getLiveData();
    }
}
