/*
 * Hosts the navigation drawer. After the view is created, initialize builds the list and adapter,
 * subscribes to the adapter's click subject, refreshes the rows and starts observing the
 * activity-scoped billing view model. Clicks arrive as type/payload pairs and are dispatched by
 * type: most go to ActivityNavigator screens, the offline folder goes to the parent through
 * childListener, and some also log analytics events. Billing state flows the other way, into the
 * adapter's header status. onDestroyView clears the subscriptions and drops the binding, so each
 * new view is set up from scratch.
 */
package com.milevo.toast.file.view.navigation.drawer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import app.ui.binding.NavigationDrawerBinding;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.billing.domain.entity.SkuState;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsCustomClickEventType;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsEventType;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsLogger;
import com.milevo.toast.file.common.recyclerview.AdapterRectItemDecoration;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.view.GATHER_TYPE;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.billing.purchase.BillingStateViewModel;
import com.milevo.toast.file.view.main.ContentMainFragmentType;
import com.milevo.toast.file.view.navigation.drawer.viewholder.HeaderViewHolder;

import io.reactivex.disposables.CompositeDisposable;

public class NavigationDrawerFragment extends BaseFragment {
    /**
     * Cleared, not disposed, in onDestroyView, so it can take a new subscription when the view is
     * recreated.
     */
    protected CompositeDisposable disposables = new CompositeDisposable();

    private NavigationDrawerBinding binding;
    private NavigationDrawerAdapter adapter;
    private AdapterRectItemDecoration itemDecoration;
    /**
     * Holds LoginConfig.isPreviewLogin() as read at initialize. When set, the drive and remote
     * device entries go to login instead, and the push and privacy settings entries do nothing.
     */
    private boolean isLoggedIn;

    private BillingStateViewModel billingViewModel;

    private void onSkuStateChanged(SkuState state) {
        // Only a purchased state is applied; other states leave the header to
        // onPurchaseHistoryChanged.
        if (state != null && state.isPurchased()) {
            adapter.setPurchaseStatus(HeaderViewHolder.FileManagerPurchaseStatus.PURCHASED);
        }
    }

    private void onPurchaseHistoryChanged(Boolean isFirstUser) {
        // An already purchased SKU wins, so the history result must not overwrite PURCHASED with a
        // not-purchased status.
        SkuState state = billingViewModel.getSkuState().getValue();
        if (state != null && state.isPurchased()) {
            return;
        }

        // Only a Boolean.TRUE value selects the first-user status; false or null falls to the
        // has-history status.
        if (isFirstUser == Boolean.TRUE) {
            adapter.setPurchaseStatus(HeaderViewHolder.FileManagerPurchaseStatus.NOT_PURCHASED_FIRST_USER);
        } else {
            adapter.setPurchaseStatus(HeaderViewHolder.FileManagerPurchaseStatus.NOT_PURCHASED_HAS_HISTORY);
        }
    }

    /**
     * 클릭 이벤트 처리
     */
    private void onNavigationEvent(Pair eventData) throws Exception {
        // The pair comes straight from the adapter's subject; first is cast to the drawer type and
        // second is passed on unchanged.
        NavigationDrawerType type = (NavigationDrawerType) eventData.first;
        Object data = eventData.second;
        handleNavigationItem(type, data);
    }

    private void handleNavigationItem(NavigationDrawerType type, @Nullable Object data) {
        // Nothing is handled until childListener is set, which openOfflineFolder depends on.
        // Sub-header types have no case and are ignored.
        if (this.childListener == null || type == null) return;
        switch (type) {
            case HEADER:
                openProfile();
                break;
            case BANNER:
                openSettingBanner();
                break;

            case CURRENT_DEVICE_INFO:
                openCurrentDeviceInfo();
                break;
            case DRIVE_INFO:
                openDriveInfo();
                break;
            case REMOTE_DEVICE_INFO:
                openRemoteDeviceInfo();
                break;
            case SOCKET_STORAGE_INFO:
                openSocketStorageInfo();
                break;
            case UPLOAD_LIST:
                openUploadList();
                break;
            case DOWNLOAD_LIST:
                openDownloadList();
                break;
            case OFFLINE_FOLDER:
                openOfflineFolder();
                break;
            case PUSH_SETTING:
                openPushSetting();
                break;
            case PRIVACY_SETTING:
                openPrivacySetting();
                break;
            case HELP:
                openHelp();
                break;
        }
    }

    private void openSettingBanner() {
        ActivityNavigator.openProductCatalog(getActivity(), 0, null);
        FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.SELECT_SETTING_BANNER);
    }

    private void openCurrentDeviceInfo() {
        ActivityNavigator.openCurrentDeviceInfo(getActivity(), 3);
    }

    private void openDriveInfo() {
        // Stops here when checkLoginAndRedirect has already started the login screen.
        if (checkLoginAndRedirect()) return;
        ActivityNavigator.openDriveInfo(getActivity(), 3);
    }

    private void openRemoteDeviceInfo() {
        if (checkLoginAndRedirect()) return;
        ActivityNavigator.openRemoteDeviceInfo(getActivity(), 3);
    }

    private void openSocketStorageInfo() {
        ActivityNavigator.openSocketStorageMain(getActivity());
    }

    private void openUploadList() {
        ActivityNavigator.openUploadList(getContext(), 0);
        FirebaseAnalyticsLogger.logCustomClick(FirebaseAnalyticsCustomClickEventType.RNB_UPLOAD_LIST);
    }

    private void openDownloadList() {
        ActivityNavigator.openDownloadList(getContext(), 0);
        FirebaseAnalyticsLogger.logCustomClick(FirebaseAnalyticsCustomClickEventType.RNB_DOWNLOAD_LIST);
    }

    private void openOfflineFolder() {
        // Unlike the other entries, this replaces the main content with the local file list rooted
        // at the app's download path instead of starting an activity.
        childListener.onReplaceContentFragment(
                ContentMainFragmentType.LOCAL_FILE_LIST,
                GATHER_TYPE.FILE_LIST.name(),
                AppSession.getDownloadPath()
        );
        FirebaseAnalyticsLogger.logCustomClick(FirebaseAnalyticsCustomClickEventType.RNB_OFFLINE_FOLDER);
    }

    private void openPushSetting() {
        // Returns without opening anything when isLoggedIn is set.
        if (isLoggedIn) return;
        ActivityNavigator.openPushSettings(getActivity(), 3);
    }

    private void openPrivacySetting() {
        if (isLoggedIn) return;
        ActivityNavigator.openPrivacySettings(getActivity(), 3);
    }

    private void openHelp() {
        ActivityNavigator.openHelp(getActivity(), 3);
    }

    /**
     * 헤더 클릭
     */
    private void openProfile() {
        ActivityNavigator.openPremiumSubscription(getActivity());
    }

    /**
     * 초기화
     */
    private void initialize() {
        // Order matters: setupRecyclerView creates the adapter that subscribeEvents,
        // refreshContent and the billing callbacks all use.
        isLoggedIn = LoginConfig.isPreviewLogin();
        setupRecyclerView();
        subscribeEvents();
        refreshContent();
        observeBilling();
    }

    /**
     * 클릭 이벤트 등록
     */
    private void subscribeEvents() {
        disposables.add(adapter.getEventSubject().subscribe(this::onNavigationEvent));
    }

    /**
     * 리사이클러뷰 기본설정
     */
    private void setupRecyclerView() {
        // The refresh spinner starts 40dp above the top and ends 56dp down. A pull only rebinds
        // the rows through refreshContent.
        binding.swipeRefreshLayout.setProgressViewOffset(false, -ViewUtils.dpToPx(40), ViewUtils.dpToPx(56));
        binding.swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_layout_color);
        binding.swipeRefreshLayout.setOnRefreshListener(this::refreshContent);

        adapter = new NavigationDrawerAdapter(getAppContext());
        binding.recyclerView.setAdapter(adapter);

        itemDecoration = new AdapterRectItemDecoration();
        binding.recyclerView.addItemDecoration(itemDecoration);

        RecyclerViewHelper.setVerticalLinearLayoutManager(getContext(), binding.recyclerView);
    }

    private void observeBilling() {
        if (getActivity() == null) return;
        billingViewModel = new ViewModelProvider(getActivity()).get(BillingStateViewModel.class);
        // Both observers follow the view lifecycle, so they stop with the view and are added again
        // on the next initialize. The view model is scoped to the activity.
        billingViewModel.getSkuState().observe(getViewLifecycleOwner(), this::onSkuStateChanged);
        billingViewModel.getLoadingState().observe(getViewLifecycleOwner(), this::onPurchaseHistoryChanged);
    }

    private boolean checkLoginAndRedirect() {
        //비로그인 시
        if (isLoggedIn) {
            Intent intent = new Intent();
            intent.putExtra("ARG_CONTENT_FRAGMENT_TYPE", ContentMainFragmentType.NAVIGATION_TAB);
            ActivityNavigator.startLoginActivity(getActivity(), 0, null, LoginConfig.TYPE.NONE, intent);
        }
        return isLoggedIn;
    }

    @Override
    public void refreshContent() {
        // Guards calls made before setupRecyclerView. Rebinding every row also reapplies the last
        // purchase status to the header, and the spinner is stopped afterwards.
        if (adapter == null) return;
        adapter.notifyDataSetChanged();
        binding.swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Layout 참조 설정 및 xml에 노출
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = NavigationDrawerBinding.inflate(inflater, container, false);
        rootView = binding.getRoot();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The decoration is removed while the binding still exists. Clearing the disposables stops
        // adapter clicks from reaching this fragment after its view is gone.
        if (itemDecoration != null) {
            binding.recyclerView.removeItemDecoration(itemDecoration);
        }
        disposables.clear();
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs for each new view, building a fresh adapter, subscription and observers.
        initialize();
    }

}
