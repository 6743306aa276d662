/*
 * Runs the app's main screen, which shows either a tab pager or a single content fragment in place
 * of the pager, and keeps the inherited currentContentType and currentFragment pointing at
 * whichever is on screen. onCreate sets previewMode and calls init, which builds the view models,
 * the pager and the select-mode bars. onPostCreate and onNewIntent then pick the starting content
 * through replaceContent. Menu items and select-mode bar taps go to the current fragment, and
 * SelectModeCallback carries fragment requests back to the activity. EventBus events for transfer
 * counts, async drive jobs and remote devices become bottom-indicator updates and refreshes of the
 * navigation tab.
 */
package com.milevo.toast.file.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.MenuRes;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import app.auth.signin.GoogleSignInManager;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.AppExecutors;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.billing.domain.entity.SkuState;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsCustomClickEventType;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsEventType;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsLogger;
import com.milevo.toast.file.common.firebase.helper.AnalyticsEventLogger;
import com.milevo.toast.file.common.util.AppUtils;
import com.milevo.toast.file.common.util.CollectionUtils;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.drive.asyncjob.AsyncJobEvent;
import com.milevo.toast.file.drive.asyncjob.AsyncJobManager;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.mediaplayer.MediaSessionConnection;
import com.milevo.toast.file.model.Message;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.product.Contract;
import com.milevo.toast.file.model.product.UsageInstanceLimit;
import com.milevo.toast.file.model.service.DriveInfo;
import com.milevo.toast.file.model.service.MetaDrive;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.event.FetchDataEvent;
import com.milevo.toast.file.push.FcmRegistrationJobService;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.event.RemoteAccessPermissionEvent;
import com.milevo.toast.file.remote.event.RemoteConnectionStatusEvent;
import com.milevo.toast.file.remote.event.RemoteDeviceRenameEvent;
import com.milevo.toast.file.remote.event.RemoteEvent;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.repository.contract.ProductExtrasRepository;
import com.milevo.toast.file.repository.localcache.duplicate.DuplicateFileReportRepository;
import com.milevo.toast.file.repository.localcache.folder.CacheFolderRepository;
import com.milevo.toast.file.repository.massivefile.MassiveFileRepository;
import com.milevo.toast.file.repository.unusedapp.UnusedAppRepository;
import com.milevo.toast.file.updownload.autoupload.AutoUploadManager;
import com.milevo.toast.file.updownload.download.DownloadManager;
import com.milevo.toast.file.updownload.event.DownloadCountEvent;
import com.milevo.toast.file.updownload.event.RemoteDeviceUploadCountEvent;
import com.milevo.toast.file.updownload.event.UpDownloadCountEvent;
import com.milevo.toast.file.updownload.event.UploadCountEvent;
import com.milevo.toast.file.updownload.model.UpDownloadState;
import com.milevo.toast.file.updownload.remoteupload.RemoteUploadRequestManager;
import com.milevo.toast.file.updownload.task.RemoteCacheDownloadManager;
import com.milevo.toast.file.updownload.transfer.DownloadTaskManager;
import com.milevo.toast.file.updownload.upload.UploadManager;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.base.EmptyOnChildListener;
import com.milevo.toast.file.view.base.dialog.FileActionHelper;
import com.milevo.toast.file.view.drive.gather.GatherFragment;
import com.milevo.toast.file.view.drive.trash.TrashFragment;
import com.milevo.toast.file.view.local.IconFinder;
import com.milevo.toast.file.view.local.audioplayer.AudioPlaybackViewModel;
import com.milevo.toast.file.view.local.filelist.LocalFileListFragment;
import com.milevo.toast.file.view.local.report.VideoViewModel;
import com.milevo.toast.file.view.local.report.massivefile.LocalMassiveFileReportFragment;
import com.milevo.toast.file.view.local.sectionfilelist.LocalSectionFileListFragment;
import com.milevo.toast.file.view.main.tab.TabFragmentType;
import com.milevo.toast.file.view.main.tab.TabPagerAdapter;
import com.milevo.toast.file.view.navigation.bottomsheet.SortSheetDialogFragment;
import com.milevo.toast.file.view.navigation.bottomsheet.actionsheet.ActionSheetConfig;
import com.milevo.toast.file.view.navigation.selectmode.BottomSelectModeBar;
import com.milevo.toast.file.view.navigation.selectmode.TopSelectModeBar;
import com.milevo.toast.file.view.navigation.updownload.indicatorview.ViewType;
import com.milevo.toast.file.view.setting.mypage.ProductNoticeHelper;
import com.milevo.toast.file.view.setting.permission.PermissionType;
import com.milevo.toast.file.view.setting.permission.SDCardWritePermissionKind;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseMainActivity {

    /**
     * Created once in init before the bars, the pager and any content fragment exist, because all
     * three receive this same instance as their listener.
     */
    protected SelectModeCallback selectModeCallback;
    /**
     * Set in setupViewPager, so refreshNavigationTab, getCurrentFragment and selectTabPage can
     * only run after init has built the pager.
     */
    protected TabPagerAdapter mainPagerAdapter;

    /**
     * Contract view model whose LiveData opens the expiring-contract and over-limit dialogs;
     * loadContracts is called on it only outside preview mode.
     */
    private ContractViewModel mainViewModel;
    /**
     * Kept as a field so rebindPager can add it back after clearing every pager listener, and so
     * selectPage can call it directly.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Holds one entry per transfer batch seen running but not yet reported finished. UPLOAD and
     * DOWNLOAD use the ViewType name as key, and REMOTE_UPLOAD uses the device id.
     * resetTransferState empties it on every resume.
     */
    private HashMap<String, UpDownloadState> transferIndicatorStates = new HashMap<>();

    /**
     * Reads previewMode, viewModel and selectModeCallback, so init must set them before calling
     * this.
     */
    private void setupViewPager() {
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page positions are used as TabFragmentType ordinals, so the bounds check stops
                // values() from being indexed past the enum.
                if (position >= 0 && position < TabFragmentType.values().length) {
                    selectTabPage(position);
                    logTabAnalytics(TabFragmentType.values()[position]);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };

        mainPagerAdapter = new TabPagerAdapter(getBaseContext(), getSupportFragmentManager(), selectModeCallback);
        // The second flag is true only when a connection view model exists and reports it is not
        // connected; a null viewModel gives false.
        mainPagerAdapter.setPreviewFlags(previewMode, viewModel != null && !viewModel.isConnected());

        mainPager.setAdapter(mainPagerAdapter);
        mainPager.addOnPageChangeListener(pageChangeListener);
        // With autoRefresh true, TabLayout rebuilds its tabs whenever the adapter's data changes.
        tabLayout.setupWithViewPager(mainPager, true);
        tabLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the tab's fragment current, maps the tab to its content type for the current preview
     * mode, and sets a tab-style action bar with no default menu (0) and the tab flag true.
     */
    private void selectTabPage(int position) {
        TabFragmentType tabType = TabFragmentType.values()[position];

        currentFragment = (BaseFragment) mainPagerAdapter.getFragment(tabType);
        currentContentType = ContentMainFragmentType.getMainTypeFromTabType(previewMode, tabType);

        updateTabState(position);

        setupActionBar(getActionBarTitleRes(currentContentType), currentContentType.getMenuTitleRes(), 0, true);
        AnalyticsEventLogger.setScreenName(this, tabType);
    }

    /**
     * Called once from init; it finishes both groups of download tasks (false, then true) and
     * stops remote cache downloads without waiting.
     */
    private void resetTransferCounts() {
        DownloadTaskManager.getInstance().finishAll(false);
        DownloadTaskManager.getInstance().finishAll(true);
        RemoteCacheDownloadManager.getInstance().stopAllAsync();
    }

    /**
     * The event's contents are not read; a device rename only means the navigation tab must
     * redraw.
     */
    private void handleDeviceRename(RemoteDeviceRenameEvent event) {
        refreshNavigationTab();
    }

    /**
     * LiveData observer; a null pair is skipped, and otherwise the contract and its flag go to the
     * expiring-event dialog unchanged.
     */
    private void showContractDialog(Pair<Contract, Boolean> contractData) {
        if (contractData == null) {
            return;
        }

        ProductNoticeHelper.showExpiringEventDialog(this, contractData.first, contractData.second);
    }

    /**
     * Turns a count event into bottom-indicator updates. A batch enters transferIndicatorStates
     * when it first shows running items and leaves when its running count drops to zero. Example:
     * an UPLOAD event with fail 1, uploading 2, cancel 0, complete 3 gives total 6; "UPLOAD" is
     * not tracked and 2 > 0, so a state of 3 of 6 is stored and progress is drawn. A later event
     * with uploading 0, complete 5, fail 1 finds the key, removes it and shows completion.
     */
    private void handleTransferCount(ViewType viewType, String deviceId, long timestamp, UpDownloadCountEvent transferEvent) {
        // Any ViewType outside the three cases leaves the key null and the running count 0.
        String stateKey = null;
        int uploadingCount = 0;

        // Each event subclass names its running count differently, so the cast must match the
        // ViewType the caller passed.
        switch (viewType) {
            case UPLOAD:
                uploadingCount = ((UploadCountEvent) transferEvent).uploadingCount;
                stateKey = viewType.name();
                break;
            case DOWNLOAD:
                uploadingCount = ((DownloadCountEvent) transferEvent).downloadingCount;
                stateKey = viewType.name();
                break;
            case REMOTE_UPLOAD:
                uploadingCount = ((RemoteDeviceUploadCountEvent) transferEvent).uploadingCount;
                stateKey = deviceId;
                break;
        }

        // Total counts every item of the batch whatever its outcome, e.g. fail 1 + running 2 +
        // cancel 0 + complete 3 = 6.
        int totalCount = transferEvent.failCount + uploadingCount
                + transferEvent.cancelCount + transferEvent.completeCount;

        UpDownloadState currentState = null;
        // A tracked key is reused without checking the running count; the new-state branch only
        // runs for an untracked key with running items.
        if (transferIndicatorStates.containsKey(stateKey)) {
            currentState = transferIndicatorStates.get(stateKey);
        } else if (uploadingCount > 0) {
            // The new state is picked up by the progress branch below in this same call, so the
            // first event already draws progress.
            currentState = new UpDownloadState(stateKey, transferEvent.completeCount, totalCount, timestamp);
            transferIndicatorStates.put(stateKey, currentState);
            setBottomIndicatorVisible(true);
        }

        if (currentState != null) {
            bottomIndicator.updateProgress(viewType, deviceId, timestamp, totalCount, transferEvent);

            // A tracked batch reporting zero running items is finished: its key is dropped,
            // completion is shown as successful, and the per-type follow-up runs.
            if (uploadingCount == 0) {
                transferIndicatorStates.remove(stateKey);
                bottomIndicator.showCompletion(viewType, deviceId, timestamp, totalCount, transferEvent,
                        true, () -> hideIndicatorOnComplete());
                handleTransferCompletion(viewType, deviceId);
            }
        } else if (uploadingCount == 0 && totalCount > 0) {
            // Success means at least one item was not cancelled; e.g. total 4 with cancel 4 gives
            // false, and total 4 with cancel 3 gives true.
            boolean hasSuccessful = !(totalCount == transferEvent.cancelCount);
            bottomIndicator.showCompletion(viewType, deviceId, timestamp, totalCount, transferEvent,
                    hasSuccessful, () -> hideIndicatorOnCancel());

            // Shown only when hidden, so an indicator already on screen is not animated again.
            if (!bottomIndicator.isShown()) {
                setBottomIndicatorVisible(true);
            }
            handleTransferCompletion(viewType, deviceId);
        } else if (uploadingCount == 0 && totalCount == 0) {
            bottomIndicator.showCompletion(viewType, deviceId, timestamp, totalCount, transferEvent,
                    false, () -> hideIndicatorOnEmpty());
            if (bottomIndicator.isEmpty()) {
                setBottomIndicatorVisible(false);
            }
        } else if (bottomIndicator.isEmpty()) {
            setBottomIndicatorVisible(false);
        }
    }

    /**
     * LiveData observer for the over-limit data; a null pair is skipped, otherwise its string and
     * limit go to the dialog unchanged.
     */
    private void showUsageLimitDialog(Pair<String, UsageInstanceLimit> contractLimit) {
        if (contractLimit == null) {
            return;
        }

        ProductNoticeHelper.showExceedLimitDialog(this, contractLimit.first, contractLimit.second);
    }

    /**
     * previewMode is set first because rebindPager passes it to the adapter and refreshTabs builds
     * tabs from it. Contracts load only on leaving preview, the same rule initViewModels follows.
     */
    private void applyPreviewMode(boolean isPreviewMode) {
        previewMode = isPreviewMode;

        invalidateOptionsMenu();
        rebindPager();
        refreshTabs();

        if (!isPreviewMode) {
            mainViewModel.loadContracts();
        }
    }

    /**
     * Completion callback for a finished tracked batch; an indicator that still shows another
     * transfer stays visible.
     */
    private void hideIndicatorOnComplete() {
        if (bottomIndicator.isEmpty()) {
            setBottomIndicatorVisible(false);
        }
    }

    /**
     * Completion callback for a batch that ended while untracked; it hides only an empty
     * indicator.
     */
    private void hideIndicatorOnCancel() {
        if (bottomIndicator.isEmpty()) {
            setBottomIndicatorVisible(false);
        }
    }

    /**
     * Completion callback for an empty batch; it hides only an empty indicator.
     */
    private void hideIndicatorOnEmpty() {
        if (bottomIndicator.isEmpty()) {
            setBottomIndicatorVisible(false);
        }
    }

    /**
     * Runs the selection logic straight through the listener; showTabContent needs this when the
     * pager already sits on the wanted page and so reports no change of its own.
     */
    private void selectPage(int position) {
        pageChangeListener.onPageSelected(position);
    }

    /**
     * Observer on the connection state. It is registered in initViewModels, which runs before
     * setupViewPager creates the adapter, so a null value or a missing adapter ends the call.
     */
    private void onPreviewStateChanged(Boolean isConnected) {
        if (isConnected == null || mainPagerAdapter == null) {
            return;
        }

        // The adapter receives the new not-connected flag, and the tabs are rebuilt to match it.
        rebindPager();
        refreshTabs();

        // Local content is replaced by the current tab whenever the connection state changes.
        boolean isLocalContent = currentContentType != null && currentContentType.isLocalContentType();
        if (isLocalContent) {
            replaceContent(ContentMainFragmentType.CURRENT_TAB, null, null, null);
        }
    }

    /**
     * SKU changes only alter the options menu of the current tab, so other content keeps its menu.
     */
    private void onSkuStateChanged(SkuState skuState) {
        if (currentContentType == ContentMainFragmentType.CURRENT_TAB) {
            invalidateOptionsMenu();
        }
    }

    /**
     * Called for every drive-operation job, so those events carry DriveInfo data; the cast runs
     * before the type test.
     */
    private void handleDriveSyncEvent(AsyncJobEvent jobEvent) {
        DriveInfo driveInfo = (DriveInfo) jobEvent.data;

        // Analytics are logged only for a create-or-sync job whose drive reports a completed sync,
        // with the display name lowercased.
        boolean isSyncCompleted = jobEvent.type == AsyncJobEvent.TYPE.CREATED_OR_SYNC && driveInfo.getIsCompleteSync();
        if (isSyncCompleted) {
            AnalyticsEventLogger.logHomeAddCloudService(driveInfo.getDisplayName().toLowerCase());
        }
    }

    /**
     * Null tab types are skipped; otherwise the tab maps to its custom click event type.
     */
    private void logTabAnalytics(TabFragmentType tabType) {
        if (tabType == null) {
            return;
        }

        FirebaseAnalyticsLogger.logCustomClick(FirebaseAnalyticsCustomClickEventType.getEventType(tabType));
    }

    /**
     * Most drive, file and remote callbacks funnel here; only the NAVIGATION tab's fragments are
     * refreshed, and the adapter must already exist.
     */
    private void refreshNavigationTab() {
        mainPagerAdapter.refreshFragments(TabFragmentType.NAVIGATION);
    }

    /**
     * Runs on every resume. Tracked batches are forgotten so that fresh count events rebuild them,
     * pending uploads are cleared, the download manager is released, and each other connected
     * device is asked to post its count again.
     */
    private void resetTransferState() {
        transferIndicatorStates.clear();

        List<String> connectedDeviceIds = DriveDeviceState.getInstance().getConnectedDeviceIds();
        UploadManager.getInstance().clearPending();
        DownloadManager.getInstance().release();

        for (String deviceId : connectedDeviceIds) {
            // The test is a substring match, so any device id that contains the current device id
            // is treated as this device and gets no count request.
            if (!deviceId.contains(AppSession.getCurrentDeviceId())) {
                RemoteUploadRequestManager.getInstance().postDeviceCountEvent(deviceId);
            }
        }

        // The indicator receives the full connected list, this device included, and is hidden when
        // that leaves it empty.
        bottomIndicator.setDevices(connectedDeviceIds);
        if (bottomIndicator.isEmpty()) {
            setBottomIndicatorVisible(false);
        }
    }

    /**
     * Registration starts only when no push token is stored and the registration job service is
     * not already running, so it is not started twice.
     */
    private void registerFcmIfNeeded() {
        String pushToken = AppPreferences.getFcmPushToken();

        if (pushToken == null && !AppUtils.isServiceRunning(getApplicationContext(), FcmRegistrationJobService.class)) {
            FcmRegistrationJobService.registerDevice(getApplicationContext(), null, AppSession.getCurrentDeviceId());
        }
    }

    /**
     * Clearing every listener and adding pageChangeListener again leaves it registered exactly
     * once however often this runs. Disabling save-from-parent keeps the pager's state out of the
     * activity's saved view hierarchy.
     */
    private void rebindPager() {
        mainPager.clearOnPageChangeListeners();
        mainPager.setSaveFromParentEnabled(false);
        mainPagerAdapter.setPreviewFlags(previewMode, viewModel != null && !viewModel.isConnected());
        mainPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Each transfer kind gets its own follow-up once its batch finishes; remote uploads reset that
     * device's count without waiting.
     */
    private void handleTransferCompletion(ViewType viewType, String deviceId) {
        if (viewType == ViewType.UPLOAD) {
            UploadManager.getInstance().postTimestampUpdate();
        } else if (viewType == ViewType.DOWNLOAD) {
            DownloadManager.getInstance().scheduleTimestampUpdate();
        } else if (viewType == ViewType.REMOTE_UPLOAD) {
            RemoteUploadRequestManager.getInstance().resetDeviceCountAsync(deviceId);
        }
    }

    /**
     * The drive id is read from the launch intent only when a saved content type exists, and the
     * current content type is used otherwise. The chosen type is then mapped for the current
     * preview mode before it is shown.
     */
    private void restoreContentFromIntent() {
        ContentMainFragmentType intentContentType = getSavedContentType();
        Intent launchIntent = getIntent();

        String driveId = null;
        if (intentContentType != null) {
            driveId = launchIntent.getStringExtra("ARG_DRIVE_ID");
        }

        ContentMainFragmentType finalContentType = intentContentType != null ?
                intentContentType : currentContentType;

        ContentMainFragmentType mainType = ContentMainFragmentType.findContentMainFragmentType(previewMode, finalContentType);
        replaceContent(mainType, null, null, driveId);
    }

    /**
     * Builds the activity-scoped view models from repositories that share one worker executor, and
     * wires the contract and connection observers.
     */
    protected void initViewModels() {
        Executor workerExecutor = AppExecutors.getInstance().getWorkerExecutor();

        ViewModelProvider.Factory reportFactory = new VideoViewModel.ReportViewModelFactory(
                getApplication(),
                MassiveFileRepository.getInstance(workerExecutor),
                CacheFolderRepository.getInstance(workerExecutor),
                UnusedAppRepository.getInstance(),
                DuplicateFileReportRepository.getInstance(workerExecutor)
        );

        // Only the creation matters here: the report view model is put in this activity's
        // ViewModelStore, and no reference is kept.
        new ViewModelProvider(this, reportFactory).get(VideoViewModel.class);

        MediaSessionConnection mediaPlayerManager = MediaSessionConnection.getInstance();
        ViewModelProvider.Factory audioFactory = new AudioPlaybackViewModel.AudioPlaybackViewModelFactory(mediaPlayerManager);
        audioViewModel = new ViewModelProvider(this, audioFactory).get(AudioPlaybackViewModel.class);

        ViewModelProvider.Factory contractFactory = new ContractViewModel.ContractViewModelFactory(
                ProductExtrasRepository.getInstance()
        );
        mainViewModel = new ViewModelProvider(this, contractFactory).get(ContractViewModel.class);

        // Both observers run while this activity's lifecycle is active, and each handler ignores
        // null values.
        mainViewModel.getContractCouponLiveData().observe(this, this::showContractDialog);
        mainViewModel.getOverLimitLiveData().observe(this, this::showUsageLimitDialog);

        if (!previewMode) {
            mainViewModel.loadContracts();
        }

        // The connection view model may be absent; without it no preview-state or SKU changes
        // reach this screen.
        if (viewModel != null) {
            viewModel.getConnectedState().observe(this, this::onPreviewStateChanged);
            viewModel.getSkuState().observe(this, this::onSkuStateChanged);
        }
    }

    @Override
    protected View findTabView(int position) {
        return mainPagerAdapter.createTabView(position);
    }

    /**
     * Animated both ways; callers test bottomIndicator.isEmpty() first when they want to hide only
     * an indicator with nothing on it.
     */
    public void setBottomIndicatorVisible(boolean isVisible) {
        bottomIndicator.animateVisibility(isVisible, true);
    }

    @Override
    public void onNetworkError(NetworkResponseError error) {
        // Network errors only show their message as a short toast.
        ToastHelper.showToastWithDuration(error.getErrorMessage(), Toast.LENGTH_SHORT);
    }

    protected void requestStartupPermissions() {
        // Storage and overlay permissions are asked for together at start-up, before any content
        // is chosen.
        requestPermissions(PermissionType.EXTERNAL_STORAGE, PermissionType.DRAWING_OVERLAYS);
    }

    /**
     * Checks run in this order: a preferred tab's fragment, the current fragment when no tab is
     * given, the given tab's fragment, and finally the fragment of the pager's current page. A
     * non-null tab type therefore always gives the adapter's fragment, whether or not preferTab is
     * set. A null tab with no current fragment falls through to the pager page.
     */
    protected final BaseFragment getCurrentFragment(@Nullable TabFragmentType tabType, boolean preferTab) {
        if (preferTab && tabType != null) {
            return (BaseFragment) mainPagerAdapter.getFragment(tabType);
        }

        BaseFragment current = this.currentFragment;
        if (current != null && tabType == null) {
            return current;
        }

        if (tabType != null) {
            return (BaseFragment) mainPagerAdapter.getFragment(tabType);
        }

        return (BaseFragment) mainPagerAdapter.getFragment(TabFragmentType.values()[mainPager.getCurrentItem()]);
    }

    /**
     * The target activity is named in the ARG_PASS_BY_ACTIVITY extra. Nothing starts when the
     * extras, the name or the loaded class is missing, and otherwise the passed intent's contents
     * are copied onto the new one.
     */
    protected void launchPassedActivity(Intent passedIntent) {
        Bundle bundleArgs = passedIntent.getExtras();
        String activityName = bundleArgs != null ? bundleArgs.getString("ARG_PASS_BY_ACTIVITY") : null;
        Class<?> targetActivity = AppUtils.loadActivityClass(getApplicationContext(), activityName);

        if (targetActivity != null) {
            Intent newIntent = new Intent(getApplicationContext(), targetActivity);
            AppUtils.copyIntent(newIntent, passedIntent);
            startActivity(newIntent);
        }
    }

    @Override
    protected String getFragmentId() {
        // Returns the current fragment's search text, or null when no fragment resolves.
        BaseFragment current = getCurrentFragment(null, false);
        return current != null ? current.getSearchText() : null;
    }

    /**
     * Handles action items for the resolved fragment; a null fragment ignores every item, and in
     * select mode sort does nothing.
     */
    @Override
    protected void onActionItemClick(@IdRes int menuId) {
        BaseFragment currentFragment = getCurrentFragment(null, false);
        if (currentFragment == null) {
            return;
        }

        switch (menuId) {
            case R.id.refresh:
                currentFragment.refreshContent();
                break;

            case R.id.edit_playlist:
                editPlaylist();
                break;

            case R.id.sort:
                if (!selectModeActive) {
                    SortSheetDialogFragment.SortType sortType = currentContentType.getSortType(
                            currentFragment.getFolderName(),
                            currentFragment.getFolderId(),
                            currentFragment.getGatherType()
                    );

                    showSortSheet(sortType, (sortView, sortIndex) -> {
                        // Remote-disk sort sheets list two fewer options, so the picked index is
                        // shifted by two; e.g. sheet index 0 reaches the fragment as 2.
                        int adjustedIndex = sortType == SortSheetDialogFragment.SortType.TYPE_REMOTE_DISK
                                ? sortIndex + 2 : sortIndex;
                        currentFragment.onPageChanged(adjustedIndex);
                    });
                }
                break;

            case R.id.restore_all:
                // The fragment is cast to TrashFragment only after the content type has been
                // checked as TRASH.
                if (currentContentType == ContentMainFragmentType.TRASH) {
                    TrashFragment trashFragment = (TrashFragment) currentFragment;
                    trashFragment.showRestoreDialog(null);
                }
                break;

            case R.id.remove_all:
                if (currentContentType == ContentMainFragmentType.TRASH) {
                    TrashFragment trashFragment = (TrashFragment) currentFragment;
                    trashFragment.showRemoveDialog(null);
                }
                break;

            case R.id.select:
                // The select item asks the fragment to refresh itself.
                currentFragment.onRefresh();
                break;

            case R.id.separate:
                if (currentContentType == ContentMainFragmentType.DRIVE_GATHER_FILE) {
                    // The filter keyword goes to the gather fragment only when drive gather
                    // content is showing.
                    showDriveFilter((filterView, filterKeyword) -> {
                        GatherFragment gatherFragment = (GatherFragment) currentFragment;
                        gatherFragment.setSearchKeyword(filterKeyword);
                    });
                }
                break;
        }
    }

    @Override
    protected void replaceContent(ContentMainFragmentType contentType, String folderId, String extra, String driveId) {
        setLoadingBar(false, false);
        if (contentType == null) {
            return;
        }

        setContentBehavior(true);
        currentContentType = contentType;

        // The four tab types show the pager; every other type becomes a standalone fragment with
        // no tab screen name.
        switch (currentContentType) {
            case DRIVE_TAB:
            case PREVIEW_DRIVE_TAB:
            case CURRENT_TAB:
            case NAVIGATION_TAB:
                showTabContent(currentContentType.getTabType());
                break;
            default:
                showContentFragment(contentType, folderId, extra, driveId);
                AnalyticsEventLogger.setScreenName(this, null);
                break;
        }

        boolean isMainTabVisible = isMainTabShown();
        // Content flags and the action bar follow whether the pager is now showing.
        updateContentFlags(isMainTabVisible);

        // Tabs get no default menu (0); standalone content uses the activity's default menu
        // resource.
        int defaultMenuResId = isMainTabVisible ? 0 : getDefaultMenuRes();
        setupActionBar(getActionBarTitleRes(contentType), contentType.getMenuTitleRes(), defaultMenuResId, isMainTabVisible);
        // The menu was prepared for the content before: prepared again, it shows this content's items (its More).
        invalidateOptionsMenu();

        // Playback paused during the switch is resumed, when an audio view model exists.
        if (audioViewModel != null) {
            audioViewModel.resumeIfPaused();
        }

        // Read after the switch, so it describes the new fragment; multi-selectable content clears
        // uploads still pending.
        boolean isMultipleSelectable = currentFragment != null && currentFragment.isMultiSelectable();
        updateFloatButtonVisibility();

        if (isMultipleSelectable) {
            UploadManager.getInstance().clearPending();
        }

        // New content always starts outside select mode; setSelectMode returns at once when select
        // mode is already off.
        setSelectMode(false, false, -1, null);
        updateFragmentState();
    }

    @Override
    public void onUploadFinished(String metaPath) {
        refreshNavigationTab();
    }

    @Override
    public void onDriveDeleted(String deletedDriveId) {
        // The DRIVE tab's fragment is preferred only while the current tab is on screen; otherwise
        // the normal lookup applies.
        boolean isMainTabVisible = currentContentType == ContentMainFragmentType.CURRENT_TAB && mainPager.getVisibility() == View.VISIBLE;
        BaseFragment driveFragment = getCurrentFragment(TabFragmentType.DRIVE, isMainTabVisible);

        if (driveFragment != null) {
            driveFragment.onSearchCleared();
        }

        refreshNavigationTab();
    }

    /**
     * The steps depend on their order: the callback must exist before the bars and the pager use
     * it, and the view models must exist before the pager reads viewModel and applyPreviewMode
     * calls mainViewModel. Tabs are refreshed only after the pager exists.
     */
    protected void init() {
        prepareLayout();

        selectModeCallback = new SelectModeCallback();

        initSelectModeBars(selectModeCallback, selectModeCallback);
        initLoadingBar();
        initFragmentState();
        initFloatingButton();
        initViewModels();
        setupViewPager();
        refreshTabs();

        // A failed Google sign-in only shows its error message as a toast.
        GoogleSignInManager.getInstance().signIn(getApplicationContext(), this,
                result -> ToastHelper.showToast(result.getErrorMessage()));

        checkAnnouncement();

        // Leftover download tasks are finished before navigation starts so that counts begin from
        // a known state.
        resetTransferCounts();
        initNavigation();
    }

    @Override
    public void onFileChanged(String objectId, boolean isFolder, String syncType) {
        refreshNavigationTab();
    }

    @Override
    public void onDriveRenamed(String driveId, String newDisplayName) {
        // The shared drive state is renamed first, so the fragment and the navigation tab redraw
        // with the new name.
        DriveDeviceState.getInstance().renameDrive(driveId, newDisplayName);

        boolean isMainTabVisible = currentContentType == ContentMainFragmentType.CURRENT_TAB && mainPager.getVisibility() == View.VISIBLE;
        BaseFragment driveFragment = getCurrentFragment(TabFragmentType.DRIVE, isMainTabVisible);

        if (driveFragment != null) {
            driveFragment.onTextChanged(driveId, newDisplayName);
        }

        refreshNavigationTab();
    }

    @Override
    public void onChangedDrives() {
        // A change in the drive set clears the drive fragment's search, taking the DRIVE tab's
        // fragment when the current tab is showing.
        boolean isMainTabVisible = currentContentType == ContentMainFragmentType.CURRENT_TAB && mainPager.getVisibility() == View.VISIBLE;
        BaseFragment driveFragment = getCurrentFragment(TabFragmentType.DRIVE, isMainTabVisible);

        if (driveFragment != null) {
            driveFragment.onSearchCleared();
        }
    }

    @Override
    public void onCloudRefresh(boolean isNewDrive, boolean showDiskCapacity) {
        refreshNavigationTab();
    }

    @Override
    public void onFolderChanged(String folderPath, String newFolderId, boolean isTrash) {
        refreshNavigationTab();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass sees every result first; this activity then handles only share-setting
        // and permission results.
        super.onActivityResult(requestCode, resultCode, data);

        BaseFragment currentFragment = getCurrentFragment(null, false);

        // Share-setting results are forwarded to the current fragment, if there is one.
        if (requestCode == ActivityNavigator.REQUEST_SHARE_SETTING) {
            if (currentFragment != null) {
                currentFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == ActivityNavigator.REQUEST_PERMISSION) {
            PermissionType[] permissions;

            // A permission result without data is read as a storage-only request.
            if (data == null) {
                permissions = new PermissionType[]{PermissionType.EXTERNAL_STORAGE};
            } else if (VersionUtils.isRecentSdk()) {
                permissions = (PermissionType[]) data.getSerializableExtra("RESULT_ARG_PERMISSION_TYPES");
            } else {
                // On other versions the extra comes back as Object[], and casting that straight to
                // PermissionType[] would throw ClassCastException, so it is copied into a typed
                // array.
                Object[] serializableArray = (Object[]) data.getSerializableExtra("RESULT_ARG_PERMISSION_TYPES");
                permissions = Arrays.copyOf(serializableArray, serializableArray.length, PermissionType[].class);
            }

            // 로컬 파일 목록 권한 처리
            if (currentFragment != null && PermissionType.contains(permissions, PermissionType.EXTERNAL_STORAGE)) {
                // Any storage result ends handling here. Local file lists leave for the current
                // tab when storage access is still denied.
                boolean isLocalFileList = currentContentType == ContentMainFragmentType.LOCAL_FILE_LIST;
                if (isLocalFileList && !PermissionType.EXTERNAL_STORAGE.hasPermission(this)) {
                    replaceContent(ContentMainFragmentType.CURRENT_TAB, null, null, null);
                }
                return;
            }

            // SD 카드 쓰기 권한 처리
            if (resultCode == RESULT_OK && (PermissionType.contains(permissions, PermissionType.SD_CARD_WRITE)
                    && PermissionType.SD_CARD_WRITE.hasPermission(this)
                    || PermissionType.contains(permissions, PermissionType.USB_WRITE)
                    && PermissionType.USB_WRITE.hasPermission(this))) {

                // Write access only counts when the result is OK and the SD or USB permission that
                // was asked for is now held. The stored kind then picks the file operation to
                // resume, on the file saved in the shared drive state.
                SDCardWritePermissionKind permissionKind = data != null
                        ? (SDCardWritePermissionKind) data.getSerializableExtra("ARG_SD_CARD_WRITE_PERMISSION_KIND")
                        : SDCardWritePermissionKind.NONE;

                FileInfo targetFile = DriveDeviceState.getInstance().getFileInfo();

                if (permissionKind == SDCardWritePermissionKind.DELETE) {
                    showFileDialog(null);
                } else if (permissionKind == SDCardWritePermissionKind.MAKE_FOLDER) {
                    showNewFolderDialog(targetFile);
                } else if (permissionKind == SDCardWritePermissionKind.RENAME) {
                    showFileInfoSheet(targetFile);
                }
                return;
            }

            // 사용 접근 권한 처리
            if (PermissionType.contains(permissions, PermissionType.USAGE_ACCESS) && currentFragment != null) {
                currentFragment.refreshContent();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open popup takes the first back press.
        if (dismissPopupIfShowing()) {
            return;
        }

        // In select mode, or when the fragment can step back within its content, back closes
        // select mode through the callback.
        if (selectModeActive || (currentFragment != null && currentFragment.canHandleBack())) {
            selectModeCallback.onCloseSelectMode();
        } else if (mainPager.getVisibility() == View.VISIBLE) {
            onBackPressedConfirm();
        } else if (currentFragment != null && currentFragment.handleContentReplacement()) {
            onBackPressedConfirm();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this returns true, setup stops here: no layout, permissions or init.
        if (isAppLaunchValid()) {
            return;
        }

        initLayout(R.layout.activity_main);
        // Must be set before init, because the view models and the pager adapter read previewMode.
        previewMode = LoginConfig.getCurrentType() == LoginConfig.TYPE.PREVIEW;

        requestStartupPermissions();
        launchPassedActivity(getIntent());

        // The back stack is cleared before init builds the first content.
        clearBackStack();
        init();
    }

    @Override
    protected void onDestroy() {
        // Only a pager set up by init has a listener to remove; the field is null when onCreate
        // returned early.
        if (pageChangeListener != null) {
            mainPager.clearOnPageChangeListeners();
        }

        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FetchDataEvent event) {
        refreshNavigationTab();
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);

        // The login type may change while this activity stays alive, so preview mode is applied
        // again only when it really differs.
        boolean newPreviewMode = LoginConfig.getCurrentType() == LoginConfig.TYPE.PREVIEW;
        boolean previewModeChanged = previewMode != newPreviewMode;

        if (previewModeChanged) {
            applyPreviewMode(newPreviewMode);
        }

        launchPassedActivity(newIntent);
        // The new intent's content is shown after any passed activity has been started.
        restoreContentFromIntent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        BaseFragment currentFragment = getCurrentFragment(null, false);

        // The superclass gets the item first. A handled item, or no current fragment, ends here
        // with true.
        boolean defaultHandled = super.onOptionsItemSelected(menuItem);
        boolean isHandled = defaultHandled || currentFragment == null;

        if (isHandled) {
            return true;
        }

        switch (menuItem.getItemId()) {
            case R.id.search:
                if (!selectModeActive) {
                    if (currentContentType == ContentMainFragmentType.CURRENT_TAB) {
                        // The current tab searches local files and other content searches the
                        // drive, both with request code 3.
                        ActivityNavigator.openLocalSearch(this, 3);
                    } else {
                        ActivityNavigator.openSearch(this, 3);
                    }
                    openSearchView();
                }
                return true;

            case R.id.sort:
                if (!selectModeActive) {
                    SortSheetDialogFragment.SortType sortType = currentContentType.getSortType(
                            currentFragment.getFolderName(),
                            currentFragment.getFolderId(),
                            currentFragment.getGatherType()
                    );

                    showSortSheet(sortType, (sortView, sortIndex) -> {
                        int adjustedIndex = sortType == SortSheetDialogFragment.SortType.TYPE_REMOTE_DISK
                                ? sortIndex + 2 : sortIndex;
                        currentFragment.onPageChanged(adjustedIndex);
                    });
                }
                return true;

            case R.id.change_view_to_list:
                if (currentFragment instanceof BaseFragment.ViewTypeProvider) {
                    // The menu resource is switched before invalidating, so the rebuilt menu shows
                    // the opposite view choice.
                    menuResId = currentContentType.getMenuResForList();
                    invalidateOptionsMenu();
                    ((BaseFragment.ViewTypeProvider) currentFragment).onReady();
                }
                return true;

            case R.id.change_view_to_tile:
                if (currentFragment instanceof BaseFragment.ViewTypeProvider) {
                    menuResId = currentContentType.getMenuResForTile();
                    invalidateOptionsMenu();
                    ((BaseFragment.ViewTypeProvider) currentFragment).onRelease();
                }
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after onCreate has finished init, so the pager, the adapter and the view models
        // exist when the first content is chosen.
        super.onPostCreate(savedInstanceState);
        restoreContentFromIntent();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean prepared = super.onPrepareOptionsMenu(menu);

        // The fragment adjusts the prepared menu and supplies the resource for the More menu.
        BaseFragment currentFragment = getCurrentFragment(null, false);
        if (currentFragment != null) {
            currentFragment.onPrepareOptionsMenu(menu);
            moreMenuResId = currentFragment.getMenuLayoutRes();
        }

        return prepared;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Transfer tracking is rebuilt, the sync state is checked and navigation redraws before
        // the connection is opened again.
        resetTransferState();
        AsyncJobManager.getInstance().checkSyncState();
        refreshNavigationTab();

        registerFcmIfNeeded();

        if (viewModel != null) {
            viewModel.connect();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Auto upload is checked on every start, but only when the preferences allow it.
        if (AppPreferences.isCanAutoUpload()) {
            AutoUploadManager.getInstance().requestCheckAndUpload();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The icon lookup is released while the screen is not visible.
        IconFinder.release();
    }

    /**
     * The first parameter switches select mode on or off. Calls that match the current state
     * return at once, so the menu, the fragment and the bars are not updated twice.
     */
    @Override
    protected void setSelectMode(boolean scrollEnabled, boolean isClickMode, @MenuRes int menuResId, int[] tabIndices) {
        if (selectModeActive == scrollEnabled) {
            return;
        }

        // The bottom menu follows the current content type; -1 means the caller named no menu.
        int adjustedMenuResId = resolveSelectModeMenu(menuResId);
        super.setSelectMode(scrollEnabled, isClickMode, adjustedMenuResId, tabIndices);

        BaseFragment currentFragment = getCurrentFragment(null, false);
        if (currentFragment != null) {
            currentFragment.onSelectAllChanged(scrollEnabled);
        }

        updateFloatButtonVisibility();

        // The transfer indicator is hidden during select mode, and also when it holds nothing.
        int visibility = scrollEnabled || bottomIndicator.isEmpty() ? View.GONE : View.VISIBLE;
        bottomIndicator.setVisibility(visibility);
        // The light status bar is used only outside select mode.
        setLightStatusBar(!scrollEnabled);
    }

    /**
     * Hides the pager and the tabs, builds the fragment named by the content type through the
     * FragmentFactory, and wires it to the shared callback. It is added with a back stack, and the
     * content type of the tab behind it is recorded on it.
     */
    protected void showContentFragment(ContentMainFragmentType contentType, String objectId, String title, String driveId) {
        setToolbarTitle("");

        contentLayout.setVisibility(View.VISIBLE);
        mainPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentFactory fragmentFactory = fragmentManager.getFragmentFactory();

        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putString("ARG_FOLDER_OBJECT_ID", objectId);
        fragmentArgs.putString("ARG_FOLDER_NAME", title);
        fragmentArgs.putBoolean("ARG_CAN_GO_MY_DIRVE", true);
        fragmentArgs.putString("ARG_DRIVE_ID", driveId);

        Fragment newFragment = fragmentFactory.instantiate(
                getClassLoader(),
                contentType.getFragmentClass().getName()
        );
        newFragment.setArguments(fragmentArgs);

        currentFragment = (BaseFragment) newFragment;
        currentFragment.setChildListener(selectModeCallback);

        replaceContentFragmentWithBackStack(newFragment, false);

        int currentTabPosition = mainPager.getCurrentItem();
        // The tab's content type is recorded only when the pager's index maps to a tab type.
        if (!CollectionUtils.isIndexOutOfBounds(currentTabPosition, TabFragmentType.values().length)) {
            TabFragmentType tabType = TabFragmentType.values()[currentTabPosition];
            ContentMainFragmentType mainType = ContentMainFragmentType.getMainTypeFromTabType(previewMode, tabType);
            currentFragment.setContentType(mainType);
        }
    }

    protected void showTabContent(@Nullable TabFragmentType tabType) {
        if (tabType == null) {
            return;
        }

        // Kept so a standalone fragment shown before can be removed once the tab is showing.
        BaseFragment previousFragment = currentFragment;

        contentLayout.setVisibility(View.GONE);
        mainPager.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);

        int tabIndex = tabType.ordinal();
        boolean tabChanged = mainPager.getCurrentItem() != tabIndex;

        // Selecting a different tab makes the pager change page, which fires pageChangeListener.
        // Same tab without a current fragment: selection is posted so it runs after the pager has
        // laid out. Same tab with a fragment: the tab state is refreshed directly.
        if (tabChanged) {
            tabLayout.selectTab(tabLayout.getTabAt(tabIndex));
        } else if (currentFragment == null) {
            mainPager.post(() -> selectPage(tabIndex));
        } else {
            selectTabPage(tabIndex);
        }

        setTabBackStack(tabChanged);
        removeFragment(previousFragment);
    }

    /**
     * -1 stands for no menu given. Example: drive gather content with -1 gets the gather select
     * menu, while a given id is kept. Local lists switch menus once items are selected, and report
     * screens keep the caller's id.
     */
    protected int resolveSelectModeMenu(@MenuRes int defaultMenuId) {
        switch (currentContentType) {
            case DRIVE_GATHER_FILE:
                return defaultMenuId == -1 ? R.menu.bottom_drive_gather_select_mode_menu : defaultMenuId;

            case LOCAL_FILE_LIST:
            case LOCAL_SECTION_FILE_LIST:
                if (currentFragment != null && currentFragment.hasSelectedItems()) {
                    return R.menu.bottom_local_gather_select_mode_menu;
                }
                return R.menu.bottom_local_file_list_select_mode_menu;

            case LOCAL_DUPLICATE_FILE:
            case LOCAL_UNUSED_APP:
            case LOCAL_CACHE_FOLDER:
            case LOCAL_MASSIVE_FILE:
                return defaultMenuId;

            default:
                return R.menu.bottom_select_mode_menu;
        }
    }

    public void updateFloatButtonVisibility() {
        BaseFragment currentFragment = getCurrentFragment(null, false);

        // && binds tighter than ||, so the button shows outside select mode for drive file lists,
        // and for local file lists only when multi-selectable.
        boolean shouldShow = !selectModeActive && currentFragment != null
                && (currentContentType == ContentMainFragmentType.DRIVE_FILE_LIST
                || currentContentType == ContentMainFragmentType.LOCAL_FILE_LIST
                && currentFragment.isMultiSelectable());

        super.setFloatingButtonVisible(shouldShow);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UploadCountEvent uploadEvent) {
        // Upload and download timestamps come from preferences; remote uploads carry their own
        // timestamp and device id.
        handleTransferCount(ViewType.UPLOAD, null, AppPreferences.getUploadTimestamp(), uploadEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadCountEvent downloadEvent) {
        handleTransferCount(ViewType.DOWNLOAD, null, AppPreferences.getDownloadTimestamp(), downloadEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteDeviceUploadCountEvent remoteUploadEvent) {
        handleTransferCount(ViewType.REMOTE_UPLOAD, remoteUploadEvent.deviceId,
                remoteUploadEvent.timestamp, remoteUploadEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AsyncJobEvent jobEvent) {
        AsyncJobEvent.TYPE eventType = jobEvent.type;
        Object eventData = jobEvent.data;

        // The DRIVE tab's fragment is preferred only while the current tab is on screen.
        boolean isMainTabVisible = currentContentType == ContentMainFragmentType.CURRENT_TAB && mainPager.getVisibility() == View.VISIBLE;
        BaseFragment driveFragment = getCurrentFragment(TabFragmentType.DRIVE, isMainTabVisible);

        boolean isDriveOperation = eventType == AsyncJobEvent.TYPE.CREATED_OR_SYNC
                || eventType == AsyncJobEvent.TYPE.DELETE_DRIVE
                || eventType == AsyncJobEvent.TYPE.RECONNECT_DRIVE;

        // Create, delete and reconnect jobs clear the drive fragment's search and log analytics.
        // Navigation refreshes even when no drive fragment is found.
        if (isDriveOperation) {
            if (driveFragment != null) {
                driveFragment.onSearchCleared();
                handleDriveSyncEvent(jobEvent);
            }
            refreshNavigationTab();

        } else if (eventType == AsyncJobEvent.TYPE.DRIVE_RENAME) {
            // Rename jobs carry the drive id in data and the new name in data2.
            String renamedDriveId = (String) jobEvent.data;
            String newDriveName = (String) jobEvent.data2;

            if (driveFragment != null) {
                driveFragment.onSearchCleared();
                driveFragment.onTextChanged(renamedDriveId, newDriveName);
            }
            refreshNavigationTab();

        } else if (eventType == AsyncJobEvent.TYPE.DELETE_ALL) {
            String deletedDriveId = (String) eventData;
            // Trash usage is zeroed only when the emptied drive is the one in the shared state.
            if (DriveDeviceState.getInstance().getDriveId().equals(deletedDriveId)) {
                DriveDeviceState.getInstance().getStorage().setTrashUsage(0L);
                refreshNavigationTab();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteEvent remoteEvent) {
        // Only device renames are handled, and the cast relies on the type check.
        if (remoteEvent.type == RemoteConfig.TYPE.DEVICE_RENAME) {
            handleDeviceRename((RemoteDeviceRenameEvent) remoteEvent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteConnectionStatusEvent connectionEvent) {
        refreshNavigationTab();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteAccessPermissionEvent permissionEvent) {
        refreshNavigationTab();
    }

    /**
     * One instance is the child listener of every content fragment and the listener of both
     * select-mode bars, so it always acts on getCurrentFragment's result.
     */
    private class SelectModeCallback extends EmptyOnChildListener implements TopSelectModeBar.OnTabListener,
            BottomSelectModeBar.OnTabSelectedListener {

        /**
         * Returns true when the action was consumed. Both the resolved fragment and the activity's
         * own currentFragment must be non-null. The local check uses exact class equality, so
         * subclasses of these three fragments fall through.
         */
        boolean handleSelectModeAction(int actionId) {
            BaseFragment currentFragment = getCurrentFragment(null, false);
            if (currentFragment == null || MainActivity.this.currentFragment == null) {
                return false;
            }

            Class<?> fragmentClass = currentFragment.getClass();
            boolean isLocalFragment = fragmentClass.equals(LocalSectionFileListFragment.class)
                    || fragmentClass.equals(LocalFileListFragment.class)
                    || fragmentClass.equals(LocalMassiveFileReportFragment.class);

            String folderId = currentFragment.getFolderId();
            List<FileInfo> selectedItems = currentFragment.getSelectedFiles();

            if (isLocalFragment) {
                switch (actionId) {
                    case R.id.compress:
                        FileActionHelper.compressFiles(getSupportFragmentManager(), MainActivity.this, folderId, selectedItems);
                        return true;

                    case R.id.copy:
                        showFileSheet(folderId, selectedItems);
                        return true;

                    case R.id.delete:
                        showFileDialog(selectedItems);
                        return true;

                    case R.id.move:
                        showTransferDialog(folderId, selectedItems);
                        return true;

                    case R.id.upload:
                        showTransferSheet();
                        return true;
                }
                // Local fragments consume every action, handled or not
                return true;
            }

            return false;
        }

        @Override
        public void dismissAllDialogs() {
            dismissDialogs();
        }

        @Override
        public void doSetFloatButtonVisibility(boolean isVisible) {
            // Fragments on the main tab cannot change the floating button; only standalone content
            // can.
            if (!isMainTabShown()) {
                MainActivity.this.setFloatingButtonVisible(isVisible);
            }
        }

        @Override
        public void onChangeSelectMode(boolean isFlag, boolean clickMode) {
            // Without a menu id, -1 is passed so resolveSelectModeMenu picks the menu.
            this.onChangeSelectMode(-1, isFlag, clickMode);
        }

        @Override
        public void onChangeSelectModeItemState(int tabId, boolean enabled) {
            bottomSelectModeBar.setTabEnabled(tabId, enabled);
        }

        @Override
        public boolean onCheckCommonErrorFlow(NetworkResponseError error) {
            return handleNetworkError(error);
        }

        @Override
        public void onCloseSelectMode() {
            BaseFragment currentFragment = getCurrentFragment(null, false);
            if (currentFragment == null) {
                return;
            }

            // Select mode ends first; a fragment that can step back is then asked to replace its
            // content.
            MainActivity.this.setSelectMode(false, false, -1, null);

            if (currentFragment.canHandleBack()) {
                currentFragment.handleContentReplacement();
            }
        }

        @Override
        public void onLoading(boolean isLoading) {
            MainActivity.this.showLoading(isLoading);
        }

        @Override
        public void onRefreshService() {
            refreshNavigationTab();
        }

        @Override
        public void onReplaceContentFragment(ContentMainFragmentType targetType, String objectId, String title) {
            // Requests from fragments never carry a drive id.
            MainActivity.this.replaceContent(targetType, objectId, title, null);
        }

        @Override
        public void onShowActionSheet(ActionSheetConfig.Type type, Object item, String sourcePath, String fileName,
                String destinationPath, String checksum, boolean isAlbumCover) {

            // The item's type depends on the sheet: a Bundle for local files, a MetaObject for
            // drive files, where null is treated as not a folder, and a MetaDrive for drives.
            // Other types show nothing.
            switch (type) {
                case LOCAL_FILE:
                case LOCAL_GATHER_FILE:
                    Bundle argsBundle = (Bundle) item;
                    MainActivity.this.showActionDialog(type, argsBundle);
                    break;

                case DRIVE_FILE:
                case DRIVE_GATHER_FILE:
                    boolean isDirectory = item != null && ((MetaObject) item).isFolder();
                    MainActivity.this.showMetaObjectSheet(type, (MetaObject) item, sourcePath, fileName,
                            isDirectory, destinationPath, checksum, isAlbumCover);
                    break;

                case DRIVE:
                    MainActivity.this.showDriveActionSheet(type, (MetaDrive) item);
                    break;

                case NEW_TASK:
                case NEW_TASK_UPLOAD:
                    MainActivity.this.showNewTaskSheet(type);
                    break;
            }
        }

        @Override
        public void onSignInGoogle() {
            resetTaskStack();
        }

        @Override
        public void onSwitchContentFragmentBehavior(boolean isBehavior) {
            setContentBehavior(isBehavior);
        }

        @Override
        public void onTabSelected(int actionId) {
            BaseFragment currentFragment = getCurrentFragment(null, false);
            if (currentFragment == null) {
                return;
            }

            // A page index of 0 is treated as nothing selected, and a toast replaces any action.
            if (currentFragment.getPageIndex() == 0) {
                ToastHelper.showToastWithDuration(getString(R.string.toast_no_selected_item), Toast.LENGTH_SHORT);
                return;
            }

            // Handlers run in order, local fragments first, then the fragment's own handler; only
            // unclaimed actions reach the switch below.
            if (handleSelectModeAction(actionId)) {
                return;
            }

            if (handleFragmentAction(currentFragment, actionId)) {
                return;
            }

            String searchText = currentFragment.getSearchText();

            switch (actionId) {
                case R.id.download:
                    MainActivity.this.requestDownloadSelected();
                    break;

                case R.id.delete:
                    // Delete passes the fragment's search text to onRemoteMove.
                    MainActivity.this.onRemoteMove(searchText, null);
                    break;

                case R.id.move:
                    MainActivity.this.showCopyDialog();
                    break;

                case R.id.tag:
                    MainActivity.this.openSelectedObjects();
                    FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.TAG_SETTING_BOTTOM_SELECT_BAR);
                    break;

                case R.id.upload:
                    MainActivity.this.showTransferSheet();
                    break;

                case R.id.copy:
                case R.id.copy_to_mydrive:
                    MainActivity.this.openShareDialog(null);
                    break;

                case R.id.remove_bookmark:
                    // Bookmark removal applies only to drive gather content; the gather fragment
                    // gets back its current objects and the selection is cleared.
                    if (currentContentType == ContentMainFragmentType.DRIVE_GATHER_FILE) {
                        GatherFragment gatherFragment = (GatherFragment) currentFragment;
                        gatherFragment.setFileList(currentFragment.getMetaObjects());
                        MainActivity.this.clearSelection();
                    }
                    break;
            }
        }

        @Override
        public void onToggleAllSelect() {
            BaseFragment currentFragment = getCurrentFragment(null, false);
            if (currentFragment != null) {
                // The bottom bar is rebuilt from the fragment's page index and flags before the
                // fragment resumes its content.
                MainActivity.this.updateBottomBar(
                        currentFragment.getPageIndex(),
                        currentFragment.isSearchable(),
                        currentFragment.isSelectable(),
                        currentFragment.hasFloatingButton()
                );
                currentFragment.onResumeContent();
            }
        }

        @Override
        public void onUpdateFloatButtonVisibility() {
            MainActivity.this.updateFloatButtonVisibility();
        }

        @Override
        public void onUpdateSelect(int selectedCount, boolean isAllSelected, boolean isSelectable,
                boolean isDeletable, boolean isRestorable) {
            // The top bar shows the count and the all-selected state, and the bottom bar shows
            // which actions are allowed.
            topSelectModeBar.updateSelection(selectedCount, isAllSelected);
            MainActivity.this.updateBottomBar(selectedCount, isSelectable, isDeletable, isRestorable);
        }

        @Override
        public void onUpdateTitle(String title) {
            // While a tab is showing the title stays the tab title, so fragments may only retitle
            // standalone content.
            if (isMainTabShown()) {
                return;
            }
            MainActivity.this.setToolbarTitle(title);
        }

        @Override
        public void receiveDriveDisconnection(String message) {
            String dialogTitle = MainActivity.this.getString(R.string.notification);
            String okButton = MainActivity.this.getString(R.string.btn_ok);

            // The dialog has no cancel button (null label), and dismissing it and confirming it
            // both return to the drive tab.
            showConfirmDialogFull(dialogTitle, message, null, okButton, false, false, null,
                    new CommonDialogFragment.OnClickListener() {
                        @Override
                        public void onDismiss(boolean isDismissed) {
                            MainActivity.this.replaceContent(ContentMainFragmentType.DRIVE_TAB, null, null, null);
                        }

                        @Override
                        public void onConfirm(boolean isConfirmed) {
                            MainActivity.this.replaceContent(ContentMainFragmentType.DRIVE_TAB, null, null, null);
                        }
                    });
        }

        @Override
        public void setBottomPlayingBarVisible(boolean isVisible) {
            showBottomPlayingBar(isVisible);
        }

        @Override
        public void setSelectAllEnabled(boolean isEnabled) {
            // Ignored outside select mode, or before the top bar exists.
            if (selectModeActive && topSelectModeBar != null) {
                topSelectModeBar.setSelectAllEnabled(isEnabled);
            }
        }

        @Override
        public void showCommonDialog(String title, String message, String cancelLabel, String okLabel,
                boolean hasCheckBox, boolean isChecked, String checkBoxLabel, CommonDialogFragment.OnClickListener clickListener) {
            MainActivity.this.showConfirmDialogFull(title, message, cancelLabel, okLabel,
                    hasCheckBox, isChecked, checkBoxLabel, clickListener);
        }

        @Override
        public void onChangeSelectMode(@MenuRes int menuId, boolean isSelectMode, boolean isClickMode) {
            // Every change passes the shared tabIndices from BaseAppCompatActivity.
            MainActivity.this.setSelectMode(isSelectMode, isClickMode, menuId, BaseAppCompatActivity.tabIndices);
        }

        @Override
        public boolean onCheckCommonErrorFlow(int errorType, Message errorMessage) {
            // Error flows with a type and message go to the activity's message handling, whose
            // result says whether they were handled.
            return handleMessage(errorType, errorMessage);
        }

        @Override
        public void onLoading(boolean isLoading, boolean showProgress) {
            // This overload also passes whether progress is shown.
            MainActivity.this.setLoadingBar(isLoading, showProgress);
        }
    }
}
