/*
 * Shows drive search results in a RecyclerView that switches between a three-column grid and a
 * vertical list, with pull-to-refresh, endless scrolling, a result counter and multi-selection. A
 * ResultViewModel, built in setupViewModel from the repository singletons, holds the items,
 * selection and loading state. The fragment starts searches through it and reacts to its observers
 * by submitting lists to the adapter and refreshing the counter, empty state and selection
 * callbacks. Item clicks arrive as click-type/position pairs from the adapter's click subject and
 * open, select or show actions for an item. The parent hears about selection and drive changes
 * through childListener.
 */
package com.milevo.toast.file.view.drive.search.result;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsEventType;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsLogger;
import com.milevo.toast.file.common.recyclerview.EndlessScrollListener;
import com.milevo.toast.file.common.recyclerview.FastScroller;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewListAdapter;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.network.ApiConfig;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.ObjectApiQueryBuilder;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.device.GatherObjectRepository;
import com.milevo.toast.file.repository.hashtag.HashTagRepository;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.base.adapter.BaseRecyclerListAdapter;
import com.milevo.toast.file.view.navigation.bottomsheet.actionsheet.ActionSheetConfig;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.trello.rxlifecycle3.android.FragmentEvent;

import java.util.Collections;
import java.util.List;

public class ResultFragment extends BaseFragment implements BaseFragment.ViewTypeProvider {
    /**
     * View fields are filled by ButterKnife in initViews and set to null again when
     * viewUnbinder.unbind() runs in onDestroyView, so they are only usable between those two
     * points.
     */
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    @BindView(R.id.result_control_layout)
    View resultCounterLayout;

    @BindView(R.id.result_control_counter)
    TextView resultCounterTextView;

    @BindView(R.id.fast_scroller)
    FastScroller fastScroller;

    @BindView(R.id.recycler_wrapper_layout)
    View recyclerWrapperLayout;

    private Unbinder viewUnbinder;

    /**
     * This listener is only attached in setupRecyclerView, so it must be set before the view is
     * created. Setting it later has no effect until the next view creation.
     */
    private RecyclerView.OnScrollListener externalScrollListener;

    /**
     * Replaced with a new grid or list adapter on every layout switch in onRelease or onReady.
     */
    private BaseRecyclerListAdapter adapter;

    /**
     * The last key that was applied. search falls back to it when given a null key, which is how
     * refresh and load-more repeat the current search.
     */
    private ObjectApiQueryBuilder.QueryKey searchKey = ObjectApiQueryBuilder.QueryKey.ALL_NAME;

    /**
     * Stays null until the first search. refreshContent and logScreenView do nothing while it is
     * empty.
     */
    private String searchQuery;

    private ResultViewModel viewModel;

    /**
     * Becomes false the first time applySearchQuery runs and never returns to true.
     */
    private boolean firstLoad = true;

    private EndlessScrollListener infiniteScrollListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.result_fragment, container, false);
        // initViews reads rootView, so the inflate must come first.
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The scroll listeners are detached before the superclass call and before unbinding, while
        // recyclerView is still bound.
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(infiniteScrollListener);
            if (externalScrollListener != null) {
                recyclerView.removeOnScrollListener(externalScrollListener);
            }
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }

        super.onDestroyView();
        // Unbinding nulls every bound view field, so nothing after this line may touch them.
        viewUnbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        logScreenView();
    }

    public void setExternalScrollListener(RecyclerView.OnScrollListener listener) {
        this.externalScrollListener = listener;
    }

    /**
     * Returns the view model's selected count, or 0 before the view model exists.
     */
    @Override
    public int getPageIndex() {
        return viewModel != null ? viewModel.getSelectedCount() : 0;
    }

    /**
     * Returns every item the view model holds, not just the selected ones, and an empty list
     * without a view model.
     */
    public List<MetaObject> getSelectedItems() {
        return viewModel != null ? viewModel.getItems() : Collections.emptyList();
    }

    @Override
    public List<MetaObject> getMetaObjects() {
        // Returns only the selected items.
        return viewModel != null ? viewModel.getSelectedItems() : Collections.emptyList();
    }

    public void setCounterVisible(boolean visible) {
        ViewUtils.setVisible(resultCounterLayout, visible);
    }

    public boolean isInitialStateFlag() {
        return firstLoad;
    }

    @Override
    public void refreshContent() {
        // Refresh is refused in select mode, before any query exists, or without a view model. The
        // spinner is stopped here so a pull-to-refresh does not keep spinning.
        if (isInSelectMode() || TextUtils.isEmpty(searchQuery) || viewModel == null) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }
        // Resetting clears the paging state so the same query reloads from its first page. Passing
        // a null key reuses the stored searchKey.
        viewModel.reset();
        search(searchQuery, null);
    }

    @Override
    public void onRefresh() {
        OnChildListener listener = childListener;
        if (listener == null) {
            return;
        }
        // Enters select mode instead of reloading. The second argument is true when canSelectAll()
        // is false, which means the view model's list is not empty.
        listener.onChangeSelectMode(true, !canSelectAll());
    }

    @Override
    public void onPageChanged(int position) {
        refreshContent();
    }

    @Override
    public ViewType getViewType() {
        return AppPreferences.getViewType();
    }

    @Override
    public void onRelease() {
        if (viewModel == null) {
            return;
        }
        // The current list is carried over to the new adapter so switching the layout does not
        // trigger a new search.
        List savedList = adapter != null ? adapter.getCurrentList() : null;
        AppPreferences.setViewType(ViewType.GRID);
        // Persists GRID as the view type and lays out three columns.
        RecyclerViewHelper.setGridLayoutManager(getActivity(), recyclerView, 3);
        (adapter = new SearchGridAdapter(viewModel)).submitList(savedList);
        recyclerView.setAdapter(adapter);
        // The new adapter has its own click subject, so it has to be subscribed again.
        observeItemEvents();
    }

    @Override
    public void onReady() {
        if (viewModel == null) {
            return;
        }
        // Mirrors onRelease but persists LIST and uses a vertical linear layout.
        List savedList = adapter != null ? adapter.getCurrentList() : null;
        AppPreferences.setViewType(ViewType.LIST);
        RecyclerViewHelper.setVerticalLinearLayoutManager(getActivity(), recyclerView);
        (adapter = new SearchListAdapter(viewModel)).submitList(savedList);
        recyclerView.setAdapter(adapter);
        observeItemEvents();
    }

    public void search(@NonNull String query, ObjectApiQueryBuilder.QueryKey queryKey) {
        // Calls made while a load is running are dropped, which stops endless scrolling from
        // starting overlapping requests.
        if (isSearchBusy() || viewModel == null) {
            return;
        }

        ObjectApiQueryBuilder.QueryKey searchKey = queryKey == null ? this.searchKey : queryKey;
        // For TAG searches every '#' is removed from the text sent to the view model, so "#trip#2"
        // is sent as "trip2". The raw query is what gets stored.
        String searchText = searchKey == ObjectApiQueryBuilder.QueryKey.TAG ? query.replace("#", "") : query;
        // This must run before loadSearchResults, because it resets the view model when the query
        // or key changed and sets up the loading UI.
        applySearchQuery(query, searchKey);
        viewModel.loadSearchResults(searchKey, searchText);
        logSearchQuery(searchKey);
    }

    @Override
    public boolean isSearchable() {
        return viewModel != null && viewModel.hasSelectedSupportedFile();
    }

    @Override
    public void onResumeContent() {
        if (viewModel == null) {
            return;
        }

        int totalItemCount = viewModel.getItemCount();
        // Toggling select-all in the view model returns whether everything is now selected.
        boolean isAllSelected = viewModel.toggleSelectAll();
        int selectedItemCount = viewModel.getSelectedCount();

        // A dialog appears when the selection ends at exactly 1000 while the result holds more
        // items. With 1500 results and 1000 selected it shows; with 800 results and 800 selected
        // it does not.
        if (selectedItemCount == 1000 && totalItemCount > 1000) {
            showNotificationDialog();
        }

        OnChildListener listener = childListener;
        if (listener != null) {
            // Select-all is reported as active only when at least one item is selected.
            listener.onUpdateSelect(selectedItemCount, isAllSelected && selectedItemCount > 0,
                    isSearchable(), false, false);
        }
    }

    public void updateResultCounter() {
        if (viewModel == null) {
            return;
        }

        // The counter combines the key's search name with the view model's total count, and the
        // result is parsed as HTML so markup in the string resource is rendered.
        String counterText = getString(R.string.format_search_result_counter,
                searchKey.getSearchName(), viewModel.getTotalCount());
        resultCounterTextView.setText(Html.fromHtml(counterText));
    }

    @Override
    public void onSelectAllChanged(boolean isSelectAll) {
        if (viewModel == null) {
            return;
        }

        // Turns select mode on or off, whatever the method name suggests. Leaving select mode also
        // clears every selection.
        viewModel.setSelectable(isSelectAll);

        if (!isSelectAll) {
            viewModel.deselectAll();
        }

        // Bottom padding makes room for the select-mode bar. Pull-to-refresh is disabled while
        // selecting, in line with the select-mode check in refreshContent.
        int paddingBottom = isSelectAll
                ? getResources().getDimensionPixelSize(R.dimen.bottom_select_mode_height) : 0;
        recyclerWrapperLayout.setPadding(0, 0, 0, paddingBottom);

        swipeRefreshLayout.setEnabled(!isSelectAll);
    }

    @Override
    protected void showMessage(String message) {
        // If the error/empty layout is already showing, the message appears as a toast instead of
        // replacing that layout's text.
        if (errorEmptyLayout.getVisibility() == View.VISIBLE) {
            ToastHelper.showToast(message);
        } else {
            showEmptyLayoutText(true, message);
        }
    }

    public void logScreenView() {
        // A screen view is logged only after a search has run and while the counter is visible. It
        // is called from onResume and after each successful load.
        if (TextUtils.isEmpty(searchQuery)
                || resultCounterLayout.getVisibility() == View.GONE) {
            return;
        }
        FirebaseAnalyticsLogger.logScreenViewByResId(getActivity(), R.string.fa_screen_search_result);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (viewModel != null) {
            // Activity results are forwarded to the view model.
            viewModel.handleActivityResult(requestCode, resultCode, data);
        }
    }

    private void initViews() {
        // Binding must come first because every later step uses the bound views. The view model is
        // set up before the RecyclerView because onRelease and onReady return early without it,
        // which would leave no adapter.
        viewUnbinder = ButterKnife.bind(this, rootView);

        setupViewModel();
        // The retry action on the error/empty layout runs a normal refresh.
        initErrorEmptyLayout(this::refreshContent);
        setupRecyclerView();
        setupSwipeRefresh();
    }

    private void setupRecyclerView() {
        // The starting layout follows the view type saved in AppPreferences.
        if (getViewType() == ViewType.GRID) {
            onRelease();
        } else {
            onReady();
        }
        RecyclerViewHelper.applyItemAnimator(recyclerView);
        fastScroller.attach(recyclerView, swipeRefreshLayout);
        // Load-more repeats the stored query and key. Paging continues because applySearchQuery
        // resets the view model only when the query or key changed, and search ignores the call
        // while a load is running.
        infiniteScrollListener = new EndlessScrollListener() {
            @Override
            public void onStateChange(int newState) {
                // Scroll state changes need no handling here.
            }

            @Override
            public void onLoadMore() {
                if (!canLoadMore()) {
                    return;
                }
                search(searchQuery, null);
            }
        };
        recyclerView.addOnScrollListener(infiniteScrollListener);
        if (externalScrollListener != null) {
            recyclerView.addOnScrollListener(externalScrollListener);
        }
    }

    private void setupSwipeRefresh() {
        // The refresh spinner starts 40dp above the top and comes to rest 16dp below it.
        swipeRefreshLayout.setColorSchemeResources(R.color.A);
        swipeRefreshLayout.setProgressViewOffset(
                false, -ViewUtils.dpToPx(40), ViewUtils.dpToPx(16));
        swipeRefreshLayout.setOnRefreshListener(this::refreshContent);
    }

    private boolean canLoadMore() {
        // More pages can be loaded only once the view model holds a search keyword.
        return viewModel != null && viewModel.hasSearchKeyword();
    }

    private void setupViewModel() {
        // Without an activity, viewModel stays null and most methods fall back to their null
        // branch.
        if (getActivity() == null) {
            return;
        }
        ResultViewModel.ResultViewModelFactory viewModelFactory =
                new ResultViewModel.ResultViewModelFactory(
                        getActivity().getApplication(),
                        GatherObjectRepository.getInstance(),
                        HashTagRepository.getInstance()
                );
        // The view model is scoped to this fragment. The observers are tied to the view lifecycle,
        // so they stop delivering updates when the view is destroyed.
        viewModel = new ViewModelProvider(this, viewModelFactory).get(ResultViewModel.class);
        viewModel.observeLoading(getViewLifecycleOwner(), this::handleLoadState);
        viewModel.observeItems(getViewLifecycleOwner(), this::onSearchResultsReady);
        viewModel.observeItemList(getViewLifecycleOwner(), this::onObjectsLoaded);
        viewModel.observeSelectedCount(getViewLifecycleOwner(), this::onPositionUpdated);
        viewModel.observeSelectAllState(getViewLifecycleOwner(), this::onDataChanged);
        // The string emitted by observeKeyword is passed to the listener as the disconnected
        // drive's id.
        viewModel.observeKeyword(getViewLifecycleOwner(), this::notifyDriveDisconnected);
    }

    private void observeItemEvents() {
        // The subscription is disposed at DESTROY_VIEW, so subscriptions to earlier adapters end
        // with the view.
        adapter.getClickSubject()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(pair -> onItemEvent(pair));
    }

    private void onItemEvent(@NonNull Object any) throws Exception {
        // The payload is a pair of the click type and the adapter position, cast without a check.
        Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer> typeData =
                (Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer>) any;
        switch (typeData.first) {
            case ITEM_CLICK:
                onItemClicked(typeData.second);
                break;
            case ITEM_LONG_CLICK:
                onItemLongClicked(typeData.second);
                break;
            case ACTION_CLICK:
                showItemActions(typeData.second);
                break;
            default:
                break;
        }
    }

    private void showItemActions(int position) {
        if (!isPositionValid(position) || childListener == null) {
            return;
        }
        // In select mode, tapping the action button toggles the item's selection instead of
        // opening the action sheet.
        if (isInSelectMode()) {
            toggleItemSelection(position);
            return;
        }

        MetaObject object = viewModel.getItem(position);
        if (object == null) {
            return;
        }

        childListener.onShowActionSheet(ActionSheetConfig.Type.DRIVE_GATHER_FILE, object, null,
                object.getObjectName(), null, null, true);
    }

    private void onItemClicked(int position) {
        if (!isPositionValid(position) || childListener == null) {
            return;
        }
        if (isInSelectMode()) {
            toggleItemSelection(position);
            return;
        }

        MetaObject object = viewModel.getItem(position);
        if (object == null) {
            return;
        }
        openMetaObject(object);
        FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.SELECT_SEARCHED_CONTENTS);
    }

    private void onItemLongClicked(int position) {
        // A long press is ignored while already selecting. Otherwise it selects the pressed item
        // and enters select mode.
        if (!isPositionValid(position) || isInSelectMode() || childListener == null) {
            return;
        }
        viewModel.toggleSelection(position);
        childListener.onChangeSelectMode(true, !canSelectAll());
        updateSelectionUi(false);
    }

    private void toggleItemSelection(int position) {
        if (!isPositionValid(position)) {
            return;
        }
        // Adding to the selection stops at 1000; deselecting is always allowed. With 1000
        // selected, tapping an unselected item shows the dialog, while tapping a selected item
        // drops the count to 999.
        if (!viewModel.isSelectedAt(position)
                && viewModel.getSelectedCount() >= 1000) {
            showNotificationDialog();
            return;
        }
        viewModel.toggleSelection(position);
        updateSelectionUi(false);
    }

    private void openMetaObject(MetaObject object) {
        // Folders open a file list. Files are routed in a fixed order: image, cloud file, document
        // extension, video, then the generic viewer. The first match wins, so an image that also
        // passes the cloud check opens in the photo viewer.
        if (object.isFolder()) {
            ActivityNavigator.openFileList(getActivity(),
                    3, object.getObjectId(), object.getObjectName(), null);
            return;
        }

        String objectType = object.getObjectType();
        String iconType = object.getIconType();
        String fileExtension = PathUtils.getExtension(object.getObjectName());

        boolean isSupportedImage = FileTypeConfig.isImageType(iconType);
        boolean isSupportedDocument = FileTypeConfig.isDocumentExtension(fileExtension);
        boolean isVideoType = FileTypeConfig.isVideoType(objectType);

        if (isSupportedImage) {
            // Before the photo viewer opens, all of the view model's items are stored in
            // DriveDeviceState.
            DriveDeviceState.getInstance().setMetaObjects(getSelectedItems());
            ActivityNavigator.openPhotoViewer(getActivity(), 3,
                    object.getObjectId(), viewModel.getSearchKeyword(),
                    null, searchQuery, null, null, null, true, null);
        } else if (FileTypeConfig.isCloudFile(iconType, object.getMimeType(), object.getDriveId())) {
            ActivityNavigator.openBrowser(getActivity(),
                    ApiConfig.DOCUMENT_WEBVIEW_URL.WEB_URL.getUrl(object.getObjectId()));
        } else if (isSupportedDocument) {
            ActivityNavigator.openDocumentViewer(getActivity(), 3,
                    object.getObjectId(), null, object.getDriveId(), object.isBookmarked(), true, null);
        } else if (isVideoType) {
            ActivityNavigator.openVideoViewer(getActivity(), 3,
                    object.getObjectId(), null, null, true, null);
        } else {
            ActivityNavigator.openFileViewer(getActivity(), 3,
                    object.getObjectId(), null, null, true, null);
        }
    }

    private void logSearchQuery(ObjectApiQueryBuilder.QueryKey searchKey) {
        // Each key logs its own analytics event; a null key logs nothing.
        if (searchKey == null) {
            return;
        }

        switch (searchKey) {
            case ALL_NAME:
                FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.SEARCH_QUERY_ALL);
                break;
            case FOLDER_NAME:
                FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.SEARCH_QUERY_FOLDER);
                break;
            case FILE_NAME:
                FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.SEARCH_QUERY_FILE);
                break;
            case TAG:
                FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.SEARCH_QUERY_TAG);
                break;
            default:
                break;
        }
    }

    private void showEmptyState() {
        // The empty state is not shown while a load is running. The folder-style message and icon
        // are used only in select mode when canSelectAll() is true, that is, when the list is
        // empty.
        if (isSearchBusy() || viewModel == null) {
            return;
        }
        boolean isSearchFolderResult = isInSelectMode() && canSelectAll();
        int message = isSearchFolderResult ? R.string.empty_folder_message : R.string.label_empty_result;
        int icon = isSearchFolderResult ? R.drawable.icon_empty_folder : R.drawable.icon_empty;
        showEmptyLayoutWithAction(canSelectAll(), message, true, icon);
    }

    private void applySearchQuery(@NonNull String query, ObjectApiQueryBuilder.QueryKey queryKey) {
        // The full-screen loading view is skipped during a pull-to-refresh so that two indicators
        // are not shown at once.
        if (!swipeRefreshLayout.isRefreshing()) {
            setLoading(true);
        }
        // The view model is reset only when the text or the key differs, so repeating the same
        // input continues paging instead of starting over.
        if (!query.equals(searchQuery) || queryKey != searchKey) {
            viewModel.reset();
        }
        if (!canLoadMore()) {
            infiniteScrollListener.reset(0, false);
        }
        firstLoad = false;
        searchQuery = query;
        // The counter stays blank until the next successful load calls updateResultCounter.
        resultCounterTextView.setText("");
        searchKey = queryKey;
    }

    private boolean isSearchBusy() {
        return viewModel != null && viewModel.isLoading();
    }

    private void handleLoadState(Resource<Boolean> resource) {
        if (resource == null) {
            return;
        }
        switch (resource.status) {
            case SUCCESS:
                // A successful load clears the indicators, refreshes the counter and may log a
                // screen view. An error clears the indicators and then reports the failure.
                hideLoading();
                updateResultCounter();
                logScreenView();
                break;
            case LOADING:
                showLoading();
                break;
            case ERROR:
                hideLoading();
                showSearchError(resource.error);
                break;
            default:
                break;
        }
    }

    private void showLoading() {
        // The full-screen loading view is shown only when the swipe spinner is not already
        // running.
        if (swipeRefreshLayout == null || !swipeRefreshLayout.isRefreshing()) {
            setLoadingState(true, false);
        }
        if (!canLoadMore()) {
            infiniteScrollListener.reset(0, false);
        }
    }

    private void hideLoading() {
        setLoadingState(false, false);
        swipeRefreshLayout.setRefreshing(false);
        // Clearing the scroll listener's loading flag lets the next scroll to the end trigger
        // load-more again. The parent is also told to hide its history fragment.
        infiniteScrollListener.setLoading(false);
        OnChildListener listener = childListener;
        if (listener != null) {
            listener.setVisibilityHistoryFragment(false);
        }
    }

    private void showSearchError(VolleyError error) {
        if (swipeRefreshLayout == null || error == null) {
            return;
        }
        BaseLog.d("search API failed. - " + ErrorClassifier.getErrorBody(error));
        NetworkResponseError networkResponseError = ErrorClassifier.toNetworkResponseError(error);
        // Common network errors are handled by the base class. Anything else is shown through
        // showMessage as a toast or as empty-layout text.
        if (checkCommonNetworkError(networkResponseError)) {
            return;
        }
        showMessage(networkResponseError.getErrorMessage());
    }

    private void notifyDriveDisconnected(String driveId) {
        OnChildListener listener = childListener;
        if (listener != null) {
            listener.receiveDriveDisconnection(driveId);
        }
    }

    private void refreshResultUi(boolean isSelectAll) {
        // The counter, empty state and selection callbacks are refreshed together after each
        // committed list.
        updateResultCounter();
        showEmptyState();
        updateSelectionUi(isSelectAll);
    }

    private void updateSelectionUi(boolean isSelectAll) {
        // When isSelectAll is true the view model recomputes its selected count before that count
        // is read.
        if (isSelectAll) {
            viewModel.updateSelectedCount();
        }
        int selectedItemCount = viewModel.getSelectedCount();
        boolean isAllSelected = viewModel.isAllSelected();

        OnChildListener listener = childListener;
        if (listener != null) {
            listener.onUpdateSelect(selectedItemCount, isAllSelected,
                    isSearchable(), false, false);
        }
    }

    private boolean isPositionValid(int position) {
        return viewModel != null && viewModel.isValidPosition(position);
    }

    private void onObjectsLoaded(List<MetaObject> searchResult) {
        // The callback runs after the adapter commits the diff. It then recounts the selection and
        // rebinds every row so selection marks match the new list.
        adapter.submitList(searchResult, () -> onListCommitted());
    }

    private boolean canSelectAll() {
        return viewModel != null && viewModel.isListEmpty();
    }

    private void onSearchResultsReady(Pair<List<MetaObject>, Boolean> searchResult) {
        // The Boolean half of the pair decides whether the selected count is recomputed once the
        // list is committed.
        adapter.submitList(searchResult.first, () -> refreshWithFlag(searchResult));
    }

    private boolean isInSelectMode() {
        return viewModel != null && viewModel.isSelectable();
    }

    private void onPositionUpdated(Integer requestEvent) {
        // The integer emitted by observeSelectedCount is handed to adapter.refreshItem.
        adapter.refreshItem(requestEvent);
    }

    private void refreshWithFlag(@NonNull Pair<List<MetaObject>, Boolean> refreshFlag) {
        refreshResultUi(refreshFlag.second);
    }

    private void onListCommitted() {
        refreshResultUi(true);
        adapter.notifyDataSetChanged();
    }

    private void onDataChanged(Boolean isSelectable) {
        // Any emission of the select-all state rebinds all rows; the emitted value itself is
        // unused.
        adapter.notifyDataSetChanged();
    }

}
