/*
 * Lists the files queued for upload to one remote device at a time, with a spinner to switch
 * devices, a status line and a bottom bar for cancel-all or delete-all. A Realm opened in onStart
 * and closed in onStop backs both the device list and the selected device's items, and the event
 * handlers return early once it is closed. A device update event re-queries devices newest first,
 * keeps or replaces the selection and calls loadSelectedDevice, which rebuilds the spinner and
 * binds that device's items to the adapter. Status events refresh one row or all rows, and count
 * events set the status text and choose which bulk action is offered.
 */
package com.milevo.toast.file.view.updownload.remoteupload;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.CommonSpinner;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.remote.model.Device;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.updownload.event.RemoteDeviceUploadCountEvent;
import com.milevo.toast.file.updownload.event.RemoteRequestUploadStatusEvent;
import com.milevo.toast.file.updownload.event.remote.RemoteUploadDeviceUpdateEvent;
import com.milevo.toast.file.updownload.remoteupload.RemoteUploadRequestManager;
import com.milevo.toast.file.updownload.model.DownloadItem;
import com.milevo.toast.file.updownload.model.RemoteUploadDevice;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.dialog.DialogShower;
import com.milevo.toast.file.view.navigation.selectmode.BottomSelectModeBar;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.realm.Realm;
import io.realm.RealmAsyncTask;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RemoteUploadListActivity extends BaseAppCompatActivity {
    private DeviceSpinnerAdapter spinnerAdapter;
    /**
     * Spinner labels: the name of every other device in deviceList order, then the selected
     * device's name last. The spinner adapter reads this same list object.
     */
    private final List<String> spinnerItems = new ArrayList<>();
    private String selectedDeviceId;
    /**
     * Position of the selected device in deviceList, not in the spinner, whose items leave that
     * device out of its own slot.
     */
    private int selectedIndex;
    /**
     * Centre of findUploadIndex's near search, set to the row matched there last time.
     */
    private int lastFoundIndex = 0;
    private RealmResults<RemoteUploadDevice> deviceList;
    private RealmResults<DownloadItem> uploadItems;


    @BindView(R.id.device_spinner)
    CommonSpinner deviceSpinner;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    @BindView(R.id.total_status_textview)
    TextView totalStatusTextView;

    private RemoteUploadListAdapter adapter;
    private TextView countTextView;
    private PopupWindow tooltipWindow;
    private Realm realm;

    private RealmAsyncTask subscription;

    /**
     * Cancels and clears the pending Realm task only if one is set and still running; onStop calls
     * it before closing the Realm.
     */
    private void cancelSubscription() {
        if (this.subscription != null && !this.subscription.isCancelled()) {
            this.subscription.cancel();
            this.subscription = null;
        }
    }

    private class UploadActionListener implements RemoteUploadListAdapter.OnTabListener {

        @Override
        public void onCancel(int position) {
            cancelUpload(position);
        }

        @Override
        public void onRetry(int position) {
        }

    }

    /**
     * Asks the manager to cancel the row's item for the selected device. Positions outside
     * uploadItems and invalid Realm objects are ignored.
     */
    private void cancelUpload(int position) {
        if (position >= uploadItems.size() || position < 0) {
            return; // 내부 상태가 틀어진 경우 안전처리...
        }
        final DownloadItem downloadItem = uploadItems.get(position);
        if (downloadItem.isValid()) {
            RemoteUploadRequestManager.getInstance().sendMessageForDevice(selectedDeviceId, downloadItem.getMessageId(),
                    downloadItem.getLocalPath(), downloadItem.getFileName());
        }
    }

    /**
     * Linear search for selectedDeviceId in deviceList that falls back to 0, the newest device,
     * when no key matches or the id is null. For a non-empty list the result is therefore in
     * range.
     */
    private int findSelectedDeviceIndex() {
        int count = deviceList.size();
        for (int i = 0; i < count; i++) {
            RemoteUploadDevice device = deviceList.get(i);
            if (device.getKey().equals(selectedDeviceId)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Uses its own short-lived Realm, closed in finally, to check whether the selected device has
     * any item in FAIL status. If it has one, the user must confirm before
     * cancelUploadAllAsync(true, ...) runs, and otherwise it runs at once. A query error is logged
     * and counted as no failures.
     */
    private void confirmDeleteAll() {
        Realm myRealm = null;
        boolean isFail = false;
        try {
            myRealm = Realm.getDefaultInstance();
            RemoteUploadDevice uploadDevice = myRealm.where(RemoteUploadDevice.class).equalTo("deviceId", selectedDeviceId).findFirst();
            if (uploadDevice != null && uploadDevice.isValid()) {
                RealmList<DownloadItem> items = uploadDevice.getItems();
                if (items != null && items.isValid()) {
                    if ((int)items.where().equalTo("status", StatusConfig.STATUS.FAIL.ordinal()).count() > 0) {
                        isFail = true;
                    }
                }
            }
        } catch (Exception e) {
            BaseLog.w("deleteUploadAll(Remote) ex: " + e);
        } finally {
            IoUtils.closeQuietly(myRealm);
        }
        if (isFail) {
            DialogShower.showConfirmDialog(getSupportFragmentManager(), this, getString(R.string.notification),
                    getString(R.string.delete_updownload_dialog_message),
                    getString(R.string.btn_cancel), getString(R.string.delete),
                    false, new CommonDialogFragment.OnClickListener() {
                        @Override
                        public void onDismiss(boolean yesno) {

                        }

                        @Override
                        public void onConfirm(boolean yesno) {
                            RemoteUploadRequestManager.getInstance().cancelUploadAllAsync(true, selectedDeviceId);
                        }
                    });
        } else {
            RemoteUploadRequestManager.getInstance().cancelUploadAllAsync(true, selectedDeviceId);
        }
    }

    /**
     * Finds the row matching all three keys. It first tries a window from one before
     * lastFoundIndex to four after it; for example, lastFoundIndex 10 tries 9 to 14, skipping
     * indexes outside 0..count-1. A hit there moves lastFoundIndex, and otherwise the whole list
     * is scanned from 0. Returns -1 when nothing matches or uploadItems is not loaded.
     */
    private int findUploadIndex(String messageId, String localPath, String fileName) {
        int findIndex = -1;
        if (uploadItems != null && uploadItems.isValid()) {
            int count = uploadItems.size(); // 크기는 로딩될수록 변할수 있으므로 직접 얻는다.
            for (int i = -1; i < 5; ++i) {
                int nextFindIndex = lastFoundIndex + i;
                if (nextFindIndex >= count || nextFindIndex < 0) {
                    continue;
                }
                DownloadItem schedule = uploadItems.get(nextFindIndex);
                if (schedule.isValid() && schedule.getMessageId().equals(messageId) &&
                        schedule.getLocalPath().equals(localPath) && schedule.getFileName().equals(fileName)) {
                    findIndex = nextFindIndex;
                    lastFoundIndex = nextFindIndex;
                    break;
                }
            }
            if (findIndex == -1) {
                for (int i = 0; i < count; ++i) {
                    DownloadItem schedule = uploadItems.get(i);
                    if (schedule.isValid() && schedule.getMessageId().equals(messageId) &&
                            schedule.getLocalPath().equals(localPath) && schedule.getFileName().equals(fileName)) {
                        findIndex = i;
                        break;
                    }
                }
            }
        }
        return findIndex;
    }

    /**
     * Returns the text view inside the spinner's first child, cached in that child's tag so later
     * calls skip findViewById. Returns null until the spinner has a child view.
     */
    private TextView getSpinnerTextView() {
        if (deviceSpinner.getChildAt(0) == null) {
            return null;
        }
        TextView textView;
        Object tag = deviceSpinner.getChildAt(0).getTag();
        if (tag != null && tag instanceof TextView) {
            textView = (TextView) tag;
        } else {
            textView = (TextView) deviceSpinner.getChildAt(0).findViewById(android.R.id.text1);
            deviceSpinner.getChildAt(0).setTag(textView);
        }
        return textView;
    }

    /**
     * Builds the spinner over spinnerItems; refreshSpinner calls it only while spinnerAdapter is
     * still null.
     */
    private void setupDeviceSpinner() {
        spinnerAdapter = new DeviceSpinnerAdapter(this, R.layout.device_spinner_item, android.R.id.text1, spinnerItems);
        spinnerAdapter.setDropDownViewResource(R.layout.device_spinner_dropdown_item);
        // When VersionUtils.isNewerVersion() is false, the dropdown is pushed 40dp down.
        if (!VersionUtils.isNewerVersion()) {
            deviceSpinner.setDropDownVerticalOffset(ViewUtils.dpToPx(40));
        }
        deviceSpinner.setAdapter(spinnerAdapter);
        deviceSpinner.setOnSpinnerEventListener(new CommonSpinner.OnSpinnerEventListener() {
            @Override
            public void onSpinnerOpened() {
                // While the list is open the count tooltip is hidden and the right-hand drawable
                // of the spinner text is swapped.
                TextView textView = getSpinnerTextView();
                if (textView != null) {
                    if (tooltipWindow.isShowing()) { tooltipWindow.dismiss(); }
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 2131230972, 0);
                }
            }

            @Override
            public void onSpinnerClosed() {
                // deviceList belongs to the Realm closed in onStop, so nothing is read once it is
                // closed.
                if (realm.isClosed()) {
                    return;
                }
                if (deviceList.isValid()) {
                    int deviceListSize = deviceList.size();
                    TextView textView = getSpinnerTextView();
                    if (textView != null) {
                        // Shows the count tooltip 40dp in from the spinner's width and 14dp below
                        // its top, then fills it with the current device count.
                        if (!tooltipWindow.isShowing()) {
                            tooltipWindow.showAtLocation(deviceSpinner, 0,
                                    deviceSpinner.getWidth() - ViewUtils.dpToPx(40), deviceSpinner.getTop() + ViewUtils.dpToPx(14));
                        }
                        countTextView.setText(String.valueOf(deviceListSize));
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 2131230973, 0);
                    }
                }
            }
        });

        deviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (realm.isClosed()) {
                    return;
                }
                if (deviceList.isValid()) {
                    int deviceListSize = deviceList.size();
                    // The last spinner slot is the current device, so picking it, or having only
                    // one device, changes nothing.
                    if (deviceListSize == 1 || position == (deviceListSize - 1)) {
                        return;
                    }
                    // Maps the spinner position back to deviceList, because the selected device is
                    // missing from its own slot. Example: devices A, B, C with B selected (index
                    // 1) are listed as A, C, B, so position 0 gives index 0 (A) and position 1
                    // gives index 2 (C).
                    selectedIndex = (position >= selectedIndex) ? (position + 1) : position;
                    selectedDeviceId = (selectedIndex < deviceListSize) ?
                            deviceList.get(selectedIndex).getKey() : null;

                    loadSelectedDevice();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * whole_cancel cancels all uploads with false, while whole_delete goes through
     * confirmDeleteAll, which passes true.
     */
    private void onBottomMenuClick(int msgId) {
        switch (msgId) {
            case R.id.whole_cancel:
                RemoteUploadRequestManager.getInstance().cancelUploadAllAsync(false, selectedDeviceId);
                break;
            case R.id.whole_delete:
                confirmDeleteAll();
                break;
        }
    }

    private void updateEmptyView() {
        if (recyclerView != null) {
            boolean isEmpty = uploadItems == null || uploadItems.isEmpty();
            showEmptyView(isEmpty, R.string.empty_upload_list_message);
        }
    }

    /**
     * Rebuilds spinnerItems from deviceList, leaving out devices that DriveDeviceState does not
     * know. The selected name goes last, or an empty string if that device was not found. Example:
     * A, B, C with selectedIndex 0 gives B, C, A.
     */
    private void refreshDeviceNames() {
        spinnerItems.clear();
        if (deviceList == null) {
            return;
        }
        String selectedDeviceName = "";
        int count = deviceList.size();
        for (int i = 0; i < count; i++) {
            String deviceId = deviceList.get(i).getKey();
            Device device = DriveDeviceState.getInstance().findDeviceById(deviceId);
            if (device != null) {
                if (i != selectedIndex) {
                    spinnerItems.add(device.getDeviceName());
                } else {
                    selectedDeviceName = device.getDeviceName();
                }
            }
        }
        spinnerItems.add(selectedDeviceName);
    }

    /**
     * Cancel all starts hidden and Delete all starts shown but inactive, and item 2 stays hidden.
     * Count events switch the first two later.
     */
    private void setupBottomBar() {
        int[] offsetList = { R.id.whole_cancel };
        bottomSelectModeBar = findViewById(R.id.bottom_select_mode_bar);
        bottomSelectModeBar.setItemConfig(offsetList, 120000,
                this::onBottomMenuClick);
        bottomSelectModeBar.inflateMenu(this, R.menu.bottom_upload_list_menu, null);

        bottomSelectModeBar.animateVisibility(true, false);

        bottomSelectModeBar.setItemVisible(0, false); // Cancel all
        bottomSelectModeBar.setItemVisible(1, true); // Delete all
        bottomSelectModeBar.setTabActive(1, false);
        bottomSelectModeBar.setItemVisible(2, false);
    }

    /**
     * Refreshes the labels and builds the spinner only the first time; later calls only update
     * spinnerItems.
     */
    private void refreshSpinner() {
        refreshDeviceNames();
        if (spinnerAdapter == null) {
            setupDeviceSpinner();
        }
    }

    /**
     * A 24 by 22 dp popup holding a number view shows the device count next to the spinner.
     */
    private void setupTooltip() {
        countTextView = (TextView) View.inflate(RemoteUploadListActivity.this, R.layout.popup_tooltip_number, null);
        tooltipWindow = new PopupWindow();
        tooltipWindow.setContentView(countTextView);
        tooltipWindow.setWidth(ViewUtils.dpToPx(24));
        tooltipWindow.setHeight(ViewUtils.dpToPx(22));
    }

    /**
     * Posts updateEmptyView on the list view's queue to run after timeout milliseconds.
     */
    private void scheduleEmptyUpdate(int timeout) {
        recyclerView.postDelayed(this::updateEmptyView, timeout);
    }

    /**
     * Shows the error layout with the given message and hides the bottom bar while the list is
     * empty, or does the reverse. Failures are only logged.
     */
    private void showEmptyView(boolean show, @StringRes int messageResId) {
        try {
            setErrorLayoutStateWithTab(show, messageResId, true, R.drawable.icon_bg_downloadlist_no_item);
            ViewUtils.setVisible(bottomSelectModeBar, !show);
        } catch (Exception e) {
            BaseLog.d("showOrHideEmptyView> e: " + e);
        }
    }

    /**
     * Needs selectedIndex in range, a selected id and a device that DriveDeviceState knows, and
     * otherwise changes nothing. It puts the device name in the spinner, rebuilds the labels,
     * resets the adapter and selects the last slot, which holds the selected device. It then binds
     * that device's items, newest first.
     */
    private void loadSelectedDevice() {
        if (selectedIndex < deviceList.size() && selectedDeviceId != null) {
            Device device = DriveDeviceState.getInstance().findDeviceById(selectedDeviceId);
            if (device == null) {
                return;
            }
            spinnerAdapter.setSelectedText(device.getDeviceName());
            refreshDeviceNames();
            spinnerAdapter.notifyDataSetChanged();
            deviceSpinner.setAdapter(spinnerAdapter);
            deviceSpinner.setSelection(deviceList.size() - 1);

            RealmList<DownloadItem> items = deviceList.get(selectedIndex).getItems();

            // An empty item list empties uploadItems and the adapter too, so no other device's
            // items stay listed.
            uploadItems = items.where().sort("timestamp", Sort.DESCENDING).findAll();
            adapter.updateItems(uploadItems);
            showEmptyView(items.isEmpty(), R.string.empty_upload_list_message);
            // Asks the manager to post the count event for this device.
            RemoteUploadRequestManager.getInstance().postDeviceCountEvent(selectedDeviceId);
        }
    }

    /**
     * Fills the uploading and failed notices from format strings, joins them and renders the
     * result as HTML.
     */
    private void updateTotalStatus(int uploadingCount, int failDbCount) {
        String uploading =  getString(R.string.updownloading_status_notice,
                getString(R.string.upload), uploadingCount);
        String fail = getString(R.string.updownload_fail_status_notice, failDbCount);
        String contents = StringUtils.concat(uploading, fail);
        totalStatusTextView.setText(Html.fromHtml(contents));
    }

    /**
     * uploadItems is still null when the adapter is built here; loadSelectedDevice gives it real
     * results later through updateItems.
     */
    private void init() {
        initToolbar();
        setupBottomBar();
        setupTooltip();

        UploadActionListener actionListener = new UploadActionListener();

        initErrorLayout(null);

        RecyclerViewHelper.setVerticalLinearLayoutManager(this, recyclerView);
        RecyclerViewHelper.addDivider(this, recyclerView, R.drawable.recycler_divider, false);
        adapter = new RemoteUploadListAdapter(uploadItems, actionListener);
        recyclerView.setAdapter(adapter);
        refreshSpinner();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When isAppLaunchValid() returns true, the activity stops here and no layout or views are
        // set up.
        if (isAppLaunchValid()) {
            return;
        }

        initLayout(R.layout.activity_remote_upload_list);

        init();
    }

    /**
     * Re-reads all devices newest first. selectedDeviceId is kept only if some valid device still
     * has that key, and otherwise falls back to the newest device, or to null when there are none.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteUploadDeviceUpdateEvent event) {
        if (realm.isClosed()) {
            return;
        }

        deviceList = realm.where(RemoteUploadDevice.class)
                .sort("timestamp", Sort.DESCENDING)
                .findAll();

        if (selectedDeviceId != null && deviceList != null && deviceList.isValid()) {
            // found stays true when no device matches, and in that case the selection is dropped.
            boolean found = true;
            for (RemoteUploadDevice uploadDevice : deviceList) {
                if (uploadDevice.isValid() && uploadDevice.getKey().equals(selectedDeviceId)) {
                    found = false;
                    break;
                }
            }
            if (found) {
                selectedDeviceId = null;
            }
        }

        if (selectedDeviceId == null) {
            selectedDeviceId = deviceList.isEmpty() ? null : deviceList.get(0).getKey();
        }

        selectedIndex = findSelectedDeviceIndex();

        loadSelectedDevice();

        // With no devices, the no-device message replaces the list and the spinner text is
        // blanked; otherwise the empty check runs after 300 ms.
        if (deviceList.isEmpty()) {
            showEmptyView(true, R.string.empty_remote_device);

            spinnerAdapter.setSelectedText("");
            refreshDeviceNames();
            spinnerAdapter.notifyDataSetChanged();

        } else {
            scheduleEmptyUpdate(300);
        }

        deviceSpinner.setEnabled(!deviceList.isEmpty());

        if (!tooltipWindow.isShowing()) {
            tooltipWindow.showAtLocation(deviceSpinner, 0, deviceSpinner.getWidth() - ViewUtils.dpToPx(40), deviceSpinner.getTop() + ViewUtils.dpToPx(14));
        }

        if (countTextView != null) {
            countTextView.setText(String.valueOf(deviceList.size()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissed on pause; the next device event or spinner close shows it again.
        tooltipWindow.dismiss();
    }

    /**
     * Each start opens a Realm for the list queries and asks the manager to refresh devices;
     * onStop closes that Realm.
     */
    @Override
    public void onStart() {
        super.onStart();
        realm = Realm.getDefaultInstance();
        RemoteUploadRequestManager.getInstance().updateDevicesAsync();
    }

    @Override
    public void onStop() {
        cancelSubscription();

        IoUtils.closeQuietly(realm);
        super.onStop();
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();

        if (this.mToolbar != null) {
            this.mToolbar.setNavigationIcon(getCloseIconResId());
        }
        setToolbarTitle(getString(R.string.remote_upload_list_title));
    }

    /**
     * Status updates for other devices are dropped. With a file name, the one matching row is
     * refreshed; without one, or with no match, all rows are refreshed and the empty check runs
     * after 300 ms.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteRequestUploadStatusEvent event) {
        if (!event.deviceId.equals(selectedDeviceId)) {
            return; // 대상 디바이스가 아니므로 iginore
        }

        String messageId = event.messageId;
        String localPath = event.directory;
        String fileName = event.fileName;

        int updatePosition = fileName == null ? -1 : findUploadIndex(messageId, localPath, fileName);

        if (updatePosition != -1) {
            adapter.refreshItem(updatePosition);
        } else {
            adapter.refreshAll();
            scheduleEmptyUpdate(300);
        }
    }

    /**
     * Skipped before items are loaded or after the Realm closes. While any upload is running,
     * Cancel shows and Delete hides; with none running, Delete shows and is enabled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteDeviceUploadCountEvent event) {
        if (!event.deviceId.equals(selectedDeviceId) || realm.isClosed() || uploadItems == null || !uploadItems.isValid()) {
            return; // 대상 디바이스가 아니거나, 로딩 전이므로 iginore
        }

        updateTotalStatus(event.uploadingCount, event.failDBCount);

        boolean hasUpload = (event.uploadingCount > 0);
        bottomSelectModeBar.setItemVisible(0, hasUpload); // Cancel
        bottomSelectModeBar.setItemVisible(1, !hasUpload); // Delete
        bottomSelectModeBar.setTabActive(1, !hasUpload);
    }
}
