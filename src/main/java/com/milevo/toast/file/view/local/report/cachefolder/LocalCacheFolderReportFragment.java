/*
 * Shows the cache folders produced by the activity-scoped VideoViewModel as a selectable list and
 * reports selection counts to childListener. initialize reads the device id, observes the view
 * model's cache-folder results, builds the adapter, subscribes to its clicks and then requests a
 * load. refreshContent empties the list and enqueues a new job, and each Resource update drives
 * the loading, list or error display. The first successful load of at most 1000 folders selects
 * them all, and selecting beyond 1000 is refused. While started, delete events for the same device
 * trigger a cleanup and a success dialog sized from the selected folders.
 */
package com.milevo.toast.file.view.local.report.cachefolder;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.common.recyclerview.FastScroller;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.common.util.CollectionUtils;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.model.local.report.cachefolder.CacheFolder;
import com.milevo.toast.file.remote.event.RemoteDeleteFileEvent;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.file.FileInfoForAction;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.base.dialog.DialogShower;
import com.milevo.toast.file.view.local.report.LocalReportContentType;
import com.milevo.toast.file.view.local.report.VideoViewModel;
import com.milevo.toast.file.view.setting.permission.checker.ExternalStorageChecker;
import com.trello.rxlifecycle3.android.FragmentEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.list.item.KeyedListItem;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocalCacheFolderReportFragment extends BaseFragment {
    @BindView(R.id.recycler_wrapper_layout)
    View recyclerWrapperLayout;
    @BindView(R.id.top_depth_folder_path)
    LinearLayout topFolderPathView;
    @BindView(R.id.fast_scroller)
    FastScroller fastScroller;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.parent_folder_name_textview)
    TextView parentFolderNameTextView;
    private CacheFolderAdapter adapter;
    /**
     * Same list object the adapter holds after setupRecyclerView and after each setFolders call,
     * so clearFolders empties both.
     */
    private List<CacheFolder> folders = new ArrayList<>();
    private Unbinder unbinder;
    private VideoViewModel viewModel;
    /**
     * Set by the first showFolders call, so the automatic select-all runs at most once per
     * fragment instance.
     */
    private boolean firstLoadDone;
    /**
     * Compared with each delete event's device id in onMessageEvent.
     */
    private String deviceId;

    private void showFolders(List<CacheFolder> folders) {
        stopRefreshing();
        showEmptyLayout(folders.isEmpty(), R.string.cache_folder_empty, true);
        this.folders = folders;
        adapter.setFolders(folders);
        // on the first load, select everything when there are at most 1000 folders
        boolean selectAllOnLoad = folders.size() <= 1000 && !firstLoadDone;
        // Set even when the list was too large to auto-select, so a later load of 1000 or fewer
        // folders selects nothing either.
        firstLoadDone = true;
        if (selectAllOnLoad) {
            onResumeContent();
        }
    }

    private void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
        setLoading(false);
    }

    private void startRefreshing() {
        // During a pull to refresh the swipe spinner is already visible, so the separate loading
        // bar is not shown.
        if (!swipeRefreshLayout.isRefreshing()) {
            setLoading(true);
        }
    }

    private void clearFolders() {
        // Clears in place rather than replacing the list, so the adapter's shared reference sees
        // the empty list without another setFolders call.
        folders.clear();
        adapter.notifyDataSetChanged();
    }

    private long calcSelectedSize(List<FileInfoForAction> deletedFiles) {
        long result = 0;
        for (CacheFolder folder : adapter.getSelectedFolders()) {
            // A selected folder counts only when its first file's key appears in deletedFiles;
            // e.g. selected folders of 10 and 20 bytes where only the first folder's key is listed
            // give 10.
            int index = KeyedListItem.findPosition(deletedFiles, folder.getFileInfos().get(0).getKey());
            if (index == -1) {
                continue;
            }

            result += folder.getTotalSize();
        }

        return result;
    }

    private void handleFoldersState(Resource<List<CacheFolder>> foldersResource) {
        // A null resource is ignored, as is a SUCCESS that carries no data.
        if (foldersResource == null) {
            return;
        }

        switch (foldersResource.status) {
            case LOADING:
                startRefreshing();
                break;
            case SUCCESS:
                if (foldersResource.data == null) {
                    break;
                }

                showFolders(foldersResource.data);
                break;
            case ERROR:
                showError(foldersResource.error);
                break;
        }
    }

    private void showError(@Nullable VolleyError error) {
        stopRefreshing();
        // A missing error or a missing message counts as 921; otherwise the message text is parsed
        // as the numeric code.
        int errorCode = error != null && error.getMessage() != null ? Integer.parseInt(error.getMessage()) : 921;
        // Only 915 shows the not-permitted text with a settings button; every other code shows the
        // no-response text with retry.
        boolean serverError = errorCode != 915;
        int errorMessage = serverError ? R.string.error_921_no_response : R.string.error_not_permitted;
        int errorButton = serverError ? R.string.btn_retry : R.string.btn_go_setting;
        showEmptyLayoutTexts(true, getString(errorMessage), getString(errorButton));
    }

    private void initialize() {
        if (getContext() == null) {
            return;
        }

        deviceId = AppSession.getCurrentDeviceId();
        initLoadingBar();
        // Order matters: refreshContent below needs the viewModel set here, and bindClicks needs
        // the adapter created in setupRecyclerView.
        observeViewModel();
        setupRecyclerView();
        bindClicks();
        initErrorEmptyLayout(this::refreshContent);
        setSelectModeGuideVisible(false);
        parentFolderNameTextView.setText(R.string.cache_folder_sub_title);

        // onRefresh switches the host into select mode before the first load is requested.
        onRefresh();
        refreshContent();
    }

    private void handleClickEvent(Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer> clickEvent) throws Exception {
        // Only item clicks act; every other click type is ignored.
        switch (clickEvent.first) {
            case ITEM_CLICK:
                onItemClicked(clickEvent.second);
                break;
            default:
                break;
        }
    }

    private void onItemClicked(int position) {
        toggleItem(position);
    }

    private void bindClicks() {
        // The subscription ends at DESTROY_VIEW, so clicks stop being handled once the fragment's
        // view is gone.
        adapter.getClickSubject()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(this::handleClickEvent);
    }

    private void setupRecyclerView() {
        swipeRefreshLayout.setProgressViewOffset(false, -ViewUtils.dpToPx(40), ViewUtils.dpToPx(56));
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_layout_color);
        swipeRefreshLayout.setOnRefreshListener(this::refreshContent);

        RecyclerViewHelper.applyItemAnimator(recyclerView);
        RecyclerViewHelper.setVerticalLinearLayoutManager(getActivity(), recyclerView);

        // The adapter starts out sharing the fragment's folders list.
        adapter = new CacheFolderAdapter(folders);
        recyclerView.setAdapter(adapter);
        fastScroller.attach(recyclerView, swipeRefreshLayout);
    }

    private void observeViewModel() {
        if (getActivity() == null) {
            return;
        }

        // Obtained through the activity, so every fragment of that activity gets the same view
        // model, and updates stop with the view lifecycle.
        viewModel = new ViewModelProvider(getActivity()).get(VideoViewModel.class);
        viewModel.getCacheFolderLiveEvent()
                .observe(getViewLifecycleOwner(), cacheFolderResource -> this.handleFoldersState(cacheFolderResource));
    }

    private void toggleItem(int position) {
        // Out-of-range positions are ignored.
        if (CollectionUtils.isIndexOutOfBounds(position, folders.size())) return;

        // Selecting one more folder is refused with a dialog once 1000 are selected; deselecting
        // is always allowed.
        if (!adapter.isItemSelected(position) && adapter.getSelectedCount() >= 1000) {
            showNotificationDialog();
        } else {
            adapter.toggleSelection(position);
            updateSelectionUi(false);
        }
    }

    private void updateSelectionUi(boolean reloadCount) {
        // The tally kept by toggleSelection is used as is unless reloadCount asks for a full
        // recount from the folder flags.
        if (reloadCount) {
            adapter.recountSelection();
        }
        int selectedCount = adapter.getSelectedCount();
        boolean isAllSelected = adapter.isAllSelected();
        if (childListener == null) {
            return;
        }
        childListener.onUpdateSelect(selectedCount, isAllSelected, true, false, false);
    }

    private void showReportDialog(List<FileInfoForAction> deletedFiles) {
        if (getActivity() == null) {
            return;
        }

        // A zero size means no selected folder matched the deleted files, so there is no cleanup
        // and no dialog.
        long appliedSize = calcSelectedSize(deletedFiles);

        if (appliedSize == 0) {
            return;
        }
        viewModel.cleanCacheFolders();

        BaseAppCompatActivity activity = (BaseAppCompatActivity) getActivity();
        // The dialog gets the matched size, the count of all deleted files and
        // handleContentReplacement as its callback.
        DialogShower.showCleanFileSuccessDialog(
                activity.getSupportFragmentManager(),
                activity,
                LocalReportContentType.CACHE_FOLDER,
                appliedSize,
                deletedFiles.size(),
                this::handleContentReplacement
        );
    }

    @Override
    public List<FileInfo> getSelectedFiles() {
        // Before setupRecyclerView there is no selection to report.
        if (adapter == null) {
            return Collections.emptyList();
        }

        List<FileInfo> selectedFiles = new ArrayList<>();

        // Flattens every file of each selected folder, in folder order.
        for (CacheFolder folder : adapter.getSelectedFolders()) {
            selectedFiles.addAll(folder.getFileInfos());
        }

        return selectedFiles;
    }

    @Override
    public int getPageIndex() {
        if (adapter == null) {
            return 0;
        }

        // Reports the number of selected folders, or 0 before the adapter exists.
        return adapter.getSelectedCount();
    }

    @Override
    public long getTotalSize() {
        if (adapter == null) {
            return 0;
        }

        long totalSize = 0;

        for (CacheFolder folder : adapter.getSelectedFolders()) {
            totalSize += folder.getTotalSize();
        }

        return totalSize;
    }

    @Override
    public void refreshContent() {
        // The views are null before binding and after onDestroyView unbinds them, so no reload
        // starts then.
        if (swipeRefreshLayout == null) {
            return;
        }

        clearFolders();
        viewModel.enqueueCacheFolderJob();
    }

    @Override
    public void onSelectAllChanged(boolean isActive) {
        if (adapter == null) {
            return;
        }

        // Every call shows the path header, pads the list bottom by the select-mode bar height and
        // turns off pull to refresh.
        topFolderPathView.setVisibility(View.VISIBLE);
        recyclerWrapperLayout.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.bottom_select_mode_height));
        swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initialize runs here because it needs both the bound views and the activity.
        initialize();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.remote_file_fragment, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls the view fields, which refreshContent checks before reloading.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Delete events are received only between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteDeleteFileEvent event) {
        // Only deletions on the current device that list at least one file lead to the report.
        if (StringUtils.equalsNonNull(event.deviceId, deviceId)
                && event.deletedFileInfoList.size() != 0) {
            showReportDialog(event.deletedFileInfoList);
        }
    }

    @Override
    public void onRefresh() {
        // Select mode is entered only with storage permission and a listener to notify.
        if (!ExternalStorageChecker.isExternalStorageGranted()) {
            return;
        }
        if (childListener == null) {
            return;
        }

        childListener.onChangeSelectMode(R.menu.bottom_local_cache_folder_report_menu, true, true);
    }

    @Override
    public boolean canHandleBack() {
        return true;
    }

    @Override
    public void onResumeContent() {
        // If not everything is selected and the cap is not yet reached, this selects up to 1000
        // folders; otherwise it clears all. E.g. 5 unselected folders become 5 selected and are
        // reported as (5, true).
        boolean isAllSelected = adapter.toggleSelectAll();
        int selectedItemCnt = adapter.getSelectedCount();

        // Reaching the cap with more folders than that, e.g. 1000 of 1500, shows the limit dialog
        // and reports a partial selection.
        if (selectedItemCnt == 1000 && folders.size() > 1000) {
            showNotificationDialog();
            isAllSelected = false;
        }

        if (childListener == null) {
            return;
        }
        // A zero count is never reported as all selected.
        childListener.onUpdateSelect(selectedItemCnt, isAllSelected && selectedItemCnt > 0, true, false, false);
    }

    @Override
    public int getMenuLayoutRes() {
        return R.layout.menu_local_storage_report;
    }
}
