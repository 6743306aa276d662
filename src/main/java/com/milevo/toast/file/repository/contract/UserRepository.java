/*
 * Provides the user as ResourceLiveData. fetchUser sends updateMe with a user ID, and
 * fetchCurrentUser sends getMe. Each uses an anonymous LiveDataHolder whose onInitialize builds
 * one Volley request and passes it to addRequest.
 */
package com.milevo.toast.file.repository.contract;

import com.android.volley.Request;
import com.milevo.toast.file.model.initialinfo.User;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.repository.LiveDataHolder;
import com.milevo.toast.file.repository.RequestTracker;
import com.milevo.toast.file.repository.ResourceLiveData;

public class UserRepository extends RequestTracker {
    private static UserRepository instance;

    public static UserRepository getInstance() {
        // Created lazily on first call without a lock. The class declares no private constructor,
        // so other code can still build separate instances.
        if (instance == null) {
            instance = new UserRepository();
        }
        return instance;
    }

    public ResourceLiveData<User> fetchUser(final String userId) {
        return new LiveDataHolder<User>(User.class) {
            @Override
            protected void onInitialize(ResourceLiveData<User> liveData) {
                // Despite the method name, this issues ApiRequests.updateMe for the given ID.
                Request request = ApiRequests.updateMe(userId, liveData, liveData);
                addRequest(request);
            }
        }.getLiveData();
    }

    public ResourceLiveData<User> fetchCurrentUser() {
        return new LiveDataHolder<User>(User.class) {
            @Override
            protected void onInitialize(ResourceLiveData<User> liveData) {
                Request request = ApiRequests.getMe(liveData, liveData);
                addRequest(request);
            }
        }.getLiveData();
    }
}
