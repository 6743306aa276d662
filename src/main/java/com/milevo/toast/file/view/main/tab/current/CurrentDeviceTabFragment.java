/*
 * Shows a scrolling tab of local-device content: storage volumes, file-category shortcuts,
 * favorite folders, storage-report sizes, a remote-storage entry and a slide banner, with
 * pull-to-refresh. Setup runs in a fixed order from onViewCreated, then refreshData gates and
 * starts loads through activity-scoped view models whose LiveData callbacks fill the layouts and
 * end the refresh spinner. Each layout publishes clicks as (item type ordinal, data) pairs that go
 * to onItemClicked or the favorite-folder dispatcher, which replace the main content through
 * childListener or open screens through ActivityNavigator, logging analytics. Resume and
 * file-count signals schedule refreshContent with a delay, while the loading flag and
 * lastRefreshTime make canRefresh reject overlapping refreshes.
 */
package com.milevo.toast.file.view.main.tab.current;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.preferences.GeneralPreferences;
import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsCustomClickEventType;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsLogger;
import com.milevo.toast.file.common.firebase.helper.AnalyticsEventLogger;
import com.milevo.toast.file.common.util.FormatUtils;
import com.milevo.toast.file.common.util.StorageSizes;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.FlingableNestedScrollView;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.model.main.tab.local.GatherSummary;
import com.milevo.toast.file.repository.Status;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.apps.InstalledAppRepository;
import com.milevo.toast.file.repository.local.GatherSummaryRepository;
import com.milevo.toast.file.view.GATHER_TYPE;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.base.dialog.DialogShower;
import com.milevo.toast.file.view.base.slidebanner.BaseSlideBannerAdapter;
import com.milevo.toast.file.view.base.slidebanner.SlideBannerLayout;
import com.milevo.toast.file.view.billing.dialog.OneDayTrialDialogFragment;
import com.milevo.toast.file.view.billing.purchase.BillingStateViewModel;
import com.milevo.toast.file.view.local.audioplayer.AudioPlaybackViewModel;
import com.milevo.toast.file.view.local.report.LocalReportContentType;
import com.milevo.toast.file.view.local.report.VideoViewModel;
import com.milevo.toast.file.view.main.ContentMainFragmentType;
import com.milevo.toast.file.view.main.banner.Banner;
import com.milevo.toast.file.view.main.banner.BannerAdapter;
import com.milevo.toast.file.view.main.tab.current.favorite.FavoriteFolderManager;
import com.milevo.toast.file.view.main.tab.current.itemholder.FavoriteFolderHeaderLayout;
import com.milevo.toast.file.view.main.tab.current.itemholder.GatherLayout;
import com.milevo.toast.file.view.main.tab.current.itemholder.LocalReportLayout;
import com.milevo.toast.file.view.main.tab.current.itemholder.RemoteStorageItemLayout;
import com.milevo.toast.file.view.main.tab.current.itemholder.StorageLayout;
import com.milevo.toast.file.view.setting.permission.PermissionType;
import com.milevo.toast.file.view.setting.permission.checker.UsbWriteChecker;
import com.trello.rxlifecycle3.android.FragmentEvent;

import io.reactivex.Observable;

import java.util.List;

public class CurrentDeviceTabFragment extends BaseFragment {

    @BindView(R.id.nested_scroll_view)
    FlingableNestedScrollView flingableNestedScrollView;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.storage_layout)
    StorageLayout storageLayout;
    @BindView(R.id.gather_layout)
    GatherLayout gatherLayout;
    @BindView(R.id.favorite_folder_header_layout)
    FavoriteFolderHeaderLayout favoriteFolderHeaderLayout;
    @BindView(R.id.favorite_folder_recycler_view)
    RecyclerView favoriteFolderRecyclerView;
    @BindView(R.id.local_report_layout)
    LocalReportLayout localReportLayout;
    @BindView(R.id.remote_storage_item_layout)
    RemoteStorageItemLayout remoteStorageItemLayout;
    @BindView(R.id.banner_layout)
    SlideBannerLayout<Banner> slideBannerLayout;
    @BindView(R.id.bottom_playing_bar_padding)
    Space bottomPlayingBarPadding;

    /**
     * Released in onDestroyView; unbinding nulls every bound view field, which is why later
     * callbacks check those fields for null.
     */
    private Unbinder unbinder;
    private CurrentTabViewModel gatherViewModel;
    /**
     * Also drives the storage-report sizes; startReport is called on every refresh that passes
     * canRefresh.
     */
    private VideoViewModel localReportViewModel;
    private BillingStateViewModel billingViewModel;

    private FavoriteFolderManager favoriteFolderManager;
    private FavoriteFolderAdapter favoriteFolderAdapter;
    /**
     * Epoch millis of the last refresh that passed canRefresh; -1 until the first one, and read by
     * the staleness check there.
     */
    private long lastRefreshTime = -1;

    /**
     * Latest size per report type, indexed by LocalReportContentType ordinal; entries stay null
     * until their observer first delivers, and the whole array is passed to localReportLayout on
     * each update.
     */
    private Long[] localReportValues = new Long[LocalReportContentType.values().length];

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.current_device_tab_fragment, parent, false);
        // Assigns every @BindView field from rootView; the returned Unbinder is kept so
        // onDestroyView can clear them.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The banner was added as an observer of the fragment lifecycle, not the view lifecycle,
        // so it is removed here or the old banner view would stay observed after this view is
        // gone.
        getLifecycle().removeObserver(slideBannerLayout);
        // After this the bound view fields are null until the next onCreateView.
        unbinder.unbind();
        cancelRequests();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When no swipe refresh is flagged and categories are already shown, only the storage bar
        // is re-read after 300 ms; otherwise a full refreshContent is scheduled after 100 ms, or
        // 3000 ms if the storage count changed.
        if (!isSwipeEnabled() && gatherLayout.isDataLoaded()) {
            refreshDelayed(300);
        } else {
            onFileCountChanged(100);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initAll();
    }

    /**
     * Order matters: initViews creates the favoriteFolderAdapter that bindItemEvents subscribes
     * to, and initViewModels sets the view models that refreshData calls, so refreshData(true)
     * must come after both.
     */
    private void initAll() {
        initLoadingBar();
        initViews();
        bindItemEvents();
        initViewModels();
        setHeaderTitles();
        refreshData(true);
        setupBanners();
    }

    private void initViews() {
        // The spinner starts hidden 40 dp above the top and rests 56 dp down when pulled.
        swipeRefreshLayout.setProgressViewOffset(false, -ViewUtils.dpToPx(40), ViewUtils.dpToPx(56));
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_layout_color);
        swipeRefreshLayout.setOnRefreshListener(this::onSwipeRefresh);

        favoriteFolderManager = FavoriteFolderManager.getInstance();

        favoriteFolderRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        favoriteFolderAdapter = new FavoriteFolderAdapter();
        favoriteFolderRecyclerView.setAdapter(favoriteFolderAdapter);
        // Keeps the horizontal list from dispatching nested scrolls to the enclosing scroll view.
        ViewCompat.setNestedScrollingEnabled(favoriteFolderRecyclerView, false);
    }

    private void initViewModels() {
        if (getActivity() == null) {
            return;
        }

        // Activity-scoped, so fragments of the same activity share this instance and its loaded
        // data; the observers use the view lifecycle and stop with the view.
        gatherViewModel = new ViewModelProvider(getActivity(),
                new CurrentTabViewModel.ViewModelFactory(
                        GatherSummaryRepository.getInstance(),
                        InstalledAppRepository.getInstance())).get(CurrentTabViewModel.class);
        // A storage-changed signal only re-reads the storage bar; its value is ignored.
        gatherViewModel.observeStorageChanged(getViewLifecycleOwner(), this::onRefreshSignal);
        gatherViewModel.observeGather(getViewLifecycleOwner(), this::onGatherSummaryChanged);
        gatherViewModel.observeStorage(getViewLifecycleOwner(), this::onInstalledAppSummaryChanged);

        AudioPlaybackViewModel audioPlaybackViewModel = new ViewModelProvider(getActivity()).get(AudioPlaybackViewModel.class);
        audioPlaybackViewModel.getViewStateLiveData()
                .observe(getViewLifecycleOwner(), this::onPlaybackStateChanged);

        localReportViewModel = new ViewModelProvider(getActivity()).get(VideoViewModel.class);
        localReportViewModel.observeMassiveFileSize(getViewLifecycleOwner(), this::onMassiveFileUpdated);
        localReportViewModel.observeCacheFolderSize(getViewLifecycleOwner(), this::onCacheFolderUpdated);
        localReportViewModel.observeUnusedAppSize(getViewLifecycleOwner(), this::onUnusedAppUpdated);

        observeBilling();
    }

    private void observeBilling() {
        if (getActivity() == null) {
            return;
        }

        billingViewModel = new ViewModelProvider(getActivity()).get(BillingStateViewModel.class);
        // A TRUE enabled state opens the one-day trial dialog; false or null does nothing.
        billingViewModel.getEnabledState().observe(getViewLifecycleOwner(), this::onTrialRequired);
    }

    private void setHeaderTitles() {
        ((TextView) this.rootView.findViewById(R.id.local_report_header)).setText(R.string.storage_report_clean_group_title);
        ((TextView) this.rootView.findViewById(R.id.remote_storage_header)).setText(R.string.remote_storage_header);
    }

    private void onPlaybackStateChanged(AudioPlaybackViewModel.PlaybackViewState state) {
        // The spacer is shown for every non-null playback state except STOPPED and
        // ERROR_CREATE_PLAYLIST, and hidden for null.
        ViewUtils.setVisible(bottomPlayingBarPadding, state != null &&
                state != AudioPlaybackViewModel.PlaybackViewState.STOPPED &&
                state != AudioPlaybackViewModel.PlaybackViewState.ERROR_CREATE_PLAYLIST);
    }

    private void setupBanners() {
        List<Banner> bannerList = Banner.makeBannerList(Banner.FTP, Banner.WEB_DRIVE);
        BaseSlideBannerAdapter bannerAdapter = new BannerAdapter(true);
        // The click lambda captures this same list, so a banner position indexes directly into it.
        bannerAdapter.setOnBannerClickListener(position -> onBannerItemClicked(bannerList, position));
        slideBannerLayout.setAdapter(bannerAdapter);
        slideBannerLayout.setBannerSet(bannerList);
        getLifecycle().addObserver(slideBannerLayout);
    }

    @Override
    public void refreshContent() {
        // Unlike a swipe this passes false, so the category summary is reloaded only when
        // gatherLayout has no data yet.
        showLackStorageDialog();
        refreshData(false);
    }

    @Override
    public void onFileCountChanged(int delay) {
        if (this.rootView == null) {
            return;
        }

        // Once the flag is cleared, isSwipeEnabled depends only on the storage-count check.
        // Example: two storage rows shown but three storage paths found gives a 3000 ms delay
        // instead of the requested one.
        GeneralPreferences.setShouldRefreshMainTab(false);
        long finalDelay = hasStorageItemsChanged() ? 3000L : delay;
        this.rootView.postDelayed(this::refreshContent, finalDelay);
    }

    @Override
    public boolean isSwipeEnabled() {
        // True when the main tab was flagged for refresh or the number of storage paths differs
        // from the rows shown; onResume uses it to choose a full refresh.
        return GeneralPreferences.isShouldRefreshMainTab() || hasStorageItemsChanged();
    }

    private boolean hasStorageItemsChanged() {
        // False when the views are unbound, so an unbound fragment never reports a change.
        return storageLayout != null && storageLayout.getItemCount() != ExternalStorageHelper.getStoragePaths().size();
    }

    private boolean hasStoragePermission() {
        // Before runtime permissions the permission counts as held; otherwise
        // WRITE_EXTERNAL_STORAGE must be granted.
        return !VersionUtils.isRuntimePermissionRequired() || ContextCompat.checkSelfPermission(
                getAppContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    // Returns true when a refresh must be skipped.
    private boolean canRefresh() {
        // Skips while a refresh runs or views are unbound, and also skips a non-swipe call once
        // categories are loaded unless FormatUtils.isStale accepts lastRefreshTime with 1000; a
        // swipe (isRefreshing true) bypasses that last check.
        return loading || swipeRefreshLayout == null
                || favoriteFolderManager == null
                || (!swipeRefreshLayout.isRefreshing()
                && gatherLayout.isDataLoaded()
                && !FormatUtils.isStale(lastRefreshTime, 1000));
    }

    private void refreshData(boolean needStorage) {
        if (canRefresh()) {
            return;
        }

        // Example: refreshContent passes false, but if gatherLayout has never loaded, needSummary
        // is still true.
        boolean needSummary = needStorage || !gatherLayout.isDataLoaded();

        // Set before any load starts so overlapping calls are rejected by canRefresh.
        loading = true;
        lastRefreshTime = System.currentTimeMillis();

        // A swipe already shows its own spinner, so the loading bar is shown only for non-swipe
        // refreshes.
        if (!swipeRefreshLayout.isRefreshing()) {
            setLoading(true);
        }

        // The manager reloads first because the adapter and the header count read their folders
        // from it.
        favoriteFolderManager.reload();
        favoriteFolderAdapter.reload();
        favoriteFolderHeaderLayout.setFolderCount(favoriteFolderManager.getDisplayedFolders().size());

        refreshDelayed(0);
        localReportViewModel.startReport(needSummary);

        // When the summaries load, onGatherSummaryChanged ends the spinner; without permission or
        // without need it is ended here at once.
        if (needSummary && hasStoragePermission()) {
            gatherViewModel.loadStorageInfo(getContext());
            gatherViewModel.loadGatherSummary(getContext());
        } else {
            stopRefreshing();
        }
    }

    private void refreshDelayed(int delay) {
        // Posted on storageLayout, so it runs on the UI thread after the delay; refreshStorage
        // rechecks the view because it may be unbound by then.
        storageLayout.postDelayed(this::refreshStorage, delay);
    }

    private void refreshStorage() {
        if (storageLayout == null) {
            return;
        }

        storageLayout.refreshStorageInfo();
    }

    @SuppressLint("CheckResult")
    private void bindItemEvents() {
        // Each subscription is disposed at DESTROY_VIEW, and a recreated view subscribes afresh
        // through initAll.
        final Observable<Pair<Integer, Object>> favoriteFolderItemClick = favoriteFolderAdapter.getItemEventSubject();
        favoriteFolderItemClick.compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(integerObjectPair -> onFavoriteFolderItemClicked((integerObjectPair)));

        gatherLayout.getEventSubject().compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(integerObjectPair -> onGatherItemClicked((integerObjectPair)));
        favoriteFolderHeaderLayout.getEventSubject().compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(integerObjectPair -> onFavoriteFolderHeaderClicked((integerObjectPair)));
        storageLayout.getEventSubject().compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(integerObjectPair -> onStorageItemClicked((integerObjectPair)));
        remoteStorageItemLayout.getEventSubject().compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(integerObjectPair -> onRemoteStorageClicked((integerObjectPair)));
        localReportLayout.getEventSubject().compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(integerObjectPair -> onLocalReportItemClicked((integerObjectPair)));
    }

    private void onFavoriteFolderItemClicked(Pair<Integer, Object> pairData) throws Exception {
        // Only favorite-folder item clicks pass the loading check in dispatchFavoriteFolderItem;
        // every other layout goes straight to onItemClicked.
        dispatchFavoriteFolderItem(pairData.first, pairData.second);
    }

    private void onGatherItemClicked(Pair<Integer, Object> pairData) throws Exception {
        onItemClicked(pairData.first, pairData.second);
    }

    private void onFavoriteFolderHeaderClicked(Pair<Integer, Object> pairData) throws Exception {
        onItemClicked(pairData.first, pairData.second);
    }

    private void onRemoteStorageClicked(Pair<Integer, Object> pairData) throws Exception {
        onItemClicked(pairData.first, pairData.second);
    }

    private void onStorageItemClicked(Pair<Integer, Object> pairData) throws Exception {
        onItemClicked(pairData.first, pairData.second);
    }

    private void onLocalReportItemClicked(Pair<Integer, Object> pairData) throws Exception {
        onItemClicked(pairData.first, pairData.second);
    }

    private void onBannerItemClicked(List<Banner> bannerList, int position) {
        onBannerClick(bannerList.get(position));
    }

    private void onTrialRequired(Boolean activated) {
        if (activated == Boolean.TRUE) {
            showTrialDialog();
        }
    }

    private void showTrialDialog() {
        OneDayTrialDialogFragment dialog = new OneDayTrialDialogFragment();
        dialog.show(getParentFragmentManager(), "StartOneDayTrialDialogFragment");
    }

    private void showLackStorageDialog() {
        // Runs only when FormatUtils.isWithinWeek accepts the stored check timestamp with now and
        // an activity is attached.
        if (FormatUtils.isWithinWeek(GeneralPreferences.getCheckLackStorageTimestamp(), System.currentTimeMillis())
                && getActivity() != null) {
            Context context = getAppContext();
            FragmentManager fm = getActivity().getSupportFragmentManager();
            long total = StorageSizes.getExternalTotalSize(context);
            long available = StorageSizes.getExternalAvailableSize(context);
            // total minus used is the available size. Example: total 64 GiB and available 0.5 GiB
            // leave 0.5 GiB, at or under the 1 GiB (1073741824 byte) limit, so the dialog can
            // show; a total of -1 or an existing dialog with this tag suppresses it.
            long used = total - available;
            boolean canShow = total != -1
                    && total - used <= 1073741824L
                    && fm.findFragmentByTag("LACK_STORAGE_DIALOG_TAG") == null;

            if (canShow) {
                DialogShower.showConfirmDialogFull(fm,
                                                   (BaseAppCompatActivity) getActivity(), getString(R.string.notification),
                                                   getString(R.string.lack_storage_dialog_message),
                                                   getString(R.string.btn_cancel),
                                                   getString(R.string.storage_report_title),
                                                   false,
                                                   false,
                                                   null, new CommonDialogFragment.OnClickListener() {
                                @Override
                                public void onConfirm(boolean dontShowDialog) {
                                    // Both buttons store now as the check timestamp, which the
                                    // isWithinWeek test reads on later refreshes.
                                    GeneralPreferences.setCheckLackStorageTimestamp(System.currentTimeMillis());
                                    if (flingableNestedScrollView != null) {
                                        // The scroll target adds the top of the remote layout's
                                        // grandparent to the layout's own top within its parent.
                                        int scrollPos = ((View) remoteStorageItemLayout.getParent().getParent()).getTop() + remoteStorageItemLayout.getTop();
                                        flingableNestedScrollView.smoothScrollTo(0, scrollPos);
                                    }
                                }

                                @Override
                                public void onDismiss(boolean dontShowDialog) {
                                    GeneralPreferences.setCheckLackStorageTimestamp(System.currentTimeMillis());
                                }
                            },
                                                   "LACK_STORAGE_DIALOG_TAG");
            }
        }
    }

    private void onRefreshSignal(Boolean data) {
        refreshDelayed(0);
    }

    private void onSwipeRefresh() {
        // A swipe during a running refresh is cancelled at once instead of starting a second load.
        if (loading) {
            swipeRefreshLayout.setRefreshing(false);
        } else {
            refreshData(true);
        }
    }

    private void stopRefreshing() {
        // Can be reached from a LiveData callback or refresh after the views are unbound.
        if (swipeRefreshLayout == null) {
            return;
        }

        swipeRefreshLayout.setRefreshing(false);
        setLoading(false);
    }

    private void onItemClicked(int itemTypeOrdinal, Object data) {
        // The header check comes first because the header's data object is tested only for
        // non-null, not for its type.
        if (childListener == null || data == null) {
            return;
        }

        if (itemTypeOrdinal == ITEM_TYPE.FAVORITE_FOLDER_HEADER.ordinal()) {
            ActivityNavigator.openFavoriteFolderConfigure(getActivity(), 0);
            FirebaseAnalyticsLogger.logCustomClick(FirebaseAnalyticsCustomClickEventType.LOCAL_FAVORITE_FOLDER_EDIT);
        } else if (data instanceof GATHER_TYPE) {
            GATHER_TYPE gatherType = (GATHER_TYPE) data;
            switch (gatherType) {
                case RECENT:
                case PHOTO:
                case VIDEO:
                case AUDIO:
                case DOCUMENT:
                case APK:
                    // These six categories open the section file list keyed by the category name,
                    // with no folder path.
                    childListener.onReplaceContentFragment(ContentMainFragmentType.LOCAL_SECTION_FILE_LIST,
                                                           gatherType.name(), null);
                    break;
                case INSTALLED_APP:
                    ActivityNavigator.openInstalledApps(getActivity(), 0);
                    break;
                case USB:
                    // Without USB write access the user is sent to the permission agreement for
                    // USB_WRITE instead of the folder.
                    boolean usbWriteEnabled = UsbWriteChecker.isUsbAccessAllowed();
                    if (usbWriteEnabled) {
                        childListener.onReplaceContentFragment(ContentMainFragmentType.LOCAL_FILE_LIST,
                                                               gatherType.name(), gatherType.getFolderPath());
                    } else {
                        ActivityNavigator.openPermissionAgreement(getActivity(), 0,
                                                                  new PermissionType[]{PermissionType.USB_WRITE});
                    }
                    break;
                case SOCKET_STORAGE:
                    ActivityNavigator.openSocketStorageMain(getActivity());
                    break;
                // Any other category opens its own folder path in the plain file list.
                default:
                    childListener.onReplaceContentFragment(ContentMainFragmentType.LOCAL_FILE_LIST,
                                                           gatherType.name(), gatherType.getFolderPath());
            }
            // Logged for every category, including those that open other screens.
            FirebaseAnalyticsLogger.logCustomClick(FirebaseAnalyticsCustomClickEventType.getGatherLocalEventType(gatherType));
        } else if (data instanceof ETC_TYPE) {
            final ETC_TYPE etcType = (ETC_TYPE) data;
            switch (etcType) {
                case REMOTE:
                    openRemoteEntry();
                    FirebaseAnalyticsLogger.logCustomClick(FirebaseAnalyticsCustomClickEventType.LOCAL_REMOTE);
                    break;
                case FTP:
                    ActivityNavigator.openFtp(getActivity(), 0);
                    FirebaseAnalyticsLogger.logCustomClick(FirebaseAnalyticsCustomClickEventType.LOCAL_FTP);
                    break;
                // Unlike REMOTE and FTP, this branch logs no click.
                case SOCKET_STORAGE:
                    ActivityNavigator.openSocketStorageMain(getActivity());
                    break;
                default:
            }
        } else if (data instanceof LocalReportContentType) {
            onLocalReportTypeClicked((LocalReportContentType) data);
        }
    }

    private void dispatchFavoriteFolderItem(int itemTypeOrdinal, Object data) {
        // Favorite clicks are dropped while the loading flag is set.
        if (loading || data == null) {
            return;
        }

        dispatchFavoriteFolderClick(itemTypeOrdinal, data);
    }

    private void dispatchFavoriteFolderClick(int itemTypeOrdinal, Object data) {
        if (childListener == null) {
            return;
        }

        // Only FAVORITE_FOLDER items carrying a String path act; the path opens in the file list
        // and its file name becomes the analytics label.
        if (itemTypeOrdinal == ITEM_TYPE.FAVORITE_FOLDER.ordinal()) {
            if (data instanceof String) {
                childListener.onReplaceContentFragment(ContentMainFragmentType.LOCAL_FILE_LIST, GATHER_TYPE.FILE_LIST.name(), (String) data);
                FirebaseAnalyticsLogger.logCustomClickWithLabel(FirebaseAnalyticsCustomClickEventType.LOCAL_FAVORITE_FOLDER, PathUtils.getFileName((String) data));
            }
        }
    }

    private void onLocalReportTypeClicked(LocalReportContentType contentType) {
        // childListener is not rechecked here; the only caller, onItemClicked, has already
        // returned when it is null.
        ContentMainFragmentType type = ContentMainFragmentType.getTypeByLocalReportContentType(contentType);
        // On UNUSED_APP, a stored value of -1 sends the user to usage access instead of the
        // report. While the value is still loading (null) the report opens.
        boolean needUsageAccess = VersionUtils.isUsageAccessSupported()
                && (contentType == LocalReportContentType.UNUSED_APP)
                && Long.valueOf(-1L).equals(localReportValues[contentType.ordinal()]);
        if (needUsageAccess) {
            ActivityNavigator.openPermissionAgreement(getActivity(), 0, new PermissionType[]{PermissionType.USAGE_ACCESS});
        } else {
            childListener.onReplaceContentFragment(type, null, null);
            AnalyticsEventLogger.logLocalStorageReport(contentType);
        }
    }

    private void onGatherSummaryChanged(Resource<List<GatherSummary>> resource) {
        // SUCCESS with data fills the grid and ends the spinner, ERROR only ends it; SUCCESS with
        // null data and other statuses leave the spinner as it is.
        if (resource == null) {
            return;
        }

        switch (resource.status) {
        case SUCCESS:
            if (resource.data == null) {
                return;
            }

            gatherLayout.setData(resource.data);
            stopRefreshing();
            break;
        case ERROR:
            stopRefreshing();
            break;
        default:
        }
    }

    private void onInstalledAppSummaryChanged(Resource<Pair<Integer, Long>> resource) {
        // Only a successful, non-null pair reaches the layout; other states are ignored without
        // touching the spinner.
        if (resource == null || resource.status != Status.SUCCESS) {
            return;
        }

        if (resource.data == null) {
            return;
        }

        gatherLayout.setInstalledAppSummary(resource.data);
    }

    private void updateLocalReport(LocalReportContentType type, Long size) {
        // A null size is stored too, which puts that entry back into the still-loading state seen
        // by onLocalReportTypeClicked.
        localReportValues[type.ordinal()] = size;
        localReportLayout.updateSizes(localReportValues);
    }

    private void onCacheFolderUpdated(Resource<Long> resource) {
        if (resource != null) {
            updateLocalReport(LocalReportContentType.CACHE_FOLDER, resource.data);
        }
    }

    private void onMassiveFileUpdated(Resource<Long> resource) {
        if (resource != null) {
            updateLocalReport(LocalReportContentType.MASSIVE_FILE, resource.data);
        }
    }

    private void onUnusedAppUpdated(Resource<Long> resource) {
        if (resource != null) {
            updateLocalReport(LocalReportContentType.UNUSED_APP, resource.data);
        }
    }

    private void openRemoteEntry() {
        // getContext() is cast to Activity, so this needs the fragment attached to an activity.
        ActivityNavigator.openRemote((Activity) getContext(), 0, ContentMainFragmentType.REMOTE_ENTRY, null);
    }

    private void onBannerClick(Banner banner) {
        // Without childListener no banner acts at all, not only WEB_DRIVE.
        if (childListener == null) {
            return;
        }

        ContentMainFragmentType fragmentType;
        // WEB_DRIVE also switches the content to a drive tab: the preview tab during a preview
        // login. Every banner then runs its own click handler and is logged.
        if (banner == Banner.WEB_DRIVE) {
            fragmentType = LoginConfig.isPreviewLogin() ? ContentMainFragmentType.PREVIEW_DRIVE_TAB : ContentMainFragmentType.DRIVE_TAB;
            childListener.onReplaceContentFragment(fragmentType, null, null);
        }

        banner.handleBannerClick(getActivity());
        AnalyticsEventLogger.logBannerClick(banner);
    }
}
