/*
 * Shows local files of one gather type (audio, recent, photo and others) as a sectioned list or
 * grid, and lets the user open, play, select or build a playlist from them. Data comes from a
 * fragment-scoped RemoteFileListViewModel whose LiveData feeds onFilesLoaded and onFilesUpdated,
 * which refresh the adapter and then the empty and selection UI. Clicks come back from the
 * adapter's Rx subjects and are routed by click type and by the two mode flags, selectionMode and
 * playlistEditMode. The order matters: onCreateView binds the views, onActivityCreated runs
 * setupContent to build the view models and then the adapter, and onStart relies on both.
 */
package com.milevo.toast.file.view.local.sectionfilelist;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.SortConfig;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsCustomClickEventType;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsLogger;
import com.milevo.toast.file.common.recyclerview.EndlessScrollListener;
import com.milevo.toast.file.common.recyclerview.FastScroller;
import com.milevo.toast.file.common.recyclerview.HeaderItemDecoration;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.FileOpener;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.compress.CompressConfig;
import com.milevo.toast.file.mediaplayer.PlaylistCacheStore;
import com.milevo.toast.file.model.local.mediaplayer.NowPlayingMetadata;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.error.ErrorMessageHelper;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.view.GATHER_TYPE;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.base.section.BaseFileSectionAdapter;
import com.milevo.toast.file.view.base.section.DriveGatherListAdapter;
import com.milevo.toast.file.view.base.section.RemoteFileGridAdapter;
import com.milevo.toast.file.view.local.audioplayer.AudioPlaybackViewModel;
import com.milevo.toast.file.view.local.audioplayer.EditPlaylistActivity;
import com.milevo.toast.file.view.navigation.bottomsheet.actionsheet.ActionSheetConfig;
import com.milevo.toast.file.view.setting.permission.checker.ExternalStorageChecker;
import com.trello.rxlifecycle3.android.FragmentEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The view-type callbacks onReady and onRelease rebuild the adapter as a list or a grid, and
 * sticky section headers report their taps through onClickHeader.
 */
public class LocalSectionFileListFragment extends BaseFragment
        implements BaseFragment.ViewTypeProvider, HeaderItemDecoration.OnStickHeaderClickListener {

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout
            swipeRefreshLayout;

    @BindView(R.id.recyclerview)
    RecyclerView
            recyclerView;

    @BindView(R.id.fast_scroller)
    FastScroller
            fastScroller;

    @BindView(R.id.recycler_wrapper_layout)
    View
            recyclerWrapperLayout;

    @BindView(R.id.save_playlist_button)
    Button
            savePlaylistButton;

    private Unbinder
            unbinder;

    private EndlessScrollListener
            scrollListener;

    private HeaderItemDecoration
            headerDecoration;

    private BaseFileSectionAdapter<FileInfo>
            fileAdapter;

    private RemoteFileListViewModel
            viewModel;

    private AudioPlaybackViewModel
            audioViewModel;

    /**
     * Set only by onSelectAllChanged; while true, refresh and long click are ignored and header
     * taps toggle whole sections.
     */
    private boolean
            selectionMode = false;

    /**
     * Only setPlaylistEditMode changes this, and only for the AUDIO gather type; it shares the
     * bottom padding and the disabled swipe refresh with selectionMode.
     */
    private boolean
            playlistEditMode = false;

    /**
     * Comes from the fragment arguments; when true the fragment starts in playlist edit mode, and
     * back does not just leave that mode.
     */
    private boolean
            onlyEditPlaylistMode = false;

    /**
     * Clears both the overlay and the swipe spinner, and resets the scroll listener's loading flag
     * that onStart also resets.
     */
    private void hideLoading() {
        setLoadingState(false, false);

        swipeRefreshLayout.setRefreshing(false);
        scrollListener.setLoading(false);
    }

    private void showLoading() {
        // The overlay is skipped while the swipe spinner already shows, so only one indicator
        // appears; the null check covers a view that is not bound.
        if (swipeRefreshLayout == null || !swipeRefreshLayout.isRefreshing()) {
            setLoadingState(true, false);
        }

        // With no further pages to fetch, the scroll listener is reset to page 0 with its flag
        // off.
        if (!hasMorePages()) {
            scrollListener.reset(0, false);
        }
    }

    /**
     * Rejects data indexes the view model does not hold, and every index while no view model
     * exists.
     */
    private boolean isSelectable(int itemPosition) {
        return viewModel != null && viewModel.isValidPosition(itemPosition);
    }

    private String getGatherTypeName() {
        if (getGatherType() == GATHER_TYPE.AUDIO) {
            return "Playlist";
        } else if (getGatherType() == GATHER_TYPE.RECENT) {
            return "Recent";
        }

        return "Unknown";
    }

    /**
     * The device id is the section key given to each adapter; before the view model exists it is
     * empty.
     */
    private String getSectionKey() {
        return viewModel != null ? viewModel.getDeviceId() : "";
    }

    // Up to ten files on each side of the given one
    private List<FileInfo> getAdjacentFiles(FileInfo currentFile) {
        // Example: a file at data index 25 asks the view model for the range 15 to 35.
        int position = viewModel.getPosition(currentFile.getKey());

        return viewModel.getSubList(position - 10, position + 10);
    }

    private void showErrorMessage(@Nullable VolleyError error) {
        // The error message is read as a numeric code for ErrorMessageHelper, with a fixed code
        // used when there is no error or message; a non-numeric message makes Integer.parseInt
        // throw.
        ToastHelper.showToast(ErrorMessageHelper.getErrorMessageByCode(error !=  null && error.getMessage() != null ? Integer.parseInt(error.getMessage()) : 921));
    }

    private void onLoadingStateChanged(@Nullable Resource<Boolean> resource) {
        if (resource == null) {
            return;
        }

        // LOADING shows progress, SUCCESS hides it, and ERROR hides it and then shows a toast; a
        // null resource is ignored.
        switch (resource.status) {
            case LOADING:
                showLoading();
                break;

            case SUCCESS:
                hideLoading();
                break;

            case ERROR:
                hideLoading();
                showErrorMessage(resource.error);
                break;
        }
    }

    private void onSelectionRangeChanged(Pair<Integer, Integer> rangeData) {
        // The pair's first and second values are the adapter positions of the item's move.
        fileAdapter.moveItem(rangeData.first, rangeData.second);

        updateEmptyState();
        updateSelectionUi();
    }

    private void onFilesLoaded(Pair<List<FileInfo>, Boolean> data) {
        List<FileInfo> files = data.first;

        // A null list attaches the header decoration again before the refresh.
        if (files == null) {
            addHeaderDecoration();
        }

        fileAdapter.refreshAll();

        updateEmptyState();
        updateSelectionUi();
    }

    private void onFilesUpdated(List<FileInfo> fileItems) {
        fileAdapter.refreshAll();

        updateEmptyState();
        updateSelectionUi();
    }

    private boolean hasMorePages() {
        return viewModel != null && viewModel.hasSearchKeyword();
    }

    /**
     * The order is needed: arguments set onlyEditPlaylistMode, which is checked below; onReady and
     * onRelease return early while viewModel is null; and setPlaylistEditMode does nothing until
     * the adapter exists.
     */
    private void setupContent() {
        readArguments();

        initErrorEmptyLayout(this::reloadFiles);
        setupViewModels();
        setupRecyclerView();

        if (onlyEditPlaylistMode) {
            setPlaylistEditMode(true);
            setSelectModeGuideVisible(false);

            // In playlist-only mode, each change to the cached playlist keys is shown again as the
            // adapter's selection.
            PlaylistCacheStore.getCacheKeysLiveData().observe(getViewLifecycleOwner(),
                    this::onPlaylistChanged);
        }

        // The activity prepared its menu before this view model told the gather type: prepared again, it shows the
        // more item and takes this gather's more popup.
        requireActivity().invalidateOptionsMenu();
    }

    /**
     * True when the view model's list is empty; updateEmptyState uses it for the empty layout, and
     * the select-mode callbacks pass its negation.
     */
    private boolean canSelectAll() {
        return viewModel != null && viewModel.isListEmpty();
    }

    private void onPlaylistChanged(Set<String> playlist) {
        if (playlist == null) {
            return;
        }

        fileAdapter.restoreSelection(new ArrayList<>(playlist), false);
        updateSelectionUi();
    }

    /**
     * The position is an adapter position that counts section headers; each handler turns it into
     * a data index.
     */
    private void onItemClickEvent(Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer> eventData) throws Exception {
        RxRecyclerViewAdapter.CLICK_TYPE clickType = eventData.first;
        int position = eventData.second;
        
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

    /**
     * Events from the adapter's long-click subject are treated as selection of the section whose
     * index is in first.
     */
    private void onHeaderClickEvent(Pair<Integer, Object> eventData) throws Exception {
        onHeaderSelectClick(eventData.first);
    }

    /**
     * Both subscriptions end at DESTROY_VIEW. This runs again each time onReady or onRelease
     * builds a new adapter, so the new adapter's subjects get subscribed.
     */
    private void subscribeToEvents() {
        fileAdapter.getClickSubject()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(this::onItemClickEvent);

        fileAdapter.getLongClickSubject()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(this::onHeaderClickEvent);
    }

    /**
     * Ignored while the base fragment's loading flag is set, so a swipe cannot start a second
     * refresh.
     */
    private void onSwipeRefresh() {
        if (!loading) {
            refreshContent();
        }
    }

    private void onActionClick(int position) {
        if (fileAdapter.isHeader(position)) {
            return;
        }

        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // Converts the adapter position, which counts headers, into the view model's data index.
        int itemPosition = fileAdapter.toDataPosition(position);

        // In either mode the action button toggles selection; otherwise it opens the action sheet
        // for the file.
        if (selectionMode || playlistEditMode) {
            toggleItemSelection(itemPosition);
        } else {
            if (isSelectable(itemPosition)) {
                showFileActionSheet(viewModel.getItem(itemPosition));
            }
        }
    }

    private void onHeaderSelectClick(int section) {
        toggleSelectionInMode(section);
    }

    private void onItemClick(int position) {
        // A null view model or a negative position, as RecyclerView.NO_POSITION is, stops here.
        if (viewModel == null || position < 0) {
            return;
        }

        if (fileAdapter.isHeader(position)) {
            return;
        }

        final boolean isHeader = fileAdapter.isItemChecked(position);
        int itemPosition = -1;

        if (!isHeader) {
            itemPosition = fileAdapter.toDataPosition(position);
        }

        if (selectionMode || playlistEditMode) {
            if (isHeader) {
                toggleSelectionInMode(position);
            } else {
                toggleItemSelection(itemPosition);
            }
        } else {
            if (isHeader) {
                return;
            }

            final FileInfo fileInfo = viewModel.getItem(itemPosition);
            final FragmentActivity activity = getActivity();

            if (fileInfo == null || activity == null) {
                return;
            }

            String name = fileInfo.getObjectName();
            String localPath = RemoteConfig.getLocalPath(fileInfo);

            // Images get the full item list through DriveDeviceState, so the photo viewer can page
            // through every file and not only the tapped one.
            if (MediaUtil.isImageExceptPsd(name)) {
                List<FileInfo> files = viewModel.getItems();
                DriveDeviceState.getInstance().setMediaFiles(files);

                ActivityNavigator.openLocalPhotoViewer(getActivity(), 3, fileInfo,
                        viewModel.getSearchResultCount(), viewModel.getSearchKeyword(), getGatherType());
            } else if (MediaUtil.isAudio(name) && audioViewModel != null) {
                String gatherType = getGatherTypeName();

                // Audio plays with its neighbours as the queue; the loading indicator set next
                // stays on until onNowPlayingChanged clears it.
                audioViewModel.playFile(fileInfo, getAdjacentFiles(fileInfo), gatherType);

                childListener.onLoading(true);
                FirebaseAnalyticsLogger.logCustomClick(FirebaseAnalyticsCustomClickEventType.AUDIO_PLAYBACK);
            } else if (CompressConfig.isSupportedArchive(localPath)) {
                ActivityNavigator.openLocalArchiveList(activity, localPath, 3);
            } else {
                FileOpener.openFileByName(getActivity(), localPath, name);
            }
        }
    }

    private void onItemLongClick(int position) {
        // A long click only starts selection when neither mode is active and the item is an
        // unchecked file, not a header.
        if (position < 0 || selectionMode || playlistEditMode) {
            return;
        }

        if (fileAdapter.isHeader(position)) {
            return;
        }

        if (fileAdapter.isItemChecked(position)) {
            return;
        }

        int itemPosition = fileAdapter.toDataPosition(position);

        // Selects the pressed item and tells the host to show select mode.
        fileAdapter.toggleSelection(itemPosition);

        if (childListener != null) {
            childListener.onChangeSelectMode(true, !canSelectAll());
        }

        updateSelectionUi();
    }

    private void removeHeaderDecoration() {
        if (headerDecoration != null) {
            // The decoration is detached before it is removed from the RecyclerView.
            headerDecoration.detach();
            recyclerView.removeItemDecoration(headerDecoration);
        }
    }

    private void reloadFiles() {
        viewModel.loadNextPage();
    }

    private void applySortOrder() {
        if (fileAdapter == null) {
            return;
        }

        // Photo and recent gathers use the image sort order and all others use the remote file
        // order; the encoded order string sets how section header titles are made.
        boolean imageFiles = getGatherType() == GATHER_TYPE.PHOTO || getGatherType() == GATHER_TYPE.RECENT;
        String order =  imageFiles ? SortConfig.getEncodedImageGatherFileOrder() : SortConfig.getEncodedRemoteFileOrder();

        fileAdapter.setHeaderTitleType(order);
    }

    private void readArguments() {
        Bundle arguments = getArguments();

        if (arguments == null) {
            return;
        }

        onlyEditPlaylistMode = arguments.getBoolean("ARG_ONLY_EDIT_PLAYLIST_MODE", false);
    }

    private void setupRecyclerView() {
        // The spinner starts 40dp above the top and stops 56dp below it.
        swipeRefreshLayout.setProgressViewOffset(false, -ViewUtils.dpToPx(40), ViewUtils.dpToPx(56));
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_layout_color);
        swipeRefreshLayout.setOnRefreshListener(this::onSwipeRefresh);

        // The saved view type picks the layout: GRID goes to onRelease and any other value to
        // onReady, and both create the adapter.
        if (getViewType() == ViewType.GRID) {
            onRelease();
        } else {
            onReady();
        }

        RecyclerViewHelper.applyItemAnimator(recyclerView);

        fastScroller.attach(recyclerView, swipeRefreshLayout);

        // onLoadMore asks for the next page only while hasMorePages is true; onStateChange is left
        // empty.
        scrollListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                if (hasMorePages()) {
                    reloadFiles();
                }
            }

            @Override
            public void onStateChange(int state) { }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void addHeaderDecoration() {
        // Any old decoration is removed first, so at most one is attached and it always points at
        // the current adapter.
        removeHeaderDecoration();

        headerDecoration = new HeaderItemDecoration(recyclerView, getResources().getDimensionPixelSize(R.dimen.recycler_line_height), this, fileAdapter);

        recyclerView.addItemDecoration(headerDecoration);
    }

    private void setupViewModels() {
        if (getActivity() == null) {
            return;
        }

        // The factory gets the fragment arguments, from which the view model reads its gather type
        // and device.
        RemoteFileListViewModel.RemoteFileListViewModelFactory factory = new RemoteFileListViewModel.RemoteFileListViewModelFactory(getActivity().getApplication(), getArguments());

        // Scoped to this fragment, so the view model outlives configuration changes of this
        // fragment only.
        viewModel = new ViewModelProvider(this, factory).get(RemoteFileListViewModel.class);
        viewModel.observeMessage(getViewLifecycleOwner(), this::showDialogMessage);
        viewModel.observeLoading(getViewLifecycleOwner(), this::onLoadingStateChanged);
        viewModel.observeItems(getViewLifecycleOwner(), this::onFilesLoaded);
        viewModel.observeItemList(getViewLifecycleOwner(), this::onFilesUpdated);
        viewModel.observeSelectedRange(getViewLifecycleOwner(), this::onSelectionRangeChanged);

        // Scoped to the activity, so playback state is shared with the other fragments in that
        // activity.
        audioViewModel = new ViewModelProvider(getActivity()).get(AudioPlaybackViewModel.class);
        audioViewModel.getNowPlayingLiveData().observe(getViewLifecycleOwner(), this::onNowPlayingChanged);
        audioViewModel.getViewStateLiveData().observe(getViewLifecycleOwner(), this::onPlaybackStateChanged);
    }

    private void showDialogMessage(String message) {
        if (childListener == null) {
            return;
        }

        childListener.showCommonDialog(null, message, null, ViewUtils.getStringById(R.string.btn_ok), false, false,
                null, new CommonDialogFragment.OnClickListener() {
                    @Override
                    public void onConfirm(boolean isChecked) { }

                    @Override
                    public void onDismiss(boolean isChecked) { }
                });
    }

    private void showFileActionSheet(FileInfo fileInfo) {
        if (childListener == null) {
            return;
        }

        Bundle extras = new Bundle();

        // The file info is passed through ParcelablePreferences under a fixed key, not in the
        // bundle, and the bundle only carries the gather type.
        ParcelablePreferences.setParcelable("ARG_FILE_INFO", fileInfo);
        extras.putSerializable("ARG_GATHER_TYPE", getGatherType());

        childListener.onShowActionSheet(ActionSheetConfig.Type.LOCAL_GATHER_FILE, extras, null, null, null, null, false);
    }

    private void toggleSelectionInMode(int section) {
        if (fileAdapter == null) {
            return;
        }

        // Sections toggle only in selection or playlist edit mode; a true result from toggleRange
        // shows the notification dialog, and the counts update either way.
        if (!selectionMode && !playlistEditMode) {
            return;
        }

        if (fileAdapter.toggleRange(section)) {
            showNotificationDialog();
        }

        updateSelectionUi();
    }

    private void toggleItemSelection(int itemPosition) {
        if (!isSelectable(itemPosition)) {
            return;
        }

        // When the adapter reports isDirectory for the item, the notification dialog is shown and
        // the selection is left unchanged.
        boolean limitExceeded = fileAdapter.isDirectory(itemPosition);

        if (limitExceeded) {
            showNotificationDialog();
        } else {
            fileAdapter.toggleSelection(itemPosition);

            updateSelectionUi();
        }
    }

    private void updateEmptyState() {
        // The empty layout appears while canSelectAll is true, with the gather type's message and
        // icon.
        showEmptyLayoutWithAction(canSelectAll(), getGatherType().getNotExistFileMsgRes(),
                true, getGatherType().getEmptyIconRes());
    }

    private void onNowPlayingChanged(NowPlayingMetadata nowPlaying) {
        if (nowPlaying == null) {
            return;
        }

        if (fileAdapter == null) {
            return;
        }

        // Clears the loading indicator that onItemClick set when it started audio.
        childListener.onLoading(false);

        fileAdapter.setNowPlayingId(nowPlaying.getMediaId());
    }

    private void onPlaybackStateChanged(AudioPlaybackViewModel.PlaybackViewState state) {
        if (state == null) {
            return;
        }

        if (fileAdapter == null) {
            return;
        }

        // Only PLAYING marks the adapter as playing. PAUSED keeps the now-playing id, so the row
        // stays marked, and any other state clears it.
        boolean playing =
                state == AudioPlaybackViewModel.PlaybackViewState.PLAYING;

        fileAdapter.setPlaying(playing);

        if (state != AudioPlaybackViewModel.PlaybackViewState.PLAYING &&
                state != AudioPlaybackViewModel.PlaybackViewState.PAUSED) {
            fileAdapter.setNowPlayingId("");
        }
    }

    private void updateSelectionUi() {
        int count = fileAdapter.getSelectedCount();
        boolean selected = fileAdapter.isSelectMode();

        if (playlistEditMode) {
            // Example: 0 selected or 1001 selected disables the button, while 1 to 1000 enables
            // it.
            savePlaylistButton.setText(getString(R.string.label_save_playlist, count));
            // A playlist holds at most 1000 entries
            savePlaylistButton.setEnabled(count > 0 && count <= 1000);
        }

        if (childListener == null) {
            return;
        }

        // The host gets the count and the adapter's select-mode flag even when playlist edit mode
        // is off.
        childListener.onUpdateSelect(count, selected, false, false, false);
    }

    @LayoutRes
    @Override
    public int getMenuLayoutRes() {
        // RECENT and AUDIO each have their own menu layout, and every other gather type uses the
        // plain more menu.
        if (getGatherType() == GATHER_TYPE.RECENT) {
            return R.layout.menu_local_storage_report;
        } else if (getGatherType() == GATHER_TYPE.AUDIO) {
            return R.layout.menu_local_gather_audio;
        }

        return R.layout.menu_more;
    }

    @Override
    public List<FileInfo> getSelectedFiles() {
        if (fileAdapter == null) {
            return Collections.emptyList();
        }

        List<FileInfo> files = new ArrayList<>();

        // Selected keys are mapped back to the adapter's items, and keys that no longer match an
        // item are dropped.
        for (String key : fileAdapter.getSelectedKeys()) {
            FileInfo fileInfo = fileAdapter.findItemByKey(key);

            if (fileInfo != null) {
                files.add(fileInfo);
            }
        }

        return files;
    }

    public void setPlaylistEditMode(boolean playlistEditMode) {
        // No-op before the adapter exists, when the value is unchanged, or for a non-audio gather.
        if (fileAdapter == null || this.playlistEditMode == playlistEditMode) {
            return;
        }

        if (getGatherType() != GATHER_TYPE.AUDIO) {
            return;
        }

        this.playlistEditMode = playlistEditMode;

        this.savePlaylistButton.setVisibility(playlistEditMode ? View.VISIBLE : View.GONE);

        // Entering the mode preselects the media ids already in the playlist cache, and leaving it
        // clears the adapter's select mode.
        if (playlistEditMode) {
            fileAdapter.restoreSelection(new ArrayList<>(PlaylistCacheStore.getMediaIds()), false);
        } else {
            fileAdapter.setSelectMode(false);
        }

        // The padding makes room for the save button, refresh is disabled, and the bottom playing
        // bar is hidden while editing.
        this.recyclerWrapperLayout.setPadding(0, 0, 0, playlistEditMode
                ? getResources().getDimensionPixelSize(R.dimen.bottom_select_mode_height) : 0);

        swipeRefreshLayout.setEnabled(!playlistEditMode);

        updateSelectionUi();

        childListener.setBottomPlayingBarVisible(!playlistEditMode);
    }

    @Override
    public int getPageIndex() {
        return fileAdapter.getSelectedCount();
    }

    @Override
    public List<String> getItemKeys() {
        if (fileAdapter == null) {
            return Collections.emptyList();
        }

        List<String> filePaths = new ArrayList<>();

        // Each selected key is turned into a local file path.
        for (String key : fileAdapter.getSelectedKeys()) {
            filePaths.add(RemoteConfig.toLocalPath(key));
        }

        return filePaths;
    }

    public boolean isRemoteContent() {
        return false;
    }

    public boolean isLocalContent() {
        return true;
    }

    @Override
    public boolean handleContentReplacement() {
        // Back first leaves playlist edit mode when that mode was entered from the list; inside
        // EditPlaylistActivity it closes the activity; otherwise the base handling applies.
        if (!onlyEditPlaylistMode && playlistEditMode) {
            setPlaylistEditMode(false);

            return false;
        }

        if (getActivity() instanceof EditPlaylistActivity) {
            getActivity().onBackPressed();

            return false;
        }

        return super.handleContentReplacement();
    }

    @Override
    public void refreshContent() {
        // Refresh is refused in either mode or before the view model exists, and the swipe spinner
        // is stopped so it does not keep spinning.
        if (viewModel == null || selectionMode || playlistEditMode) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }

            return;
        }

        viewModel.refresh();
    }

    @Override
    public void onReady() {
        if (viewModel == null) {
            return;
        }

        // The list choice is saved in preferences, so getViewType reports it on the next setup.
        AppPreferences.setViewType(ViewType.LIST);
        RecyclerViewHelper.setVerticalLinearLayoutManager(getActivity(), recyclerView);

        if (fileAdapter == null) {
            fileAdapter = new DriveGatherListAdapter(viewModel.getItems(), true, getSectionKey());
        } else {
            String nowPlayingId = fileAdapter.getNowPlayingId();
            ArrayList<String> selectedKeys = fileAdapter.getSelectedKeys();
            boolean playing = fileAdapter.isPlaying();

            fileAdapter = new DriveGatherListAdapter(viewModel.getItems(), true, getSectionKey());

            fileAdapter.setNowPlayingId(nowPlayingId);
            fileAdapter.setPlaying(playing);

            if (playlistEditMode) {
                fileAdapter.restoreSelection(selectedKeys, false);
            }
        }

        // The sort order and the decoration are applied after the new adapter exists, because the
        // decoration is built around fileAdapter.
        applySortOrder();
        addHeaderDecoration();
        recyclerView.setAdapter(fileAdapter);

        subscribeToEvents();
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

        AppPreferences.setViewType(ViewType.GRID);
        // Grid of three columns; the adapter gets the layout manager below, before it is attached.
        final GridLayoutManager layoutManager = RecyclerViewHelper.setGridLayoutManager(getActivity(), recyclerView, 3);

        if (fileAdapter == null) {
            // The last argument is true only for the PHOTO gather type.
            fileAdapter = new RemoteFileGridAdapter(viewModel.getItems(), true, getSectionKey(), getGatherType() == GATHER_TYPE.PHOTO ? true : false);
        } else {
            String nowPlayingId = fileAdapter.getNowPlayingId();
            ArrayList<String> selectedKeys = fileAdapter.getSelectedKeys();
            boolean playing = fileAdapter.isPlaying();

            fileAdapter = new RemoteFileGridAdapter(viewModel.getItems(), true, getSectionKey(), getGatherType() == GATHER_TYPE.PHOTO);

            fileAdapter.setNowPlayingId(nowPlayingId);
            fileAdapter.setPlaying(playing);

            if (playlistEditMode) {
                fileAdapter.restoreSelection(selectedKeys, false);
            }
        }

        applySortOrder();
        addHeaderDecoration();

        fileAdapter.setLayoutManager(layoutManager);
        recyclerView.setAdapter(fileAdapter);

        // The new adapter's click subjects need their own subscriptions.
        subscribeToEvents();
    }

    @Override
    public GATHER_TYPE getGatherType() {
        // Falls back to DOCUMENT before the view model exists.
        return viewModel != null ?  viewModel.getGatherType() : GATHER_TYPE.DOCUMENT;
    }

    @Override
    public void onSelectAllChanged(boolean selectAllChecked) {
        if (fileAdapter == null) {
            return;
        }

        // Select-all ends playlist edit mode first, so at most one of the two modes is active.
        if (playlistEditMode) {
            setPlaylistEditMode(false);
        }

        this.selectionMode = selectAllChecked;

        fileAdapter.setSelectMode(selectAllChecked);

        this.recyclerWrapperLayout.setPadding(0, 0, 0, selectAllChecked
                ? getResources().getDimensionPixelSize(R.dimen.bottom_select_mode_height) : 0);

        swipeRefreshLayout.setEnabled(!selectAllChecked);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView has bound the views that setupContent uses.
        setupContent();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.device_file_section_fragment, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The decoration and scroll listener are removed before unbind sets the bound views to
        // null.
        removeHeaderDecoration();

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
        // Always shows the more item, which is why setupContent asks the activity to prepare the
        // menu again.
        menu.findItem(R.id.more).setVisible(true);
    }

    @Override
    public void onClickHeader(String key, int position) {
        if (fileAdapter == null) {
            return;
        }

        if (position < 0) {
            return;
        }

        // Header taps select a section only in selectionMode, not in playlist edit mode.
        if (selectionMode) {
            onHeaderSelectClick(position);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // scrollListener and audioViewModel are set up in setupContent, which onActivityCreated
        // runs before onStart.
        scrollListener.setLoading(false);

        updateTitleDelayed(getString(getGatherType().getTitleRes()), true);

        // Registering here pairs with unregistering in onStop.
        audioViewModel.registerEventBus();
    }

    @Override
    public void onStop() {
        audioViewModel.unregisterEventBus();

        super.onStop();
    }

    @Override
    public void onRefresh() {
        // Nothing happens without external storage permission.
        if (!ExternalStorageChecker.isExternalStorageGranted()) {
            return;
        }

        if (childListener != null) {
            childListener.onChangeSelectMode(true, !canSelectAll());
        }
    }

    @Override
    public void onPageChanged(int total) {
        // The sort order is applied again before the refresh, so the section titles match it.
        applySortOrder();
        refreshContent();

        if (getGatherType() == GATHER_TYPE.AUDIO && audioViewModel != null) {
            audioViewModel.notifyParentPath("Playlist");
        }
    }

    @Override
    public void onResumeContent() {
        if (fileAdapter == null) {
            return;
        }

        // More than 1000 files cannot all be selected
        if (fileAdapter.getDataCount() > 1000) {
            showNotificationDialog();
        }

        fileAdapter.isAllSelected();

        updateSelectionUi();
    }

    @OnClick(R.id.save_playlist_button)
    void onClickSavePlaylist() {
        if (fileAdapter == null) {
            return;
        }

        List<FileInfo> files = fileAdapter.getItems();

        // The adapter's item list is saved as the playlist, and handleContentReplacement then
        // leaves edit mode or closes EditPlaylistActivity.
        audioViewModel.setPlaylist(files);

        handleContentReplacement();

        FirebaseAnalyticsLogger.logCustomClick(FirebaseAnalyticsCustomClickEventType.AUDIO_SAVE_PLAYLIST);
    }
}
