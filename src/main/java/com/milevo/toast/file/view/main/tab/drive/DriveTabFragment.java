/*
 * Builds the drive tab of the main screen: a horizontal list of drives, gather shortcuts, share
 * entries, upload and download links, a recent-upload strip and a slide banner. onCreateView binds
 * the views and runs initDriveTab, which creates the adapters, subscribes to each click source
 * until the view is destroyed, observes DriveTabViewModel LiveData and then starts the first load.
 * Clicks go through handleItemClick or handleDriveItemClick, which replace the content fragment
 * through childListener, open another activity, or ask the view model to load data. Results come
 * back through the handle*State methods, which drive the loading bar, swipe spinner, error layout
 * and adapters, while the drive list itself is read from and sorted in the shared DriveDeviceState
 * singleton.
 */
package com.milevo.toast.file.view.main.tab.drive;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.application.SortConfig;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsCustomClickEventType;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsEventType;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsLogger;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.recyclerview.SpacingItemDecoration;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.object.gather.GatherResponse;
import com.milevo.toast.file.model.service.About;
import com.milevo.toast.file.model.service.DriveInfo;
import com.milevo.toast.file.model.service.MetaDrive;
import com.milevo.toast.file.network.ApiConfig;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.device.DriveInfoRepository;
import com.milevo.toast.file.repository.device.GatherObjectRepository;
import com.milevo.toast.file.repository.share.ShareRepository;
import com.milevo.toast.file.view.GATHER_TYPE;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.base.slidebanner.BaseSlideBannerAdapter;
import com.milevo.toast.file.view.base.slidebanner.SlideBannerLayout;
import com.milevo.toast.file.view.drive.gather.DRIVE_GATHER_TYPE;
import com.milevo.toast.file.view.drive.mydrive.ServiceConfig;
import com.milevo.toast.file.view.drive.share.root.ShareDirection;
import com.milevo.toast.file.view.local.audioplayer.AudioPlaybackViewModel;
import com.milevo.toast.file.view.main.ContentMainFragmentType;
import com.milevo.toast.file.view.main.banner.Banner;
import com.milevo.toast.file.view.main.banner.BannerAdapter;
import com.milevo.toast.file.view.main.tab.drive.itemholder.GatherLayout;
import com.milevo.toast.file.view.main.tab.drive.itemholder.RecentUploadHeaderLayout;
import com.milevo.toast.file.view.main.tab.drive.itemholder.ShareItemLayout;
import com.milevo.toast.file.view.main.tab.drive.itemholder.UpDownloadLayout;
import com.milevo.toast.file.view.navigation.bottomsheet.actionsheet.ActionSheetConfig;
import com.trello.rxlifecycle3.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Serves as the AgreementCallback passed to ServiceConfig.checkDriveConnection, so a confirmed
 * service choice comes back through onAgreed. The view fields below are bound by ButterKnife in
 * onCreateView and released in onDestroyView, so they are usable only between those two calls.
 */
public class DriveTabFragment extends BaseFragment implements ServiceConfig.AgreementCallback {

    @BindView(R.id.drive_recycler_view)
    RecyclerView driveRecyclerView;
    @BindView(R.id.recent_file_recycler_view)
    RecyclerView recentFileRecyclerView;
    @BindView(R.id.banner_layout)
    SlideBannerLayout<Banner> slideBannerLayout;
    @BindView(R.id.bottom_playing_bar_padding)
    Space bottomPlayingBarPadding;
    @BindView(R.id.up_download_layout)
    UpDownloadLayout upDownloadLayout;
    @BindView(R.id.recent_file_header_layout)
    RecentUploadHeaderLayout recentUploadHeaderLayout;
    @BindView(R.id.share_item_layout)
    ShareItemLayout shareItemLayout;
    @BindView(R.id.gather_layout)
    GatherLayout gatherLayout;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Returned by ButterKnife.bind in onCreateView; unbinding it in onDestroyView clears the bound
     * view fields, which is why several handlers null-check them.
     */
    private Unbinder unbinder;

    /**
     * Fragment-scoped view model created in observeViewModels; it stays null until then, and
     * refreshContent and onSearchCleared do nothing while it is null.
     */
    private DriveTabViewModel driveTabViewModel;
    private RecentUploadAdapter recentFileAdapter;
    private DriveTabAdapter driveAdapter;
    /**
     * Holds only the decoration created last: setupRecyclerViews assigns the drive decoration and
     * then overwrites it with the recent-upload one, and onDestroyView removes whatever this field
     * holds.
     */
    private SpacingItemDecoration itemDecoration;

    private void setupBanner() {
        // The same list instance is handed to the layout and captured by the click listener, so a
        // clicked position indexes the banners actually shown.
        final List<Banner> bannerSet = Banner.makeBannerList();

        BaseSlideBannerAdapter slideBannerAdapter = new BannerAdapter(true);
        slideBannerAdapter.setOnBannerClickListener(position -> openBannerAt(bannerSet, position));

        slideBannerLayout.setAdapter(slideBannerAdapter);
        // The lifecycle observer added after this is removed again in onDestroyView, so each view
        // creation adds exactly one.
        slideBannerLayout.setBannerSet(bannerSet);

        // the slide banner observes the fragment lifecycle
        getLifecycle().addObserver(slideBannerLayout);
    }

    /**
     * rootView must already be inflated, which holds because initDriveTab runs only after
     * onCreateView inflates it.
     */
    private void setupUpDownHeader() {
        ((TextView)rootView.findViewById(R.id.up_download_header)).setText(R.string.label_upload_download);
    }

    /**
     * Creates both horizontal lists and their adapters; observeItemClicks subscribes to these
     * adapters, so this must run before it. Without a context it returns early and leaves the
     * adapters unset.
     */
    private void setupRecyclerViews() {
        if (getContext() == null) {
            return;
        }

        // Places the refresh spinner so it starts 40 dp above the top, out of view, and comes to
        // rest 56 dp below it; dpToPx converts for the screen density.
        swipeRefreshLayout.setProgressViewOffset(false, -ViewUtils.dpToPx(40) , ViewUtils.dpToPx(56));
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_layout_color);
        // A pull goes through onPullRefresh, which ignores it while the loading bar is already up.
        swipeRefreshLayout.setOnRefreshListener(this::onPullRefresh);

        // 내 저장소
        RecyclerViewHelper.setLinearLayoutManager(getActivity(), driveRecyclerView, LinearLayoutManager.HORIZONTAL, false);
        driveAdapter = new DriveTabAdapter(getAppContext());
        driveRecyclerView.setAdapter(driveAdapter);

        int driveMarginSize = (int) getContext().getResources().getDimension(R.dimen.main_drive_item_margin);
        int driveEdgeMarginSize = (int) getContext().getResources().getDimension(R.dimen.main_drive_item_edge_margin);
        // Spacing between drive cards and at the two ends comes from dimension resources,
        // truncated to whole pixels by the int casts above.
        itemDecoration = new SpacingItemDecoration(driveMarginSize, driveEdgeMarginSize, 0);
        driveRecyclerView.addItemDecoration(itemDecoration);
        // Turned off so this horizontal list does not take part in nested scrolling with its
        // parent.
        ViewCompat.setNestedScrollingEnabled(driveRecyclerView, false);

        // 최근 업로드
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recentFileRecyclerView.setLayoutManager(linearLayoutManager);
        recentFileAdapter = new RecentUploadAdapter();
        recentFileRecyclerView.setAdapter(recentFileAdapter);

        int gatherMarginSize = (int) getContext().getResources().getDimension(R.dimen.main_drive_recent_upload_item_margin);
        int gatherEdgeMarginSize = (int) getContext().getResources().getDimension(R.dimen.main_drive_recent_upload_item_edge_margin);
        // Reassigns itemDecoration; from here on the field refers to the recent-upload decoration
        // only.
        itemDecoration = new SpacingItemDecoration(gatherMarginSize, gatherEdgeMarginSize, 0);
        recentFileRecyclerView.addItemDecoration(itemDecoration);
        ViewCompat.setNestedScrollingEnabled(recentFileRecyclerView, false);
    }

    /**
     * Every subscription is bound to DESTROY_VIEW so it ends with the view; a recreated view
     * subscribes again through initDriveTab, and old subscriptions no longer deliver clicks aimed
     * at unbound views.
     */
    private void observeItemClicks() {

        // Drive clicks go to handleDriveItemClick, which dispatches by adapter view type; every
        // other source below ends in handleItemClick.
        driveAdapter.getItemEventSubject()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(this::onDrivePairClicked);

        // A drive's long press opens its sheet (rename, disconnect).
        driveAdapter.getLongClickSubject()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(pair -> childListener.onShowActionSheet(ActionSheetConfig.Type.DRIVE, pair.second, null, null, null, null, false));

        gatherLayout.getEventSubject()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(this::onGatherPairClicked);

        shareItemLayout.getEventSubject()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(this::onSharePairClicked);

        upDownloadLayout.getEventSubject()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(this::onUpDownPairClicked);

        recentUploadHeaderLayout.getEventSubject()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(this::onRecentHeaderPairClicked);

        recentFileAdapter.getActionEventSubject()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(this::onRecentUploadPairClicked);
    }

    /**
     * Needs the activity for the playback view model, so with no activity it returns and
     * driveTabViewModel stays null, which turns refreshContent into a no-op.
     */
    private void observeViewModels() {
        if (getActivity() == null) {
            return;
        }

        // The factory supplies the three repository singletons; scoping the provider to this
        // fragment keeps the same view model across view recreation for as long as the fragment
        // lives.
        driveTabViewModel = new ViewModelProvider(this, new DriveTabViewModel.Factory(
                DriveInfoRepository.getInstance(),
                GatherObjectRepository.getInstance(),
                ShareRepository.getInstance())
        ).get(DriveTabViewModel.class);

        // Observing with the view lifecycle owner stops delivery once the view is destroyed, so
        // the handlers do not run against views ButterKnife has unbound.
        driveTabViewModel.getAboutData().observe(getViewLifecycleOwner(), this::handleAboutState);
        driveTabViewModel.getDriveInfoData().observe(getViewLifecycleOwner(), this::handleDriveInfoState);
        driveTabViewModel.getGatherData().observe(getViewLifecycleOwner(), this::handleGatherState);
        driveTabViewModel.getShareData().observe(getViewLifecycleOwner(), this::handleShareState);

        // Scoped to the activity, so this reads the activity's playback state; that state decides
        // whether the bottom spacer for the playing bar is shown.
        AudioPlaybackViewModel playbackViewModel = new ViewModelProvider(getActivity()).get(AudioPlaybackViewModel.class);
        playbackViewModel.getViewStateLiveData().observe(getViewLifecycleOwner(), this::updatePlayingBarPadding);
    }

    /**
     * Recycler views come first because observeItemClicks reads their adapters; the banner depends
     * on neither.
     */
    private void setupViews() {
        setupRecyclerViews();
        observeItemClicks();
        setupBanner();
    }

    /**
     * Order matters: views and adapters exist before click subscriptions, the view model exists
     * before the load, and refreshContent runs last because it returns early while the view model
     * is null. The error layout's retry action is refreshContent as well.
     */
    private void initDriveTab() {

        initErrorEmptyLayout(this::refreshContent);
        initLoadingBar();

        setupViews();
        observeViewModels();
        setupUpDownHeader();
        initPendingRequests();

        refreshContent();
    }

    /**
     * Shows messages as short toasts; showError sends network error text here.
     */
    @Override
    protected void showMessage(String message) {
        ToastHelper.showToastWithDuration(message, Toast.LENGTH_SHORT);
    }

    /**
     * Starts the About load and the recent-upload load, whose results arrive through
     * handleAboutState and handleGatherState. Skipped for a preview login and before the view
     * model exists.
     */
    @Override
    public void refreshContent() {
        if (driveTabViewModel == null || LoginConfig.isPreviewLogin()) {
            return;
        }
        driveTabViewModel.loadAbout();
        driveTabViewModel.loadRecentGather();
    }

    /**
     * The count is used as a delay in milliseconds: a change of 3 files schedules refreshContent 3
     * ms later on the drive list's message queue. While the view is unbound the field is null and
     * nothing is scheduled.
     */
    @Override
    public void onFileCountChanged(int changedCount) {
        if (driveRecyclerView == null) {
            return;
        }

        driveRecyclerView.postDelayed(this::refreshContent, changedCount);
    }

    /**
     * A service name containing "google" in any letter case, such as "Google Drive", goes to the
     * parent's Google sign-in; any other name opens the service-add URL built for that name in a
     * web view.
     */
    @Override
    public void onAgreed(String serviceName) {
        if (serviceName.toLowerCase().contains("google")) {
            childListener.onSignInGoogle();
        }
        else {
            ActivityNavigator.openWebView(getActivity(), 0, ApiConfig.META_SERVICE_URL.getServiceAddUrl(serviceName), false);
        }
    }

    /**
     * Does nothing when no childListener is set.
     */
    private void showNewTaskUploadSheet() {
        if (childListener != null) {
            childListener.onShowActionSheet(ActionSheetConfig.Type.NEW_TASK_UPLOAD, null, null, null, null, null, false);
        }
    }

    /**
     * A null list leaves the current items in place; an empty list clears the strip and passes
     * false to the header's setLoadingState, while a non-empty one passes true.
     */
    private void updateRecentUploads(List<MetaObject> metaObjects) {
        if (metaObjects == null) {
            return;
        }

        recentFileAdapter.setItems(metaObjects);
        recentUploadHeaderLayout.setLoadingState(!metaObjects.isEmpty());
    }

    /**
     * The analytics events are logged only when the content replacement was actually requested
     * through the listener.
     */
    private void openRecentUploadList() {
        if (childListener != null) {
            childListener.onReplaceContentFragment(
                    ContentMainFragmentType.DRIVE_GATHER_FILE,
                    DRIVE_GATHER_TYPE.RECENT.name(),
                    null
            );
            FirebaseAnalyticsLogger.logCustomClick(FirebaseAnalyticsCustomClickEventType.DRIVE_RECENT_UPLOAD_MORE);
            FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.HOME_DRIVE_GATHER_RECENT_MORE);
        }
    }

    /**
     * Picks a viewer by testing in a fixed order: image icon type, cloud file, document extension,
     * video object type, then the generic file viewer. The first match wins, so a file whose icon
     * type is an image opens in the photo viewer even if its name has a document extension. The
     * three tests read different fields: icon type, name extension and object type.
     */
    private void openRecentUploadFile(MetaObject metaObject) {

        String objType = metaObject.getObjectType();
        String iconType = metaObject.getIconType();
        // Holds the extension taken from the object name, not the name itself; it is what
        // isDocumentExtension receives.
        String objName = PathUtils.getExtension(metaObject.getObjectName());

        boolean hasImageType = FileTypeConfig.isImageType(iconType);
        boolean hasDocumentExt = FileTypeConfig.isDocumentExtension(objName);
        boolean hasVideoType = FileTypeConfig.isVideoType(objType);

        // The shared DriveDeviceState is set to a list holding only this file before the photo
        // viewer opens.
        if (hasImageType) {
            List<MetaObject> imageObjects = new ArrayList<>();
            imageObjects.add(metaObject);
            DriveDeviceState.getInstance().setMetaObjects(imageObjects);
            ActivityNavigator.openPhotoViewer(getActivity(), 3, metaObject.getObjectId(),
                    null, null, null, metaObject, metaObject.getDriveId(), DRIVE_GATHER_TYPE.RECENT, true, null);
        }
        else if (FileTypeConfig.isCloudFile(iconType, metaObject.getMimeType(), metaObject.getDriveId())) {
            ActivityNavigator.openBrowser(getActivity(), ApiConfig.DOCUMENT_WEBVIEW_URL.WEB_URL.getUrl(metaObject.getObjectId()));
        }
        else if (hasDocumentExt) {
            ActivityNavigator.openDocumentViewer(getActivity(), 3, metaObject.getObjectId(),
                    null, metaObject.getDriveId(), metaObject.isBookmarked(), true, null);

        }
        else if (hasVideoType) {
            ActivityNavigator.openVideoViewer(getActivity(), 3, metaObject.getObjectId(),
                    null, metaObject.getDriveId(), true, null);
        }
        else {
            ActivityNavigator.openFileViewer(getActivity(), 3, metaObject.getObjectId(), null, metaObject.getDriveId(), true, null);
        }

        // Sets the view model's loading flag after whichever viewer was launched; onResume checks
        // that flag and reloads the recent uploads when the user comes back.
        driveTabViewModel.setLoading(true);
    }

    /**
     * Ignores updates while the swipe layout is unbound or no listener is set.
     */
    private void handleAboutState(Resource<About> state) {

        if (state == null || swipeRefreshLayout == null || childListener == null) {
            return;
        }

        switch (state.status) {
            case SUCCESS:
                // On success the shared drive list is re-sorted and guide items rebuilt, every
                // progress indicator and the error layout are cleared, and the parent is asked to
                // refresh services.
                onPageChanged(-1);
                setLoading(false);
                swipeRefreshLayout.setRefreshing(false);
                showErrorLayout(false, -1);
                childListener.onRefreshService();
                break;
            case ERROR:
                showError(state.error);
                break;
            // During a pull-to-refresh the swipe spinner already shows progress, so the loading
            // bar is shown only for loads not started by a pull.
            case LOADING:
                setLoading(!swipeRefreshLayout.isRefreshing());
                break;
        }
    }

    /**
     * Each success carries one drive's info, whose storage is stored in the adapter under that
     * drive id, so loading several drives yields one update per drive. Loading shows nothing.
     */
    private void handleDriveInfoState(Resource<DriveInfo> state) {
        if (state == null) {
            return;
        }

        switch (state.status) {
            case SUCCESS:
                DriveInfo driveInfo = state.data;
                if (driveInfo != null && driveAdapter != null) {
                    driveAdapter.putStorage(driveInfo.getDriveId(), driveInfo.getStorage());
                }
                break;

            case ERROR:
                showError(state.error);
                break;

            case LOADING:
                break;
        }
    }

    /**
     * Stops the loading bar and swipe spinner first, so a failed load leaves no progress showing.
     * A JSON parse failure shows the no-response error; a Volley error is classified and its
     * message toasted unless checkCommonNetworkError returns true. Any other throwable, or null,
     * only stops the indicators.
     */
    private void showError(Throwable error) {
        setLoading(false);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }

        if (error instanceof JSONException) {
            showNoResponseError();
        }
        else if (error instanceof VolleyError) {
            NetworkResponseError responseError = ErrorClassifier.toNetworkResponseError((VolleyError) error);

            boolean expired = checkCommonNetworkError(responseError);
            if (!expired) {
                showMessage(responseError.getErrorMessage());
            }
        }
    }

    /**
     * Success carries a direction and a flag: true replaces the content with the share list for
     * that direction, false opens the share tutorial activity instead. A missing part of the pair
     * or a missing listener ends the update with no navigation.
     */
    private void handleShareState(Resource<Pair<ShareDirection, Boolean>> state) {
        if (state == null) {
            return;
        }

        switch (state.status) {
            case SUCCESS:
                if (state.data == null || state.data.first == null || state.data.second == null || childListener == null) {
                    return;
                }

                ShareDirection dir = state.data.first;
                boolean isFirstTime = state.data.second;

                if (isFirstTime) {
                    childListener.onReplaceContentFragment(
                            ContentMainFragmentType.SHARE,
                            dir.name(),
                            null
                    );
                }
                else {
                    ActivityNavigator.openShareTutorial(getActivity(), dir.name());
                }
                break;

            case LOADING:
                // Same rule as the About loading state, but tolerates an unbound swipe layout:
                // with no layout the loading bar is shown.
                setLoading(!(swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()));
                break;

            case ERROR:
                showError(state.error);
                break;
        }
    }

    /**
     * Only success is acted on; gather errors and loading show no message or loading bar and leave
     * the recent strip as it was.
     */
    private void handleGatherState(Resource<GatherResponse> state) {
        if (state == null) {
            return;
        }

        switch (state.status) {
            case SUCCESS:
                if (state.data != null) {
                    updateRecentUploads(state.data.getList());
                }
                break;

            case ERROR:
                break;

            case LOADING:
                break;
        }
    }

    /**
     * While a load already shows the loading bar, a pull is cancelled by hiding the spinner
     * instead of starting a second load.
     */
    private void onPullRefresh() {
        // 로딩 중에는 리프레시 하지 않음.
        if (loading) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        refreshContent();
    }

    /**
     * Each click source emits android.util.Pair values of (Integer, payload); these helpers unpack
     * the pair and forward it. The throws clause fits the consumer signature subscribe expects.
     */
    private void onSharePairClicked(android.util.Pair data) throws Exception {
        handleItemClick((Integer) data.first, data.second);
    }

    private void onGatherPairClicked(android.util.Pair data) throws Exception {
        handleItemClick((Integer) data.first, data.second);
    }

    private void onUpDownPairClicked(android.util.Pair data) throws Exception {
        handleItemClick((Integer) data.first, data.second);
    }

    /**
     * Unlike the others, drive clicks go to handleDriveItemClick, where the first value is passed
     * to the adapter's getItemViewType.
     */
    private void onDrivePairClicked(android.util.Pair data) throws Exception {
        handleDriveItemClick((Integer) data.first, data.second);
    }

    private void onRecentHeaderPairClicked(android.util.Pair data) throws Exception {
        handleItemClick((Integer) data.first, data.second);
    }

    private void onRecentUploadPairClicked(android.util.Pair data) throws Exception {
        handleItemClick((Integer) data.first, data.second);
    }

    /**
     * position comes from the banner adapter and indexes the same list given to the layout in
     * setupBanner.
     */
    private void openBannerAt(List<Banner> bannerSet, int position) {
        Banner banner = bannerSet.get(position);
        openBanner(banner);
    }

    private void openBanner(Banner banner) {
        banner.handleBannerClick(getActivity());
    }

    /**
     * The spacer is shown for every playback state except STOPPED and ERROR_CREATE_PLAYLIST;
     * before any state arrives (null) it stays hidden.
     */
    private void updatePlayingBarPadding(AudioPlaybackViewModel.PlaybackViewState state) {
        ViewUtils.setVisible(bottomPlayingBarPadding, !(
                state == null || state == AudioPlaybackViewModel.PlaybackViewState.STOPPED || state ==
                AudioPlaybackViewModel.PlaybackViewState.ERROR_CREATE_PLAYLIST));
    }

    /**
     * Matches lower-cased substrings in the order "google", "onedrive", "drop"; the first match
     * wins and a name matching none logs nothing.
     */
    private void trackServiceConnect(String serviceName) {
        // Analytics
        String lowerCaseServiceName = serviceName.toLowerCase();
        if (lowerCaseServiceName.contains("google")) {
            FirebaseAnalyticsLogger.logCustomClick(FirebaseAnalyticsCustomClickEventType.DRIVE_GOOGLE_DRIVE);
            FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.HOME_CONNECT_GOOGLE_DRIVE);
        }
        else if (lowerCaseServiceName.contains("onedrive")) {
            FirebaseAnalyticsLogger.logCustomClick(FirebaseAnalyticsCustomClickEventType.DRIVE_ONE_DRIVE);
            FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.HOME_CONNECT_ONEDRIVE);
        }
        else if (lowerCaseServiceName.contains("drop")) {
            FirebaseAnalyticsLogger.logCustomClick(FirebaseAnalyticsCustomClickEventType.DRIVE_DROPBOX);
            FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.HOME_CONNECT_DROPBOX);
        }
    }

    /**
     * Gather types without a case here, such as TRASH and RECENT, are not logged.
     */
    private void trackGatherClick(DRIVE_GATHER_TYPE type) {
        switch (type) {
            case IMAGE:
                FirebaseAnalyticsLogger.logCustomClick(FirebaseAnalyticsCustomClickEventType.DRIVE_GATHER_PHOTO);
                FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.HOME_DRIVE_GATHER_IMAGE);
                break;

            case VIDEO:
                FirebaseAnalyticsLogger.logCustomClick(FirebaseAnalyticsCustomClickEventType.DRIVE_GATHER_VIDEO);
                FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.HOME_DRIVE_GATHER_VIDEO);
                break;

            case DOCUMENT:
                FirebaseAnalyticsLogger.logCustomClick(FirebaseAnalyticsCustomClickEventType.DRIVE_GATHER_DOCUMENT);
                FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.HOME_DRIVE_GATHER_DOCUMENT);
                break;

            case AUDIO:
                FirebaseAnalyticsLogger.logCustomClick(FirebaseAnalyticsCustomClickEventType.DRIVE_GATHER_AUDIO);
                FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.HOME_DRIVE_GATHER_AUDIO);
                break;

            case BOOKMARK:
                FirebaseAnalyticsLogger.logCustomClick(FirebaseAnalyticsCustomClickEventType.DRIVE_GATHER_BOOKMARK);
                FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.HOME_DRIVE_GATHER_BOOKMARK);
                break;

            default:
                break;
        }
    }

    /**
     * Compares the drive's provider with provider-name string resources, read through the
     * application context rather than the fragment's; an unmatched provider is not logged.
     */
    private void trackDriveClick(MetaDrive drive) {
        // Analytics
        String provider = drive.getDriveProvider();
        Context context = AppApplication.appContext;

        if (context.getString(R.string.toast_file_provider).equals(provider)) {
            FirebaseAnalyticsLogger.logCustomClick(FirebaseAnalyticsCustomClickEventType.DRIVE_TOAST_FILE);
            FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.HOME_TOAST_FILE);
        }
        else if (context.getString(R.string.google_drive_provider).equals(provider)) {
            FirebaseAnalyticsLogger.logCustomClick(FirebaseAnalyticsCustomClickEventType.DRIVE_GOOGLE_DRIVE);
            FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.HOME_GOOGLE);
        }
        else if (context.getString(R.string.one_drive_provider).equals(provider)) {
            FirebaseAnalyticsLogger.logCustomClick(FirebaseAnalyticsCustomClickEventType.DRIVE_ONE_DRIVE);
            FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.HOME_ONEDRIVE);
        }
        else if (context.getString(R.string.dropbox_drive_provider).equals(provider)) {
            FirebaseAnalyticsLogger.logCustomClick(FirebaseAnalyticsCustomClickEventType.DRIVE_DROPBOX);
            FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.HOME_DROPBOX);
        }
    }

    /**
     * Only the two directions are logged; any other value falls to default.
     */
    private void trackShareClick(ShareDirection type) {
        switch (type) {
            case TOME:
                FirebaseAnalyticsLogger.logCustomClick(FirebaseAnalyticsCustomClickEventType.DRIVE_SHARE_TO_ME);
                FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.HOME_DRIVE_SHARE_TO_ME);
                break;

            case FROMME:
                FirebaseAnalyticsLogger.logCustomClick(FirebaseAnalyticsCustomClickEventType.DRIVE_SHARE_FROM_ME);
                FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.HOME_DRIVE_SHARE_FROM_ME);
                break;

            default:
                break;
        }
    }

    /**
     * viewType is compared with ITEM_TYPE ordinals and the payload is cast to the matching class:
     * DRIVE_GATHER_TYPE, ShareDirection, MetaObject or UpDownloadViewType, while the two
     * recent-upload header actions ignore it. A payload of another class fails the cast. Nothing
     * happens without a listener or payload.
     */
    private void handleItemClick(int viewType, Object data) {

        if (childListener == null || data == null) {
            return;
        }

        if (viewType == ITEM_TYPE.GATHER.ordinal()) {
            DRIVE_GATHER_TYPE driveGatherType = (DRIVE_GATHER_TYPE) data;
            // TRASH opens the trash screen; every other gather type opens the gather file list
            // with the type's name as its argument.
            childListener.onReplaceContentFragment(
                    driveGatherType == DRIVE_GATHER_TYPE.TRASH ? ContentMainFragmentType.TRASH : ContentMainFragmentType.DRIVE_GATHER_FILE,
                    driveGatherType.name(),
                    null
            );
            trackGatherClick(driveGatherType);
        }
        else if (viewType == ITEM_TYPE.SHARE.ordinal()) {
            ShareDirection shareDir = (ShareDirection) data;
            // Share navigation is not done here: loadShare's result reaches handleShareState,
            // which picks the share list or the tutorial.
            driveTabViewModel.loadShare(shareDir);
            trackShareClick(shareDir);
        }
        else if (viewType == ITEM_TYPE.RECENT_UPLOAD_HEADER.ordinal()) {
            openRecentUploadList();
        }
        else if (viewType == ITEM_TYPE.RECENT_UPLOAD_UPLOAD.ordinal()) {
            showNewTaskUploadSheet();
        }
        else if (viewType == ITEM_TYPE.RECENT_UPLOAD.ordinal()) {
            openRecentUploadFile((MetaObject) data);
            FirebaseAnalyticsLogger.logCustomClick(FirebaseAnalyticsCustomClickEventType.DRIVE_RECENT_UPLOAD_FILE);
            FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.HOME_DRIVE_GATHER_RECENT_FILE);
        }
        else if (viewType == ITEM_TYPE.UP_DOWNLOAD.ordinal()) {
            UpDownloadLayout.UpDownloadViewType type = (UpDownloadLayout.UpDownloadViewType) data;
            handleUpDownClick(type);
        }
    }

    /**
     * The offline folder opens in the local file list, rooted at the session's download path.
     */
    private void handleUpDownClick(UpDownloadLayout.UpDownloadViewType type) {
        switch (type) {
            case UPLOAD_LIST:
                ActivityNavigator.openUploadList(getContext(), 0);
                break;

            case DOWNLOAD_LIST:
                ActivityNavigator.openDownloadList(getContext(), 0);
                break;

            case OFFLINE_FOLDER:
                childListener.onReplaceContentFragment(
                        ContentMainFragmentType.LOCAL_FILE_LIST,
                        GATHER_TYPE.FILE_LIST.name(),
                        AppSession.getDownloadPath()
                );
                break;

            default:
                break;
        }
    }

    /**
     * Ignored while loading, so a drive tap cannot navigate during a refresh. The first pair value
     * is passed to the adapter's getItemViewType and the returned type selects the branch; only
     * the two types below are handled, any other does nothing.
     */
    private void handleDriveItemClick(int viewType, Object data) {
        if (loading || data == null || childListener == null) {
            return;
        }

        switch (driveAdapter.getItemViewType(viewType)) {
            // The payload here is either a MetaDrive or a DriveGuideItem; anything else does
            // nothing.
            case 100001:
                if (data instanceof MetaDrive) {
                    MetaDrive clickedDrive = (MetaDrive) data;
                    // A drive that cannot be accessed gets a notice whose confirm button opens the
                    // add-service screen; an accessible drive opens its root folder titled with
                    // the drive's display name.
                    if (clickedDrive.canNotAccess()) {
                        childListener.showCommonDialog(
                                getString(R.string.notification),
                                getString(R.string.drive_disconnect_error_message, clickedDrive.getDisplayName()),
                                null,
                                getString(R.string.btn_ok),
                                false, false,
                                null,
                                new CommonDialogFragment.OnClickListener() {
                                    @Override
                                    public void onConfirm(boolean checked) {
                                        // Skips navigation when the fragment has no activity at
                                        // the time the dialog is confirmed.
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        ActivityNavigator.openAddService(getActivity(), 0);
                                    }

                                    @Override
                                    public void onDismiss(boolean checked) {
                                    }
                                }
                        );
                    }
                    else {
                        childListener.onReplaceContentFragment(
                                ContentMainFragmentType.DRIVE_FILE_LIST,
                                clickedDrive.getRootObjectId(),
                                clickedDrive.getDisplayName()
                        );
                        trackDriveClick(clickedDrive);
                    }
                }
                else if (data instanceof DriveGuideItem) {
                    // The guide item's service name is resolved from a string resource; with this
                    // fragment as callback, a confirmed choice returns through onAgreed.
                    String serviceName = getString(((DriveGuideItem) data).getServiceNameRes());
                    ServiceConfig.checkDriveConnection((BaseAppCompatActivity) getActivity(), serviceName, this);
                    trackServiceConnect(serviceName);
                }
                break;

            case 100002:
                // Passes null as the service name, unlike the guide-item branch, and logs only the
                // custom click event.
                ServiceConfig.checkDriveConnection((BaseAppCompatActivity) getActivity(), null, this);
                FirebaseAnalyticsLogger.logCustomClick(FirebaseAnalyticsCustomClickEventType.DRIVE_ADD_DRIVE);
                break;
        }
    }

    /**
     * Binds views before initDriveTab so every setup step sees non-null fields.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.drive_tab_fragment, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        initDriveTab();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Removes the one decoration the field holds, from both lists, before the base class tears
        // down the view.
        if (itemDecoration != null) {
            driveRecyclerView.removeItemDecoration(itemDecoration);
            recentFileRecyclerView.removeItemDecoration(itemDecoration);
        }
        super.onDestroyView();

        // The banner observer is added to the fragment lifecycle on every onCreateView. Removing
        // it here keeps observers from piling up across view recreation; before unbind, which
        // clears the banner field.
        getLifecycle().removeObserver(slideBannerLayout);

        unbinder.unbind();
        cancelRequests();
    }

    /**
     * On each resume: reset search state and reload drive infos, refresh services, and reload
     * recent uploads if the view model's loading flag is set, as openRecentUploadFile leaves it.
     */
    @Override
    public void onResume() {
        super.onResume();

        onSearchCleared();

        if (childListener != null) {
            childListener.onRefreshService();
        }

        if (driveTabViewModel != null && driveTabViewModel.isLoading()) {
            driveTabViewModel.loadRecentGather();
        }
    }

    /**
     * Sorts the shared drive list in place, then rebuilds the drive ids from the new order and the
     * adapter's guide items; handleAboutState and onSearchCleared call it with -1.
     */
    @Override
    public void onPageChanged(int pageIndex) {
        // 입력 값은 사용되지 않음.
        SortConfig.sortMetaDrivesInPlace(DriveDeviceState.getInstance().getDrives());
        DriveDeviceState.getInstance().refreshDriveIds();

        if (driveAdapter != null) {
            driveAdapter.resetGuideItems();
        }
    }

    /**
     * Re-sorts drives through onPageChanged, then requests info for every drive in the sorted
     * list; results return one drive at a time through handleDriveInfoState.
     */
    @Override
    public void onSearchCleared() {
        if (driveTabViewModel == null || LoginConfig.isPreviewLogin()) {
            return;
        }

        onPageChanged(-1);

        List<MetaDrive> driveList = DriveDeviceState.getInstance().getDrives();
        driveTabViewModel.loadDriveInfos(driveList);
    }

    /**
     * Renames the first drive whose id equals driveId in the shared list and rebuilds the
     * adapter's guide items; an unknown id changes nothing. Each drive id must be non-null, since
     * equals is called on it.
     */
    @Override
    public void onTextChanged(String driveId, String newText) {
        List<MetaDrive> driveList = DriveDeviceState.getInstance().getDrives();
        for (MetaDrive target : driveList) {
            if (target.getDriveId().equals(driveId)) {
                target.setDisplayName(newText);
                driveAdapter.resetGuideItems();
                break;
            }
        }
    }
}
