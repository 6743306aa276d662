/*
 * Shows the root screen of one remote device as gather rows, storages and media categories, kept
 * in gatherItems and drawn by RemoteRootAdapter. setupViews reads the device id, builds the rows
 * and sends a root file list request and a device summary request. Replies arrive as EventBus
 * events, are matched by device id and, for the file list, by request id, and update the rows in
 * place before the adapter is notified. A timer bounds the file list request and reports the
 * device as unreachable through childListener. A row click opens a file list or section list for
 * its type.
 */
package com.milevo.toast.file.view.remote.root;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.config.ExternalStorageTypeResource;
import com.milevo.toast.file.common.announce.SettingNotice;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsLogger;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.TimerUtil;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.error.ErrorCodeMapper;
import com.milevo.toast.file.network.error.ErrorMessageHelper;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.event.RemoteDeviceSummaryEvent;
import com.milevo.toast.file.remote.event.RemoteEvent;
import com.milevo.toast.file.remote.event.RemoteFileListEvent;
import com.milevo.toast.file.remote.event.RemoteStorageMountEvent;
import com.milevo.toast.file.remote.request.RemoteRequestManager;
import com.milevo.toast.file.remote.model.Device;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.filelist.DeviceSummaryResponse;
import com.milevo.toast.file.remote.model.filelist.StorageSummary;
import com.milevo.toast.file.remote.model.root.GatherCount;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadConfig;
import com.milevo.toast.file.updownload.task.RemoteCacheDownloadManager;
import com.milevo.toast.file.view.GATHER_TYPE;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.main.ContentMainFragmentType;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.trello.rxlifecycle3.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RemoteRootFragment extends BaseFragment {

    /**
     * Device id read from the arguments in setupViews; every event and action is checked against
     * it.
     */
    private String objectId = null;

    private RemoteRootAdapter adapter;

    /**
     * Bounds how long the root file list request may wait. It is started in requestFileList and
     * cancelled on a reply, on timeout and in onDestroyView.
     */
    private TimerUtil timer = TimerUtil.getInstance();

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;

    /**
     * The same list instance is handed to the adapter, so rows are changed in place and the
     * adapter is notified afterwards.
     */
    private List<GatherItem> gatherItems = new ArrayList<>();

    /**
     * Message id of the latest file list request. A reply with any other id is ignored, so a reply
     * to an earlier request cannot finish a newer one.
     */
    private String requestId = null;

    private Unbinder unbinder;

    public void logScreenView() {
        FirebaseAnalyticsLogger.logScreenViewByResId(getActivity(), R.string.fa_screen_remote_device_aos);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.gather_fragment, container, false);
        // Fields must be bound before setupViews, which uses the swipe layout and the recycler
        // view.
        unbinder = ButterKnife.bind(this, rootView);

        /*
         * [초기화]
         */
        setupViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setSelectModeGuideVisible(false);
        // After onViewCreated: the clicks last until this view's DESTROY_VIEW, a view rebuilt from the back stack too.
        bindClickEvents();
    }

    /**
     * Leaving the device clears it as the current device. Not in onDestroyView: a storage or folder
     * opened from here is created, and sends its first request for this device, before this view goes.
     */
    @Override
    public void onDestroy() {
        RemoteRequestManager.getInstance().setCurrentDeviceId(null);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Clears state tied to this device: pending cache downloads, the media list and the
        // timeout timer.
        RemoteCacheDownloadManager.getInstance().stopAllAsync();
        DriveDeviceState.getInstance().getMediaFiles().clear();

        timer.cancel();
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(false);
        }

        /*
         * [자원해제]
         */
        unbinder.unbind();

        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteEvent event) {
        // Runs on the main thread; events for another device are dropped before any handling.
        if (!StringUtils.equalsNonNull(event.deviceId, objectId)) {
            return;
        }

        // The event type decides the cast, so a FILE_LIST_RESPONSE event is expected to be a
        // RemoteFileListEvent.
        if (event.type == RemoteConfig.TYPE.FILE_LIST_RESPONSE) {
            RemoteFileListEvent fileListEvent = (RemoteFileListEvent) event;
            handleFileListEvent(fileListEvent);

        } else if (event instanceof RemoteStorageMountEvent
                && (event.type == RemoteConfig.TYPE.STORAGE_MOUNT || event.type == RemoteConfig.TYPE.STORAGE_UNMOUNT)) {

            RemoteStorageMountEvent storageEvent = (RemoteStorageMountEvent) event;
            boolean isMounted = event.type == RemoteConfig.TYPE.STORAGE_MOUNT;
            handleStorageMount(storageEvent.fileInfo, isMounted);

        } else if (event.type == RemoteConfig.TYPE.DEVICE_SUMMARY_RESPONSE) {
            RemoteDeviceSummaryEvent deviceSummaryEvent = (RemoteDeviceSummaryEvent) event;
            // A failed summary changes nothing and shows no message.
            if (deviceSummaryEvent.isSuccessful) {
                applyDeviceSummary(deviceSummaryEvent.deviceSummaryResponse);
            }
        }
    }

    /**
     * Called once the matching file list reply arrives, whatever its outcome. It stops the loading
     * state, the pull spinner and the timeout timer.
     */
    private void finishRefresh() {
        setLoadingState(false, false);
        mSwipeRefreshLayout.setRefreshing(false);
        timer.cancel();
    }

    /**
     * Any storage type other than these three yields null, which matches no row in
     * updateGatherItem, because buildGatherItems gives every row a type.
     */
    private GATHER_TYPE toGatherType(ExternalStorageType storageType) {
        switch (storageType) {
            case EXTERNAL_STORAGE:
                return GATHER_TYPE.FILE_LIST;
            case SD_CARD:
                return GATHER_TYPE.SD_CARD;
            case USB:
                return GATHER_TYPE.USB;
            default:
                break;
        }

        return null;
    }

    /**
     * Without a listener the message is dropped.
     */
    private void notifyDeviceUnregistered(String msg) {
        if (childListener != null) {
            childListener.receiveDeviceUnregistration(msg);
        }
    }

    private void handleError(Integer errorCode, NetworkResponseError error) {
        if (error != null) {
            // An error that checkCommonNetworkError does not handle is sorted here. A 404 with
            // DEVICE_NOT_ACCESS is reported like a timeout of this device; anything else shows a
            // generic network toast.
            if (!checkCommonNetworkError(error)) {
                if ("404".equals(error.getErrorCode()) && "DEVICE_NOT_ACCESS".equals(error.getDetailMessageCode())) {
                    String deviceName = DriveDeviceState.getInstance().getDeviceName(objectId);
                    notifyDeviceUnregistered(ErrorMessageHelper.getTimeoutErrorMessage(deviceName));
                } else {
                    ToastHelper.showToast(getString(R.string.network_error));
                }
            }
        } else {
            // Without an error object, the code is normalized and its sign dropped before the
            // message lookup, so a normalized -N and N give the same message.
            final int realErrorCode = ErrorCodeMapper.normalizeCode(errorCode);
            String errorMsg = ErrorMessageHelper.getErrorMessageByCode(Math.abs(realErrorCode));
            ToastHelper.showToast(errorMsg);
        }
    }

    private void handleFileListEvent(RemoteFileListEvent event) {
        // Replies to any other request are ignored without touching the timer or the loading
        // state.
        if (!StringUtils.equalsNonNull(requestId, event.messageId)) {
            return;
        }

        finishRefresh();

        if (event.isSuccessful) {
            // Only a successful root listing is applied; anything else falls through to
            // handleError.
            if (event.fileListResponse != null && event.fileListResponse.getIsRoot()) {
                List<FileInfo> fileInfos = event.fileListResponse.getFileInfos();
                if (fileInfos.size() > 1) {
                    // Entries from index 1 on each enable and show the row of their storage type;
                    // index 0 is skipped.
                    for (int i = 1; i < fileInfos.size(); i++) {
                        FileInfo fileInfo = fileInfos.get(i);
                        updateGatherItem(fileInfo, true);
                    }

                    // Sizes come from the device summary, so one is requested after the storage
                    // rows change.
                    RemoteRequestManager.getInstance().sendDeviceSummaryResponse(objectId);
                }

                // Also returns here when the listing has one entry or none, with no error and no
                // summary request.
                return;
            }
        }

        handleError(event.errorCode, event.networkResponseError);
    }

    private void handleStorageMount(FileInfo fileInfo, boolean isMounted) {
        // A mount enables and shows the storage row; an unmount disables and hides it.
        updateGatherItem(fileInfo, isMounted);
        ExternalStorageType storageType =
                ExternalStorageType.getStorageTypeByRemoteType(fileInfo.getStorageType());

        if (isMounted) {
            // A mount asks for a new summary so the row gets its sizes. An unmount only shows a
            // toast naming the device and the storage.
            RemoteRequestManager.getInstance().sendDeviceSummaryResponse(objectId);
        } else {
            String deviceName = DriveDeviceState.getInstance().getDeviceName(objectId);
            String tabletDestName = ExternalStorageTypeResource.findExternalStorageTypeResource(storageType)
                    .getStorageName(getAppContext());

            ToastHelper.showToastWithDuration(ErrorMessageHelper.getErrorMessageWithDevice(
                    957, deviceName, tabletDestName), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Runs from the timer's onFinish, or from onTick once the device is offline. Cancelling first
     * stops later ticks from calling it again. The device name passed on may be null when the
     * device is no longer known.
     */
    private void onDeviceTimeout() {
        timer.cancel();
        setLoadingState(false, false);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

        Device device = DriveDeviceState.getInstance().findDeviceById(objectId);
        notifyDeviceUnregistered(ErrorMessageHelper.getTimeoutErrorMessage(device != null ? device.getDeviceName() : null));
    }

    private void setupViews() {
        mSwipeRefreshLayout.setProgressViewOffset(false, -ViewUtils.dpToPx(40), ViewUtils.dpToPx(56));
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_layout_color);
        mSwipeRefreshLayout.setOnRefreshListener(() -> refresh());

        Bundle arguments = getArguments();
        // Without arguments nothing else is set up: no device id, adapter, rows or requests.
        if (arguments == null) {
            return;
        }

        // A folder object id takes precedence; the drive id is used only when that argument is
        // missing.
        objectId = arguments.getString("ARG_FOLDER_OBJECT_ID");

        if (objectId == null) {
            objectId = arguments.getString("ARG_DRIVE_ID");
        }

        // Cleared again in onDestroy.
        RemoteRequestManager.getInstance().setCurrentDeviceId(objectId);
        buildGatherItems();
        setupRecyclerView();

        // For a desktop device the mobile data notice is shown until its setting is saved as
        // enabled. Both dismiss and confirm store the checkbox state, so closing the dialog
        // unchecked keeps it coming back.
        if (DriveDeviceState.getInstance().isDesktopOs(objectId)) {
            if (childListener != null && !SettingNotice.isEnabled(SettingNotice.KEY.REMOTE_MOBILE_DATA_USE)) {
                childListener.showCommonDialog(getString(R.string.remote_mobile_notice_title),
                        getString(R.string.remote_mobile_notice_message),
                        null,
                        getString(R.string.btn_ok),
                        true,
                        false,
                        null,
                        new CommonDialogFragment.OnClickListener() {

                            @Override
                            public void onDismiss(boolean isChecked) {
                                SettingNotice.setEnabled(SettingNotice.KEY.REMOTE_MOBILE_DATA_USE, isChecked);
                            }

                            @Override
                            public void onConfirm(boolean isChecked) {
                                SettingNotice.setEnabled(SettingNotice.KEY.REMOTE_MOBILE_DATA_USE, isChecked);
                            }
                        });
            }
        }
    }

    private void refresh() {
        // A pull during a running request does nothing; otherwise both the root list and the
        // summary are requested again.
        if (loading) {
            return;
        }

        requestFileList();
        RemoteRequestManager.getInstance().sendDeviceSummaryResponse(objectId);
    }

    private void onGatherSelected(Pair pair) throws Exception {
        // pair.second is the row tag set in GatherViewHolder.bind; the adapter position in
        // pair.first is not used.
        GATHER_TYPE type = (GATHER_TYPE) pair.second;
        navigateToGather(type);
    }

    private void navigateToGather(Object gatherType) {
        // Storage rows and the download folder open a file list, and media categories open a
        // section list. Both get the device id and the type's enum name; any other type does
        // nothing.
        switch ((GATHER_TYPE) gatherType) {
            case SD_CARD:
            case USB:
            case FILE_LIST:
            case DOWNLOAD_FOLDER:
                childListener.onReplaceContentFragment(ContentMainFragmentType.REMOTE_FILE_LIST, objectId, ((GATHER_TYPE) gatherType).name());
                break;

            case PHOTO:
            case VIDEO:
            case AUDIO:
            case DOCUMENT:
            case APK:
                childListener.onReplaceContentFragment(ContentMainFragmentType.REMOTE_SECTION_FILE_LIST, objectId, ((GATHER_TYPE) gatherType).name());
                break;
            default:
                break;
        }
    }

    private void requestFileList() {
        if (loading) {
            return;
        }

        // During a pull the swipe spinner already shows progress, so the loading state is set only
        // for other requests. finishRefresh clears both.
        if (mSwipeRefreshLayout == null || !mSwipeRefreshLayout.isRefreshing()) {
            setLoadingState(true, false);
        }

        // Started with 300000L and 10000L. Each tick checks that the device is still online, and
        // reaching the finish counts as a timeout.
        timer.start(300000L, 10000L, new TimerUtil.OnTimerListener() {
            @Override
            public void onFinish() {
                onDeviceTimeout();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (!DriveDeviceState.getInstance().isDeviceOnline(objectId)) {
                    onDeviceTimeout();
                }
            }
        });

        // A new message id is stored before sending, so handleFileListEvent can match the reply to
        // this request.
        requestId = RemoteMessageUpDownloadConfig.createMessageId();
        RemoteRequestManager.getInstance().sendFileList(RemoteConfig.TYPE.FILE_LIST_REQUEST,
                objectId,
                requestId,
                "/",
                0,
                null,
                false);
    }

    private void bindClickEvents() {
        adapter.getItemEventSubject()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(pair -> onGatherSelected(pair));
    }

    private void setupRecyclerView() {
        RecyclerViewHelper.applyItemAnimator(mRecyclerView);
        RecyclerViewHelper.setVerticalLinearLayoutManager(getActivity(), mRecyclerView);

        adapter = new RemoteRootAdapter(gatherItems);
        mRecyclerView.setAdapter(adapter);
    }

    private void buildGatherItems() {

        // The title uses the cached device name even when the device itself is not found below.
        final String deviceName = DriveDeviceState.getInstance().getDeviceName(objectId);
        final Device device = DriveDeviceState.getInstance().findDeviceById(objectId);
        updateTitleDelayed(deviceName, false);
        // a view rebuilt from the back stack builds its rows again
        gatherItems.clear();

        // An unknown device gets an unregistered notice and no rows or requests.
        if (device == null) {
            BaseLog.d("Device is null.... ");
            notifyDeviceUnregistered(getString(R.string.error_913_request_fail_server));
            return;
        }

        // Document support decides which gather types get a row; rows follow GATHER_TYPE
        // declaration order.
        boolean supportDocuments = device.getFileInquirySupport().getDocument();
        for (GATHER_TYPE type : GATHER_TYPE.values()) {
            if (type.isAvailableForRemote(supportDocuments)) {
                GatherItem item = new GatherItem();
                item.setType(type);
                // SD card and USB rows start disabled, and USB also hidden. They turn on only when
                // a root listing, a mount event or the summary reports that storage. All other
                // rows start enabled and visible.
                item.setEnabled(type != GATHER_TYPE.SD_CARD && type != GATHER_TYPE.USB);
                item.setVisible(type != GATHER_TYPE.USB);
                gatherItems.add(item);
            }
        }

        // Requests go out after the rows exist, so their replies have rows to update.
        requestFileList();
        RemoteRequestManager.getInstance().sendDeviceSummaryResponse(objectId);
    }

    private void applyDeviceSummary(DeviceSummaryResponse deviceSummaryResponse) {
        // A summary missing either list is ignored entirely, leaving every row as it was.
        if (deviceSummaryResponse == null) {
            return;
        }

        List<StorageSummary> storageSummarys = deviceSummaryResponse.getStorageSummarys();
        List<GatherCount> gatherCounts = deviceSummaryResponse.getGatherCounts();

        if (storageSummarys == null || gatherCounts == null) {
            return;
        }

        for (GatherItem item : gatherItems) {
            final GATHER_TYPE type = item.getType();

            if (type == GATHER_TYPE.FILE_LIST || type == GATHER_TYPE.SD_CARD || type == GATHER_TYPE.USB) {
                for (StorageSummary storageSummary : storageSummarys) {
                    // Storage rows are matched by object name: FILE_LIST to STORAGE_NAMES[0],
                    // SD_CARD to [1] and USB to [2]. A match enables and shows the row and stores
                    // its sizes; a row without a match keeps its previous state.
                    if ((type == GATHER_TYPE.FILE_LIST && ObjectsCompat.equals(storageSummary.getObjectName(), RemoteConfig.STORAGE_NAMES[0]))
                            || (type == GATHER_TYPE.SD_CARD && ObjectsCompat.equals(storageSummary.getObjectName(), RemoteConfig.STORAGE_NAMES[1]))
                            || (type == GATHER_TYPE.USB && ObjectsCompat.equals(storageSummary.getObjectName(), RemoteConfig.STORAGE_NAMES[2]))) {
                        item.setEnabled(true);
                        item.setVisible(true);
                        item.setUsedSize(storageSummary.getUsageSize());
                        item.setTotalSize(storageSummary.getTotalSize());
                        break;
                    }
                }
            } else if (type != GATHER_TYPE.DOWNLOAD_FOLDER) {
                // Category rows take the count of the entry with the same remote gather type; the
                // download folder row gets no count.
                for (GatherCount gatherCount : gatherCounts) {
                    if (gatherCount.getType().equals(type.getRemoteGatherType())) {
                        item.setCount(gatherCount.getCount());
                        break;
                    }
                }
            }

        }

        if (adapter != null) {
            // Any row may have changed, so the whole list is redrawn.
            adapter.notifyDataSetChanged();
        }
    }

    private void updateGatherItem(FileInfo info, boolean isExist) {
        ExternalStorageType storageType = ExternalStorageType.getStorageTypeByRemoteType(info.getStorageType());

        GATHER_TYPE type = toGatherType(storageType);

        // Only the first row of the matching type is changed, and a null type from toGatherType
        // matches none.
        for (int i = 0; i < gatherItems.size(); i++) {
            GatherItem pos = gatherItems.get(i);
            if (pos.getType() == type) {
                pos.setEnabled(isExist);
                // Sizes are not reset here; the adapter shows them for SD card and USB only while
                // the row is enabled.
                pos.setVisible(isExist);

                if (adapter != null) {
                    // The list index is turned into an adapter position to step past the headers:
                    // with 8 rows, index 5 refreshes position 7.
                    int adapterPosition = adapter.toAdapterPosition(i);
                    adapter.notifyItemChanged(adapterPosition);
                }
                break;
            }
        }
    }

    @Override
    public void onActionSelected(String deviceId, String deviceName) {
        // Acts only for this device, and reports only when the device is no longer connected,
        // using its name when one is given.
        if (!StringUtils.equalsNonNull(deviceId, objectId)) {
            return;
        }

        if (!DriveDeviceState.getInstance().isDeviceConnected(deviceId)) {
            String message = deviceName != null ? getString(R.string.error_device_unregistered_already, deviceName)
                    : getString(R.string.error_device_unregistered_already_alternative);

            notifyDeviceUnregistered(message);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events are received only while the fragment is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on each resume, so returning to this screen logs it again.
        logScreenView();
    }
}
