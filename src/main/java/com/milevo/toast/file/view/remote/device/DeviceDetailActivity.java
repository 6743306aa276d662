/*
 * Shows one device's details: a toolbar title and a list of storage summaries, for either this
 * phone or a remote device. On a fresh start it reads the device id from the intent, fetches the
 * device record, then its connection status, and updateTitle schedules refreshStorageList. That
 * step either measures local storage paths directly or asks RemoteRequestManager for a summary,
 * which arrives later as a DEVICE_SUMMARY_RESPONSE event. Event-bus handlers filter on deviceId
 * and update the shared device, storageSummaries list and adapter in place. When the activity is
 * recreated, the device comes back from ParcelablePreferences instead of the network.
 */
package com.milevo.toast.file.view.remote.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.android.volley.VolleyError;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.application.config.ExternalStorageTypeResource;
import com.milevo.toast.file.application.event.StorageEvent;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.util.DeviceInfo;
import com.milevo.toast.file.common.util.StorageSizes;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.network.error.ErrorMessageHelper;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.event.RemoteAccessPermissionEvent;
import com.milevo.toast.file.remote.event.RemoteDeviceRenameEvent;
import com.milevo.toast.file.remote.event.RemoteDeviceSummaryEvent;
import com.milevo.toast.file.remote.event.RemoteEvent;
import com.milevo.toast.file.remote.event.RemoteStorageMountEvent;
import com.milevo.toast.file.remote.model.Device;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.filelist.DeviceSummaryResponse;
import com.milevo.toast.file.remote.model.filelist.StorageSummary;
import com.milevo.toast.file.remote.request.RemoteRequestManager;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.dialog.DeviceActions;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the adapter's button listener, so connect, disconnect and rename taps in the list
 * rows are handled here.
 */
public class DeviceDetailActivity
        extends BaseAppCompatActivity
        implements RemoteStorageSummaryAdapter.OnButtonClickListener
{
    /**
     * Device being shown; null until loaded, and it can stay null when this phone is shown without
     * a registered record (nonRegisteredCurrent).
     */
    private Device device;
    private RemoteStorageSummaryAdapter adapter;
    /**
     * Handed to the adapter once and then changed only in place, never replaced, so the adapter
     * sees each change after notifyDataSetChanged.
     */
    private List<StorageSummary> storageSummaries = new ArrayList<>();

    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.storage_summary_recyclerview) RecyclerView mRecyclerView;

    private String osType;
    /**
     * Id from the intent; the event handlers compare against it to ignore events about other
     * devices.
     */
    private String deviceId;
    /**
     * True when showing this phone without a registered device record; lets the title and storage
     * code run while device is null.
     */
    private boolean nonRegisteredCurrent;
    private boolean unregisteredShown;

    @Override
    public void onNetworkErrorDismissed(final NetworkResponseError networkResponseError)
    {
        ToastHelper.showToast(getString(R.string.error_problem));
    }

    /**
     * Copies a dialog's result into the in-memory device and the adapter; does nothing while the
     * device is still unloaded.
     */
    @Override
    public void onFileDialogResult(String from, boolean isAccessible, String deviceName)
    {
        if (device != null) {
            device.setDeviceName(deviceName);
            device.setIsAccessible(isAccessible);
            adapter.updateDeviceInfo(deviceName, isAccessible);
        }
    }

    /**
     * Checks whether `from` is the local device. If it is, the screen switches to the local device
     * record and is titled with the Bluetooth name; otherwise the screen closes.
     */
    @Override
    public void onRemoteFileChanged(String from, String fullPath, boolean isRootPath)
    {
        boolean isCurrentDevice = DriveDeviceState.getInstance().isLocalDevice(from);

        nonRegisteredCurrent = isCurrentDevice;
        if (adapter != null)
            adapter.setCurrentDevice(isCurrentDevice);

        if (isCurrentDevice) {
            device = DriveDeviceState.getInstance().getMyDevice();

            String deviceName = DeviceInfo.getBluetoothName();
            mToolbar.setTitle(getString(R.string.menu_current_device_name, deviceName));

            if (adapter != null)
                adapter.setDevice(device);
        } else {
            onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A successful return from device registration picks up the new local device record and
        // gives it to the adapter; any other result goes to the base class.
        if (requestCode == ActivityNavigator.REQUEST_REGISTER_DEVICE && resultCode == RESULT_OK) {
            device = DriveDeviceState.getInstance().getMyDevice();
            if (device != null) {
                if (adapter != null )
                    adapter.setDevice(device);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Runs after super so that leaving the screen uses the slide-right animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClickConnectBtn()
    {
        ActivityNavigator.startDeviceConnect(this, 0, null);
    }

    @Override
    public void onClickDisconnectBtn(Device device)
    {
        DeviceActions.showDeviceDisconnectAlert(getSupportFragmentManager(), this, device, null, pageKey);
    }

    @Override
    public void onClickRenameBtn(Device device)
    {
        DeviceActions.showRenameDeviceDialog(getSupportFragmentManager(), this, device.getDeviceId(),
                device.getDeviceName(), null, pageKey);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Returns before any layout or binding when isAppLaunchValid() reports true, so none of
        // the views exist in that case.
        if (isAppLaunchValid()) {
            return;
        }

        initLayout(R.layout.activity_device_detail);
        initViews(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Only the flag goes into the Bundle; the device is kept through ParcelablePreferences
        // under "ARG_DEVICE" and read back in restoreState.
        outState.putBoolean("ARG_NON_REGISTERED_CURRENT", nonRegisteredCurrent);
        ParcelablePreferences.setParcelable("ARG_DEVICE", device);
    }

    /**
     * Ignores events for other devices. When access is lost, a toast is shown and the screen
     * closes, unless the device is the local one (see finishIfNotAccessible).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteAccessPermissionEvent event)
    {
        if (deviceId == null || !deviceId.equals(event.deviceId)) {
            return;
        }

        if (!event.isAccessible) {
            if (!unregisteredShown) {
                String message = getString(R.string.error_device_unregistered_already, event.deviceName);
                ToastHelper.showToastWithDuration(message, 0);
            }
            finishIfNotAccessible();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Main handler for remote events about this device; nothing runs until the adapter exists,
     * which first happens in refreshStorageList.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteEvent event)
    {
        RemoteConfig.TYPE eventType = event.type;

        if (!StringUtils.equalsNonNull(event.deviceId, deviceId) || adapter == null) {
            return;
        }

        if (eventType == RemoteConfig.TYPE.DEVICE_RENAME) {
            onDeviceRenamed((RemoteDeviceRenameEvent) event);


        } else if (eventType == RemoteConfig.TYPE.STORAGE_MOUNT) {
            // A mount rebuilds the whole list, either by measuring local storage again or by
            // sending a new remote summary request.
            refreshStorageList();

        } else if (eventType == RemoteConfig.TYPE.STORAGE_UNMOUNT) {
            // Removes the first summary whose object name matches the event's file info; breaking
            // right after remove means the for-each loop never continues over the changed list.
            RemoteStorageMountEvent mountEvent = (RemoteStorageMountEvent) event;
            FileInfo fileInfo = mountEvent.fileInfo;
            for (StorageSummary storageSummary : storageSummaries) {
                if (!ObjectsCompat.equals(fileInfo.getObjectName(), storageSummary.getObjectName())) {
                    continue;
                }
                storageSummaries.remove(storageSummary);
                adapter.notifyDataSetChanged();
                break;
            }

            // Only remote devices get a toast. The storage name comes from mapping the event's
            // remote storage type through ExternalStorageType to an ExternalStorageTypeResource.
            if (!DriveDeviceState.getInstance().isLocalDevice(device.getDeviceId())) {
                String message = ErrorMessageHelper.getErrorMessageWithDevice(957,
                        DriveDeviceState.getInstance().getDeviceDisplayName(deviceId),
                        ExternalStorageTypeResource.findExternalStorageTypeResource(
                                ExternalStorageType.getStorageTypeByRemoteType(
                                        mountEvent.fileInfo.getStorageType()))
                                .getStorageName(getApplicationContext()));
                ToastHelper.showToastWithDuration(message, 0);
            }

        } else if (eventType == RemoteConfig.TYPE.DEVICE_SUMMARY_RESPONSE) {
            RemoteDeviceSummaryEvent summaryEvent = (RemoteDeviceSummaryEvent) event;

            // A successful event with a body replaces the list; a successful event with a null
            // body falls through to the error handling below.
            if (summaryEvent.isSuccessful) {
                DeviceSummaryResponse deviceSummaryResponse = summaryEvent.deviceSummaryResponse;
                if (deviceSummaryResponse != null) {
                    updateStorageSummaries(deviceSummaryResponse.getStorageSummarys());
                    return;
                }
            }

            final Integer errorCode = summaryEvent.errorCode;
            final NetworkResponseError responseError = summaryEvent.networkResponseError;

            // If handleNetworkError returns true the base class has dealt with the error. A 404
            // with DEVICE_NOT_ACCESS closes the screen; other errors show a toast only while the
            // device is known to be connected. Without a response error, the message comes from
            // errorCode.
            if (responseError != null) {
                boolean ret = handleNetworkError(responseError);
                if (ret)
                    return;

                String errorCodeValue = responseError.getErrorCode();
                String detailErrorCodeValue = responseError.getDetailMessageCode();
                if ("404".equals(errorCodeValue) && "DEVICE_NOT_ACCESS".equals(detailErrorCodeValue)) {
                    ToastHelper.showToast(getString(R.string.error_device_unregistered_already_alternative));
                    onBackPressed();
                } else if ((device != null) && (device.getIsConnected())) {
                    ToastHelper.showToastWithDuration(getString(R.string.network_error), 0);
                }
            } else {
                ToastHelper.showToast(ErrorMessageHelper.getErrorMessageByCode(errorCode));
            }
        }
    }

    /**
     * Base handling runs first. Only an EJECT of a path other than the primary external storage
     * directory shows the unmount toast.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StorageEvent event)
    {
        super.onMessageEvent(event);

        String currentStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (event.eventType != StorageEvent.Type.EJECT || currentStorage.equals(event.eventPath)) {
            return;
        }

        showUnmountedStorageMessage(event.eventPath);
    }

    /**
     * Second step of the load chain: it stores body.isConnected on the device and calls
     * updateTitle, which schedules the storage refresh. A null mRecyclerView means the views are
     * unbound, so late callbacks do nothing. The finally block hides the loader that
     * requestDeviceInfo showed, even when the JSON is malformed.
     */
    private void handleConnectionStatus(JSONObject response)
    {
        if (mRecyclerView == null) {
            return;
        }

        try {
            JSONObject bodyObject = response.getJSONObject("body");
            boolean isConnected = bodyObject.getBoolean("isConnected");

            device.setIsConnected(isConnected);
            updateTitle();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            showLoading(false);
        }
    }

    /**
     * Logs the error body and hides the loader. If the base class does not handle the error, the
     * empty state shows the network error string.
     */
    private void onConnectionStatusError(VolleyError error)
    {
        BaseLog.d(ErrorClassifier.getErrorBody(error));

        if (mRecyclerView == null) {
            return;
        }

        showLoading(false);

        final NetworkResponseError networkResponseError = ErrorClassifier.toNetworkResponseError(error);
        boolean ret = handleNetworkError(networkResponseError);
        if (!ret)
            setEmptyState(true, R.string.network_error);
    }

    /**
     * First step of the load chain: parses body into a Device and keeps osType for the adapter,
     * then chains the connection-status request. The loader stays visible until that request ends.
     */
    private void handleDeviceLoaded(JSONObject response)
    {
        if (mRecyclerView == null) {
            return;
        }

        try {
            JSONObject bodyObject = response.getJSONObject("body");
            device = JsonUtil.fromJsonObject(bodyObject, Device.class);
            osType = device.getOsType();

            requestConnectionStatus();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same handling as onConnectionStatusError, but for the device-info request.
     */
    private void handleDeviceError(VolleyError error)
    {
        BaseLog.d(ErrorClassifier.getErrorBody(error));

        if (mRecyclerView == null) {
            return;
        }

        showLoading(false);

        final NetworkResponseError networkResponseError = ErrorClassifier.toNetworkResponseError(error);
        boolean ret = handleNetworkError(networkResponseError);
        if (!ret)
            setEmptyState(true, R.string.network_error);
    }

    private void requestConnectionStatus()
    {
        ApiRequests.checkConnection(deviceId, response -> {
                    handleConnectionStatus(response);
                },
                error -> {
                    onConnectionStatusError(error);
                });
    }

    /**
     * Starts the load chain and also serves as the error layout's retry action. It does nothing
     * while a load is running. For an unregistered current device with no id, no request is sent
     * and the title is built from local information.
     */
    private void requestDeviceInfo()
    {
        if (loading) {
            return;
        }

        if (deviceId == null && nonRegisteredCurrent) {
            updateTitle();
            return;
        }
        showLoading(true);

        ApiRequests.getDeviceInfo(deviceId, response -> {
                    handleDeviceLoaded(response);
                },
                error -> {
                    handleDeviceError(error);
                });
    }

    /**
     * Closes the screen only for remote devices; the local device stays open even after its access
     * changes.
     */
    private void finishIfNotAccessible()
    {
        if (!DriveDeviceState.getInstance().isLocalDevice(deviceId)) {
            onBackPressed();
        }
    }

    /**
     * Without an intent, deviceId stays null and the flag stays false.
     */
    private void readIntentArgs()
    {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        deviceId = intent.getStringExtra("ARG_DEVICE_ID");
        nonRegisteredCurrent = intent.getBooleanExtra("ARG_NON_REGISTERED_CURRENT", false);
    }

    /**
     * Needs a device, unless this is the unregistered current device; a null device counts as
     * local. The adapter is created on the first call, with the osType, device and flag current at
     * that time, and reused afterwards.
     */
    private void refreshStorageList()
    {
        if (device == null && !nonRegisteredCurrent) {
            return;
        }

        boolean isLocal = device == null || DriveDeviceState.getInstance().isLocalDevice(device.getDeviceId());

        if (adapter == null) {
            RecyclerViewHelper.setVerticalLinearLayoutManager(this, mRecyclerView);
            adapter = new RemoteStorageSummaryAdapter(storageSummaries, osType, device, nonRegisteredCurrent, this);
            mRecyclerView.setAdapter(adapter);
        }

        if (isLocal) {
            Context context = getApplicationContext();

            // Internal storage uses the device-wide external sizes, with used = total − available;
            // for example, 64 GB total and 20 GB free gives 44 GB used. Other paths are measured
            // one by one.
            long totalInternalSize = StorageSizes.getExternalTotalSize(context);
            long availableInternalSize = StorageSizes.getExternalAvailableSize(context);
            long usageItem = totalInternalSize - availableInternalSize;

            List<StorageSummary> localStorageSummaries = new ArrayList<>();
            for (String storagePath : ExternalStorageHelper.getStoragePaths()) {
                if (!DocumentFileHelper.exists(getApplicationContext(), storagePath)) {
                    continue;
                }

                // A path counts as internal when its storage key equals the first entry of
                // RemoteConfig.STORAGE_NAMES.
                boolean isInternal = RemoteConfig.getStorageKeyOf(storagePath)
                        .equals(RemoteConfig.STORAGE_NAMES[0]);
                String remotePath = RemoteConfig.toRemotePath(storagePath);
                long totalSize = isInternal ? totalInternalSize
                        : StorageSizes.getStorageTotalSize(context, storagePath);
                long usageSize = isInternal ? usageItem
                        : totalSize - StorageSizes.getStorageAvailableSize(context, storagePath);

                StorageSummary localStorageSummary = new StorageSummary();
                localStorageSummary.setDirectory("/");
                localStorageSummary.setObjectName(RemoteConfig.getFolderPathSegment(remotePath));
                // The icon type is the lower-cased enum name, "aosmemory" or "sdcard", which are
                // the same strings DeviceStorageType uses as icon types.
                localStorageSummary.setIconType(
                        (isInternal ? FileTypeConfig.Type.AOSMEMORY : FileTypeConfig.Type.SDCARD).name().toLowerCase());
                localStorageSummary.setTotalSize(totalSize);
                localStorageSummary.setUsageSize(usageSize);

                localStorageSummaries.add(localStorageSummary);
            }

            // If no path exists, the list is empty and updateStorageSummaries leaves the earlier
            // rows in place.
            updateStorageSummaries(localStorageSummaries);
        } else {
            // The remote result arrives later as a DEVICE_SUMMARY_RESPONSE event, handled in
            // onMessageEvent(RemoteEvent).
            RemoteRequestManager.getInstance().sendDeviceSummaryResponse(deviceId);
        }
    }

    private void setupToolbar()
    {
        // Uses an empty menu, so only the back icon is shown; the title stays blank until
        // updateTitle sets it.
        menuResId = R.menu.menu_empty;
        mToolbar.setNavigationIcon(getBackIconResId());
        mToolbar.setTitle("");

        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    /**
     * A fresh launch fetches from the network. On recreation, the device is restored from
     * ParcelablePreferences and the flag from the bundle, and the title is rebuilt without any
     * request.
     */
    private void restoreState(final Bundle savedInstanceState)
    {
        invalidateOptionsMenu();

        if (savedInstanceState == null) {
            requestDeviceInfo();
        } else {
            device = ParcelablePreferences.getParcelable("ARG_DEVICE", Device.class);
            nonRegisteredCurrent = savedInstanceState.getBoolean("ARG_NON_REGISTERED_CURRENT", false);
            if (device != null) {
                osType = device.getOsType();
            }
            updateTitle();
        }
    }

    /**
     * A null or empty input is ignored and the old rows stay. Otherwise the shared list's contents
     * are replaced in place. The adapter must already exist.
     */
    private void updateStorageSummaries(List<StorageSummary> storageSummaries)
    {
        if (storageSummaries == null || storageSummaries.isEmpty()) {
            return;
        }

        this.storageSummaries.clear();
        this.storageSummaries.addAll(storageSummaries);
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears the empty state and sets the title. Local devices get the current-device string
     * around the name (the Bluetooth name when there is no record); remote devices show the bare
     * name. The storage refresh follows 300 ms later.
     */
    private void updateTitle()
    {
        if (device == null && !nonRegisteredCurrent) {
            return;
        }

        String deviceName;
        boolean isLocal;

        if (device != null) {
            isLocal = DriveDeviceState.getInstance().isLocalDevice(device.getDeviceId());
            deviceName = device.getDeviceName();
        } else {
            isLocal = true;
            deviceName = DeviceInfo.getBluetoothName();
        }

        setEmptyState(false, -1);

        mToolbar.setTitle(isLocal ? getString(R.string.menu_current_device_name, deviceName) : deviceName);

        invalidateOptionsMenu();

        // Goes through refreshStorageListDelayed so that a screen unbound during the delay is
        // skipped.
        mRecyclerView.postDelayed(() -> refreshStorageListDelayed(), 300);
    }

    /**
     * Formats the title the same way as updateTitle and keeps the in-memory device name in step.
     */
    private void onDeviceRenamed(RemoteDeviceRenameEvent renameEvent)
    {
        if (deviceId == null || !deviceId.equals(renameEvent.deviceId)) {
            return;
        }

        boolean isLocal = DriveDeviceState.getInstance().isLocalDevice(renameEvent.deviceId);
        String deviceName = renameEvent.deviceName;

        mToolbar.setTitle(isLocal ? getString(R.string.menu_current_device_name, deviceName) : deviceName);

        device.setDeviceName(renameEvent.deviceName);
    }

    /**
     * Always names this phone's own device, since ejected paths are local; the storage name fills
     * two places in the format string.
     */
    private void showUnmountedStorageMessage(final String storagePath)
    {
        ExternalStorageTypeResource typeResource
                = ExternalStorageTypeResource.findExternalStorageTypeResource(
                        ExternalStorageHelper.getStorageType(storagePath));

        Device device = DriveDeviceState.getInstance().getMyDevice();
        String deviceName = device.getDeviceName();
        String storageTypeName = typeResource.getStorageName(getApplicationContext());

        ToastHelper.showToastWithDuration(getString(R.string.error_mounted_storage_unmount,
                deviceName, storageTypeName, storageTypeName), 0);
    }

    /**
     * The toolbar, loader and error layout must exist before restoreState, which may start a
     * request or set the title. readIntentArgs must run before restoreState because
     * requestDeviceInfo uses deviceId.
     */
    private void initViews(final Bundle savedInstanceState)
    {
        setupToolbar();
        initLoadingBar();
        initErrorLayout(() -> requestDeviceInfo());
        readIntentArgs();
        restoreState(savedInstanceState);
    }

    /**
     * mRecyclerView is null once the views are unbound, so a refresh posted earlier does nothing.
     */
    private void refreshStorageListDelayed() {
        if (mRecyclerView == null) {
            return;
        }
        refreshStorageList();
    }
}
