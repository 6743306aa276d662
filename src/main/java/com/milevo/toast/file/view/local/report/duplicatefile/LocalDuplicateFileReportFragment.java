/*
 * Drives a duplicate-file report from LiveData: Resource results fill the list and Boolean loading
 * events toggle the spinner and loading view, while selection counts flow to the parent through
 * childListener. Setup runs in onActivityCreated, where initialize builds the view model
 * observers, the adapter and the click stream before the first refreshContent queues work. Each
 * successful load replaces fileList and the adapter's items, then pre-selects the extra copies in
 * every set. Delete events arrive over EventBus only while the fragment is started, and a
 * non-empty match updates the view model and shows a success dialog.
 */
package com.milevo.toast.file.view.local.report.duplicatefile;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.google.common.collect.Iterables;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.common.recyclerview.FastScroller;
import com.milevo.toast.file.common.recyclerview.HeaderItemDecoration;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.common.util.CollectionUtils;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.model.FileObject;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.event.RemoteDeleteFileEvent;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.file.FileInfoForAction;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.base.dialog.DialogShower;
import com.milevo.toast.file.view.local.report.LocalReportContentType;
import com.milevo.toast.file.view.local.report.VideoViewModel;
import com.milevo.toast.file.view.local.report.StorageReportLoadingView;
import com.milevo.toast.file.view.setting.permission.checker.ExternalStorageChecker;
import com.trello.rxlifecycle3.android.FragmentEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists files grouped into duplicate sets, loaded through VideoViewModel's duplicate-file job. It
 * also reacts to delete events for the current device.
 */
public class LocalDuplicateFileReportFragment extends BaseFragment {

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    @BindView(R.id.top_depth_folder_path)
    LinearLayout topFolderPathView;

    @BindView(R.id.fast_scroller)
    FastScroller fastScroller;

    @BindView(R.id.parent_folder_name_textview)
    TextView parentFolderNameTextView;

    @BindView(R.id.recycler_wrapper_layout)
    View recyclerWrapperLayout;

    private VideoViewModel reportViewModel;
    private StorageReportLoadingView loadingIndicator;

    private DuplicateFileAdapter adapter;

    private String deviceId;

    private Unbinder unbinder;
    /**
     * Set only by onSelectAllChanged; while it is false, taps on rows change nothing.
     */
    private boolean selectMode = false;

    /**
     * This is the list the adapter is created with; showFileList later points both at the loaded
     * list.
     */
    private List<FileInfo> fileList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.remote_file_fragment, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialize();
    }

    @Override
    public void onDestroyView() {
        if (loadingIndicator != null) {
            loadingIndicator.release();
        }
        unbinder.unbind();
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteDeleteFileEvent event) {
        // Events for other devices, or events with nothing deleted, are ignored.
        if (!StringUtils.equalsNonNull(event.deviceId, deviceId)
            || event.deletedFileInfoList.size() == 0) {
            return;
        }

        onFilesDeleted(event.deletedFileInfoList);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so delete events sent while stopped are not
        // received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void showFileList(List<FileInfo> fileList) {
        resetLoadingState();

        showEmptyLayout(fileList.isEmpty(), R.string.duplicate_file_empty, true);
        this.fileList = fileList;

        adapter.setItems(fileList);

        // onRefresh updates the parent's menu from the new list, then refreshAdapter pre-selects
        // the extra copies and reports the selection count.
        onRefresh();
        refreshAdapter();
    }

    private void resetLoadingState() {
        swipeRefreshLayout.setRefreshing(false);
        switchContentFragment(true);
        setLoadingVisible(false);
        setLoading(false);
    }

    private void clearFileList() {
        fileList.clear();
        adapter.refreshAll();
    }

    private void onResourceChanged(Resource<List<FileInfo>> resource) {
        if (resource == null) return;

        switch (resource.status) {
            case SUCCESS:
                List<FileInfo> data = resource.data;
                if (data == null) return;
                showFileList(data);
                break;

            case ERROR:
                handleError(resource.error);
                break;
        }
    }

    private void handleError(VolleyError error) {
        resetLoadingState();

        // Without an error message the code stays 921; otherwise the message is parsed as the
        // status code. Only 915 selects the not-permitted text with a settings button, and any
        // other value gets the no-response text with a retry button.
        int statusCode = 921;
        if (error != null && error.getMessage() != null) {
            statusCode = Integer.parseInt(error.getMessage());
        }

        boolean isIssueHappend = statusCode != 915;

        showEmptyLayoutTexts(
                true,
                getString(isIssueHappend ? R.string.error_921_no_response : R.string.error_not_permitted),
                getString(isIssueHappend ? R.string.btn_retry : R.string.btn_go_setting)
        );
    }

    private void handleLoadingChange(Boolean finished) {
        // A null or true value sets the base loading flag unless the swipe spinner is already
        // showing; false hides the content through childListener and starts the loading view.
        if (finished == null || finished) {
            if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
                setLoading(true);
            }
        } else {
            switchContentFragment(false);
            setLoadingVisible(true);
        }
    }

    private void initialize() {
        // Nothing is set up if the fragment is detached.
        if (getContext() == null) return;

        deviceId = AppSession.getCurrentDeviceId();

        // Order matters: the view model must exist before refreshContent, and the adapter created
        // in setupRecyclerView must exist before subscribeClicks and addHeaderDecoration use it.
        // LiveData observed with the view lifecycle owner delivers values only once that owner is
        // started, which happens after this method.
        initLoadingBar();
        setupViewModel();
        setupRecyclerView();
        subscribeClicks();
        addHeaderDecoration();
        initErrorEmptyLayout(this::refreshContent);

        setSelectModeGuideVisible(false);
        refreshContent();
    }

    @Override
    public void refreshContent() {
        // This is skipped once the view is destroyed, because unbind has nulled this field.
        if (swipeRefreshLayout == null) return;
        // The old list is cleared before the job is queued, so stale rows are not shown while it
        // runs.
        clearFileList();
        reportViewModel.enqueueDuplicateFileJob();
    }

    private void subscribeClicks() {
        // The subscription is disposed at DESTROY_VIEW, so clicks stop reaching this fragment with
        // the view.
        adapter.getClickSubject()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(clickPair -> handleItemClick(clickPair));
    }

    private void handleItemClick(Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer> clickPair) throws Exception {
        RxRecyclerViewAdapter.CLICK_TYPE clickType = clickPair.first;
        Integer position = clickPair.second;

        switch (clickType) {
            case ITEM_CLICK:
                toggleSelection(position);
                break;
        }
    }

    private void toggleSelection(Integer position) {
        // Negative positions, such as RecyclerView.NO_POSITION from a holder with no current row,
        // and header rows are ignored.
        if (position < 0) {
            return;
        }

        if (adapter.isHeader(position)) {
            return;
        }

        boolean isSelected = adapter.isItemChecked(position);

        // sectionIndex holds the row's data position from toDataPosition when the row is
        // unselected, and -1 otherwise; only an unselected row while selectMode is on reaches
        // toggleItem.
        int sectionIndex;
        if (!isSelected) {
            sectionIndex = adapter.toDataPosition(position);
        } else {
            sectionIndex = -1;
        }

        if (selectMode && !isSelected) {
            toggleItem(sectionIndex);
        }
    }

    private void refreshAdapter() {
        // collectSelectableItems rebuilds selectedKeys, so any earlier manual selection is
        // replaced.
        adapter.collectSelectableItems();
        adapter.notifyDataSetChanged();
        updateSelectionUi();
    }

    private void addHeaderDecoration() {
        HeaderItemDecoration dividerItemDecoration = new HeaderItemDecoration(recyclerView, getResources().getDimensionPixelSize(R.dimen.recycler_line_height), null, adapter);
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    private void setupViewModel() {
        if (getActivity() == null) return;
        reportViewModel = new ViewModelProvider(getActivity()).get(VideoViewModel.class);
        reportViewModel.getDuplicateFileLiveEvent().observe(getViewLifecycleOwner(), this::onResourceChanged);

        reportViewModel.getDuplicateFileFinishedEvent().observe(getViewLifecycleOwner(), this::handleLoadingChange);
    }

    private void setupRecyclerView() {
        swipeRefreshLayout.setProgressViewOffset(false, -ViewUtils.dpToPx(40), ViewUtils.dpToPx(56));
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_layout_color);
        swipeRefreshLayout.setOnRefreshListener(this::onSwipeRefresh);

        RecyclerViewHelper.applyItemAnimator(recyclerView);
        RecyclerViewHelper.setVerticalLinearLayoutManager(getActivity(), recyclerView);

        adapter = new DuplicateFileAdapter(fileList);
        recyclerView.setAdapter(adapter);
        fastScroller.attach(recyclerView, swipeRefreshLayout);
    }

    private void onSwipeRefresh() {
        // A swipe during loading is ignored, so a second job is not queued on top of the first.
        if (!loading) {
            refreshContent();
        }
    }

    private void switchContentFragment(boolean visible) {
        if (childListener != null) {
            childListener.onSwitchContentFragmentBehavior(visible);
        }
    }

    @Override
    public void onRefresh() {
        // Without external storage permission, the parent's select menu is left unchanged.
        if (!ExternalStorageChecker.isExternalStorageGranted()) {
            return;
        }

        if (childListener != null) {
            childListener.onChangeSelectMode(
                    R.menu.bottom_local_cache_folder_report_menu,
                    true,
                    fileList.isEmpty() == false
            );
        }
    }

    @Override
    public void onResumeContent() {
        if (adapter == null) return;

        // More than 1000 items triggers the notification dialog, in line with the adapter's
        // 1000-key cap on selection.
        if (adapter.getDataCount() > 1000) {
            showNotificationDialog();
        }

        // isAllSelected flips the selection each time content resumes; its result is not used, and
        // updateSelectionUi reads the new state.
        adapter.isAllSelected();
        updateSelectionUi();
    }

    private void toggleItem(int sectionIndex) {
        // A sectionIndex of -1 from toggleSelection, or any index outside fileList, stops here.
        if (CollectionUtils.isIndexOutOfBounds(sectionIndex, fileList.size())) {
            return;
        }

        // Directories are not toggled; the dialog is shown instead.
        boolean isDirectory = adapter.isDirectory(sectionIndex);

        if (isDirectory) {
            showNotificationDialog();
        } else {
            adapter.toggleSelection(sectionIndex);
            updateSelectionUi();
        }
    }

    private void updateSelectionUi() {
        int selectedCount = adapter.getSelectedCount();
        boolean isSelectMode = adapter.isSelectMode();

        if (childListener != null) {
            childListener.onUpdateSelect(selectedCount, isSelectMode, false, false, false);
        }

        // The subtitle switches between the default and the alternative text depending on whether
        // the pre-selected state holds.
        parentFolderNameTextView.setText(isSelectMode ? R.string.duplicate_file_sub_title_default : R.string.duplicate_file_sub_title_else);
    }

    private void setLoadingVisible(boolean show) {
        if (show) {
            // The loading view is created over rootView on first show and then reused; hiding only
            // releases it.
            if (loadingIndicator == null) {
                loadingIndicator = new StorageReportLoadingView(getAppContext(), (ViewGroup) rootView);
            }
            loadingIndicator.startLoading();
        } else {
            if (loadingIndicator != null) {
                loadingIndicator.release();
            }
        }
    }

    private void onFilesDeleted(List<FileInfoForAction> deletedFileInfoList) {
        if (getActivity() == null) return;
        // When the size found against fileList is zero, both the view model update and the dialog
        // are skipped.
        final long deletedFileSize = FileObject.findDeletedFileSize(deletedFileInfoList, fileList);
        if (deletedFileSize == 0) return;

        reportViewModel.deleteDuplicateFiles(deletedFileInfoList);

        final BaseAppCompatActivity activity = (BaseAppCompatActivity)getActivity();
        // The dialog receives the freed size and the deleted count, and takes
        // handleContentReplacement as its callback.
        DialogShower.showCleanFileSuccessDialog(activity.getSupportFragmentManager(),
                                                activity,
                                                LocalReportContentType.DUPLICATE_FILE,
                                                deletedFileSize,
                                                deletedFileInfoList.size(),
                                                this::handleContentReplacement);
    }

    @Override
    public List<FileInfo> getSelectedFiles() {
        // Each of these accessors returns an empty list or zero until setupRecyclerView has
        // created the adapter.
        if (adapter == null) return Collections.emptyList();
        return adapter.getItems();
    }

    @Override
    public int getPageIndex() {
        if (adapter == null) return 0;
        return adapter.getSelectedCount();
    }

    @Override
    public List<String> getItemKeys() {
        if (adapter == null) return Collections.emptyList();
        // Iterables.transform yields a lazy view; copying it into an ArrayList fixes the paths at
        // the time of the call.
        return com.google.common.collect.Lists.newArrayList(
            Iterables.transform(adapter.getItems(), RemoteConfig::getLocalPath));
    }

    @Override
    public long getTotalSize() {
        if (adapter == null) return 0;
        long totalCount = 0;
        for (FileInfo fileInfo : adapter.getItems()) {
            totalCount += fileInfo.getObjectSize();
        }
        return totalCount;
    }

    @Override
    public boolean isSearchable() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public int getMenuLayoutRes() {
        return R.layout.menu_local_storage_report;
    }

    @Override
    public boolean canHandleBack() {
        return true;
    }

    @Override
    public void onSelectAllChanged(boolean isSelectAll) {
        if (adapter == null) return;
        // selectMode gates taps in toggleSelection, and swipe refresh is disabled while it is on,
        // so a reload cannot replace the list mid-selection.
        this.selectMode = isSelectAll;
        adapter.setSelectMode(isSelectAll);
        swipeRefreshLayout.setEnabled(!isSelectAll);
    }
}
