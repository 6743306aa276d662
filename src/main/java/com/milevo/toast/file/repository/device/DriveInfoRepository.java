/*
 * Singleton offering the service about API for a given drive or for the current service. Results
 * come either as ResourceLiveData whose request is registered with the inherited addRequest, or as
 * Rx streams. The Rx streams make the synchronous call on every subscription and parse the body
 * with ResponseUtils.parseBody.
 */
package com.milevo.toast.file.repository.device;

import com.android.volley.VolleyError;
import com.milevo.toast.file.model.service.About;
import com.milevo.toast.file.model.service.DriveInfo;
import com.milevo.toast.file.model.service.MetaDrive;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.network.error.CustomVolleyError;
import com.milevo.toast.file.repository.LiveDataHolder;
import com.milevo.toast.file.repository.RequestTracker;
import com.milevo.toast.file.repository.ResourceLiveData;
import com.milevo.toast.file.repository.ResponseUtils;

import io.reactivex.Observable;
import io.reactivex.Single;

public class DriveInfoRepository extends RequestTracker {

    private static DriveInfoRepository instance;

    public static DriveInfoRepository getInstance() {
        if (null == instance) {
            instance = new DriveInfoRepository();
        }

        return instance;
    }

    private DriveInfoRepository() {
    }

    /**
     * The same ResourceLiveData is handed to the API call in both callback positions.
     */
    public ResourceLiveData<MetaDrive> fetchMetaDrive(final String driveId) {
        return new LiveDataHolder<MetaDrive>(MetaDrive.class) {
            @Override
            protected void onInitialize(ResourceLiveData<MetaDrive> result) {
                addRequest(ApiRequests.getServiceAboutV2(driveId, result, result));
            }
        }.getLiveData();
    }

    /**
     * defer makes each subscription send its own request. When the failure's cause is a
     * VolleyError, its network response is rewrapped in a CustomVolleyError carrying driveId, so a
     * subscriber can tell which drive failed; any other exception is emitted unchanged.
     */
    public Observable<DriveInfo> fetchDriveInfo(String driveId) {
        return Observable.defer(() -> {
            try {
                return Observable.just(ResponseUtils.parseBody(ApiRequests.getServiceAboutV2Sync(driveId), DriveInfo.class));
            } catch (Exception exception) {
                Throwable cause = exception.getCause();

                if (cause instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) cause;
                    CustomVolleyError customVolleyError = new CustomVolleyError(volleyError.networkResponse);
                    customVolleyError.setData(driveId);
                    return Observable.error(customVolleyError);
                }

                return Observable.error(exception);
            }
        });
    }

    /**
     * The cache argument is the negation of isRefresh: a refresh passes false, a normal fetch
     * passes true.
     */
    public ResourceLiveData<About> fetchAbout(boolean isRefresh) {
        return new LiveDataHolder<About>(About.class) {
            @Override
            protected void onInitialize(ResourceLiveData<About> result) {
                addRequest(ApiRequests.getServiceAboutV2ByCache(!isRefresh, result, result));
            }
        }.getLiveData();
    }

    /**
     * Same inversion as fetchAbout: refresh true passes false as the cache argument, and the
     * request runs only once subscribed.
     */
    public Single<About> fetchAboutRx(final boolean refresh) {
        return Single.defer(() -> {
            try {
                // Any exception from the request or the parsing goes to Single.error instead of being
                // thrown.
                return Single.just(ResponseUtils.parseBody(ApiRequests.getServiceAboutV2ByCacheSync(!refresh), About.class));
            } catch (Exception exception) {
                return Single.error(exception);
            }
        });
    }

}
