/*
 * Wraps device-search, invalid-object, login and auth server calls, mostly as ResourceLiveData
 * built through anonymous LiveDataHolders registered with addRequest. Two methods fire requests
 * with empty callbacks and never register them. parseAuthInfo works offline, turning a URL-encoded
 * JSON string into a Resource.
 */
package com.milevo.toast.file.repository.service;

import com.android.volley.VolleyError;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.common.util.UrlCodecUtils;
import com.milevo.toast.file.model.object.InvalidObjectSummary;
import com.milevo.toast.file.model.service.AuthInfo;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.remote.model.DeviceSearchResponse;
import com.milevo.toast.file.repository.LiveDataHolder;
import com.milevo.toast.file.repository.RequestTracker;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.ResourceLiveData;

import org.json.JSONObject;

public class DeviceAuthRepository extends RequestTracker {
	private static DeviceAuthRepository instance;

	private DeviceAuthRepository() {
	}

	public static DeviceAuthRepository getInstance() {
		if (instance == null) {
			instance = new DeviceAuthRepository();
		}

		return instance;
	}

	/* ========================================================
	 * Public methods
	 * ======================================================== */

	public ResourceLiveData<DeviceSearchResponse> searchDevices() {
		// The account id is read once, when searchDevices is called. A later change to the session
		// does not affect a request already built.
		final String accessToken = AppSession.getAccountId();
		return new LiveDataHolder<DeviceSearchResponse>(DeviceSearchResponse.class) {
			@Override
			protected void onInitialize(ResourceLiveData<DeviceSearchResponse> resourceLiveData) {
				addRequest(ApiRequests.searchDevice(accessToken, resourceLiveData, resourceLiveData));
			}
		}.getLiveData();
	}

	public ResourceLiveData<InvalidObjectSummary> getInvalidObjects() {
		return new LiveDataHolder<InvalidObjectSummary>(InvalidObjectSummary.class) {
			@Override
			protected void onInitialize(ResourceLiveData<InvalidObjectSummary> resourceLiveData) {
				addRequest(ApiRequests.getPreemptiveSummary(resourceLiveData, resourceLiveData));
			}
		}.getLiveData();
	}

	public void refreshDevices() {
		// Both callbacks do nothing, so the outcome is discarded. The request is also not passed
		// to addRequest, so this tracker does not hold it.
		ApiRequests.deletePreemptiveFiles(jsonObject -> { }, error -> { });
	}

	public Resource<AuthInfo> parseAuthInfo(String url) {
		try {
			// Decodes first because the JSON arrives percent-encoded. The text must decode to a
			// JSON object, not an array.
			url = UrlCodecUtils.urlDecode(url);
			return Resource.success(JsonUtil.fromJsonObject(new JSONObject(url), AuthInfo.class));
		} catch (Exception e) {
			// Any decode, JSON or mapping failure gives an error Resource with an empty
			// VolleyError and null data, so the cause is lost.
			return Resource.error(new VolleyError(), null);
		}
	}

	public void refreshAuth() {
		// Fire-and-forget: the success and error callbacks are empty, so nothing is reported back.
		ApiRequests.getActivityLogin(jsonObject -> { }, error -> { });
	}

	public ResourceLiveData<AuthInfo> getAuthInfo() {
		return new LiveDataHolder<AuthInfo>(AuthInfo.class) {
			@Override
			protected void onInitialize(ResourceLiveData<AuthInfo> resourceLiveData) {
				addRequest(ApiRequests.requestLoginAccessToken(resourceLiveData, resourceLiveData));
			}
		}.getLiveData();
	}
}
