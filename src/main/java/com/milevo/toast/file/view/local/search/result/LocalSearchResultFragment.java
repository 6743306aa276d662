/*
 * Shows local file search results in a RecyclerView, switchable between a list and a three-column
 * grid, and lets the user open, play, select or act on each file. Results, loading state,
 * selection counts and messages come from an activity-scoped LocalSearchViewModel through
 * LiveData, and audio state comes from an AudioPlaybackViewModel. Adapter click events return
 * through an Rx subject to onClickEvent, which routes them to open, select or action-sheet
 * handlers. Selection changes are reported to the parent through childListener. The view model
 * must be created before the adapter is built, because both adapters are constructed with it.
 */
package com.milevo.toast.file.view.local.search.result;

import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsCustomClickEventType;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsLogger;
import com.milevo.toast.file.common.recyclerview.FastScroller;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewListAdapter;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.FileOpener;
import com.milevo.toast.file.compress.CompressConfig;
import com.milevo.toast.file.model.local.mediaplayer.NowPlayingMetadata;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.ObjectApiQueryBuilder;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.view.GATHER_TYPE;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.base.adapter.BaseConfigListAdapter;
import com.milevo.toast.file.view.local.audioplayer.AudioPlaybackViewModel;
import com.milevo.toast.file.view.local.filelist.GridFileAdapter;
import com.milevo.toast.file.view.local.filelist.ListFileAdapter;
import com.milevo.toast.file.view.local.search.LocalSearchViewModel;
import com.milevo.toast.file.view.navigation.bottomsheet.actionsheet.ActionSheetConfig;
import com.milevo.toast.file.view.setting.permission.checker.ExternalStorageChecker;
import com.trello.rxlifecycle3.android.FragmentEvent;

import java.util.Collections;
import java.util.List;

public class LocalSearchResultFragment
        extends BaseFragment
        implements BaseFragment.ViewTypeProvider {

    private Unbinder unbinder;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.recycler_wrapper_layout)
    View recyclerWrapperLayout;

    @BindView(R.id.result_control_layout)
    View resultCounterLayout;

    @BindView(R.id.result_control_counter)
    TextView resultCounterTextView;

    @BindView(R.id.fast_scroller)
    FastScroller fastScroller;

    private LocalSearchViewModel searchViewModel;
    private AudioPlaybackViewModel audioViewModel;
    private BaseConfigListAdapter adapter;
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Never reassigned in this class; it is passed to the photo viewer and the action sheet
     * bundle.
     */
    private GATHER_TYPE gatherType = GATHER_TYPE.PHOTO;

    @Override
    public ViewType getViewType() {
        return AppPreferences.getViewType();
    }

    /**
     * Can be called before or after the view exists. If the RecyclerView is bound, the old
     * listener is swapped out at once; otherwise the listener is only stored, and
     * setupLayoutManager attaches it once the view is built.
     */
    public void setScrollListener(RecyclerView.OnScrollListener scrollListener) {
        if (null != recyclerView && null != this.scrollListener) {
            recyclerView.removeOnScrollListener(this.scrollListener);
        }
        this.scrollListener = scrollListener;
        if (null != recyclerView && null != scrollListener) {
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    public void setResultCounterVisible(boolean visible) {
        ViewUtils.setVisible(resultCounterLayout, visible);
    }

    @Override
    public void onRefresh() {
        // Does nothing without storage permission. Otherwise it asks the parent to enter select
        // mode, and the second argument tells whether there are any items.
        if (!ExternalStorageChecker.isExternalStorageGranted()) {
            return;
        }
        if (null != childListener && null != searchViewModel) {
            childListener.onChangeSelectMode(true, !searchViewModel.isListEmpty());
        }
    }

    @Override
    public void onPageChanged(int position) {
        refreshContent();
    }

    /**
     * Switches to list layout and saves LIST as the stored view type. The current items are
     * carried into the new adapter so the results don't blank out. Clicks are subscribed again
     * because the new adapter has its own click subject.
     */
    @Override
    public void onReady() {
        List<FileInfo> oldList = null;
        if (null != adapter) {
            oldList = adapter.getCurrentList();
        }
        AppPreferences.setViewType(ViewType.LIST);
        RecyclerViewHelper.setVerticalLinearLayoutManager(getActivity(), recyclerView);
        adapter = new ListFileAdapter(searchViewModel, true);
        adapter.submitList(oldList);
        recyclerView.setAdapter(adapter);
        subscribeClicks();
    }

    /**
     * Grid counterpart of onReady: saves GRID, uses three columns, carries over the current items
     * and subscribes again to the new adapter's clicks.
     */
    @Override
    public void onRelease() {
        List<FileInfo> oldList = null;
        if (null != adapter) {
            oldList = adapter.getCurrentList();
        }
        AppPreferences.setViewType(ViewType.GRID);
        RecyclerViewHelper.setGridLayoutManager(getActivity(), recyclerView, 3);
        adapter = new GridFileAdapter(searchViewModel, true);
        adapter.submitList(oldList);
        recyclerView.setAdapter(adapter);
        subscribeClicks();
    }

    @Override
    public void onResumeContent() {
        if (null == searchViewModel) {
            return;
        }
        // The count is read before toggling. If select-all leaves exactly 1000 selected out of
        // more items (for example 1000 of 1500), the notification dialog is shown.
        final int itemCount = searchViewModel.getItemCount();
        boolean isAllSelected = searchViewModel.toggleSelectAll();
        final int selectedCount = searchViewModel.getSelectedCount();
        if (selectedCount == 1000 && itemCount > 1000) {
            showNotificationDialog();
        }
        // The all-selected flag is forced to false when nothing is selected, so toggling on an
        // empty list never reports "all selected".
        if (null != childListener) {
            childListener.onUpdateSelect(
                    selectedCount, isAllSelected && selectedCount > 0, false, false, false);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view is bound, so the observers can use getViewLifecycleOwner().
        setupContent();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.result_fragment, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before unbind, which sets recyclerView to null.
        if (null != recyclerView && null != scrollListener) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public List<FileInfo> getSelectedFiles() {
        return null != searchViewModel ? searchViewModel.getSelectedItems() : Collections.emptyList();
    }

    @Override
    public int getPageIndex() {
        // Returns the view model's selected count, or 0 before the view model exists.
        return null != searchViewModel ? searchViewModel.getSelectedCount() : 0;
    }

    @Override
    public List<String> getItemKeys() {
        // Empty until an adapter exists; otherwise the local paths of the selected items.
        if (null == adapter) {
            return Collections.emptyList();
        }
        return Lists.newArrayList(Iterables.transform(searchViewModel.getSelectedItems(), RemoteConfig::getLocalPath));
    }

    private void refreshOrLoad() {
        // Skips the general loading state while the swipe spinner is already showing, so only one
        // indicator is visible.
        if (null == swipeRefreshLayout || !swipeRefreshLayout.isRefreshing()) {
            setLoadingState(true, false);
        }
    }

    @Override
    public void refreshContent() {
        // Outside select mode, clears the search and asks the parent to refresh. In select mode it
        // only stops the swipe spinner, so a pull-to-refresh ends without reloading.
        if (null != childListener && null != searchViewModel && !searchViewModel.isSelectable()) {
            cancelSearch();
            childListener.onRefreshService();
        } else if (null != swipeRefreshLayout) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void cancelSearch() {
        if (null == searchViewModel) {
            return;
        }
        searchViewModel.reset();
    }

    @Override
    public void onSelectAllChanged(boolean selectable) {
        if (null == adapter) {
            return;
        }

        // Leaving select mode also clears the selection. The bottom padding matches the
        // select-mode bar height so the bar does not cover the last rows, and swipe refresh is
        // turned off while selecting.
        searchViewModel.setSelectable(selectable);
        if (!selectable) {
            searchViewModel.deselectAll();
        }

        recyclerWrapperLayout.setPadding(
                0, 0, 0, selectable ? getResources().getDimensionPixelSize(R.dimen.bottom_select_mode_height) : 0);
        swipeRefreshLayout.setEnabled(!selectable);
    }

    private boolean isSelectable(int position) {
        return null != searchViewModel && searchViewModel.isValidPosition(position);
    }

    private void handleResource(Resource<Boolean> result) {
        if (null == result) {
            return;
        }
        switch (result.status) {
            case LOADING:
                refreshOrLoad();
                break;
            case SUCCESS:
                hideRefresh();
                break;
            case ERROR:
                hideRefresh();
                showError(result.error);
                break;
        }
    }

    /**
     * 파일 획득에 실패한 경우 에러메세지 레이아웃을 보여준다.
     * 여기서는 권한관련메세지, 연결관련 메세지만 보여준다.
     *
     * @param error 원인
     */
    private void showError(@Nullable VolleyError error) {
        // The error message is expected to hold a numeric code. A null error or message counts as
        // 921 (no response), and only 915 picks the permission text with a settings button; any
        // other code shows the retry text.
        int errorCode = error != null && error.getMessage() != null ? Integer.parseInt(error.getMessage()) : 921;

        boolean isPermissionRejected = errorCode == 915;
        String errorMessage = getString(
                isPermissionRejected ? R.string.error_not_permitted : R.string.error_921_no_response);
        String buttonText = getString(isPermissionRejected ? R.string.btn_go_setting : R.string.btn_retry);
        showEmptyLayoutTexts(true, errorMessage, buttonText);
    }

    /* ---------------------------------------------------------
     *
     *  Setup
     *
     * --------------------------------------------------------- */

    private void setupContent() {
        setupViewModels();
        setupListeners();
    }

    /**
     * 뷰모델들을 추가한다.
     */
    private void setupViewModels() {
        if (null == getActivity()) {
            return;
        }
        // Both view models are scoped to the activity, so other fragments in the same activity
        // share them. Loading is observed with the fragment as owner and the rest with the view
        // lifecycle. The observers are delivered only after the fragment starts, by which time
        // setupListeners has created the adapter.
        searchViewModel = new ViewModelProvider(this.getActivity()).get(LocalSearchViewModel.class);
        searchViewModel.observeLoading(this, this::handleResource);
        searchViewModel.observeItems(getViewLifecycleOwner(), this::onSearchResults);
        searchViewModel.observeItemList(getViewLifecycleOwner(), this::onFilesChanged);
        searchViewModel.observeSelectedCount(getViewLifecycleOwner(), this::updateCounter);
        searchViewModel.observeSelectAllState(getViewLifecycleOwner(), this::onDataChanged);
        searchViewModel.observeMessage(getViewLifecycleOwner(), this::showMessageDialog);

        audioViewModel = new ViewModelProvider(this.getActivity()).get(AudioPlaybackViewModel.class);
        audioViewModel.getNowPlayingLiveData().observe(getViewLifecycleOwner(), this::onNowPlaying);
        audioViewModel.getViewStateLiveData().observe(getViewLifecycleOwner(), this::onPlaybackState);
    }

    private void showMessageDialog(String message) {
        if (null == childListener) {
            return;
        }

        childListener.showCommonDialog(null, message, null, ViewUtils.getStringById(R.string.btn_ok), false, false, null,
                new CommonDialogFragment.OnClickListener() {
                    @Override
                    public void onConfirm(boolean isCanceled) {

                    }

                    @Override
                    public void onDismiss(boolean isCanceled) {

                    }
                });
    }

    private void onSearchResults(Pair<List<FileInfo>, Boolean> result) {
        // The Boolean in the pair is the animation flag. The follow-up runs only after the adapter
        // has applied the new list.
        final boolean animation = result.second;
        adapter.submitList(result.first, () -> refreshAfterSubmit(animation));
    }

    private void onFilesChanged(List<FileInfo> items) {
        // Unlike onSearchResults, this always recounts the selection and redraws every row after
        // the list is applied.
        adapter.submitList(items, this::refreshAfterDiff);
    }

    private void onClickEvent(Object obj) throws Exception {
        // The click subject emits untyped objects, and this handler expects a Pair of click type
        // and adapter position.
        Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer> item = (Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer>) obj;
        final RxRecyclerViewListAdapter.CLICK_TYPE clickType = item.first;
        final int position = item.second;
        switch (clickType) {
            case ITEM_CLICK:
                onItemClick(position);
                break;
            case ITEM_LONG_CLICK:
                onItemLongClick(position);
                break;
            case ACTION_CLICK:
                onActionClick(position);
                break;
        }
    }

    private void subscribeClicks() {
        // The subscription ends at DESTROY_VIEW, so the handlers do not run against unbound views.
        adapter.getClickSubject()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(this::onClickEvent);
    }

    private void updateCounter(Integer count) {
        adapter.refreshItem(count);
    }

    private void onDataChanged(Boolean isDataChanged) {
        adapter.notifyDataSetChanged();
    }

    private void updateResultCounter() {
        // Skipped while the view model reports loading. The counter format takes the file-name
        // search label and the total item count, and it is parsed as HTML, so the string resource
        // may contain markup.
        if (!isEmptyResult() && null != searchViewModel) {
            int totalCount = searchViewModel.getItemCount();
            final String format = getString(R.string.format_search_result_counter,
                    ObjectApiQueryBuilder.QueryKey.FILE_NAME.getSearchName(), totalCount);
            resultCounterTextView.setText(Html.fromHtml(format));
        }
    }

    /**
     * 검색결과가 처리되였을때 호출되는 함수
     */
    private void refreshAfterSubmit(boolean animation) {
        showEmptyState();
        updateSelectMode(animation);
        updateResultCounter();
    }

    private void refreshAfterDiff() {
        showEmptyState();
        updateSelectMode(true);
        adapter.notifyDataSetChanged();
        updateResultCounter();
    }

    /**
     * 검색결과가 비였을때 해당 메시지를 보여준다.
     */
    private void showEmptyState() {
        // Returns while the view model is loading. Otherwise the first argument, isAllSelected(),
        // is true when the view model's list is empty, which shows or hides the empty-result
        // layout.
        if (isEmptyResult()) {
            return;
        }
        showEmptyLayoutWithAction(isAllSelected(), R.string.label_empty_result, true, 2131231264);
    }

    private boolean isAllSelected() {
        return null != searchViewModel && searchViewModel.isListEmpty();
    }

    private boolean isEmptyResult() {
        return null != searchViewModel && searchViewModel.isLoading();
    }

    private void onItemClick(int position) {
        // Positions the view model rejects as invalid are ignored.
        if (!isSelectable(position)) {
            return;
        }
        // In select mode a tap toggles selection. Otherwise the file is opened by type, checked in
        // order: image (not PSD), audio, supported archive, then any other file.
        if (searchViewModel.isSelectable()) {
            toggleSelection(position);
        } else {
            FileInfo fileInfo = searchViewModel.getItem(position);
            if (null == fileInfo) {
                return;
            }
            String filePath = RemoteConfig.getLocalPath(fileInfo);
            if (MediaUtil.isImageExceptPsd(fileInfo.getObjectName())) {
                // The whole result list is stored so the photo viewer can page through every item,
                // not just the tapped one.
                DriveDeviceState.getInstance().setMediaFiles(searchViewModel.getItems());
                ActivityNavigator.openLocalPhotoViewer(getActivity(), 3, fileInfo, 0, null, gatherType);
            } else if (MediaUtil.isAudio(fileInfo.getObjectName())) {
                if (null != childListener) {
                    // The loading indicator set here is cleared by onNowPlaying or onPlaybackState
                    // once the player reports back.
                    childListener.onLoading(true);
                }
                audioViewModel.playFile(fileInfo, searchViewModel.getItems(), "Search");
                FirebaseAnalyticsLogger.logCustomClick(FirebaseAnalyticsCustomClickEventType.AUDIO_PLAYBACK);
            } else if (CompressConfig.isSupportedArchive(filePath)) {
                ActivityNavigator.openLocalArchiveList(getActivity(), filePath, 3);
            } else {
                FileOpener.openFileByName(getActivity(), filePath, fileInfo.getObjectName());
            }
        }
    }

    /**
     * 현재 재생중인 파일을 목록에 표시한다.
     *
     * @param nowPlayingInfo 재생중인 파일 정보
     */
    private void onNowPlaying(NowPlayingMetadata nowPlayingInfo) {
        if (null == nowPlayingInfo || null == childListener) {
            return;
        }
        childListener.onLoading(false);
        // Marks the row whose key matches the player's media id as playing.
        searchViewModel.setPlayingFileKey(nowPlayingInfo.getMediaId(), true);
    }

    private void onPlaybackState(AudioPlaybackViewModel.PlaybackViewState viewState) {
        if (null == viewState || null == searchViewModel || null == childListener) {
            return;
        }
        childListener.onLoading(false);
        final boolean isPlaying = viewState == AudioPlaybackViewModel.PlaybackViewState.PLAYING;
        //  실제 재생상태와 아댑터의 재생상태를 련결시킨다.
        searchViewModel.updatePlaying(isPlaying, true);
    }

    private void onItemLongClick(int position) {
        if (!isSelectable(position)) {
            return;
        }
        // A long press only acts outside select mode: it selects the item, puts the parent into
        // select mode and updates the counts without a rescan.
        if (!searchViewModel.isSelectable()) {
            searchViewModel.toggleSelection(position);
            if (null != childListener) {
                childListener.onChangeSelectMode(true, !isAllSelected());
            }
            updateSelectMode(false);
        }
    }

    /**
     * 선택모드에서는 파일의 선택을 toggle하고, 아니면 액션시트를 보여준다.
     */
    private void onActionClick(int position) {
        if (!isSelectable(position)) {
            return;
        }
        if (searchViewModel.isSelectable()) {
            toggleSelection(position);
        } else {
            FileInfo targetFile = searchViewModel.getItem(position);
            showActionSheet(targetFile);
        }
    }

    private void showActionSheet(FileInfo selectedFile) {
        if (null != childListener) {
            Bundle bundle = new Bundle();
            // The file info is handed over through ParcelablePreferences under this key, not in
            // the bundle; only the gather type goes in the bundle.
            ParcelablePreferences.setParcelable("ARG_FILE_INFO", selectedFile);
            bundle.putSerializable("ARG_GATHER_TYPE", gatherType);
            childListener.onShowActionSheet(ActionSheetConfig.Type.LOCAL_GATHER_FILE,
                    bundle, null, null, null, null, false);
        }
    }

    private void toggleSelection(int position) {
        if (!isSelectable(position)) {
            return;
        }
        // Selections are capped at 1000: an already selected item can always be deselected, but
        // selecting a new one at 1000 shows the dialog. For example, at 999 selected a tap adds
        // the 1000th; the next tap on an unselected item shows the dialog.
        if (searchViewModel.isSelectedAt(position) || searchViewModel.getSelectedCount() < 1000) {
            searchViewModel.toggleSelection(position);
            updateSelectMode(false);
        } else {
            showNotificationDialog();
        }
    }

    /**
     * 선택된 파일의 상태(선택된 목록개수)를 갱신한다.
     */
    private void updateSelectMode(boolean isScanFile) {
        // When true, the view model recounts its selection before the count is read. Callers pass
        // false after a single toggle, when the count is already current.
        if (isScanFile) {
            searchViewModel.updateSelectedCount();
        }
        int countSelected = searchViewModel.getSelectedCount();
        boolean isAllSelected = searchViewModel.isAllSelected();
        if (null != childListener) {
            childListener.onUpdateSelect(countSelected, isAllSelected, false, false, false);
        }
    }

    private void setupListeners() {
        initErrorEmptyLayout(this::refreshContent);
        setupLayoutManager();
        setupSwipeRefresh();
    }

    private void setupLayoutManager() {
        // Any stored type other than GRID falls back to list layout, and that choice is saved back
        // to the preferences.
        if (getViewType() == ViewType.GRID) {
            onRelease();
        } else {
            onReady();
        }
        RecyclerViewHelper.applyItemAnimator(recyclerView);
        fastScroller.attach(recyclerView, swipeRefreshLayout);
        if (null != scrollListener) {
            // Removing first keeps the listener from being registered twice if setScrollListener
            // already attached it.
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    private void setupSwipeRefresh() {
        // The spinner starts 40dp above the top and comes to rest 56dp below it.
        swipeRefreshLayout.setProgressViewOffset(false, -ViewUtils.dpToPx(40), ViewUtils.dpToPx(56));
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_layout_color);
        swipeRefreshLayout.setOnRefreshListener(this::refreshContent);
    }

    private void hideRefresh() {
        // Clears both the base fragment's loading state and the swipe spinner, since either may be
        // showing.
        setLoading(false);
        swipeRefreshLayout.setRefreshing(false);
    }
}
