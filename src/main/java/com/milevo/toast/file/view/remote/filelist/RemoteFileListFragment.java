/*
 * Shows the file list of one remote device, either a folder the user browses or a read-only
 * gathered list, and lets the user open, select and act on its entries. A view model is created in
 * observeViewModel, and its observed streams push item lists into a list or grid adapter. Each
 * adapter commit callback then recalculates the empty layout and the selection state, and reports
 * them to childListener. Load status drives the spinners, the error handling and the breadcrumb
 * row of up to three ancestor folders. initView must run observeViewModel before
 * setupRecyclerView, because the adapters are built from the view model.
 */
package com.milevo.toast.file.view.remote.filelist;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsLogger;
import com.milevo.toast.file.common.recyclerview.EndlessScrollListener;
import com.milevo.toast.file.common.recyclerview.FastScroller;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewListAdapter;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.TouchEffectUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.error.CustomVolleyError;
import com.milevo.toast.file.network.error.ErrorCodeMapper;
import com.milevo.toast.file.network.error.ErrorMessageHelper;
import com.milevo.toast.file.push.notification.NotificationHelper;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.request.RemoteRequestManager;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.view.GATHER_TYPE;
import com.milevo.toast.file.view.MessageHelper;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.base.adapter.BaseConfigListAdapter;
import com.milevo.toast.file.view.navigation.bottomsheet.actionsheet.ActionSheetConfig;
import com.milevo.toast.file.view.remote.device.DeviceTypeConfig;
import com.milevo.toast.file.view.setting.permission.checker.ExternalStorageChecker;
import com.trello.rxlifecycle3.android.FragmentEvent;

import java.util.Collections;
import java.util.List;

public class RemoteFileListFragment extends BaseFragment implements BaseFragment.ViewTypeProvider {

    @BindView(R.id.fast_scroller)
    FastScroller fastScroller;

    @BindView(R.id.great_grand_parent_folder_btn)
    ImageView greatGrandParentFolderButton;

    @BindView(R.id.grand_parent_folder_name_textview)
    TextView grandParentFolderNameTextView;

    @BindView(R.id.grand_parent_arrow_view)
    View grandParentArrowView;

    @BindView(R.id.parent_folder_name_textview)
    TextView parentFolderNameTextView;

    @BindView(R.id.great_grand_parent_arrow_view)
    View greatGrandParentArrowView;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    @BindView(R.id.recycler_wrapper_layout)
    View recyclerWrapperLayout;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Breadcrumb row holding the current, grandparent and great-grandparent entries. It is hidden
     * in select mode and, on non-Android devices, at the root folder.
     */
    @BindView(R.id.top_depth_folder_path)
    LinearLayout topFolderPathView;

    /**
     * Replaced whenever the layout switches between list and grid (onReady and onRelease). Code
     * that holds the adapter across a switch would see a stale instance.
     */
    private BaseConfigListAdapter adapter;

    private Unbinder unbinder;

    /**
     * Stays null until observeViewModel runs from onActivityCreated. That is why the interface
     * getters fall back to empty values.
     */
    private RemoteFileListViewModel viewModel;

    /**
     * Created in setupRecyclerView. Loading callbacks and onStart use it without a null check, so
     * it must exist before any load status arrives.
     */
    private EndlessScrollListener scrollListener;

    @OnClick(R.id.parent_folder_name_textview)
    public void clickCurrentFolderName() {
        // Clicking the current folder name reloads it, through the same path as pull-to-refresh.
        refreshContent();
    }

    @Override
    public String getDeviceId() {
        return viewModel != null ? viewModel.getDeviceId() : "";
    }

    @Override
    public List<FileInfo> getSelectedFiles() {
        return viewModel != null ? viewModel.getSelectedItems() : Collections.emptyList();
    }

    @Override
    public String getFolderId() {
        return viewModel != null ? viewModel.getCurrentPath() : "";
    }

    @Override
    public ViewType getViewType() {
        return AppPreferences.getViewType();
    }

    /**
     * Returns the number of selected items, or 0 before the view model exists.
     */
    @Override
    public int getPageIndex() {
        if (viewModel != null) {
            return viewModel.getSelectedCount();
        }
        return 0;
    }

    @Override
    public boolean isMultiSelectable() {
        if (viewModel == null) {
            return false;
        }

        // Android devices allow multi-select only for the four listed gather types. Windows
        // devices allow it only while the request manager reports an active session for the
        // current folder path. Every other OS type returns false.
        GATHER_TYPE gatherType = viewModel.getGatherType();

        if (DeviceTypeConfig.isAndroidOsType(viewModel.getOsType())) {
            return gatherType == GATHER_TYPE.FILE_LIST || gatherType == GATHER_TYPE.DOWNLOAD_FOLDER
                    || gatherType == GATHER_TYPE.SD_CARD || gatherType == GATHER_TYPE.USB;
        } else if (DeviceTypeConfig.isWindowsOsType(viewModel.getOsType())) {
            return RemoteRequestManager.getInstance().isSessionActive(getFolderId());
        } else {
            return false;
        }
    }

    @Override
    public boolean isSearchable() {
        return viewModel != null && viewModel.hasSelectedFolder();
    }

    @Override
    public boolean isSelectable() {
        return viewModel != null && viewModel.hasSelectedDeletableItems();
    }

    @Override
    public boolean handleContentReplacement() {
        return navigateUpOneLevel();
    }

    @Override
    public void refreshContent() {
        // In select mode the list must not reload under the selection, so only the swipe spinner
        // is stopped. The null check covers calls after onDestroyView has unbound the view.
        if (viewModel == null || viewModel.isSelectable()) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } else {
            viewModel.refreshFileList();
        }
    }

    @Override
    public void onReady() {
        // The current items are captured before the adapter is replaced, so the new list adapter
        // shows them at once without reloading. Calling this also stores LIST as the persisted
        // view type.
        List<FileInfo> currentList = adapter != null ? adapter.getCurrentList() : null;
        AppPreferences.setViewType(ViewType.LIST);
        RecyclerViewHelper.setVerticalLinearLayoutManager(getActivity(), recyclerView);
        this.adapter = new RemoteFileListAdapter(viewModel, getDeviceId(), viewModel.getOsType(), isGatherMode());
        adapter.submitList(currentList);
        recyclerView.setAdapter(adapter);
        subscribeItemEvents();
    }

    @Override
    public void onRelease() {
        // Grid counterpart of onReady, with three columns. It persists GRID and carries the
        // current items over to the new grid adapter.
        List<FileInfo> currentList = adapter != null ? adapter.getCurrentList() : null;
        AppPreferences.setViewType(ViewType.GRID);
        RecyclerViewHelper.setGridLayoutManager(getActivity(), recyclerView, 3);
        this.adapter = new RemoteFileGridAdapter(viewModel, getDeviceId(), viewModel.getOsType(), isGatherMode());
        adapter.submitList(currentList);
        recyclerView.setAdapter(adapter);
        subscribeItemEvents();
    }

    @Override
    public void onSelectAllChanged(boolean isSelected) {
        if (viewModel == null) {
            return;
        }

        // Leaving select mode clears every selection. Entering it keeps any selection already
        // made, for example the item picked by a long click.
        viewModel.setSelectable(isSelected);

        if (!isSelected) {
            viewModel.deselectAll();
        }

        // Adjust top folder path view visibility
        ViewUtils.setVisible(topFolderPathView, !isSelected);

        // Adjust bottom padding for select mode
        int bottomPadding = isSelected
                ? getResources().getDimensionPixelSize(R.dimen.bottom_select_mode_height)
                : 0;
        // The bottom padding matches the select-mode bar height, so the last rows stay reachable
        // above that bar.
        recyclerWrapperLayout.setPadding(0, 0, 0, bottomPadding);

        // Disable pull-to-refresh in select mode
        swipeRefreshLayout.setEnabled(!isSelected);
    }

    public void logScreenView() {
        // The screen view is logged only for a Windows device at its root folder. Every other
        // screen logs nothing here.
        boolean isWindows = viewModel != null
                && DeviceTypeConfig.isWindowsOsType(viewModel.getOsType());

        if (isWindows && viewModel.isRootFolder()) {
            FirebaseAnalyticsLogger.logScreenViewByResId(getActivity(),
                    R.string.fa_screen_remote_device_windows);
        }
    }

    private void bindFolderNameClicks() {
        // Both ancestor entries go through fastClicks and are disposed on DESTROY_VIEW, so a
        // recreated view never keeps subscriptions from the old one.
        RxViews.fastClicks(grandParentFolderNameTextView)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(this::onGrandParentClick);

        RxViews.fastClicks(greatGrandParentFolderButton)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(this::onGreatGrandParentClick);
    }

    /**
     * A gathered list (photos, videos, ...) is read-only; a folder of the device is not.
     */
    private boolean isGatherMode() {
        return viewModel != null && viewModel.isReadOnly();
    }

    /**
     * Paging through EndlessScrollListener applies only while a search keyword is set. A plain
     * folder listing arrives as a whole.
     */
    private boolean canLoadMore() {
        return viewModel != null && viewModel.hasSearchKeyword();
    }

    /**
     * Runs from onActivityCreated after views are bound. observeViewModel must come before
     * setupRecyclerView and before the title logic below, because both read viewModel.
     */
    private void initView() {
        initLoadingBar();
        initErrorEmptyLayout(this::refreshFiles);
        bindFolderNameClicks();
        observeViewModel();
        setupSwipeRefresh();
        setupRecyclerView();
        topFolderPathView.setVisibility(View.VISIBLE);
        notifyFloatButtonVisibility();
        TouchEffectUtils.applyPressEffect(greatGrandParentFolderButton);

        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }

        // A gathered list is titled with its gather type's title in both the breadcrumb and the
        // screen title. A device folder is titled with the device's display name.
        if (viewModel.isReadOnly()) {
            GATHER_TYPE gatherType = viewModel.getGatherType();
            parentFolderNameTextView.setText(getString(gatherType.getTitleRes()));
            updateTitleDelayed(getString(gatherType.getTitleRes()), false);
        } else {
            String deviceName = DriveDeviceState.getInstance()
                    .getDeviceDisplayName(viewModel.getDeviceId());
            updateTitleDelayed(deviceName, false);
        }
    }

    private void observeViewModel() {
        if (getActivity() == null) {
            return;
        }

        // The factory receives the fragment arguments, so the view model is built from whatever
        // the fragment was opened with. Observers are tied to the view lifecycle owner, so they
        // stop when the view is destroyed.
        ViewModelProvider.Factory factory = new RemoteFileListViewModel.RemoteFileListViewModelFactory(getActivity().getApplication(), getArguments());
        viewModel = new ViewModelProvider(this, factory).get(RemoteFileListViewModel.class);
        viewModel.observeToastMessage(getViewLifecycleOwner(), this::showDialogAndGoBack);
        viewModel.observeMessage(getViewLifecycleOwner(), this::showMessageDialog);
        viewModel.observeLoading(getViewLifecycleOwner(), this::handleLoadState);
        viewModel.observeItems(getViewLifecycleOwner(), this::onFileListPageLoaded);
        viewModel.observeUpdates(getViewLifecycleOwner(), this::onFileListRefreshed);
        viewModel.observeItemList(getViewLifecycleOwner(), this::onFileListChanged);
        viewModel.observeSelectedCount(getViewLifecycleOwner(), this::updateSelectedCount);
        viewModel.observeSelectAllState(getViewLifecycleOwner(), this::onAdapterRefreshed);
    }

    /**
     * Passes the selected count to the adapter's refreshItem. It needs the adapter created in
     * setupRecyclerView.
     */
    private void updateSelectedCount(Integer count) {
        adapter.refreshItem(count);
    }

    private void onAdapterRefreshed(Boolean ignored) {
        adapter.notifyDataSetChanged();
    }

    /**
     * When isRebase is true, the view model recounts its selected items before the count is read,
     * because the item list was just replaced or paged. Plain toggles pass false because the count
     * is already current.
     */
    private void updateSelectionState(boolean isRebase) {
        if (isRebase) {
            viewModel.updateSelectedCount();
        }

        int selectedCount = viewModel.getSelectedCount();
        boolean isAllSelected = viewModel.isAllSelected();
        boolean isSearchEnabled = viewModel.hasSelectedFolder();
        boolean selectable = isSelectable();

        if (childListener != null) {
            childListener.onUpdateSelect(selectedCount, isAllSelected, isSearchEnabled,
                    selectable, hasFloatingButton());
        }
    }

    /**
     * Runs after a refresh list is committed. The flag from the refresh pair decides whether the
     * view jumps back to the top.
     */
    private void onFileListCommitted(boolean ignore) {
        updateEmptyState();
        updateSelectionState(false);
        if (ignore) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * A full replacement of the items: after the commit, the selection is recounted and every row
     * is rebound.
     */
    private void onFileListChanged(List<FileInfo> value) {
        adapter.submitList(value, this::onFileListReplaced);
    }

    private void onFileListReplaced() {
        updateEmptyState();
        updateSelectionState(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * pair.second is passed on as the scroll-to-top flag once the adapter has committed
     * pair.first.
     */
    private void onFileListRefreshed(Pair<List<FileInfo>, Boolean> pair) {
        boolean ignore = pair.second;
        adapter.submitList(pair.first, () -> onFileListCommitted(ignore));
    }

    /**
     * For a loaded page, pair.second is passed on as isRebase, so it decides whether the selected
     * count is recomputed.
     */
    private void onFileListPageLoaded(Pair<List<FileInfo>, Boolean> pair) {
        adapter.submitList(pair.first, () -> onPageSubmitted(pair));
    }

    private void onPageSubmitted(Pair<List<FileInfo>, Boolean> pair) {
        updateEmptyState();
        updateSelectionState(pair.second);
    }

    private boolean isFileListEmpty() {
        return viewModel != null && viewModel.isListEmpty();
    }

    /**
     * LOADING shows progress, SUCCESS also redraws the breadcrumb, and ERROR routes the
     * VolleyError to handleLoadError. A null resource is ignored.
     */
    private void handleLoadState(Resource<Boolean> resource) {
        if (resource == null) {
            return;
        }

        switch (resource.status) {
            case LOADING:
                onLoadingStarted();
                break;

            case SUCCESS:
                onLoadingFinished();
                updateFolderPath();
                break;

            case ERROR:
                onLoadingFinished();
                handleLoadError(resource.error);
                break;
        }
    }

    private void onLoadingStarted() {
        // If a pull-to-refresh spinner is already showing, the separate loading bar is not shown
        // as well. Without a search keyword, the scroll listener is reset to the first page.
        if (swipeRefreshLayout == null || !swipeRefreshLayout.isRefreshing()) {
            setLoadingState(true, false);
        }
        if (!canLoadMore()) {
            scrollListener.reset(0, false);
        }
    }

    /**
     * Clears every progress indicator, whichever one started the load. It also clears the paging
     * flag so the next scroll to the end can request more.
     */
    private void onLoadingFinished() {
        setLoadingState(false, false);
        swipeRefreshLayout.setRefreshing(false);
        scrollListener.setLoading(false);
        notifyFloatButtonVisibility();
    }

    private void notifyFloatButtonVisibility() {
        if (childListener != null) {
            childListener.onUpdateFloatButtonVisibility();
        }
    }

    private void updateEmptyState() {
        // The empty layout is not changed while a load is in progress. Otherwise it would flash on
        // before the results arrive.
        if (isFetching()) {
            return;
        }

        if (viewModel == null || viewModel.isEnabled()) {
            return;
        }

        // A gathered list shows its type's own message and icon. A folder counts as empty only
        // when no search keyword is set, because a keyword means more pages may still arrive.
        if (isGatherMode()) {
            GATHER_TYPE gatherType = viewModel.getGatherType();
            showEmptyLayoutWithAction(isFileListEmpty(),
                    gatherType.getNotExistFileMsgRes(), true,
                    gatherType.getIconRes());
        } else {
            showEmptyLayout(isFileListEmpty() && !canLoadMore(),
                    R.string.empty_folder_message, true);
        }
    }

    private boolean isFetching() {
        return viewModel != null && viewModel.isLoading();
    }

    private void handleLoadError(@Nullable VolleyError error) {
        if (error == null) {
            return;
        }

        String errorMessage;
        // The error must be a CustomVolleyError, or this cast throws. The code is normalized and
        // made positive, so -902 and 902 both reach the 902 branch below.
        CustomVolleyError customError = (CustomVolleyError) error;
        int errorCode = Math.abs(ErrorCodeMapper.normalizeCode(customError.getErrorCode()));
        NetworkResponseError responseError = customError.getData() != null
                ? (NetworkResponseError) customError.getData() : null;

        // With a response body, a common network error is handled elsewhere and stops here. An
        // error code of "404" or a detail code of "DEVICE_NOT_ACCESS" is reported as an
        // unreachable device. Anything else shows a generic network error and cancels remote
        // notifications.
        if (responseError != null) {
            // Check for common network errors first
            if (checkCommonNetworkError(responseError)) {
                return;
            }

            String responseErrorCode = responseError.getErrorCode();
            String detailCode = responseError.getDetailMessageCode();
            if ("404".equals(responseErrorCode) || "DEVICE_NOT_ACCESS".equals(detailCode)) {
                String deviceName = DriveDeviceState.getInstance()
                        .getDeviceDisplayName(getDeviceId());
                errorMessage = ErrorMessageHelper.getTimeoutErrorMessage(deviceName);
                notifyDeviceUnregistered(errorMessage);
            } else {
                errorMessage = getString(R.string.network_error);
                showErrorMessage(errorMessage);
                NotificationHelper.getInstance(getAppContext()).cancelRemoteNotifications();
                updateFolderPath();
            }
        } else {
            // Without a body, the message comes from the code. 929 is shown only as a toast,
            // leaving the screen as it is. 902 is handled like an unreachable device, and any
            // other code shows the message and redraws the breadcrumb.
            errorMessage = ErrorMessageHelper.getErrorMessageByCode(errorCode);

            if (errorCode == 929) {
                ToastHelper.showToast(errorMessage);
            } else if (errorCode == 902) {
                String deviceName = DriveDeviceState.getInstance().getDeviceDisplayName(getDeviceId());
                errorMessage = ErrorMessageHelper.getTimeoutErrorMessage(deviceName);
                notifyDeviceUnregistered(errorMessage);
            } else {
                showErrorMessage(errorMessage);
                updateFolderPath();
            }
        }
    }

    private void showErrorMessage(String errorMessage) {
        // An empty list has nowhere to show a toast beside content, so the message fills the empty
        // layout with a retry button. A non-empty list keeps its rows and shows a toast instead.
        boolean isEmpty = isFileListEmpty();
        if (isEmpty) {
            adapter.notifyDataSetChanged();
            showEmptyLayoutText(true, errorMessage);
            Button retryButton = errorEmptyLayout.findViewById(R.id.retry_button);
            ViewUtils.setVisible(retryButton, true);
        } else {
            ToastHelper.showToast(errorMessage);
        }
    }

    private void notifyDeviceUnregistered(String message) {
        if (childListener != null) {
            childListener.receiveDeviceUnregistration(message);
        }
    }

    /**
     * Both confirm and dismiss call the base class handleContentReplacement, not this class's
     * override. This leaves the screen rather than moving up one folder.
     */
    private void showDialogAndGoBack(String message) {
        if (childListener == null) {
            return;
        }

        childListener.dismissAllDialogs();
        childListener.showCommonDialog(null, message, null,
                ViewUtils.getStringById(R.string.btn_ok), false, false,
                null, new CommonDialogFragment.OnClickListener() {
                    @Override
                    public void onConfirm(boolean isChecked) {
                        RemoteFileListFragment.super.handleContentReplacement();
                    }
                    @Override
                    public void onDismiss(boolean isChecked) {
                        RemoteFileListFragment.super.handleContentReplacement();
                    }
                });
    }

    private boolean isValidPosition(int position) {
        return viewModel != null && viewModel.isValidPosition(position);
    }

    /**
     * Redraws the breadcrumb from the part of currentPath below rootPath. For example, root
     * "/storage" and current "/storage/DCIM/Camera" give "/DCIM/Camera", which splits into "",
     * "DCIM" and "Camera", so num is 3. A gathered list, or a missing path, leaves the breadcrumb
     * as it is.
     */
    private void updateFolderPath() {
        if (viewModel == null) {
            return;
        }

        boolean isRootFolder = viewModel.isRootFolder();
        String rootPath = viewModel.getRootPath();
        String currentPath = viewModel.getCurrentPath();

        if (isGatherMode() || rootPath == null || currentPath == null) {
            return;
        }

        String deviceId = getDeviceId();
        String folderPathText = DriveDeviceState.getInstance().getDeviceDisplayName(deviceId);
        boolean isAndroidOs = DeviceTypeConfig.isAndroidOsType(viewModel.getOsType());

        // On Android the top label is the gather type's title instead of the device name.
        if (isAndroidOs) {
            folderPathText = getString(viewModel.getGatherType().getTitleRes());
        }

        // When the root is "/" the whole current path is used. The leading empty part from split
        // counts toward num, so a single folder under the root gives num 2.
        String tempPath = rootPath.equals("/")
                ? currentPath : currentPath.substring(rootPath.length());
        String[] parentPath = tempPath.split("/");
        int num = parentPath.length;
        boolean isGreatGrandVisible = false;

        if (isAndroidOs) {
            // On Android, num 2 shows the grandparent entry labelled with the top title, and num 3
            // or more shows it with the resolved parent path and adds the great-grandparent
            // button. At the root, the current entry shows the top title.
            boolean isGrandVisible = num > 1;
            isGreatGrandVisible = num > 2;

            String currentText = isRootFolder ? folderPathText
                    : RemoteConfig.resolveRemotePath(deviceId, currentPath);
            parentFolderNameTextView.setText(currentText);

            if (isGrandVisible) {
                String grandText = num == 2 ? folderPathText
                        : RemoteConfig.resolveRemotePath(deviceId, currentPath.substring(0, currentPath.lastIndexOf("/")));
                grandParentFolderNameTextView.setText(grandText);
            }

            greatGrandParentFolderButton.setVisibility(isGreatGrandVisible ? View.VISIBLE : View.GONE);
            greatGrandParentArrowView.setVisibility(isGreatGrandVisible ? View.VISIBLE : View.GONE);
            grandParentFolderNameTextView.setVisibility(isGrandVisible ? View.VISIBLE : View.GONE);
            grandParentArrowView.setVisibility(isGrandVisible ? View.VISIBLE : View.GONE);
        } else {
            // Other devices need one more part for each entry: the current label needs num above
            // 1, the grandparent above 2 and the great-grandparent above 3. The whole row is
            // hidden at the root folder.
            isGreatGrandVisible = num > 3;
            boolean isGrandVisible = num > 2;
            boolean isParentVisible = num > 1;

            if (isParentVisible) {
                String parentPathText = RemoteConfig.resolveRemotePath(deviceId, currentPath);
                parentFolderNameTextView.setText(parentPathText);
            }

            if (isGrandVisible) {
                String grandText = RemoteConfig.resolveRemotePath(deviceId, currentPath.substring(0, currentPath.lastIndexOf("/")));
                grandParentFolderNameTextView.setText(grandText);
            }

            greatGrandParentFolderButton.setVisibility(isGreatGrandVisible ? View.VISIBLE : View.GONE);
            greatGrandParentArrowView.setVisibility(isGreatGrandVisible ? View.VISIBLE : View.GONE);
            grandParentFolderNameTextView.setVisibility(isGrandVisible ? View.VISIBLE : View.GONE);
            grandParentArrowView.setVisibility(isGrandVisible ? View.VISIBLE : View.GONE);
            topFolderPathView.setVisibility(isRootFolder ? View.GONE : View.VISIBLE);
        }

        ViewUtils.adjustTextViewWidths(topFolderPathView, isGreatGrandVisible,
                parentFolderNameTextView, grandParentFolderNameTextView);
    }

    private void handleItemSelection(int position) {
        if (!isValidPosition(position)) {
            return;
        }

        // Selection is capped at 1000 items. Selecting one more shows a notification dialog
        // instead, but deselecting an already selected item is always allowed.
        if (!viewModel.isSelectedAt(position) && viewModel.getSelectedCount() >= 1000) {
            showNotificationDialog();
        } else {
            viewModel.toggleSelection(position);
            updateSelectionState(false);
        }
    }

    private void navigateToPath(String id) {
        if (getActivity() == null || viewModel == null) {
            return;
        }

        // The options menu depends on the current path (see onPrepareOptionsMenu), so it is
        // rebuilt after every directory change, as is the floating button state.
        viewModel.changeDirectory(id);
        // Notify that the fragment has a new option menu.
        getActivity().invalidateOptionsMenu();
        notifyFloatButtonVisibility();
    }

    private void showMessageDialog(String message) {
        if (childListener != null) {
            childListener.showCommonDialog(null, message, null,
                    ViewUtils.getStringById(R.string.btn_ok), false, false,
                    null, new CommonDialogFragment.OnClickListener() {
                        @Override
                        public void onConfirm(boolean isChecked) {
                        }
                        @Override
                        public void onDismiss(boolean isChecked) {
                        }
                    });
        }
    }

    private void setupRecyclerView() {
        // The stored view type picks the starting layout. onRelease and onReady also store the
        // type again and build the adapter, which needs viewModel.
        if (getViewType() == ViewType.GRID) {
            onRelease();
        } else {
            onReady();
        }

        RecyclerViewHelper.applyItemAnimator(recyclerView);
        fastScroller.attach(recyclerView, swipeRefreshLayout);
        // Reaching the end of the list requests another load only while a search keyword is set.
        // In a plain folder, onLoadMore does nothing.
        scrollListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                if (canLoadMore()) {
                    refreshFiles();
                }
            }

            @Override
            public void onStateChange(int newState) {

            }
        };

        recyclerView.addOnScrollListener(scrollListener);
        topFolderPathView.setVisibility(View.VISIBLE);
    }

    private void setupSwipeRefresh() {
        // The spinner starts 40 dp above the top and settles 56 dp below it.
        swipeRefreshLayout.setProgressViewOffset(false, -ViewUtils.dpToPx(40), ViewUtils.dpToPx(56));
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_layout_color);
        swipeRefreshLayout.setOnRefreshListener(this::refreshContent);
    }

    private void refreshFiles() {
        viewModel.requestFileListWithTimeout();
    }

    private void subscribeItemEvents() {
        adapter.getClickSubject()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(this::onItemClickEvent);
    }

    /**
     * The adapter emits a Pair of click type and adapter position, which is unpacked here and
     * dispatched by type.
     */
    private void onItemClickEvent(Object item) throws Exception {
        @SuppressWarnings("unchecked")
        Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer> pair =
                (Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer>) item;

        RxRecyclerViewListAdapter.CLICK_TYPE clickType = pair.first;
        int position = pair.second;

        switch (clickType) {
            case ITEM_CLICK:
                onItemClick(position);
                break;
            case ITEM_LONG_CLICK:
                onItemLongClick(position);
                break;
            case ACTION_CLICK:
                onItemAction(position);
                break;
        }
    }

    /**
     * Ignored while already in select mode, and at the Windows root path, where selection is not
     * offered. Otherwise the pressed item is selected and the host is asked to enter select mode.
     */
    private void onItemLongClick(int position) {
        if (!isValidPosition(position)) {
            return;
        }
        if (viewModel.isSelectable()) {
            return;
        }

        boolean isRootFolder = DeviceTypeConfig.isWindowsRootPath(viewModel.getOsType(), viewModel.getCurrentPath());

        if (!isRootFolder) {
            viewModel.toggleSelection(position);
            if (childListener != null) {
                childListener.onChangeSelectMode(true, !isFileListEmpty());
            }
            updateSelectionState(false);
        }
    }

    /**
     * In select mode the action button toggles selection like a normal click. Otherwise it opens
     * the action sheet for that item.
     */
    private void onItemAction(int position) {
        if (!isValidPosition(position)) {
            return;
        }
        if (viewModel.isSelectable()) {
            handleItemSelection(position);
        } else {
            FileInfo fileInfo = viewModel.getItem(position);
            showItemActionSheet(fileInfo);
        }
    }

    private void onItemClick(int position) {
        if (!isValidPosition(position)) {
            return;
        }

        if (viewModel.isSelectable()) {
            handleItemSelection(position);
        } else {
            FileInfo fileInfo = viewModel.getItem(position);
            if (fileInfo == null) {
                return;
            }

            // A folder opens by joining its name to the current folder id. An image other than PSD
            // stores the whole item list in DriveDeviceState and opens the photo viewer with the
            // search state. Any other file opens the generic viewer.
            if (fileInfo.isFolder()) {
                String filePath = PathUtils.joinPath(getFolderId(), fileInfo.getObjectName());
                navigateToPath(filePath);
            } else if (MediaUtil.isImageExceptPsd(fileInfo.getObjectName())) {
                DriveDeviceState.getInstance().setMediaFiles(viewModel.getItems());
                ActivityNavigator.openRemotePhotoViewer(getActivity(), 0,
                        fileInfo, getDeviceId(), viewModel.getSearchResultCount(),
                        viewModel.getSearchKeyword(), viewModel.getGatherType());
            } else {
                ActivityNavigator.openRemoteFileViewer(getActivity(), 0, fileInfo,
                        getDeviceId(), getGatherType());
            }
        }
    }

    private void showItemActionSheet(FileInfo fileInfo) {
        if (childListener == null || fileInfo == null) {
            return;
        }

        // Device id, directory and gather type go into the Bundle. The FileInfo itself is stored
        // through ParcelablePreferences under "ARG_REMOTE_FILE_INFO".
        Bundle data = new Bundle();
        data.putString("ARG_DEVICE_ID", getDeviceId());
        data.putString("ARG_DIRECTORY", fileInfo.getDirectory());
        data.putSerializable("ARG_GATHER_TYPE", viewModel.getGatherType());
        ParcelablePreferences.setParcelable("ARG_REMOTE_FILE_INFO",
                fileInfo);

        ActionSheetConfig.Type type = isGatherMode()
                ? ActionSheetConfig.Type.REMOTE_GATHER_FILE : ActionSheetConfig.Type.REMOTE;
        childListener.onShowActionSheet(type, data, null, null,
                null, null, false);
    }

    @SuppressWarnings("UnusedReturnValue")
    private boolean navigateUpOneLevel() {
        return navigateUpToLevel(1);
    }

    private void navigateUpTwoLevels() {
        navigateUpToLevel(2);
    }

    /**
     * targetLevel is compared with the number of parts the current path splits into, which
     * includes the empty part before a leading slash ("/a/b" gives 3). At the root, at exactly
     * that level, or with no path, the base handler runs and its result is returned. A deeper path
     * is trimmed and opened, and the method returns false.
     */
    private boolean navigateUpToLevel(int targetLevel) {
        if (viewModel.isRootFolder()) {
            return super.handleContentReplacement();
        }

        String currentPath = getFolderId();
        String[] pathParts = currentPath != null ? currentPath.split("/") : null;
        int currentLevel = pathParts != null ? pathParts.length : -1;

        if (currentLevel == targetLevel || currentLevel == -1) {
            return super.handleContentReplacement();
        }

        if (currentLevel > targetLevel) {
            int trimIndex = MessageHelper.findPathTrimIndex(currentPath, targetLevel);
            String targetPath = currentPath.substring(0, trimIndex);
            navigateToPath(targetPath);
        }

        return false;
    }

    private void onGreatGrandParentClick(View view) throws Exception {
        navigateUpTwoLevels();
    }

    private void onGrandParentClick(View view) throws Exception {
        navigateUpOneLevel();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.remote_file_fragment, container, false);
        // The Unbinder is kept so that onDestroyView can release the bound views. After that, the
        // @BindView fields no longer point at live views.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The listener and the swipe handler are detached before unbind, while the bound views are
        // still reachable.
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The "more" item is hidden at the Windows root path and when no view model exists yet.
        MenuItem searchItem = menu.findItem(R.id.more);
        searchItem.setVisible(viewModel != null
                && !DeviceTypeConfig.isWindowsRootPath(viewModel.getOsType(), viewModel.getCurrentPath()));
    }

    @Override
    public void onResume() {
        super.onResume();
        logScreenView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears any paging flag left from before the fragment stopped. scrollListener already
        // exists here because onActivityCreated runs before onStart.
        scrollListener.setLoading(false);
    }

    @Override
    public void onRefresh() {
        // Does nothing without external storage permission. Otherwise it asks the host to enter
        // select mode, passing whether the list has items.
        if (!ExternalStorageChecker.isExternalStorageGranted()) {
            return;
        }

        if (childListener != null) {
            childListener.onChangeSelectMode(true, !isFileListEmpty());
        }
    }

    @Override
    public void onPageChanged(int page) {
        if (viewModel != null) {
            viewModel.refreshCurrentList();
        }
    }

    @Override
    public void onResumeContent() {
        if (viewModel == null) {
            return;
        }

        int itemCount = viewModel.getItemCount();
        // Toggles select-all in the view model, which stops at the 1000-item cap. When exactly
        // 1000 are selected from a larger list, the dialog tells the user the cap was hit. The
        // host is told all are selected only if the toggle allowed it and something is selected.
        boolean isSelectAllAllowed = viewModel.toggleSelectAll();
        int selectedCount = viewModel.getSelectedCount();
        boolean isSearchEnabled = viewModel.hasSelectedFolder();

        if (selectedCount == 1000
                && itemCount > 1000) {
            showNotificationDialog();
        }
        if (childListener != null) {
            childListener.onUpdateSelect(selectedCount,
                    isSelectAllAllowed && selectedCount > 0, isSearchEnabled,
                    isSelectable(), hasFloatingButton());
        }
    }

    @Override
    public void onActionSelected(String deviceId, String deviceName) {
        // Events for other devices, or arriving before the view model exists, are ignored.
        if (viewModel == null || !StringUtils.equalsNonNull(deviceId, viewModel.getDeviceId())) {
            return;
        }

        DriveDeviceState deviceState = DriveDeviceState.getInstance();
        if (!deviceState.isDeviceConnected(deviceId)) {
            // A disconnected device is reported as unregistered, naming the device when a name was
            // given. A connected one gets its breadcrumb and title refreshed.
            String errorMessage = deviceName != null
                    ? getString(R.string.error_device_unregistered_already, deviceName)
                    : getString(R.string.error_device_unregistered_already_alternative);
            notifyDeviceUnregistered(errorMessage);
        } else {
            updateFolderPath();
            String deviceDisplayName = DriveDeviceState.getInstance()
                    .getDeviceDisplayName(viewModel.getDeviceId());
            updateTitleDelayed(deviceDisplayName, false);
        }
    }
}
