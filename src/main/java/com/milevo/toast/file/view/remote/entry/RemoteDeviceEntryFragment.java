/*
 * Shows the remote device tab, a swipe-to-refresh list fed by the activity-scoped
 * RemoteDeviceListViewModel. Its observers push device lists, summaries, load results and wake-up
 * results into the adapter and the error/empty layout. Setup runs in a fixed order: observers,
 * then the adapter, then a first refresh, and onViewCreated subscribes to adapter taps until the
 * view is destroyed. Taps are routed by row type: the add row opens login, disconnect or
 * registration, and device rows open the local tab, a remote list, a wake-up request or an offline
 * dialog. Placeholders open the tutorial. In the preview login state refreshing does nothing and
 * swipe is disabled.
 */
package com.milevo.toast.file.view.remote.entry;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsEventType;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsLogger;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.model.remote.DevicesResponse;
import com.milevo.toast.file.model.remote.WakeUpDevicePushResponse;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.error.CustomVolleyError;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.remote.model.Device;
import com.milevo.toast.file.remote.model.filelist.DeviceSummaryResponse;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.base.dialog.DeviceActions;
import com.milevo.toast.file.view.main.ContentMainFragmentType;
import com.milevo.toast.file.view.remote.RemoteActivity;
import com.milevo.toast.file.view.remote.device.DeviceTypeConfig;
import com.milevo.toast.file.view.setting.permission.PermissionType;
import com.trello.rxlifecycle3.android.FragmentEvent;

import java.util.List;

public class RemoteDeviceEntryFragment extends BaseFragment {
    @BindView(R.id.banner_tip) View bannerView;
    @BindView(R.id.recyclerview) RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Released in onDestroyView, which nulls the three bound fields.
     */
    private Unbinder unbinder;

    private DeviceListAdapter adapter;
    private RemoteDeviceListViewModel viewModel;
    /**
     * Holds the result of LoginConfig.isPreviewLogin, read once in initViews; a later change is
     * not seen until the view is created again.
     */
    private boolean loggedIn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.remote_device_tab_fragment, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        initViews();

        return rootView;
    }

    private void initViews() {
        // Read first because setupRecyclerView and refreshContent both branch on it.
        this.loggedIn = LoginConfig.isPreviewLogin();
        initErrorEmptyLayout(this::refreshContent);
        initLoadingBar();
        setupViewModel();
        // Must run before observeDeviceSummaries (onViewCreated), which subscribes to the adapter created here.
        // refreshContent runs last because it needs the view model and the bound layout.
        setupRecyclerView();
        initPendingRequests();
        refreshContent();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter already exists here, because onCreateView ran initViews before this.
        observeDeviceSummaries();
    }

    @Override
    public void onDestroyView() {
        // Disabling swipe must come before unbind, which nulls swipeRefreshLayout. After that,
        // finishRefreshing and refreshDevices see null and return early if late results arrive.
        super.onDestroyView();

        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setEnabled(false);
        }

        unbinder.unbind();

        cancelRequests();
    }

    private void observeDeviceSummaries() {
        this.adapter.getItemEventSubject()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(item -> handleItemEvent(item));
    }

    private void handleItemEvent(Pair<Integer, Object> item) throws Exception {
        handleItemClick(item.first, item.second);
    }

    private void setupRecyclerView() {
        // The spinner starts 40dp above the top and rests 56dp down.
        this.swipeRefreshLayout.setProgressViewOffset(false, -ViewUtils.dpToPx(40), ViewUtils.dpToPx(56));
        this.swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_layout_color);
        this.swipeRefreshLayout.setOnRefreshListener(this::onRefreshRequested);

        RecyclerViewHelper.setVerticalLinearLayoutManager(getActivity(), this.recyclerView);
        this.adapter = new DeviceListAdapter();
        this.recyclerView.setAdapter(this.adapter);

        // In the preview login state refreshDevices never loads, so the pull gesture is switched
        // off.
        this.swipeRefreshLayout.setEnabled(!this.loggedIn);
    }

    private void onRefreshRequested() {
        // refreshDevices would return at once while loading without clearing the spinner, so the
        // gesture's spinner is stopped here.
        if (loading) {
            this.swipeRefreshLayout.setRefreshing(false);
            return;
        }

        refreshContent();
    }

    private void setupViewModel() {
        if (getActivity() == null) {
            return;
        }

        // Scoped to the activity, so the view model and its state outlive this fragment's view.
        this.viewModel = new ViewModelProvider(getActivity())
                .get(RemoteDeviceListViewModel.class);
        this.viewModel.observeWakeUpResult(this, wakeUpDevicePushResponseResource -> handleWakeUpResult(wakeUpDevicePushResponseResource));

        this.viewModel.observeDevices(this, devices -> applyDevices(devices));
        this.viewModel.observeDevicesResult(this, devicesResponseResource -> handleDevicesResult(devicesResponseResource));
        this.viewModel.observeDeviceSummary(this, stringDeviceSummaryResponsePair -> applyDeviceSummary(stringDeviceSummaryResponsePair));
    }

    private void applyDeviceSummary(Pair<String, DeviceSummaryResponse> stringDeviceSummaryResponsePair) {
        this.adapter.putDeviceSummary(stringDeviceSummaryResponsePair.first, stringDeviceSummaryResponsePair.second);
    }

    private void applyDevices(List<Device> devices) {
        this.adapter.setDevices(devices);
    }

    /**
     * Only SUCCESS, and ERROR with an error object, end the loading state; any other status, or an
     * ERROR without an error, leaves the spinner running.
     */
    private void handleDevicesResult(Resource<DevicesResponse> resource) {
        if (resource == null) {
            return;
        }

        switch (resource.status) {
            case SUCCESS:
                finishRefreshing();
                break;
            case ERROR:
                if (resource.error != null) {
                    finishRefreshing();
                    NetworkResponseError error = ErrorClassifier.toNetworkResponseError(resource.error);
                    // When the common check does not handle the error, the empty layout shows its
                    // message with a retry button wired to refreshContent.
                    if (!checkCommonNetworkError(error)) {
                        showEmptyLayoutTexts(true, error.getErrorMessage(), getString(R.string.btn_retry));
                    }
                }
                break;
            default:
                break;
        }
    }

    private void finishRefreshing() {
        if (this.swipeRefreshLayout == null) {
            return;
        }

        setLoading(false);
        this.swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void refreshContent() {
        refreshDevices();
    }

    private void refreshDevices() {
        // The loading guard drops overlapping requests; for example, the refresh started in
        // onCreateView sets loading, so the onResume refresh that follows returns here.
        if (loading || this.swipeRefreshLayout == null) {
            return;
        }

        if (!this.loggedIn) {
            // A pull-to-refresh already shows its own spinner, so the loading bar is only used for
            // other refreshes.
            if (!this.swipeRefreshLayout.isRefreshing()) {
                setLoading(true);
            }
            showErrorLayout(false, -1);
            // Results come back through the observers registered in setupViewModel, mainly
            // handleDevicesResult.
            this.viewModel.startObserving();
        }
    }

    private void handleWakeUpResult(Resource<WakeUpDevicePushResponse> response) {
        if (response == null) {
            return;
        }

        switch (response.status) {
            case SUCCESS:
                WakeUpDevicePushResponse wakeUpResponse = response.data;
                // childListener is null when no host listener is attached, and then the dialog is
                // skipped.
                if (wakeUpResponse != null && this.childListener != null) {
                    String message = getString(R.string.message_remote_device_off_aos, wakeUpResponse.getDeviceName());
                    this.childListener.showCommonDialog(null, message, null, getString(R.string.btn_ok), false, false, null, null);
                }
                break;
            case ERROR:
                // Only CustomVolleyError failures are reported; other errors are ignored. The
                // error's data must be a String, or the cast below throws.
                if (response.error instanceof CustomVolleyError) {
                    NetworkResponseError error = ErrorClassifier.toNetworkResponseError(response.error);
                    if (!checkCommonNetworkError(error)) {
                        CustomVolleyError failureError = (CustomVolleyError)response.error;
                        ToastHelper.showToast(getString(R.string.remote_you_timeout_error_message, ((String)failureError.getData())));
                    }
                }
                break;
            default:
                break;
        }
    }

    private void handleItemClick(int position, Object data) {
        // Taps are ignored while a load runs or without a host listener, which later branches
        // call.
        if (this.loading || this.childListener == null) {
            return;
        }

        // The published position is turned back into a row type against the current list; with 2
        // devices, position 4 is the add-device row.
        int itemViewType = this.adapter.getItemViewType(position);
        switch (itemViewType) {
            case DeviceListAdapter.VIEW_TYPE_ADD_DEVICE:
                openDeviceRegistration();
                break;
            case DeviceListAdapter.VIEW_TYPE_DEVICE:
                // Device rows carry their Device as the view tag; any other data is ignored.
                if (data instanceof Device) {
                    Device device = (Device)data;
                    onDeviceClicked(device);
                    logDeviceAnalytics(device);
                }
                break;
            case DeviceListAdapter.VIEW_TYPE_PLACEHOLDER_WINDOWS:
            case DeviceListAdapter.VIEW_TYPE_PLACEHOLDER_MOBILE:
                DeviceTypeConfig.Type deviceType = itemViewType == DeviceListAdapter.VIEW_TYPE_PLACEHOLDER_WINDOWS ? DeviceTypeConfig.Type.WINDOWS : DeviceTypeConfig.Type.MOBILE_ETC;
                ActivityNavigator.openRemoteDeviceTutorial(getActivity(), 0, deviceType.getOsType());

                FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.REMOTE_DEVICE_GUIDE);
                break;
            default:
                break;
        }
    }

    private void logDeviceAnalytics(Device device) {
        String deviceOsType = device.getOsType();
        boolean isAndroid = DeviceTypeConfig.isAndroidOsType(deviceOsType);
        boolean isWindows = DeviceTypeConfig.isWindowsOsType(deviceOsType);
        if (isAndroid) {
            FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.HOME_REMOTE_DEVICE_AOS);
        } else if (isWindows) {
            FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.HOME_REMOTE_DEVICE_WINDOWS);
        }
    }

    private void onDeviceClicked(Device device) {
        // This device is checked first, even when offline; getDeviceId must not be null, since
        // equals is called on it.
        if (device.getDeviceId().equals(AppSession.getCurrentDeviceId())) {
            this.childListener.onReplaceContentFragment(ContentMainFragmentType.CURRENT_TAB, null, null);
        } else if (device.getIsConnected()) {
            // Connected Android devices open REMOTE_ROOT and every other connected device opens
            // REMOTE_FILE_LIST, both keyed by device id.
            ContentMainFragmentType fragmentType = DeviceTypeConfig.isAndroidOsType(device.getOsType()) ?
                    ContentMainFragmentType.REMOTE_ROOT : ContentMainFragmentType.REMOTE_FILE_LIST;
            this.childListener.onReplaceContentFragment(fragmentType, device.getDeviceId(), null);
        } else if (DeviceTypeConfig.isAndroidOsType(device.getOsType())) {
            wakeUpDevice(device.getDeviceId(), device.getDeviceName());
        } else {
            String message = getString(R.string.message_remote_device_off_pc, device.getDeviceName());
            this.childListener.showCommonDialog(null, message, null, getString(R.string.btn_ok), false, false, null, null);
        }
    }

    private void wakeUpDevice(String deviceId, String deviceName) {
        if (this.viewModel == null) {
            return;
        }

        this.viewModel.requestWakeUp(deviceId, deviceName);
    }

    private void openDeviceRegistration() {
        if (getActivity() == null) {
            return;
        }

        // In the preview login state the add row starts login, with extras naming RemoteActivity
        // and the REMOTE_ENTRY fragment to return to.
        if (this.loggedIn) {
            Intent intent = new Intent();
            intent.putExtra("ARG_PASS_BY_ACTIVITY", RemoteActivity.class.getCanonicalName());
            intent.putExtra("ARG_REMOTE_CONTENT_FRAGMENT_TYPE", ContentMainFragmentType.REMOTE_ENTRY);
            ActivityNavigator.startLoginActivity(getActivity(), 0 , null, LoginConfig.TYPE.NONE, intent);
        } else {
            // With a registered device the row offers disconnection; without one it opens the
            // permission agreement for registration.
            Device existingDevice = DriveDeviceState.getInstance().getMyDevice();
            if (existingDevice != null) {
                DeviceActions.showDeviceDisconnectAlert(getActivity().getSupportFragmentManager(), (BaseAppCompatActivity)getActivity(), existingDevice, null, title);
            } else {
                ActivityNavigator.openPermissionAgreement(getActivity(), -1, new PermissionType[]{PermissionType.DEVICE_REGISTRATION});
            }
        }
    }

    @Override
    protected void showMessage(String message) {
        showEmptyLayoutText(true, message);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped by refreshDevices while an earlier load is still running.
        refreshContent();
    }

    @Override
    public void onActionSelected(String deviceId, String actionId) {
        if (this.viewModel == null) {
            return;
        }

        this.viewModel.refreshDevice(deviceId);
    }
}
