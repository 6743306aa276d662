/*
 * Requests a device summary and turns its reply into a RemoteDeviceSummaryEvent.
 * requestDeviceSummary builds an empty request. For the local device it posts that request on the
 * EventBus as a local control message. For any other device it sends it over the network, and only
 * a failed send posts an event right away. execute parses the reply, always labels the event
 * DEVICE_SUMMARY_RESPONSE whatever nextTypeName says, and posts one event whether or not parsing
 * succeeds. Unlike the rename and list handlers, it does not check whether the device is running
 * before handling a reply.
 */
package com.milevo.toast.file.remote.list;

import androidx.annotation.WorkerThread;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.RemoteMessageHelper;
import com.milevo.toast.file.remote.event.RemoteDeviceSummaryEvent;
import com.milevo.toast.file.remote.model.filelist.DeviceSummaryResponse;
import com.milevo.toast.file.remote.request.RemoteNotifier;
import com.milevo.toast.file.remote.request.RemoteRequestManager;
import com.milevo.toast.file.rtcs.RtcsEvent;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.IOException;
import java.lang.reflect.Type;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class DeviceSummaryHandler extends RemoteNotifier {
    public DeviceSummaryHandler(RemoteRequestManager requestRef, Gson gson) {
        super(requestRef, gson);
    }

    @WorkerThread
    @Override
    public void execute(String deviceId, String currentDeviceId, String jsonData, boolean isSuccess,
                        Integer errorCode, String nextTypeName) {
        // The type is fixed, so the nextTypeName argument is ignored, as is currentDeviceId.
        final RemoteConfig.TYPE nextType = RemoteConfig.TYPE.DEVICE_SUMMARY_RESPONSE;
        RemoteDeviceSummaryEvent event = null;
        DeviceSummaryResponse data = null;
        try {
            // Parsing happens for failed replies too, so an error reply's body can still reach
            // subscribers as data.
            Type type = new TypeToken<DeviceSummaryResponse>() { }.getType();
            data = (DeviceSummaryResponse) gson.fromJson(jsonData, type);
            // Required fields are checked only on success, and a failed reply keeps its own
            // errorCode. If a successful reply parses to null, this call throws and the catch
            // reports 933.
            if (isSuccess && !data.hasRequiredData()) {
                throw new IOException("JSON_PARSE_ERROR");
            }

            event = new RemoteDeviceSummaryEvent(nextType, deviceId, isSuccess, errorCode, data);

        } catch (Exception e) {
            // data keeps whatever was parsed before the exception, so subscribers may get a parsed
            // response together with isSuccess false and code 933.
            event = new RemoteDeviceSummaryEvent(nextType,
                                                 deviceId, false, 933, data);
            BaseLog.d("handleResponseDeviceSummary> Exception: " + e);
        } finally {
            // Through finally, EventBus.getDefault().k receives exactly one event per reply, on success and
            // failure alike.
            EventBus.getDefault()
                    .post(event);
        }
    }

    @WorkerThread
    public void requestDeviceSummary(final String deviceId) {
        final RemoteConfig.TYPE currentType = RemoteConfig.TYPE.DEVICE_SUMMARY_REQUEST;
        final JSONObject json = RemoteMessageHelper.buildEmptyRequest(gson, deviceId, currentType);
        DriveDeviceState deviceState = DriveDeviceState.getInstance();
        // The local device is reached through the EventBus instead of the network, and this path
        // posts no failure event.
        if (deviceState.isLocalDevice(deviceId)) {
            EventBus.getDefault()
                    .post(new RtcsEvent(RtcsEvent.TYPE.LOCAL_CONTROL_MESSAGE, json.toString()));
        } else {
            ApiRequests.sendMessage(json,
                                    (JSONObject response) -> {

                                    },
                                    (VolleyError error) -> {
                                        NetworkResponseError responseError = ErrorClassifier.toNetworkResponseError(
                                                error);
                                        // The failure event uses the type that
                                        // RemoteConfig.nextType gives for the request type. It
                                        // carries code -1 and the classified NetworkResponseError
                                        // in place of parsed data.
                                        final RemoteConfig.TYPE nextType = RemoteConfig.nextType(currentType);
                                        RemoteDeviceSummaryEvent requestEvent = new RemoteDeviceSummaryEvent(nextType,
                                                                                                             deviceId,
                                                                                                             false, -1,
                                                                                                             responseError);
                                        EventBus.getDefault()
                                                .post(requestEvent);
                                    });
        }
    }

}
