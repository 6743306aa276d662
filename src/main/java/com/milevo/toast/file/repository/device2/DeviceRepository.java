/*
 * Hands out device data from the server in two forms. getDevices and wakeUpDevice each return a
 * ResourceLiveData fed by an ApiRequests call. Each call is built inside an anonymous
 * LiveDataHolder's onInitialize and registered through addRequest, which is inherited from
 * RequestTracker. getDeviceConnection instead wraps a synchronous check in an RxJava Observable.
 */
package com.milevo.toast.file.repository.device2;

import com.milevo.toast.file.model.remote.DeviceConnection;
import com.milevo.toast.file.model.remote.DevicesResponse;
import com.milevo.toast.file.model.remote.WakeUpDevicePushResponse;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.push.PushType;
import com.milevo.toast.file.repository.LiveDataHolder;
import com.milevo.toast.file.repository.RequestTracker;
import com.milevo.toast.file.repository.ResponseUtils;
import com.milevo.toast.file.repository.ResourceLiveData;

import io.reactivex.Observable;

public class DeviceRepository extends RequestTracker {
	/**
	 * Created lazily by getInstance; nothing else assigns it.
	 */
	private static DeviceRepository instance;

	private DeviceRepository() {
	}

	public static DeviceRepository getInstance() {
		// The check is not synchronized, so two threads calling at the same moment could each
		// build an instance.
		if (instance == null) {
			instance = new DeviceRepository();
		}

		return instance;
	}

	/* ========================================================
	 * Public methods
	 * ======================================================== */

	public ResourceLiveData<DevicesResponse> getDevices() {
		return new LiveDataHolder<DevicesResponse>(DevicesResponse.class) {
			@Override
			protected void onInitialize(ResourceLiveData<DevicesResponse> resourceLiveData) {
				// The same live data object is passed for both callback parameters, so success and
				// failure both land on the object the caller observes.
				addRequest(ApiRequests.getDevice(resourceLiveData, resourceLiveData));
			}
		}.getLiveData();
	}

	public Observable<DeviceConnection> getDeviceConnection(String remoteDeviceId) {
		// Because of defer, the blocking request runs only when someone subscribes, on the
		// subscribing thread, and again for each new subscription.
		return Observable.defer(() -> {
			try {
				return Observable.just(ResponseUtils.parseBody(ApiRequests.checkConnectionSync(remoteDeviceId), DeviceConnection.class));
			} catch (Exception e) {
				// A failure in the request or in parsing becomes an onError signal rather than
				// being thrown to the subscriber.
				return Observable.error(e);
			}
		});
	}

	public ResourceLiveData<WakeUpDevicePushResponse> wakeUpDevice(String remoteDeviceId) {
		return new LiveDataHolder<WakeUpDevicePushResponse>(WakeUpDevicePushResponse.class) {
			@Override
			protected void onInitialize(ResourceLiveData<WakeUpDevicePushResponse> resourceLiveData) {
				// Sends a WAKE_UP push aimed at the given remote device id; the parsed reply
				// arrives through the returned live data.
				addRequest(ApiRequests.sendPush(PushType.WAKE_UP, remoteDeviceId, resourceLiveData, resourceLiveData));
			}
		}.getLiveData();
	}
}
