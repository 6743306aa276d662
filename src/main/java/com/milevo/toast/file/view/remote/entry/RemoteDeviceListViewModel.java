/*
 * Loads my device list from DeviceRepository and publishes it through LiveData, then checks each
 * device's connection on an io thread and, for connected ones, asks RemoteRequestManager for a
 * storage summary. That summary comes back later as a RemoteDeviceSummaryEvent on the EventBus and
 * is republished as a pair of device id and response. The view model registers with the EventBus
 * in its constructor and unregisters in onCleared, which also cancels pending connection checks.
 * refreshDevice only works after startObserving has delivered a list.
 */
package com.milevo.toast.file.view.remote.entry;

import android.util.Pair;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.milevo.toast.file.model.remote.DeviceConnection;
import com.milevo.toast.file.model.remote.DevicesResponse;
import com.milevo.toast.file.model.remote.WakeUpDevicePushResponse;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.event.RemoteDeviceSummaryEvent;
import com.milevo.toast.file.remote.model.Device;
import com.milevo.toast.file.remote.model.filelist.DeviceSummaryResponse;
import com.milevo.toast.file.remote.request.RemoteRequestManager;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.Status;
import com.milevo.toast.file.repository.device2.DeviceRepository;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * My registered devices with their connection state and storage summaries, and the wake-up push.
 */
public class RemoteDeviceListViewModel extends ViewModel {
    private final DeviceRepository repository = DeviceRepository.getInstance();
    /**
     * Holds the connection-check subscriptions so onCleared can cancel them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * A mediator so each startObserving call can swap in a fresh repository source.
     */
    private final MediatorLiveData<Resource<DevicesResponse>> devicesResult = new MediatorLiveData<>();
    private final MutableLiveData<List<Device>> devices = new MutableLiveData<>();
    private final MutableLiveData<Pair<String, DeviceSummaryResponse>> deviceSummary = new MutableLiveData<>();
    private final MediatorLiveData<Resource<WakeUpDevicePushResponse>> wakeUpResult = new MediatorLiveData<>();
    /**
     * The source added last, kept so the next startObserving can detach it.
     */
    private LiveData<Resource<DevicesResponse>> devicesSource;

    public RemoteDeviceListViewModel() {
        EventBus.getDefault().register(this);
    }

    /**
     * Copies the connection state the server reports onto the device.
     */
    public static void setupDevice(Device device, DeviceConnection connection) {
        // Changes the device object in place; observers only see it when the devices LiveData is
        // set again.
        device.setIsConnected(connection.isConnected());
    }

    public void observeDevices(LifecycleOwner owner, Observer<List<Device>> observer) {
        devices.observe(owner, observer);
    }

    public void observeDevicesResult(LifecycleOwner owner, Observer<Resource<DevicesResponse>> observer) {
        devicesResult.observe(owner, observer);
    }

    public void observeDeviceSummary(LifecycleOwner owner, Observer<Pair<String, DeviceSummaryResponse>> observer) {
        deviceSummary.observe(owner, observer);
    }

    public void observeWakeUpResult(LifecycleOwner owner, Observer<Resource<WakeUpDevicePushResponse>> observer) {
        wakeUpResult.observe(owner, observer);
    }

    /**
     * Reloads the device list; each device then gets its connection state and, when connected, a
     * storage summary request.
     */
    public void startObserving() {
        if (devicesSource != null) {
            // Without this removal every reload would add another source and each result would be
            // handled once per attached source.
            devicesResult.removeSource(devicesSource);
        }
        devicesSource = repository.getDevices();
        devicesResult.addSource(devicesSource, resource -> {
            // Every status, including loading and error, is forwarded; only a successful response
            // with data updates the device list.
            devicesResult.setValue(resource);
            if (resource != null && resource.status == Status.SUCCESS && resource.data != null) {
                // A new list, so later changes to the response's list do not reach it; a null
                // device list becomes an empty one.
                List<Device> list = resource.data.getDeviceList() != null
                        ? new ArrayList<>(resource.data.getDeviceList()) : new ArrayList<>();
                // the listed devices are the ones the device screens then look up
                DriveDeviceState.getInstance().setDevices(list);
                devices.setValue(list);
                checkConnections(list);
            }
        });
    }

    /**
     * Re-checks only loaded devices whose id equals deviceId; before the first load, or with no
     * match, no request is made.
     */
    public void refreshDevice(String deviceId) {
        List<Device> list = devices.getValue();
        if (list == null) {
            return;
        }
        List<Device> targets = new ArrayList<>();
        for (Device device : list) {
            // Devices without an id are skipped rather than compared.
            if (device.getDeviceId() != null && device.getDeviceId().equals(deviceId)) {
                targets.add(device);
            }
        }
        checkConnections(targets);
    }

    public void requestWakeUp(String deviceId, String deviceName) {
        // Each call attaches that device's repository LiveData as another source of wakeUpResult,
        // whose values pass straight to observers.
        wakeUpResult.addSource(repository.wakeUpDevice(deviceId), wakeUpResult::setValue);
    }

    private void checkConnections(List<Device> targets) {
        // flatMap runs the per-device requests concurrently, and a failing request becomes an
        // empty stream so one unreachable device does not end the whole check.
        // DeviceConnectionCombiner.INSTANCE is flatMap's result selector, so each emitted value is
        // what it makes of the device and that device's response.
        disposables.add(Observable.fromIterable(targets)
                .flatMap(device -> repository.getDeviceConnection(device.getDeviceId())
                        .onErrorResumeNext(Observable.empty()), DeviceConnectionCombiner.INSTANCE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(connection -> {
                    // Re-emits the same list object so observers rebind after each connection
                    // result.
                    devices.setValue(devices.getValue());
                    // Only connected devices get a summary request; its answer returns through
                    // onMessageEvent.
                    if (connection.isConnected()) {
                        RemoteRequestManager.getInstance().sendDeviceSummaryResponse(connection.getDeviceId());
                    }
                }, error -> { }));
    }

    /**
     * Delivered on the main thread, so setValue may be called; failed events and other event types
     * are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteDeviceSummaryEvent event) {
        if (event.type == RemoteConfig.TYPE.DEVICE_SUMMARY_RESPONSE && event.isSuccessful) {
            deviceSummary.setValue(new Pair<>(event.deviceId, event.deviceSummaryResponse));
        }
    }

    @Override
    protected void onCleared() {
        // Unregistering stops the EventBus from holding this view model; clear() disposes pending
        // checks while leaving the container usable.
        EventBus.getDefault().unregister(this);
        disposables.clear();
    }
}
