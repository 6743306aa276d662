/*
 * Shows one folder of a local storage and lets the user browse, select and open its files.
 * onCreateView inflates and binds the views. onActivityCreated runs initView, which creates the
 * view model, picks the list or grid adapter and wires the breadcrumb and scroll listeners. Lists
 * from the view model go to the current adapter, and each commit updates the empty layout and the
 * selection state reported to childListener. Adapter clicks reach onItemClickEvent, which enters a
 * folder in place, opens a viewer, player or archive list, or shows the action sheet. The
 * breadcrumb and Back go through navigateUp and changeFolder. onStart and onStop need initView to
 * have run, since they use scrollListener and audioViewModel.
 */
package com.milevo.toast.file.view.local.filelist;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.recyclerview.EndlessScrollListener;
import com.milevo.toast.file.common.recyclerview.FastScroller;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewListAdapter;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.FileOpener;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.compress.CompressConfig;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.error.ErrorMessageHelper;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.view.GATHER_TYPE;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.base.adapter.BaseConfigListAdapter;
import com.milevo.toast.file.view.local.audioplayer.AudioPlaybackViewModel;
import com.milevo.toast.file.view.navigation.bottomsheet.actionsheet.ActionSheetConfig;
import com.milevo.toast.file.view.setting.permission.checker.ExternalStorageChecker;
import com.trello.rxlifecycle3.android.FragmentEvent;

import java.util.Collections;
import java.util.List;

/**
 * The device's file manager: one folder of a local storage (memory, download folder, SD card,
 * USB) as a list or a grid, with a three-level breadcrumb. The folder is changed in place; back
 * goes up one folder until the storage root, then leaves the screen.
 */
public class LocalFileListFragment extends BaseFragment implements BaseFragment.ViewTypeProvider {

    LinearLayout topFolderPathView;
    TextView parentFolderNameTextView;
    TextView grandParentFolderNameTextView;
    ImageView greatGrandParentFolderButton;
    View greatGrandParentArrowView;
    View grandParentArrowView;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    FastScroller fastScroller;
    View recyclerWrapperLayout;

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;
    /**
     * Replaced whenever the layout switches between list and grid. The view model observers always
     * submit to whichever adapter is current.
     */
    private BaseConfigListAdapter<FileInfo, RecyclerView.ViewHolder> adapter;
    private FileListViewModel viewModel;
    private AudioPlaybackViewModel audioViewModel;
    /**
     * Created in initView. onStart resets its loading flag and onDestroyView removes it from the
     * list.
     */
    private EndlessScrollListener scrollListener;

    /**
     * Tapping the current folder's name reloads it, through the same select-mode check as a pull
     * refresh.
     */
    void clickCurrentFolderName() {
        refreshContent();
    }

    @Override
    public String getFolderId() {
        // The getters below return neutral defaults while the view model does not exist yet.
        return viewModel != null ? viewModel.getCurrentPath() : "";
    }

    @Override
    public String getDeviceId() {
        return viewModel != null ? viewModel.getDeviceId() : "";
    }

    @Override
    public GATHER_TYPE getGatherType() {
        return viewModel != null ? viewModel.getGatherType() : GATHER_TYPE.FILE_LIST;
    }

    @Override
    public List<FileInfo> getSelectedFiles() {
        return viewModel != null ? viewModel.getSelectedItems() : Collections.emptyList();
    }

    @Override
    public int getPageIndex() {
        return viewModel != null ? viewModel.getSelectedCount() : 0;
    }

    @Override
    public boolean isMultiSelectable() {
        // Multi-select is offered only for folders that are not read-only.
        return viewModel != null && !viewModel.isReadOnly();
    }

    @Override
    public boolean isSearchable() {
        return viewModel != null && viewModel.hasSelectedFolder();
    }

    @Override
    public boolean isSelectable() {
        return viewModel != null && viewModel.getSelectedCount() > 0;
    }

    @Override
    public ViewType getViewType() {
        return AppPreferences.getViewType();
    }

    @Override
    public boolean handleContentReplacement() {
        // Back goes up one folder. It returns false when that move was made here, and the base
        // class's result at the storage root.
        return navigateUp(1);
    }

    @Override
    public void refreshContent() {
        // No reload in select mode; the pull spinner is still stopped.
        if (viewModel == null || viewModel.isSelectable()) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }
        // In select mode this is never reached, so a refresh cannot replace the list under a
        // selection.
        viewModel.refresh();
    }

    @Override
    public void onReady() {
        // The shown list is kept and handed to the new adapter, so switching the layout does not
        // reload the folder.
        List<FileInfo> currentList = adapter != null ? adapter.getCurrentList() : null;
        // The preference is written so that getViewType and the next initView pick the same
        // layout.
        AppPreferences.setViewType(ViewType.LIST);
        RecyclerViewHelper.setVerticalLinearLayoutManager(getActivity(), recyclerView);
        adapter = new ListFileAdapter(viewModel, false);
        // attachAdapter subscribes to this adapter's clicks, so every new adapter gets its own
        // subscription until the view is destroyed.
        attachAdapter(currentList);
    }

    @Override
    public void onRelease() {
        List<FileInfo> currentList = adapter != null ? adapter.getCurrentList() : null;
        AppPreferences.setViewType(ViewType.GRID);
        RecyclerViewHelper.setGridLayoutManager(getActivity(), recyclerView, 3);
        adapter = new GridFileAdapter(viewModel, false);
        attachAdapter(currentList);
    }

    private void attachAdapter(List<FileInfo> currentList) {
        adapter.submitList(currentList);
        recyclerView.setAdapter(adapter);
        adapter.getClickSubject()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(this::onItemClickEvent);
    }

    @Override
    public void onSelectAllChanged(boolean isSelected) {
        if (viewModel == null) {
            return;
        }

        // Leaving select mode also clears the selection, so no selected items carry over into
        // normal browsing.
        viewModel.setSelectable(isSelected);
        if (!isSelected) {
            viewModel.deselectAll();
        }

        // In select mode the breadcrumb is hidden, the list gets bottom padding the height of the
        // select bar, and pull-to-refresh is turned off.
        ViewUtils.setVisible(topFolderPathView, !isSelected);
        recyclerWrapperLayout.setPadding(0, 0, 0, isSelected
                ? getResources().getDimensionPixelSize(R.dimen.bottom_select_mode_height) : 0);
        swipeRefreshLayout.setEnabled(!isSelected);
    }

    @Override
    public void onRefresh() {
        // Without storage permission nothing happens. Otherwise childListener is asked to enter
        // select mode and told whether the folder has files.
        if (!ExternalStorageChecker.isExternalStorageGranted()) {
            return;
        }
        if (childListener != null) {
            childListener.onChangeSelectMode(true, !isFileListEmpty());
        }
    }

    @Override
    public void onPageChanged(int page) {
        refreshContent();
    }

    @Override
    public void onResumeContent() {
        if (viewModel == null) {
            return;
        }

        // Select-all stops at 1000 items; the user is told the selection is partial.
        if (viewModel.getSelectedCount() == 1000 && viewModel.getItemCount() > 1000) {
            showNotificationDialog();
        }
        // false: the selected count is reported as the view model holds it, without recounting.
        updateSelectionState(false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView is called here because observeViewModel needs the activity and the list needs
        // the views bound in onCreateView.
        initView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.device_file_fragment, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The loading flag is cleared so that endless scrolling can start again after the screen
        // comes back.
        scrollListener.setLoading(false);
        // Audio events are received only between onStart and onStop, where they are unregistered
        // again.
        audioViewModel.registerEventBus();
    }

    @Override
    public void onStop() {
        audioViewModel.unregisterEventBus();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (recyclerView != null) {
            // The scroll listener and the pull refresh are detached before unbind, while the views
            // are still bound.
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
        menu.findItem(R.id.more).setVisible(true);
    }

    private void initView() {
        // observeViewModel must run before onReady or onRelease, because the adapters are built
        // with viewModel.
        initLoadingBar();
        initErrorEmptyLayout(this::refreshContent);
        observeViewModel();

        // The pull spinner starts 40dp above the list and stops 56dp below its top.
        swipeRefreshLayout.setProgressViewOffset(false, -ViewUtils.dpToPx(40), ViewUtils.dpToPx(56));
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_layout_color);
        swipeRefreshLayout.setOnRefreshListener(this::refreshContent);

        // The saved preference picks the layout: GRID goes through onRelease, everything else
        // through onReady.
        if (getViewType() == ViewType.GRID) {
            onRelease();
        } else {
            onReady();
        }
        RecyclerViewHelper.applyItemAnimator(recyclerView);
        fastScroller.attach(recyclerView, swipeRefreshLayout);
        // A local folder loads in one request; paging only continues while a page token is set.
        scrollListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                // Only a search asks for another page; a plain folder listing ignores the end of
                // the scroll.
                if (viewModel.hasSearchKeyword()) {
                    viewModel.loadFileList();
                }
            }

            @Override
            public void onStateChange(int newState) {
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        RxViews.fastClicks(grandParentFolderNameTextView)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(view -> navigateUp(1));
        RxViews.fastClicks(greatGrandParentFolderButton)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(view -> navigateUp(2));

        topFolderPathView.setVisibility(View.VISIBLE);
        updateFolderPath();
        notifyFloatButtonVisibility();
        // The storage's title is shown at once; the breadcrumb shows it too while at the root.
        updateTitleDelayed(getString(getGatherType().getTitleRes()), true);
    }

    private void observeViewModel() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        FileListViewModel.FileListViewModelFactory factory =
                new FileListViewModel.FileListViewModelFactory(activity.getApplication(), getArguments());
        // The view model is scoped to this fragment, so it survives recreation with the same
        // folder. The factory gets the fragment's arguments to start from.
        viewModel = new ViewModelProvider(this, factory).get(FileListViewModel.class);
        viewModel.observeMessage(getViewLifecycleOwner(), this::showMessageDialog);
        viewModel.observeLoading(getViewLifecycleOwner(), this::onLoadingStateChanged);
        // For items and updates, the pair's second value says whether the selected count is
        // recounted after the commit. A whole new item list is always recounted.
        viewModel.observeItems(getViewLifecycleOwner(), pair ->
                adapter.submitList(pair.first, () -> onListCommitted(pair.second)));
        viewModel.observeUpdates(getViewLifecycleOwner(), pair ->
                adapter.submitList(pair.first, () -> onListCommitted(pair.second)));
        viewModel.observeItemList(getViewLifecycleOwner(), list ->
                adapter.submitList(list, () -> onListCommitted(true)));
        // Only the row at the given position is redrawn when a selection changes.
        viewModel.observeSelectedCount(getViewLifecycleOwner(), position -> adapter.refreshItem(position));
        viewModel.observeSelectAllState(getViewLifecycleOwner(), ignored -> adapter.notifyDataSetChanged());
        viewModel.observeEjectedStorage(getViewLifecycleOwner(), this::onStorageEjected);

        // Scoped to the activity, so the player state is shared with the activity's other
        // fragments.
        audioViewModel = new ViewModelProvider(activity).get(AudioPlaybackViewModel.class);
    }

    private void onListCommitted(boolean rebase) {
        updateEmptyState();
        updateSelectionState(rebase);
    }

    private void onLoadingStateChanged(@Nullable Resource<Boolean> resource) {
        if (resource == null) {
            return;
        }

        switch (resource.status) {
            case LOADING:
                // The full loading bar is skipped while the pull spinner is showing, so the two
                // never run at once.
                if (swipeRefreshLayout == null || !swipeRefreshLayout.isRefreshing()) {
                    setLoadingState(true, false);
                }
                // Paging state is reset only for plain folder loads; a search keeps its scroll
                // position for the next page.
                if (!viewModel.hasSearchKeyword()) {
                    scrollListener.reset(0, false);
                }
                break;

            case SUCCESS:
                onLoadingFinished();
                // The breadcrumb is redrawn only once the new folder has loaded, so it never shows
                // a folder whose files are not yet in the list.
                updateFolderPath();
                break;

            case ERROR:
                onLoadingFinished();
                showError(resource.error);
                break;
        }
    }

    private void onLoadingFinished() {
        setLoadingState(false, false);
        swipeRefreshLayout.setRefreshing(false);
        scrollListener.setLoading(false);
        notifyFloatButtonVisibility();
    }

    private void showError(@Nullable VolleyError error) {
        // The view model carries the remote error code as the message.
        int code = error != null && error.getMessage() != null ? Integer.parseInt(error.getMessage()) : 921;
        String message = ErrorMessageHelper.getErrorMessageByCode(code);
        // With no files on screen the message fills the empty layout. Otherwise a toast keeps the
        // loaded list visible.
        if (isFileListEmpty()) {
            showEmptyLayoutText(true, message);
        } else {
            ToastHelper.showToast(message);
        }
        updateFolderPath();
    }

    private void onStorageEjected(ExternalStorageType storageType) {
        // The storage this list shows is gone: leave the screen.
        super.handleContentReplacement();
    }

    private void updateEmptyState() {
        // Nothing is shown while loading, so the empty layout does not flash between folders.
        if (viewModel == null || viewModel.isLoading()) {
            return;
        }
        // An empty search result does not get the empty-folder message.
        showEmptyLayout(isFileListEmpty() && !viewModel.hasSearchKeyword(), R.string.empty_folder_message, true);
    }

    private void updateSelectionState(boolean rebase) {
        if (viewModel == null) {
            return;
        }
        if (rebase) {
            // A new list can drop selected items, so the count is rebuilt from the view model
            // before it is reported.
            viewModel.updateSelectedCount();
        }
        if (childListener != null) {
            childListener.onUpdateSelect(viewModel.getSelectedCount(), viewModel.isAllSelected(),
                    viewModel.hasSelectedFolder(), isSelectable(), hasFloatingButton());
        }
    }

    private void notifyFloatButtonVisibility() {
        if (childListener != null) {
            childListener.onUpdateFloatButtonVisibility();
        }
    }

    private boolean isFileListEmpty() {
        return viewModel != null && viewModel.isListEmpty();
    }

    /**
     * Breadcrumb of the last three folders below the storage root; the root shows the storage's
     * title.
     */
    private void updateFolderPath() {
        if (viewModel == null || viewModel.getRootPath() == null || viewModel.getCurrentPath() == null) {
            return;
        }

        String rootPath = viewModel.getRootPath();
        String currentPath = viewModel.getCurrentPath();
        String rootTitle = getString(getGatherType().getTitleRes());
        // "/ES/a/b" below root "/ES" gives "/a/b", split into ["", "a", "b"]: three levels.
        String relativePath = currentPath.startsWith(rootPath) ? currentPath.substring(rootPath.length()) : currentPath;
        // split drops trailing empty strings. At the root "" gives [""], which is 1 level. One
        // folder down, "/a" gives ["", "a"], which is 2.
        int num = relativePath.split("/").length;
        boolean isGrandVisible = num > 1;
        boolean isGreatGrandVisible = num > 2;

        parentFolderNameTextView.setText(viewModel.isRootFolder() ? rootTitle : PathUtils.getName(currentPath));
        if (isGrandVisible) {
            // At 2 levels the parent of the current folder is the storage root, so the root's
            // title is shown instead of its folder name.
            grandParentFolderNameTextView.setText(num == 2 ? rootTitle : PathUtils.getName(PathUtils.getParentPath(currentPath)));
        }

        greatGrandParentFolderButton.setVisibility(isGreatGrandVisible ? View.VISIBLE : View.GONE);
        greatGrandParentArrowView.setVisibility(isGreatGrandVisible ? View.VISIBLE : View.GONE);
        grandParentFolderNameTextView.setVisibility(isGrandVisible ? View.VISIBLE : View.GONE);
        grandParentArrowView.setVisibility(isGrandVisible ? View.VISIBLE : View.GONE);

        // With the great-grandparent button shown there is less room, so both name labels are
        // resized to fit the row.
        ViewUtils.adjustTextViewWidths(topFolderPathView, isGreatGrandVisible,
                parentFolderNameTextView, grandParentFolderNameTextView);
    }

    /**
     * Goes up the given number of folders, stopping at the storage root. At the root the base
     * class leaves the screen. False means the move was handled here.
     */
    private boolean navigateUp(int levels) {
        if (viewModel == null || viewModel.isRootFolder()) {
            return super.handleContentReplacement();
        }

        String path = viewModel.getCurrentPath();
        // The loop never goes above the root. With root "/ES", current "/ES/a" and levels 2, one
        // step reaches "/ES" and the loop stops.
        for (int i = 0; i < levels && path.length() > viewModel.getRootPath().length(); i++) {
            path = PathUtils.getParentPath(path);
        }
        changeFolder(path);
        return false;
    }

    private void changeFolder(String path) {
        if (getActivity() == null || viewModel == null) {
            return;
        }
        viewModel.changeFolder(path);
        // The options menu is rebuilt for the new folder.
        getActivity().invalidateOptionsMenu();
        notifyFloatButtonVisibility();
    }

    private void onItemClickEvent(Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer> pair) {
        int position = pair.second;
        // Clicks on a position the view model no longer holds are dropped, for example a click
        // that arrives after the list has changed.
        if (viewModel == null || !viewModel.isValidPosition(position)) {
            return;
        }

        switch (pair.first) {
            case ITEM_CLICK:
                onItemClick(position);
                break;
            case ITEM_LONG_CLICK:
                // A long click outside select mode selects the item and asks the parent to enter
                // select mode.
                if (!viewModel.isSelectable()) {
                    viewModel.toggleSelection(position);
                    if (childListener != null) {
                        childListener.onChangeSelectMode(true, !isFileListEmpty());
                    }
                    updateSelectionState(false);
                }
                break;
            case ACTION_CLICK:
                // In select mode the action button toggles the row, outside it the row's action
                // sheet is shown.
                if (viewModel.isSelectable()) {
                    toggleSelection(position);
                } else {
                    showFileActionSheet(viewModel.getItem(position));
                }
                break;
        }
    }

    private void toggleSelection(int position) {
        // At most 1000 items can be selected; deselecting is always allowed.
        if (!viewModel.isSelectedAt(position) && viewModel.getSelectedCount() >= 1000) {
            // Selecting one more item beyond 1000 shows the notice and leaves the selection
            // unchanged.
            showNotificationDialog();
        } else {
            viewModel.toggleSelection(position);
            updateSelectionState(false);
        }
    }

    private void onItemClick(int position) {
        // In select mode a tap only toggles the row, it never opens anything.
        if (viewModel.isSelectable()) {
            toggleSelection(position);
            return;
        }

        FileInfo fileInfo = viewModel.getItem(position);
        FragmentActivity activity = getActivity();
        if (fileInfo == null || activity == null) {
            return;
        }

        String name = fileInfo.getObjectName();
        String localPath = RemoteConfig.getLocalPath(fileInfo);

        if (fileInfo.isFolder()) {
            // A folder opens in place in this fragment, so Back can return to its parent.
            changeFolder(RemoteConfig.joinPath(fileInfo.getDirectory(), name));
        } else if (MediaUtil.isImageExceptPsd(name)) {
            // The photo viewer pages through the list kept in DriveDeviceState.
            DriveDeviceState.getInstance().setMediaFiles(viewModel.getItems());
            ActivityNavigator.openLocalPhotoViewer(activity, 3, fileInfo,
                    viewModel.getSearchResultCount(), viewModel.getSearchKeyword(), getGatherType());
        } else if (MediaUtil.isAudio(name) && audioViewModel != null) {
            // The player gets the whole list and the folder, not just the one file.
            audioViewModel.playFile(fileInfo, viewModel.getItems(), viewModel.getCurrentPath());
        } else if (CompressConfig.isSupportedArchive(localPath)) {
            // An archive opens in the archive list, before the generic opener gets a chance.
            ActivityNavigator.openLocalArchiveList(activity, localPath, 3);
        } else {
            // Everything else goes to FileOpener, using the file's local path and name.
            FileOpener.openFileByName(activity, localPath, name);
        }
    }

    private void showFileActionSheet(FileInfo fileInfo) {
        if (childListener == null || fileInfo == null) {
            return;
        }

        Bundle extras = new Bundle();
        // The file goes through ParcelablePreferences; the gather type travels in the bundle.
        ParcelablePreferences.setParcelable("ARG_FILE_INFO", fileInfo);
        extras.putSerializable("ARG_GATHER_TYPE", getGatherType());
        // LOCAL_FILE picks the action sheet for local files. The other arguments are left empty.
        childListener.onShowActionSheet(ActionSheetConfig.Type.LOCAL_FILE, extras, null, null, null, null, false);
    }

    private void showMessageDialog(String message) {
        if (childListener == null) {
            return;
        }

        // The dialog has only an OK button, and both of its callbacks do nothing.
        childListener.showCommonDialog(null, message, null, ViewUtils.getStringById(R.string.btn_ok), false, false,
                null, new CommonDialogFragment.OnClickListener() {
                    @Override
                    public void onConfirm(boolean isChecked) { }

                    @Override
                    public void onDismiss(boolean isChecked) { }
                });
    }
}
