/*
 * Shows a folder listing inside a drive or a share, driven by a FileListPresenter view model whose
 * LiveData streams push list contents, load state, selection and path changes into a RecyclerView
 * adapter. Adapter click events are routed by type: a folder is pushed onto the local folderPath
 * stack and handed to the view model to load, a file opens a viewer chosen by its type, and a long
 * press enters selection mode. The breadcrumb bar above the list shows up to three levels taken
 * from folderPath, and tapping it pops that stack by one or two entries. Switching between list
 * and grid replaces both the layout manager and the adapter while carrying the current rows over.
 * Setup runs in onViewCreated, after ButterKnife has bound the views in onCreateView.
 */
package com.milevo.toast.file.view.drive.filelist;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.recyclerview.EndlessScrollListener;
import com.milevo.toast.file.common.recyclerview.FastScroller;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewListAdapter;
import com.milevo.toast.file.common.util.ParcelableCopier;
import com.milevo.toast.file.common.util.TouchEffectUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.service.MetaDrive;
import com.milevo.toast.file.model.share.ShareContainer;
import com.milevo.toast.file.network.ApiConfig;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.device.GatherObjectRepository;
import com.milevo.toast.file.repository.hashtag.HashTagRepository;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.base.adapter.BaseRecyclerListAdapter;
import com.milevo.toast.file.view.drive.share.ShareConfig;
import com.milevo.toast.file.view.main.MainActivity;
import com.milevo.toast.file.view.navigation.bottomsheet.actionsheet.ActionSheetConfig;
import com.trello.rxlifecycle3.android.FragmentEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class FileListFragment extends BaseFragment implements BaseFragment.ViewTypeProvider {

    @BindView(R.id.top_depth_folder_path)
    LinearLayout topFolderPathView;

    @BindView(R.id.grand_parent_arrow_view)
    View parentArrowView;

    @BindView(R.id.parent_folder_name_textview)
    TextView parentFolderNameTextView;

    @BindView(R.id.great_grand_parent_folder_btn)
    ImageView greatGrandParentFolderButton;

    @BindView(R.id.great_grand_parent_arrow_view)
    View grandParentArrowView;

    @BindView(R.id.grand_parent_folder_name_textview)
    TextView grandParentFolderNameTextView;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    @BindView(R.id.recycler_wrapper_layout)
    View recyclerWrapperLayout;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.sync_loading_layout)
    View syncLoadingLayout;

    @BindView(R.id.fast_scroller)
    FastScroller fastScroller;

    /**
     * Stack of folders entered in this screen, oldest first; pushes and pops happen at the end.
     * The breadcrumb reads it from the end, so with four entries the grandparent label shows entry
     * 2, and navigateUp picks its target by index from the end as well.
     */
    private final List<MetaObject> folderPath = new ArrayList<>();

    /**
     * Released in onDestroyView; ButterKnife nulls the bound view fields at that point, which is
     * why several methods check a view for null before touching it.
     */
    private Unbinder unbinder;

    /**
     * Created in setupRecyclerView; onStart and stopLoading call it without a null check, so
     * initViews must have run first.
     */
    private EndlessScrollListener scrollListener;

    /**
     * Replaced by a new instance on every list/grid switch. LiveData observers call it directly,
     * so it has to exist before the view lifecycle reaches STARTED and values are delivered.
     */
    private BaseRecyclerListAdapter adapter;

    /**
     * Scoped to this fragment through ViewModelProvider. It stays null only when no activity was
     * attached during setup, and most accessors below guard for that case.
     */
    private FileListPresenter viewModel;

    /**
     * Initialize associated views and observers
     */
    private void initViews() {
        // Runs first because bindViewModelState, onReady/onRelease and updateFolderPath all read
        // viewModel.
        initViewModel();
        bindViewModelState();
        initErrorEmptyLayout(this::reloadFolder);
        setupRecyclerView();
        setupSwipeRefresh();
        initPendingRequests();
        // Draws the breadcrumb once before the first load completes; the top path bar is hidden
        // entirely while a share container is present.
        updateFolderPath();
        ViewUtils.setVisible(topFolderPathView, !hasShareContainer());
        TouchEffectUtils.applyPressEffect(greatGrandParentFolderButton);
    }

    /**
     * Initialize view model and LiveData subscription
     */
    private void initViewModel() {
        // Without an activity there is no Application for the factory, so viewModel stays null and
        // later guarded calls become no-ops.
        if (getActivity() == null) {
            return;
        }
        viewModel = new ViewModelProvider(this,
            new FileListPresenter.FileListViewModelFactory(
                    getActivity().getApplication(),
                    getArguments(),
                    GatherObjectRepository.getInstance(),
                    HashTagRepository.getInstance()
            )
        ).get(FileListPresenter.class);

        // Each observer is bound to the view lifecycle owner, so it stops at onDestroyView and is
        // registered again when the view is recreated.
        viewModel.observeLoading(getViewLifecycleOwner(), this::onLoadStateChanged);
        viewModel.observeItems(getViewLifecycleOwner(), this::submitPairedItems);
        viewModel.observeUpdates(getViewLifecycleOwner(), this::submitScrollItems);
        viewModel.observeItemList(getViewLifecycleOwner(), this::submitFolderItems);
        viewModel.observeSelectedCount(getViewLifecycleOwner(), this::onCountChanged);
        viewModel.observeSelectAllState(getViewLifecycleOwner(), this::onDataChanged);
        // The refreshing stream only redraws the breadcrumb, the keyword stream's string is handed
        // to onDriveDisconnected as a drive name, and the progress stream only rechecks sync
        // visibility.
        viewModel.observeRefreshing(getViewLifecycleOwner(), this::onPathChanged);
        viewModel.observeKeyword(getViewLifecycleOwner(), this::onDriveDisconnected);
        viewModel.observeProgress(getViewLifecycleOwner(), this::onSyncChanged);
    }

    /**
     * Bind view model state for sharing flow
     */
    private void bindViewModelState() {
        // Copies the share container, share info and share token into the base fragment fields
        // that openObject, showActionSheet and setFloatButtonVisibility read.
        shareContainer = viewModel.shareContainer;
        shareInfo = viewModel.shareInfo;
        shareId = viewModel.shareToken;
    }

    /**
     * Initialize recycler view with endless scrolling
     */
    private void setupRecyclerView() {
        // The stored preference picks the layout: GRID goes through onRelease and any other value
        // through onReady. Each of them builds the adapter and also writes the preference back.
        if (getViewType() == ViewType.GRID) {
            onRelease();
        } else {
            onReady();
        }
        RecyclerViewHelper.applyItemAnimator(recyclerView);
        fastScroller.attach(recyclerView, swipeRefreshLayout);
        // onLoadMore reloads only while hasMorePages is true, which means only while the view
        // model has a search keyword. A plain folder listing never pages through this listener.
        scrollListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                if (hasMorePages()) {
                    reloadFolder();
                }
            }

            @Override
            public void onStateChange(int progress) {}
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Initialize SwipeRefreshLayout
     */
    private void setupSwipeRefresh() {
        // The refresh spinner starts 40dp above the top edge and settles 16dp below it.
        swipeRefreshLayout.setProgressViewOffset(false, -ViewUtils.dpToPx(40), ViewUtils.dpToPx(16));
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_layout_color);
        // A pull-to-refresh goes through refreshContent, which cancels the gesture while in select
        // mode.
        swipeRefreshLayout.setOnRefreshListener(this::refreshContent);
    }

    /**
     * Publishing items loaded events
     *
     * @param itemPair
     */
    private void onItemsSubmitted(Pair<List<MetaObject>, Boolean> itemPair) {
        // The pair's boolean becomes onItemsLoaded's trigger: true makes the view model recount
        // the selection before it is reported.
        onItemsLoaded(itemPair.second);
    }

    private void subscribeItemClicks() {
        // Each adapter built by onReady or onRelease gets its own subscription here. All of them
        // are disposed together when the DESTROY_VIEW event arrives.
        adapter.getClickSubject()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(this::dispatchItemEvent);
    }

    private void dispatchItemEvent(Object event) throws Exception {
        // Each event is a Pair holding the click type and the adapter position. Positions are
        // checked again by each handler before use.
        Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer> param =
            (Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer>) event;
        RxRecyclerViewListAdapter.CLICK_TYPE type = param.first;
        int position = param.second;
        switch (type) {
            case ITEM_CLICK:
                onItemClick(position);
                break;
            case ITEM_LONG_CLICK:
                onItemLongClick(position);
                break;
            case ACTION_CLICK:
                onActionClick(position);
                break;
            default:
                break;
        }
    }

    /**
     * Open object which a viewer is available
     *
     * @param object
     */
    private void openObject(MetaObject object) {
        if (viewModel == null) {
            return;
        }
        String objectType = object.getObjectType();
        String iconType = object.getIconType();
        // Each check reads a different attribute: the icon type for images, the extension of the
        // name for documents and the object type for video. Branch order decides overlaps, so an
        // image wins over the cloud, document and video cases.
        boolean isImageType = FileTypeConfig.isImageType(iconType);
        boolean isDocumentType = FileTypeConfig.isDocumentExtension(
                PathUtils.getExtension(object.getObjectName())
        );
        boolean isVideoType = FileTypeConfig.isVideoType(objectType);

        ShareContainer shareContainer = null;
        // The external and entrance flags are cleared on the value returned by ParcelableCopier.
        // That value, not this.shareContainer, is passed to the viewer; it stays null outside a
        // share.
        if (this.shareContainer != null) {
            shareContainer = ParcelableCopier.copyParcelable(this.shareContainer);
            shareContainer.setFromExternal(false);
            shareContainer.setShareEntrance(false);
        }

        // objectId holds getSearchText(), the view model's object id, and path holds
        // getFolderName(), the view model's drive id. Every viewer below receives both values.
        String objectId = getSearchText();
        String path = getFolderName();
        if (isImageType) {
            // The whole current item list is stored in the DriveDeviceState singleton before the
            // photo viewer starts; the other viewers get only ids.
            DriveDeviceState.getInstance().setMetaObjects(viewModel.getItems());
            ActivityNavigator.openPhotoViewer(
                    getActivity(),
                    3,
                    object.getObjectId(),
                    viewModel.getSearchKeyword(),
                    objectId, null, null, path, null, false, shareContainer
            );
        } else if (FileTypeConfig.isCloudFile(iconType, object.getMimeType(), path)) {
            ActivityNavigator.openExternalBrowser(
                    getActivity(),
                    ApiConfig.DOCUMENT_WEBVIEW_URL.WEB_URL.getUrl(object.getObjectId()),
                    shareContainer
            );
        } else if (isDocumentType) {
            ActivityNavigator.openDocumentViewer(
                    getActivity(),
                    3,
                    object.getObjectId(),
                    objectId,
                    path,
                    object.isBookmarked(),
                    false,
                    shareContainer
            );
        } else if (isVideoType && hasNoShareId()) {
            ActivityNavigator.openVideoViewer(
                    getActivity(),
                    3,
                    object.getObjectId(),
                    objectId,
                    path,
                    false,
                    shareContainer
            );
        } else {
            ActivityNavigator.openFileViewer(
                    getActivity(),
                    3,
                    object.getObjectId(),
                    objectId,
                    path,
                    false,
                    shareContainer
            );
        }
    }

    /**
     * Display drive disconnected message
     *
     * @param driveName
     */
    private void onDriveDisconnected(String driveName) {
        // With no host listener attached the disconnection notice is dropped.
        if (childListener != null) {
            childListener.receiveDriveDisconnection(driveName);
        }
    }

    /**
     * Display Action sheet
     *
     * @param object
     */
    private void showActionSheet(MetaObject object) {
        if (childListener != null) {
            // An external link share means a share container is present, no share id is set, and
            // the container did not come from outside. Only then is the object name passed; the
            // sheet type is DRIVE_FILE without a share id and SHARE_FILE with one.
            boolean isExternalLinkShare = hasShareContainer()
                    && hasNoShareId()
                    && !shareContainer.isFromExternal();
            childListener.onShowActionSheet(
                    hasNoShareId() ? ActionSheetConfig.Type.DRIVE_FILE : ActionSheetConfig.Type.SHARE_FILE,
                    object,
                    getSearchText(),
                    isExternalLinkShare ? object.getObjectName() : null,
                    shareInfo != null ? shareInfo.getShareUrl() : null,
                    shareId,
                    false
            );
        }
    }

    /**
     * Process network error
     *
     * @param e
     */
    private void handleError(VolleyError e) {
        // A null swipe layout means the views were unbound after onDestroyView, so there is no UI
        // left to update.
        if (swipeRefreshLayout == null) {
            return;
        }
        NetworkResponseError error = ErrorClassifier.toNetworkResponseError(e);
        String code = error.getErrorCode();
        // Only errors for which checkCommonNetworkError returns false get the handling below.
        if (!checkCommonNetworkError(error)) {
            String message = error.getErrorMessage();
            switch (code) {
                // A 404 gets the not-exist empty state and dialog, and the floating button shows
                // only if rows remain. Any other code shows the server message through
                // showMessage.
                case "404":
                    showEmptyLayoutIndexed(isListEmpty(), R.string.not_exist_file_message, -1);
                    setFloatButtonVisibility(!isListEmpty());
                    showNotExistDialog();
                    break;
                default:
                    showMessage(message);
                    break;
            }
        }
    }

    /**
     * Selection is capped at 1000 items. Adding to a selection that already holds 1000 shows the
     * notification dialog instead, but deselecting always works, so tapping a selected item at
     * 1000 leaves 999.
     */
    private void toggleItemSelection(int position) {
        if (!isValidPosition(position)) {
            return;
        }
        if (!viewModel.isSelectedAt(position)
                && viewModel.getSelectedCount() >= 1000) {
            showNotificationDialog();
        } else {
            viewModel.toggleSelection(position);
            // Passing false skips updateSelectedCount, so the count the view model already holds
            // after the toggle is what gets reported.
            notifySelectionUpdate(false);
        }
    }

    /**
     * Display not existing item dialog
     */
    private void showNotExistDialog() {
        if (childListener != null) {
            childListener.showCommonDialog(getString(R.string.notification),
                    getString(R.string.not_exist_file_message),
                    null,
                    getString(R.string.btn_ok),
                    false,
                    false,
                    null,
                    null);
        }
    }

    /**
     * Publishing empty folder message
     */
    private void showEmptyFolderMessage() {
        // While a load runs the empty message is not shown; once loading ends the layout is shown
        // or hidden according to isListEmpty.
        if (isLoadingInProgress()) {
            return;
        }
        // hidden again once the folder has rows
        showEmptyLayout(isListEmpty(), R.string.empty_folder_message, true);
    }

    /**
     * Handling changes in loading state
     *
     * @param state
     */
    private void onLoadStateChanged(Resource<Boolean> state) {
        // Null states are ignored.
        if (state == null) {
            return;
        }
        switch (state.status) {
            case LOADING:
                startLoading();
                break;
            case SUCCESS:
                stopLoading();
                // The first successful load seeds folderPath with the current object so the
                // breadcrumb has a base entry. Later loads leave the stack alone.
                if (folderPath.isEmpty() && getCurrentMetaObject() != null) {
                    folderPath.add(getCurrentMetaObject());
                }
                updateFolderPath();
                break;
            case ERROR:
                // Spinners are stopped before the error is shown, so the error layout never sits
                // under a loading overlay.
                stopLoading();
                handleError(state.error);
                break;
        }
    }

    /**
     * Updating select state
     *
     * @param updateAll
     */
    private void notifySelectionUpdate(boolean updateAll) {
        // With updateAll true the view model recounts first. The count, the all-selected flag,
        // searchability and the floating button state are then pushed to the host together.
        if (updateAll) {
            viewModel.updateSelectedCount();
        }
        int selectedCount = viewModel.getSelectedCount();
        boolean selectedAll = viewModel.isAllSelected();
        if (childListener != null) {
            childListener.onUpdateSelect(
                    selectedCount, selectedAll, isSearchable(), false, hasFloatingButton()
            );
        }
    }

    /**
     * Handling changes in dataset
     *
     * @param isSelectMode
     */
    private void onDataChanged(Boolean isSelectMode) {
        // Any select-all emission rebinds every row so each redraws its selection state.
        adapter.notifyDataSetChanged();
    }

    /**
     * Setting select state
     *
     * @param selectedCount
     */
    private void onCountChanged(Integer selectedCount) {
        adapter.refreshItem(selectedCount);
    }

    /**
     * Publishing items retrieving status
     *
     * @param itemPair
     */
    private void submitPairedItems(Pair<List<MetaObject>, Boolean> itemPair) {
        // The completion callback runs after the adapter commits the new list, so onItemsLoaded
        // sees the new contents. The three list streams differ there: paired items pass their own
        // flag, folder items always recount, and updates never recount.
        adapter.submitList(itemPair.first, () -> onItemsSubmitted(itemPair));
        adapter.refreshAll();
    }

    /**
     * Publishing list items
     *
     * @param items
     */
    private void submitFolderItems(List<MetaObject> items) {
        adapter.submitList(items, this::onListSubmitted);
        adapter.refreshAll();
    }

    /**
     * Publishing items updates
     *
     * @param scrollState
     */
    private void submitScrollItems(Pair<List<MetaObject>, Boolean> scrollState) {
        // The boolean says whether to jump back to the first row once the list is committed.
        boolean moveTop = scrollState.second;
        adapter.submitList(scrollState.first, () -> onScrollSubmitted(moveTop));
        adapter.refreshAll();
    }

    /**
     * Returns whether selection mode is possible
     *
     * @return true if an item is selectable
     */
    private boolean canEnterSelectMode() {
        // Long-press selection is allowed only when the view model's canManageShare is true.
        return viewModel != null && viewModel.canManageShare;
    }

    /**
     * Return whether more search results can be fetched
     *
     * @return true if there are more pages
     */
    private boolean hasMorePages() {
        // Paging is tied to a search keyword; without one there are never more pages.
        return viewModel != null && viewModel.hasSearchKeyword();
    }

    /**
     * Starts showing loading progress
     */
    private void startLoading() {
        // refresh 시에는 로딩뷰가 swipeRefreshLayout 내부적으로 있으므로,
        // 별도의 로딩뷰 및 기존 items 는 clear 하지 않음.
        if (swipeRefreshLayout == null || !swipeRefreshLayout.isRefreshing()) {
            setLoadingState(true, false);
        }
        // Outside a keyword search the scroll listener is reset with 0 and false each time a load
        // starts.
        if (!hasMorePages()) {
            scrollListener.reset(0, false);
        }
    }

    /**
     * Stop showing loading progress
     */
    private void stopLoading() {
        // Used on both success and error, it clears the loading view, the swipe spinner and the
        // listener's loading flag, so none of them stays on.
        setLoadingState(false, false);
        swipeRefreshLayout.setRefreshing(false);
        scrollListener.setLoading(false);
    }

    /**
     * Return whether currently we are in selection mode
     *
     * @return true if in selection mode
     */
    private boolean isSelectMode() {
        return viewModel != null && viewModel.isSelectable();
    }

    /**
     * Return whether list is empty
     *
     * @return true if empty
     */
    private boolean isListEmpty() {
        return viewModel != null && viewModel.isListEmpty();
    }

    /**
     * Return whether data loading is in progress
     *
     * @return true if loading is in progress
     */
    private boolean isLoadingInProgress() {
        return viewModel != null && viewModel.isLoading();
    }

    /**
     * Return whether we are still in directory range
     *
     * @param position
     * @return true if is valid position
     */
    private boolean isValidPosition(int position) {
        return viewModel != null && viewModel.isValidPosition(position);
    }

    /**
     * Publishing list submit events
     */
    private void onListSubmitted() {
        // A full folder listing recounts the selection and then notifies a full data change.
        onItemsLoaded(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Handling items loaded state
     *
     * @param moveTop
     */
    private void onScrollSubmitted(boolean moveTop) {
        // Scroll updates never recount the selection; they only jump to row 0 when asked.
        onItemsLoaded(false);
        if (moveTop) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Actions when items loaded
     *
     * @param trigger
     */
    private void onItemsLoaded(boolean trigger) {
        // A trashed current folder is handled like a 404: not-exist state and dialog, with no
        // selection update. The host calls at the end run in both branches, and select-all is
        // enabled only when rows exist.
        if (getCurrentMetaObject() != null && getCurrentMetaObject().isTrashed()) {
            showEmptyLayoutIndexed(isListEmpty(), R.string.not_exist_file_message, -1);
            setFloatButtonVisibility(!isListEmpty());
            showNotExistDialog();
        } else {
            showEmptyFolderMessage();
            setFloatButtonVisibility(true);
            notifySelectionUpdate(trigger);
        }
        if (childListener != null) {
            childListener.onAfterApiCall();
            childListener.setSelectAllEnabled(!isListEmpty());
        }
    }

    /**
     * Updating path indicator
     *
     * @param trigger
     */
    private void onPathChanged(Boolean trigger) {
        updateFolderPath();
    }

    /**
     * Updating sync state
     *
     * @param progress
     */
    private void onSyncChanged(Boolean progress) {
        updateSyncLoading();
    }

    /**
     * Moving into a child folder or popping up to an ancestor folder
     *
     * @param object
     * @param pop
     * @param level
     */
    private void pushOrPopFolder(@NonNull MetaObject object, boolean pop, int level) {
        // Navigation is ignored while a load runs, so folderPath cannot change while a load is in
        // flight.
        if (isLoadingInProgress()) {
            return;
        }
        // The stack changes only once a current object exists; before that the view model still
        // switches to the object but folderPath stays as it is.
        if (getCurrentMetaObject() != null) {
            if (pop) {
                // level 만큼 pop 수행
                for (int i = folderPath.size() - 1; i >= 0; i--) {
                    if (level <= 0) {
                        break;
                    }
                    folderPath.remove(i);
                    level--;
                }
            } else {
                folderPath.add(object);
            }
        }
        // The fast scroller is hidden before the view model swaps the list contents, and the
        // breadcrumb is redrawn afterwards.
        fastScroller.hide();
        viewModel.onObjectChanged(object);
        updateFolderPath();
    }

    /**
     * Navigate to grandparent folder
     */
    private boolean navigateToGrandParent() {
        // Returns the result of navigateUp(1), which handleContentReplacement hands back for the
        // back press.
        return navigateUp(1);
    }

    /**
     * Navigate to grandparent's parent folder
     */
    private void navigateToGreatGrandParent() {
        navigateUp(2);
    }

    /**
     * Navigate to multiple levels up
     *
     * @param height
     */
    private boolean navigateUp(int height) {
        // There are three outcomes. If canGoMyDrive is set and the depth equals height or is 0,
        // the base class handles it. If there are enough ancestors, it pops and returns false so
        // the screen stays; with depth 3 and height 1 it pops to entry 1. Otherwise it refreshes
        // the current folder and returns true.
        int depth = folderPath.size();
        if (viewModel != null && viewModel.canGoMyDrive
                && (depth == height || depth == 0)) {
            return super.handleContentReplacement();
        }
        if (depth >= height + 1) {
            pushOrPopFolder(folderPath.get(depth - height - 1), true, height);
            return false;
        }
        refreshContent();
        return true;
    }

    /**
     * Functions when action button is clicked
     *
     * @param position
     */
    private void onActionClick(int position) {
        if (!isValidPosition(position)) {
            return;
        }
        // In select mode the action button toggles selection like a tap; otherwise it opens the
        // action sheet for that row.
        if (isSelectMode()) {
            toggleItemSelection(position);
        } else {
            showActionSheet(viewModel.getItem(position));
        }
    }

    /**
     * Functions when item is clicked
     *
     * @param position
     */
    private void onItemClick(int position) {
        if (!isValidPosition(position)) {
            return;
        }
        if (isSelectMode()) {
            toggleItemSelection(position);
        } else {
            MetaObject object = viewModel.getItem(position);
            if (object == null) {
                return;
            }
            // A folder is pushed onto the path stack, where level -1 is ignored. Any other object
            // goes through openObject's viewer choice.
            if (object.isFolder()) {
                pushOrPopFolder(object, false, -1);
            } else {
                openObject(object);
            }
        }
    }

    /**
     * Functions when item is long clicked
     *
     * @param position
     */
    private void onItemLongClick(int position) {
        if (!isValidPosition(position)) {
            return;
        }
        // A long press starts selection mode only when not already selecting, when selection is
        // allowed and a host listener exists. It selects the pressed row first, then tells the
        // host to switch modes.
        if (!isSelectMode() && canEnterSelectMode() && childListener != null) {
            viewModel.toggleSelection(position);
            childListener.onChangeSelectMode(true, !isListEmpty());
            notifySelectionUpdate(false);
        }
    }

    /**
     * Setting sync state
     */
    private void updateSyncLoading() {
        // The sync indicator is managed only when hosted in MainActivity.
        if (!(getActivity() instanceof MainActivity)) {
            return;
        }
        // The indicator stays visible until DriveDeviceState reports sync complete for the drive
        // id from getFolderName.
        boolean isVisible = !DriveDeviceState.getInstance().isDriveSyncComplete(getFolderName());
        ViewUtils.setVisible(syncLoadingLayout, isVisible);
    }

    /**
     * Reloading folder path
     */
    private void reloadFolder() {
        // Both endless paging and the retry on the error/empty layout reload through the view
        // model.
        viewModel.reloadItems();
    }

    /**
     * Setting adapter items and click events
     *
     * @param items
     */
    private void setAdapterItems(List items) {
        // The rows of the previous adapter are resubmitted (null on first creation), the new
        // adapter is attached, and its click stream is subscribed.
        adapter.submitList(items);
        recyclerView.setAdapter(adapter);
        subscribeItemClicks();
    }

    /**
     * Updating folder path state
     */
    private void updateFolderPath() {
        if (viewModel == null) {
            return;
        }
        // The current label is always set. The grandparent label and its arrow appear when depth >
        // 1, and the great-grandparent button and its arrow when depth > 2. With depth 2 the
        // grandparent label shows the root folder name; with depth 4 it shows folderPath entry 2.
        int depth = folderPath.size();
        String rootFolderName = viewModel.getFolderName();
        boolean grandParent = depth > 1;
        boolean greatGrandParent = depth > 2;
        String title;

        // At the root the title is the view model's folder name; otherwise it is the current
        // object's name, or empty when there is none.
        if (viewModel.isCurrentFolderRoot()) {
            title = rootFolderName;
        } else {
            title = (getCurrentMetaObject() != null) ? getCurrentMetaObject().getObjectName() : "";
        }
        parentFolderNameTextView.setText(title);
        if (grandParent) {
            grandParentFolderNameTextView.setText(
                    (depth == 2) ? rootFolderName : folderPath.get(folderPath.size() - 2).getObjectName()
            );
        }
        greatGrandParentFolderButton.setVisibility(greatGrandParent ? View.VISIBLE : View.GONE);
        grandParentArrowView.setVisibility(greatGrandParent ? View.VISIBLE : View.GONE);
        grandParentFolderNameTextView.setVisibility(grandParent ? View.VISIBLE : View.GONE);
        parentArrowView.setVisibility(grandParent ? View.VISIBLE : View.GONE);
        ViewUtils.adjustTextViewWidths(
                topFolderPathView, greatGrandParent, parentFolderNameTextView, grandParentFolderNameTextView
        );
        updateFolderNavigationEnabled();

        // prefer the drive's display name when not browsing a share
        MetaDrive drive = DriveDeviceState.getInstance().findDrive(getFolderName());
        // The chosen text goes to updateTitleDelayed with false, whether it is the drive's display
        // name or the breadcrumb title.
        updateTitleDelayed(drive != null && !hasShareContainer() ? drive.getDisplayName() : title, false);
    }

    /**
     * Setting folder navigation click enabled state
     */
    private void updateFolderNavigationEnabled() {
        if (viewModel == null) {
            return;
        }

        // disable behavior if selected top folder
        boolean enabled = !isSelectMode() && !(viewModel.isCurrentFolderRoot()
                && !viewModel.isInMyDrive());
        parentFolderNameTextView.setEnabled(enabled);
        greatGrandParentFolderButton.setEnabled(enabled);
        grandParentFolderNameTextView.setEnabled(enabled);
    }

    /**
     * Return selected item count
     *
     * @return
     */
    @Override
    public int getPageIndex() {
        // Reports the selected count, or 0 without a view model.
        return viewModel != null ? viewModel.getSelectedCount() : 0;
    }

    /**
     * Return current selected items
     *
     * @return
     */
    @Override
    public List<MetaObject> getMetaObjects() {
        return viewModel != null ? viewModel.getSelectedItems() : Collections.emptyList();
    }

    /**
     * Return path of the current object
     *
     * @return
     */
    @Override
    public String getSearchKeyword() {
        // Returns the FileTypeConfig path of the current object, or an empty string when there is
        // none.
        return getCurrentMetaObject() != null ? FileTypeConfig.getObjectPath(getCurrentMetaObject()) : "";
    }

    /**
     * Show appropriate text based on current data state
     *
     * @param message
     */
    @Override
    protected void showMessage(String message) {
        // The message goes into the empty layout when the list is empty. A toast is shown only
        // when rows exist and no keyword paging is active.
        showEmptyLayoutText(isListEmpty(), message);
        setFloatButtonVisibility(!isListEmpty());
        if (!isListEmpty() && !hasMorePages()) {
            ToastHelper.showToast(message);
        }
    }

    @Override
    public boolean hasFloatingButton() {
        // True only when the view model reports a selected media file.
        return viewModel != null && viewModel.hasSelectedMediaFile();
    }

    /**
     * Return whether screen search is possible
     *
     * @return true if is searchable screen
     */
    @Override
    public boolean isSearchable() {
        // True only when the view model reports a selected supported file.
        return viewModel != null && viewModel.hasSelectedSupportedFile();
    }

    /**
     * onBackPressed action
     *
     * @return true if closing current screen
     */
    @Override
    public boolean handleContentReplacement() {
        // A back press climbs one breadcrumb level through navigateUp(1).
        return navigateToGrandParent();
    }

    /**
     * Refresh folder when refresh is triggered
     */
    @Override
    public void refreshContent() {
        // In select mode the refresh is refused and the spinner started by the pull gesture is
        // turned off.
        if (!isSelectMode()) {
            viewModel.refresh();
        } else {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Setup linear managed list
     */
    @Override
    public void onReady() {
        if (viewModel == null) {
            return;
        }
        // The current rows are captured before the adapter is replaced, so switching layout keeps
        // them without reloading.
        List items = adapter != null ? adapter.getCurrentList() : null;
        setViewTypePreference(ViewType.LIST);
        RecyclerViewHelper.setVerticalLinearLayoutManager(getActivity(), recyclerView);
        adapter = new ListFileAdapter(viewModel);
        setAdapterItems(items);
    }

    /**
     * Updating view type helper
     *
     * @param viewType
     */
    private void setViewTypePreference(ViewType viewType) {
        // Share screens and drive screens keep separate view type preferences; getViewType reads
        // the same split.
        if (hasShareContainer()) {
            AppPreferences.setShareViewType(viewType);
        } else {
            AppPreferences.setViewType(viewType);
        }
    }

    /**
     * Setting up floating upload button visibility
     *
     * @param show
     */
    @Override
    protected void setFloatButtonVisibility(boolean show) {
        // The button is shown only when the caller asks for it, when not selecting, and when
        // either there is no share id or the share grants upload or new-folder.
        super.setFloatButtonVisibility(show && !isSelectMode()
                && (hasNoShareId() || (ShareConfig.hasFunction(shareInfo,
                        ShareConfig.FUNCTION.UPLOAD, ShareConfig.FUNCTION.NEW_FOLDER))));
    }

    @OnClick
    public void clickCurrentFolderName() {
        // Tapping the current folder label reloads it.
        refreshContent();
    }

    @OnClick
    public void clickGrandParentFolderName() {
        // Tapping the grandparent label climbs one level.
        navigateToGrandParent();
    }

    @OnClick
    public void clickGreatGrandParentFolderName() {
        // Tapping the great-grandparent button climbs two levels.
        navigateToGreatGrandParent();
    }

    /**
     * Return current view type to display
     *
     * @return
     */
    @Override
    public ViewType getViewType() {
        // Chooses the share or drive preference depending on whether a share container is present.
        return hasShareContainer() ? AppPreferences.getShareViewType() : AppPreferences.getViewType();
    }

    /**
     * Setup grid managed list
     */
    @Override
    public void onRelease() {
        if (viewModel == null) {
            return;
        }
        List items = adapter != null ? adapter.getCurrentList() : null;
        setViewTypePreference(ViewType.GRID);
        // A shared view model gets a linear layout with GridLookListAdapter; otherwise rows go
        // into a 3-column grid with GridFileAdapter.
        if (viewModel.isShared) {
            RecyclerViewHelper.setVerticalLinearLayoutManager(getActivity(), recyclerView);
            adapter = new GridLookListAdapter(viewModel);
        } else {
            RecyclerViewHelper.setGridLayoutManager(getActivity(), recyclerView, 3);
            adapter = new GridFileAdapter(viewModel);
        }
        setAdapterItems(items);
    }

    /**
     * Handling select all state
     *
     * @param value
     */
    @Override
    public void onSelectAllChanged(boolean value) {
        if (viewModel == null) {
            return;
        }
        // Leaving select mode clears every selection. The breadcrumb is hidden while selecting,
        // bottom padding reserves room for the select bar, and pull-to-refresh is disabled.
        viewModel.setSelectable(value);
        if (!value) {
            viewModel.deselectAll();
        }
        ViewUtils.setVisible(topFolderPathView, !hasShareContainer() && !value);
        setFloatButtonVisibility(!isListEmpty());
        recyclerWrapperLayout.setPadding(0, 0, 0,
                value ? getResources().getDimensionPixelSize(R.dimen.bottom_select_mode_height) : 0);
        updateFolderNavigationEnabled();
        swipeRefreshLayout.setEnabled(!value);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles the result first, then the view model gets it when one exists.
        super.onActivityResult(requestCode, resultCode, data);
        if (viewModel != null) {
            viewModel.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.file_list_fragment, container, false);
        // Binding has to happen here, because onViewCreated's initViews reads the bound views.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The listener is detached and refresh disabled before unbind nulls these fields.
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
    public void onStart() {
        super.onStart();
        // Clears any loading flag left on the listener, then rechecks sync and refreshes the
        // drive's display name through onTextChanged.
        scrollListener.setLoading(false);
        updateSyncLoading();
        onTextChanged(getFolderName(), DriveDeviceState.getInstance().getDriveDisplayName(getFolderName()));
    }

    @Override
    public void onStop() {
        // The base loading state is cleared before the fragment stops.
        setLoading(false);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // All view setup runs here, after binding and with the view lifecycle owner available.
        initViews();
    }

    @Override
    public void onRefresh() {
        if (childListener != null) {
            // Puts the host into select mode, passing whether rows exist.
            childListener.onChangeSelectMode(true, !isListEmpty());
        }
    }

    @Override
    public void onPageChanged(int count) {
        // A page change reloads the current folder.
        refreshContent();
    }

    @Override
    public void onResumeContent() {
        if (viewModel == null) {
            return;
        }
        int itemCnt = viewModel.getItemCount();
        // When the toggle leaves exactly 1000 selected out of more items, for example 1000 of
        // 1500, the notification dialog is shown. All-selected is reported only if the toggle
        // returned true and something is selected.
        boolean newState = viewModel.toggleSelectAll();
        int selectedCnt = viewModel.getSelectedCount();

        if (selectedCnt == 1000 && itemCnt > 1000) {
            showNotificationDialog();
        }
        if (childListener != null) {
            childListener.onUpdateSelect(
                    selectedCnt,
                    newState && selectedCnt > 0,
                    isSearchable(),
                    false,
                    hasFloatingButton()
            );
        }
    }

    @Override
    public void onTextChanged(String objectId, String text) {
        // Only a name for this screen's drive id is applied; a null text or id is ignored.
        if (Objects.equals(objectId, getFolderName())) {
            if (text != null && objectId != null && viewModel != null) {
                viewModel.setFolderName(text);
                updateFolderPath();
            }
        }
    }

    @Override
    public boolean isMultiSelectable() {
        // Always true for this screen.
        return true;
    }

    @Override
    public String getFolderName() {
        // Returns the view model's drive id, used as the drive key in DriveDeviceState lookups, or
        // an empty string without a view model.
        return viewModel != null ? viewModel.getDriveId() : "";
    }

    @Nullable
    @Override
    public MetaObject getCurrentMetaObject() {
        // Null until the view model exists; many callers check this before reading the object.
        return viewModel != null ? viewModel.getCurrentObject() : null;
    }

    @Override
    public String getSearchText() {
        // Returns the view model's object id, or an empty string; openObject and the action sheet
        // pass it on.
        return viewModel != null ? viewModel.getObjectId() : "";
    }

}
