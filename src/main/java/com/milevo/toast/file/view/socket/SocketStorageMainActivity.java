/*
 * Runs the socket storage screen: it shows a root settings fragment and swaps in a file-list
 * fragment when a remote client's folder is opened. One SocketStorageCallbacks object is handed to
 * the fragments and to both select-mode bars, so fragment events and bar taps all come back
 * through this activity's methods. Select mode swaps in the selection bars and hides the floating
 * button. EventBus count events for local uploads, local downloads and remote-device uploads are
 * tracked in countStates and drive the bottom transfer indicator. onResume clears that map and
 * asks for fresh remote counts.
 */
package com.milevo.toast.file.view.socket;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.MenuRes;

import butterknife.BindView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.application.preferences.GeneralPreferences;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.updownload.download.DownloadManager;
import com.milevo.toast.file.updownload.event.DownloadCountEvent;
import com.milevo.toast.file.updownload.event.RemoteDeviceUploadCountEvent;
import com.milevo.toast.file.updownload.event.UpDownloadCountEvent;
import com.milevo.toast.file.updownload.event.UploadCountEvent;
import com.milevo.toast.file.updownload.model.UpDownloadState;
import com.milevo.toast.file.updownload.remoteupload.RemoteUploadRequestManager;
import com.milevo.toast.file.updownload.upload.UploadManager;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.base.EmptyOnChildListener;
import com.milevo.toast.file.view.navigation.bottomsheet.SortSheetDialogFragment;
import com.milevo.toast.file.view.navigation.selectmode.BottomSelectModeBar;
import com.milevo.toast.file.view.navigation.selectmode.TopSelectModeBar;
import com.milevo.toast.file.view.navigation.updownload.BottomUpDownloadIndicator;
import com.milevo.toast.file.view.navigation.updownload.indicatorview.ViewType;
import com.milevo.toast.file.view.socket.filelist.fragment.SocketFileListFragment;
import com.milevo.toast.file.view.socket.setting.SocketStorageFragment;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SocketStorageMainActivity extends BaseAppCompatActivity {

    /**
     * Bridges fragment and bar callbacks into the activity. The same instance serves as the
     * fragment child listener, the top-bar tab listener and the bottom-bar selection listener.
     */
    public class SocketStorageCallbacks extends EmptyOnChildListener
        implements TopSelectModeBar.OnTabListener, BottomSelectModeBar.OnTabSelectedListener {

        public void openRemoteFolder(String clientId, String path) {
            openSocketFolder(clientId, path);
        }

        @Override
        public void dismissAllDialogs() {
            dismissDialogs();
        }

        @Override
        public void doSetFloatButtonVisibility(boolean isVisible) {
            ViewUtils.setVisible(floatingButtonLayout, isVisible);
        }

        @Override
        public void onChangeSelectMode(boolean selectMode, boolean isShowTopBar) {
            onChangeSelectMode(-1, selectMode, isShowTopBar);
        }

        @Override
        public void onChangeSelectMode(@MenuRes int moreMenuResId, boolean selectMode, boolean isShowBottomBar) {
            // Always installs the socket select-mode bottom menu, whatever menu id the caller
            // passed. On entering select mode the bottom bar starts with zero selected and every
            // button disabled, because nothing has been picked yet.
            setSelectMode(selectMode, isShowBottomBar, R.menu.bottom_socket_storage_file_select_mode_menu, tabIndices);
            if (selectMode) {
                updateBottomBar(0, false, false, false);
            }
        }

        @Override
        public void onCloseSelectMode() {
            setSelectMode(false, false, -1, null);
        }

        @Override
        public void onToggleAllSelect() {
            if (currentFragment == null) {
                return;
            }
            currentFragment.toggleAllSelect();
            // The bar state is read back from the fragment after the toggle, so the count and
            // button states match what the fragment actually selected.
            updateBottomBar(currentFragment.getSelectedCount(), currentFragment.isDeleteEnabled(),
                currentFragment.isExtraButtonVisible(),  currentFragment.isButtonEnabled()
            );
        }

        @Override
        public void onTabSelected(int itemId) {
            if (currentFragment == null) {
                return;
            }
            // With nothing selected, a toast is shown and select mode stays open, so the user can
            // still pick items.
            if (currentFragment.getSelectedCount() == 0) {
                ToastHelper.showToastWithDuration(getString(R.string.toast_no_selected_item), Toast.LENGTH_SHORT);
                return;
            }

            // Only file-list fragments run menu actions. Select mode is closed afterwards in every
            // case, including when the fragment is not a file list.
            if (currentFragment instanceof SocketFileListFragment) {
                SocketFileListFragment fileListFragment = (SocketFileListFragment) currentFragment;
                fileListFragment.onSelectedMenuAction(itemId);
            }
            setSelectMode(false, false, -1, null);
        }

        @Override
        public void onUpdateSelect(int selectedCount, boolean isTotalSelected, boolean isDeleteEnable, boolean isExtraButtonVisible,
            boolean isButtonEnable) {
            if (currentFragment == null) {
                return;
            }
            topSelectModeBar.updateSelection(selectedCount, isTotalSelected);
            updateBottomBar(currentFragment.getSelectedCount(), isDeleteEnable, isExtraButtonVisible,
                isButtonEnable);
        }

        @Override
        public void onFinishContentFragment() {
            resetToRootFragment();
        }

        @Override
        public void setSelectAllEnabled(boolean isEnabled) {
            // Ignored unless select mode is active and the top bar exists.
            if (!selectModeActive || topSelectModeBar == null) {
                return;
            }
            topSelectModeBar.setSelectAllEnabled(isEnabled);
        }

        @Override
        public void onUpdateFloatButtonVisibility() {
            updateFloatButtonVisibility();
        }

        @Override
        public void showCommonDialog(String title, String message, String cancelLabel, String okLabel,
            boolean hasCheckBox, boolean isChecked, String checkBoxLabel, CommonDialogFragment.OnClickListener listener) {
            showConfirmDialogFull(title, message,
                cancelLabel, okLabel, hasCheckBox, isChecked, checkBoxLabel, listener
            );
        }
    }

    /**
     * Created with the activity, so it already exists when init passes it to the bars and
     * fragments.
     */
    private SocketStorageCallbacks contentListener = new SocketStorageCallbacks();
    @BindView(R.id.bottom_indicator)
    public BottomUpDownloadIndicator bottomIndicator;

    /**
     * Runs once from onCreate, after the layout is inflated. The floating button and select-mode
     * bars are set up before the root fragment is shown.
     */
    private void init() {
        initFloatingButton();
        initSelectModeBars(contentListener, contentListener);

        showSocketStorageRoot();
        updateMenuForView();
        moreMenuResId = R.layout.menu_more;
    }

    private void resetToRootFragment() {
        // Selection is cleared before the root is rebuilt, so select-mode state does not carry
        // over from the folder view.
        clearSelection();
        showSocketStorageRoot();
    }

    /**
     * Each call builds a new root fragment, makes it current, and then recomputes floating-button
     * visibility for it. The close icon marks this as the top level.
     */
    private void showSocketStorageRoot() {
        setupActionBar(R.menu.menu_empty, R.string.title_socket_storage, getCloseIconResId(), false);

        SocketStorageFragment socketStorageFragment = new SocketStorageFragment();
        socketStorageFragment.setChildListener(contentListener);
        currentFragment = socketStorageFragment;
        replaceContentFragmentWithBackStack(currentFragment, false);
        updateFloatButtonVisibility();
    }

    private void openSocketFolder(String clientId, String path) {
        // A folder view uses the back icon and shows the path as its title. updateMenuForView then
        // picks a list or tile menu from the fragment's view type.
        setupActionBar(R.menu.menu_empty, R.string.title_socket_storage, getBackIconResId(), false);
        setToolbarTitle(path);

        BaseFragment contentFragment = SocketFileListFragment.newInstance(clientId, path);
        contentFragment.setChildListener(contentListener);
        currentFragment = contentFragment;
        replaceContentFragmentWithBackStack(currentFragment, false);
        updateMenuForView();
    }

    private void updateMenuForView() {
        // Fragments that are not ViewTypeProviders leave menuResId unchanged.
        // invalidateOptionsMenu runs in every case, so the menu is rebuilt from whatever menuResId
        // now holds.
        if (currentFragment instanceof BaseFragment.ViewTypeProvider) {
            BaseFragment.ViewTypeProvider fragment = (BaseFragment.ViewTypeProvider) currentFragment;
            switch (fragment.getViewType()) {
                case LIST:
                    menuResId = R.menu.menu_remote_storage_file_list;
                    break;
                case GRID:
                    menuResId = R.menu.menu_remote_storage_file_tile;
                    break;
                default:
                    menuResId = R.menu.menu_empty;
                    break;
            }
        }
        invalidateOptionsMenu();
    }

    private void updateFloatButtonVisibility() {
        // Visible only when a fragment exists, that fragment offers a floating button, and select
        // mode is off.
        boolean visible = currentFragment != null && currentFragment.hasFloatingButton() && !selectModeActive;
        ViewUtils.setVisible(floatingButtonLayout, visible);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();

        if (mToolbar != null) {
            // Starts with the close icon, which matches the root view shown first.
            mToolbar.setNavigationIcon(getCloseIconResId());
        }
    }

    public void setIndicatorVisible(boolean visible) {
        bottomIndicator.animateVisibility(visible, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When isAppLaunchValid() returns true, onCreate stops after super.onCreate, so neither
        // the layout nor init runs.
        if (isAppLaunchValid()) {
            return;
        }
        initLayout(R.layout.activity_socket_storage);
        init();
    }

    @Override
    protected void onItemIdSelected(int itemId) {
        switch (itemId) {
            case R.id.select:
                if (currentFragment != null) {
                    currentFragment.enterSelectMode();
                }
                break;
            case R.id.sort:
                // Sorting is skipped without a fragment or while select mode is active.
                if (currentFragment == null || selectModeActive) {
                    break;
                }

                showSortSheet(SortSheetDialogFragment.SortType.TYPE_NORMAL, (v, position) -> applySortOption(v, position));
                break;
            default:
                super.onItemIdSelected(itemId);
                break;
        }
    }

    private void applySortOption(View v, int position) {
        // Passes the sort sheet's chosen position straight to the current fragment.
        currentFragment.applySort(position);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume turns off the socket "new" icon flag and rebuilds the transfer indicator
        // state.
        GeneralPreferences.setShowSocketNewIcon(false);
        resetTransferState();
    }

    @Override
    public void onBackPressed() {
        if (dismissPopupIfShowing()) {
            return;
        }
        // Back first closes popups, then leaves select mode. The activity finishes only when the
        // fragment's handleContentReplacement returns true.
        if (selectModeActive) {
            setSelectMode(false, false, -1, null);
        } else if (currentFragment != null && currentFragment.handleContentReplacement()) {
            finish();
        }
    }

    private void resetTransferState() {
        // Forgets every tracked transfer, clears pending uploads and releases the download
        // manager. It then asks the remote upload manager to post a count event for each other
        // connected device. The indicator receives the full device list and is hidden if that
        // leaves it empty.
        countStates.clear();

        List<String> deviceIds = DriveDeviceState.getInstance().getConnectedDeviceIds();
        UploadManager.getInstance().clearPending();
        DownloadManager.getInstance().release();
        for (String id : deviceIds) {
            // skip this device's own id
            if (!id.contains(AppSession.getCurrentDeviceId())) {
                RemoteUploadRequestManager.getInstance().postDeviceCountEvent(id);
            }
        }

        bottomIndicator.setDevices(deviceIds);
        if (bottomIndicator.isEmpty()) {
            setIndicatorVisible(false);
        }
    }

    /**
     * Keyed by the ViewType name ("UPLOAD" or "DOWNLOAD") for local transfers, and by device id
     * for remote uploads. An entry exists only while that transfer is being tracked as in
     * progress.
     */
    private HashMap<String, UpDownloadState> countStates = new HashMap<>();

    /**
     * All three subscribers run on the main thread. Local uploads and downloads use timestamps
     * stored in preferences, while remote uploads carry their device id and timestamp in the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UploadCountEvent event) {
        handleCountEvent(ViewType.UPLOAD, null, AppPreferences.getUploadTimestamp(), event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadCountEvent event) {
        handleCountEvent(ViewType.DOWNLOAD, null, AppPreferences.getDownloadTimestamp(), event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteDeviceUploadCountEvent event) {
        handleCountEvent(ViewType.REMOTE_UPLOAD, event.deviceId, event.timestamp, event);
    }

    /**
     * Routes one count event to the indicator. The ViewType decides which in-progress field is
     * read and which countStates key is used.
     */
    private void handleCountEvent(ViewType type, String clientId, long timestamp, UpDownloadCountEvent event) {
        String id = null;
        int uploadingCount = 0;
        switch (type) {
            case UPLOAD:
                uploadingCount = ((UploadCountEvent) event).uploadingCount;
                id = type.name();
                break;
            case DOWNLOAD:
                uploadingCount = ((DownloadCountEvent) event).downloadingCount;
                id = type.name();
                break;
            case REMOTE_UPLOAD:
                uploadingCount = ((RemoteDeviceUploadCountEvent) event).uploadingCount;
                id = clientId;
                break;
        }
        // Counts every item the event reports. For example, 2 in progress, 3 complete, 1 failed
        // and 0 cancelled gives a total of 6.
        int totalCount = uploadingCount + event.completeCount + event.failCount + event.cancelCount;

        UpDownloadState state = null;
        // An existing entry is reused. A new entry is created only while something is in progress,
        // and creating one also shows the indicator.
        if (countStates.containsKey(id)) {
            state = countStates.get(id);
        } else if (uploadingCount > 0) {
            state = new UpDownloadState(id, event.completeCount, totalCount, timestamp);
            countStates.put(id, state);
            setIndicatorVisible(true);
        }

        if (state != null) {
            // For a tracked transfer, progress is always updated. When the in-progress count
            // reaches 0, the entry is dropped, completion is shown, and the matching manager is
            // told to stop.
            bottomIndicator.updateProgress(type, clientId, timestamp, totalCount, event);

            if (uploadingCount == 0) {
                countStates.remove(id);
                // transfer finished event
                bottomIndicator.showCompletion(type, clientId, timestamp, totalCount, event, true, this::hideIndicatorAfterComplete);
                stopTransferForType(type, clientId);
            }

        } else if (uploadingCount == 0 && totalCount > 0) {
            // The transfer is untracked and finished but has counts, so completion is shown
            // directly. The flag is false only when everything was cancelled; for example, a total
            // of 4 with 4 cancelled passes false.
            bottomIndicator.showCompletion(type, clientId, timestamp, totalCount, event, totalCount != event.cancelCount, this::hideIndicatorAfterCancel);
            if (!bottomIndicator.isShown()) {
                setIndicatorVisible(true);
            }
            stopTransferForType(type, clientId);

        } else if (uploadingCount == 0 && totalCount == 0) {
            // An untracked event with no counts at all shows completion with a false flag, and the
            // indicator hides if nothing remains.
            bottomIndicator.showCompletion(type, clientId, timestamp, totalCount, event, false, this::hideIndicatorWhenEmpty);
            if (bottomIndicator.isEmpty()) {
                setIndicatorVisible(false);
            }

        } else {
            // Reached only when the in-progress count is negative, or when it is 0 and the total
            // is negative.
            if (bottomIndicator.isEmpty()) {
                setIndicatorVisible(false);
            }
        }
    }

    /**
     * Passed to showCompletion as a callback. It hides the indicator once it holds no more
     * entries, as do the two identical methods below.
     */
    private void hideIndicatorAfterComplete() {
        if (bottomIndicator.isEmpty()) {
            setIndicatorVisible(false);
        }
    }

    private void hideIndicatorAfterCancel() {
        if (bottomIndicator.isEmpty()) {
            setIndicatorVisible(false);
        }
    }

    private void hideIndicatorWhenEmpty() {
        if (bottomIndicator.isEmpty()) {
            setIndicatorVisible(false);
        }
    }

    /**
     * Notifies the manager that matches the finished transfer type. Remote uploads are reset per
     * device id.
     */
    private void stopTransferForType(ViewType type, String remoteClientId) {
        if (type == ViewType.UPLOAD) {
            UploadManager.getInstance().postTimestampUpdate();

        } else if (type == ViewType.DOWNLOAD) {
            DownloadManager.getInstance().scheduleTimestampUpdate();

        } else if (type == ViewType.REMOTE_UPLOAD) {
            RemoteUploadRequestManager.getInstance().resetDeviceCountAsync(remoteClientId);
        }
    }

    @Override
    protected void setSelectMode(boolean selectMode, boolean isShowBar, int moreMenuResId, int[] tabIndices) {
        // After the base class switches the bars, the fragment is told the new mode and the
        // floating button is re-evaluated, so it hides in select mode.
        super.setSelectMode(selectMode, isShowBar, moreMenuResId, tabIndices);

        if (currentFragment == null) {
            return;
        }
        currentFragment.onSelectAllChanged(selectMode);
        updateFloatButtonVisibility();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item is reported as not handled.
        if (item == null) {
            return false;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home from a folder rebuilds a fresh root. Home from the root finishes the
                // activity.
                if (currentFragment instanceof SocketFileListFragment) {
                    resetToRootFragment();
                } else {
                    finish();
                }
                return true;
            case R.id.change_view_to_list:
                if (currentFragment instanceof BaseFragment.ViewTypeProvider) {
                    // Switches to the list menu and calls the fragment's onReady, while the tile
                    // option below calls onRelease. Both are no-ops for fragments that do not
                    // provide a view type.
                    menuResId = R.menu.menu_remote_storage_file_list;
                    invalidateOptionsMenu();
                    ((BaseFragment.ViewTypeProvider) currentFragment).onReady();
                }
                return true;
            case R.id.change_view_to_tile:
                if (currentFragment instanceof BaseFragment.ViewTypeProvider) {
                    menuResId = R.menu.menu_remote_storage_file_tile;
                    invalidateOptionsMenu();
                    ((BaseFragment.ViewTypeProvider) currentFragment).onRelease();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
