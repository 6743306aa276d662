/*
 * Shows the settings list of remote devices known to DriveDeviceState, leaving out this phone's
 * own device while it is connected. Each onResume rebuilds the devices list in place, requests a
 * summary for every listed device, and redraws the list. The summary answers arrive later as
 * EventBus events on the main thread and are passed to DeviceInfoAdapter by device id.
 * Connection-status and access-permission events rebuild or redraw the list again. Taps reach the
 * activity from the adapter's item subject as (position, data) pairs and open the device detail
 * screen, until the activity is destroyed.
 */
package com.milevo.toast.file.view.setting;

import android.os.Bundle;
import android.util.Pair;
import android.view.MenuItem;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsEventType;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsLogger;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.event.RemoteAccessPermissionEvent;
import com.milevo.toast.file.remote.event.RemoteConnectionStatusEvent;
import com.milevo.toast.file.remote.event.RemoteDeviceSummaryEvent;
import com.milevo.toast.file.remote.event.RemoteEvent;
import com.milevo.toast.file.remote.request.RemoteRequestManager;
import com.milevo.toast.file.remote.model.Device;
import com.milevo.toast.file.remote.model.filelist.DeviceSummaryResponse;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.remote.device.DeviceTypeConfig;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 설정-원격 기기 목록
 */
public class RemoteDeviceInfoActivity extends BaseAppCompatActivity {
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;

    private DeviceInfoAdapter adapter;

    /**
     * This list is handed to the adapter once, in setupRecyclerView; refreshDeviceList clears and
     * refills this same list rather than assigning a new one.
     */
    private List<Device> devices = new ArrayList<>();

    private void init() {
        // The adapter must exist before observeItemClicks subscribes to its item subject, hence
        // this order.
        setupRecyclerView();
        observeItemClicks();
    }

    /**
     * 기기정보로 기기정보 상세 열기.
     *
     * @param data 기기 정보
     */
    private void openDevice(Object data) {
        if (data instanceof Device) {
            // Only Device items open the detail screen; any other data does nothing.
            ActivityNavigator.openDeviceDetail(this, 0, ((Device) data).getDeviceId(), false);
        }
    }

    private void onItemPairClicked(Pair pair) throws Exception {
        // The pair carries the position first and the clicked item second.
        onItemClick((Integer) pair.first, pair.second);
    }

    private void onItemClick(int position, Object data) {
        // Clicks with no item or a negative position are dropped; for example, position -1 returns
        // before openDevice.
        boolean isPositionInValidRange = position >= 0 && position <= adapter.getItemCount();
        if (data == null || !isPositionInValidRange) {
            return;
        }
        openDevice(data);
    }

    private void observeItemClicks() {
        // bindUntilEvent(DESTROY) ends the subscription when the activity is destroyed, so later
        // item events no longer call into it.
        adapter.getItemEventSubject()
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(pair ->
                    onItemPairClicked(pair)
            );
    }

    private void setupRecyclerView() {
        adapter = new DeviceInfoAdapter(devices);
        mRecyclerView.setAdapter(adapter);

        RecyclerViewHelper.applyItemAnimator(mRecyclerView);
        RecyclerViewHelper.setVerticalLinearLayoutManager(this, mRecyclerView);
        ViewCompat.setNestedScrollingEnabled(mRecyclerView, false);
    }

    @OnClick
    public void clickAddServiceGuide() {
        ActivityNavigator.openRemoteDeviceTutorial(this, 3, DeviceTypeConfig.Type.WINDOWS.getOsType());
        FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.REMOTE_DEVICE_GUIDE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-back animation as the screen closes.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isAppLaunchValid returns true, nothing below runs: no layout, binding or adapter is
        // set up.
        if (isAppLaunchValid()) {
            return;
        }
        initLayout(R.layout.activity_setting_remote_device);
        init();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteEvent event) {
        // Events can arrive before init has run. This handler and the connection handler skip them
        // until the list and the adapter exist.
        if (mRecyclerView == null || adapter == null) {
            return;
        }

        // Only successful summaries reach the adapter. A rename changes nothing in the list here;
        // it only redraws the rows.
        if (event.type == RemoteConfig.TYPE.DEVICE_SUMMARY_RESPONSE) {
            RemoteDeviceSummaryEvent e = (RemoteDeviceSummaryEvent) event;
            if (e.isSuccessful) {
                DeviceSummaryResponse deviceSummaryResponse = e.deviceSummaryResponse;
                adapter.updateDeviceSummary(e.deviceId, deviceSummaryResponse);
            }
        } else if (event.type == RemoteConfig.TYPE.DEVICE_RENAME) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshDeviceList();
    }

    /**
     * 최신 기기 리스트 갱신. <br/>
     * 얼라이언스 리스트를 참조해서 리스트 갱신. <br/>
     */
    protected void refreshDeviceList() {
        // The list is rebuilt from scratch on every call, so repeated resumes never duplicate
        // entries.
        devices.clear();

        // 얼라이언스 리스트 가져오기. 나의 기기 제외.
        devices.addAll(DriveDeviceState.getInstance().getDevices());
        DriveDeviceState driveDeviceState = DriveDeviceState.getInstance();
        // Removal of the own device is skipped when the current device is not connected.
        if (driveDeviceState.isCurrentDeviceConnected()) {
            devices.remove(DriveDeviceState.getInstance().getMyDevice());
        }

        // 얼라이언스의 요약 정보 갱신.
        for (Device device : devices) {
            // One request goes out per remaining device, and the answers return later as
            // DEVICE_SUMMARY_RESPONSE events. With three devices, three requests are sent and the
            // list is redrawn below, before any summary has arrived.
            RemoteRequestManager.getInstance().sendDeviceSummaryResponse(device.getDeviceId());
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        if (mToolbar != null) {
            // The back icon is set only if the base class created a toolbar; the title is set
            // either way.
            mToolbar.setNavigationIcon(getBackIconResId());
        }
        setToolbarTitle(getString(R.string.label_remote_device_info));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteConnectionStatusEvent event) {
        if (mRecyclerView == null || adapter == null) {
            return;
        }

        String deviceId = event.deviceId;

        // A device that is now connected triggers a full rebuild with new summary requests. A
        // disconnected device, or an id that is not found, only redraws the current rows.
        Device device = DriveDeviceState.getInstance().findDeviceById(deviceId);
        if (device != null && device.getIsConnected()) {
            refreshDeviceList();
        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteAccessPermissionEvent event) {
        boolean isAccessible = event.isAccessible;
        String deviceName = event.deviceName;
        if (isAccessible) {
            // Both outcomes show a toast with the device name, and then the list is fully rebuilt.
            ToastHelper.showToastWithDuration(getString(R.string.message_complete_register_device, deviceName), 0);
        } else {
            ToastHelper.showToastWithDuration(getString(R.string.error_device_unregistered_already, deviceName), 0);
        }
        refreshDeviceList();
    }
}
