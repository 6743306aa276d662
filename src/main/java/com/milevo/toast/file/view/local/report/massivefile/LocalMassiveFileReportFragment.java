/*
 * Shows the device's large files as a selectable list, with its data coming from an
 * activity-scoped VideoViewModel. Once the view exists, setupView wires the view model observers,
 * swipe refresh, adapter and click stream, then starts a massive file job. The job status drives
 * the loading, success and error views, while the item list arrives on a separate stream and is
 * submitted to the adapter. Taps toggle selection only while select mode is on, capped at 1000
 * items, and each change is reported to childListener with the count and an all-selected flag. A
 * delete event for this device that removes files from the current list resets the view model's
 * cache and shows a success dialog.
 */
package com.milevo.toast.file.view.local.report.massivefile;

import android.content.Context;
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
import com.google.common.collect.Iterables;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.common.recyclerview.FastScroller;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewListAdapter;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.model.FileObject;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.event.RemoteDeleteFileEvent;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.file.FileInfoForAction;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.base.adapter.BaseConfigListAdapter;
import com.milevo.toast.file.view.base.dialog.DialogShower;
import com.milevo.toast.file.view.local.filelist.ListFileAdapter;
import com.milevo.toast.file.view.local.report.LocalReportContentType;
import com.milevo.toast.file.view.local.report.VideoViewModel;
import com.milevo.toast.file.view.setting.permission.checker.ExternalStorageChecker;
import com.trello.rxlifecycle3.android.FragmentEvent;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 대용량 파일 클린업 화면
 */
public class LocalMassiveFileReportFragment extends BaseFragment {

    @BindView(R.id.top_depth_folder_path)
    LinearLayout topFolderPathView;

    @BindView(R.id.parent_folder_name_textview)
    TextView parentFolderNameTextView;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    @BindView(R.id.fast_scroller)
    FastScroller fastScroller;

    @BindView(R.id.recycler_wrapper_layout)
    View recyclerWrapperLayout;

    private Unbinder unbinder;
    /**
     * Holds a ListFileAdapter, which is created only after the view model because the adapter's
     * constructor takes it.
     */
    private BaseConfigListAdapter adapter;
    private VideoViewModel viewModel;
    /**
     * Compared with the device id of each delete event; events from other devices are ignored.
     */
    private String localDeviceId; // 현재기기 아이디

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.remote_file_fragment, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupView();
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * 화면을 설정합니다.
     */
    private void setupView() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        localDeviceId = AppSession.getCurrentDeviceId();
        initLoadingBar();

        // Order matters: observeViewModel must run before setupRecyclerView, which passes
        // viewModel to ListFileAdapter, and setupRecyclerView must run before subscribeClicks,
        // which reads the adapter's click subject.
        observeViewModel();
        setupSwipeRefresh();
        setupRecyclerView();
        subscribeClicks();

        // The retry action of the error/empty layout restarts the job through refreshContent.
        initErrorEmptyLayout(this::refreshContent);

        setSelectModeGuideVisible(false);
        parentFolderNameTextView.setText(R.string.massive_file_sub_title);
        // onRefresh only sets up the select-mode menu, and only when storage permission is
        // granted; the list itself is loaded by refreshContent below regardless.
        onRefresh();

        refreshContent();
    }

    /**
     * 서버로부터 목록을 갱신합니다.
     */
    @Override
    public void refreshContent() {
        // Called from setup, swipe refresh and the error layout's retry; without a view model it
        // does nothing.
        if (this.viewModel == null) {
            return;
        }

        viewModel.reset();

        this.viewModel.enqueueMassiveFileJob();
    }

    /**
     * 리스트 뷰모델을 설정합니다.
     */
    private void observeViewModel() {
        if (getActivity() == null) {
            return;
        }

        // Scoped to the activity, so any other fragment of the same activity that asks for
        // VideoViewModel gets this same instance.
        this.viewModel = new ViewModelProvider(getActivity()).get(VideoViewModel.class);
        // All observers use the view lifecycle, so they stop with the view; the status stream only
        // toggles the loading and error views, while items reach the adapter through
        // submitFileList.
        this.viewModel.getMassiveFileLiveEvent().observe(getViewLifecycleOwner(), this::handleFileListState);
        this.viewModel.observeItems(getViewLifecycleOwner(), this::submitFileList);
        this.viewModel.observeSelectedCount(getViewLifecycleOwner(), this::onSelectedCountChanged);
        this.viewModel.observeSelectAllState(getViewLifecycleOwner(), this::refreshAdapter);
    }

    /**
     * 원격 파일 목록 상태 변경 시 처리를 수행합니다.
     *
     * @param resource 원격 파일 목록
     */
    private void handleFileListState(Resource<List<FileInfo>> resource) {
        if (resource == null) {
            return;
        }

        switch (resource.status) {
            case LOADING:
                showRefreshing();
                break;

            case SUCCESS:
                // A success without data returns before hideRefreshing, so the loading state stays
                // on.
                if (resource.data == null) {
                    return;
                }

                hideRefreshing();

                break;

            case ERROR:
                showError(resource.error);
                break;

            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered only between onStart and onStop, so delete events posted while the fragment
        // is stopped are not received here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * 리스트 어댑터를 설정합니다.
     */
    private void setupRecyclerView() {
        RecyclerViewHelper.applyItemAnimator(this.recyclerView);
        RecyclerViewHelper.setVerticalLinearLayoutManager(getActivity(), this.recyclerView);
        this.adapter = new ListFileAdapter(viewModel, true);
        this.recyclerView.setAdapter(this.adapter);
        this.fastScroller.attach(this.recyclerView, this.swipeRefreshLayout);
    }

    /**
     * 아이템 클릭 이벤트를 구독합니다.
     */
    private void subscribeClicks() {
        // The subscription ends at DESTROY_VIEW, together with the views the adapter is attached
        // to.
        this.adapter.getClickSubject()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(this::onItemClickEvent);
    }

    /**
     * 아이템 클릭 이벤트를 처리합니다.
     *
     * @param value Pair (클릭 타입, 클릭한 아이템 인덱스)
     */
    @SuppressWarnings("unchecked")
    private void onItemClickEvent(Object value) throws Exception {
        // Each value is a (click type, adapter position) pair, and the position is unboxed into an
        // int.
        Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer> pair = (Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer>) value;
        RxRecyclerViewListAdapter.CLICK_TYPE clickType = pair.first;
        int index = pair.second;

        switch (clickType) {
            case ITEM_CLICK:
                onItemClick(index);
                break;

            case ACTION_CLICK:
                onActionClick(index);
                break;

            default:
                break;
        }
    }

    /**
     * 아이템 액션 버튼 클릭 이벤트를 처리합니다.
     *
     * @param index 액션 버튼을 누른 아이템의 인덱스
     */
    private void onActionClick(int index) {
        if (!isPositionValid(index)) {
            return;
        }

        // Action clicks and item clicks behave the same: they toggle selection only while select
        // mode is on and are otherwise ignored.
        if (this.viewModel.isSelectable()) {
            toggleItemSelection(index);
        }
    }

    /**
     * 아이템의 선택 상태를 업데이트합니다.
     *
     * @param index 선택 상태를 업데이트할 파일 인덱스
     */
    private void toggleItemSelection(int index) {
        if (!isPositionValid(index)) {
            return;
        }

        // 최대 1000개까지 선택할 수 있습니다.
        if (!this.viewModel.isSelectedAt(index) && this.viewModel.getSelectedCount() >= 1000) {
            showNotificationDialog();
            return;
        }

        this.viewModel.toggleSelection(index);
        // false means the count is read as the view model already holds it, without a recount.
        updateSelectState(false);
    }

    /**
     * 아이템 클릭 이벤트를 처리합니다.
     *
     * @param index 클릭한 아이템의 인덱스
     */
    private void onItemClick(int index) {
        if (!isPositionValid(index)) {
            return;
        }

        if (viewModel.isSelectable()) {
            toggleItemSelection(index);
        }
    }

    /**
     * 아이템 선택 상태 갱신 후, 어댑터를 갱신합니다.
     *
     * @param count 선택 아이템 개수
     */
    private void onSelectedCountChanged(Integer count) {
        this.adapter.refreshItem(count);
    }

    /**
     * 리스트 스와이프 리프레쉬 설정을 초기화합니다.
     */
    private void setupSwipeRefresh() {
        // The spinner starts 40dp above the top and comes to rest 56dp down, both converted to
        // pixels.
        this.swipeRefreshLayout.setProgressViewOffset(false, -ViewUtils.dpToPx(40), ViewUtils.dpToPx(56));
        this.swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_layout_color);
        this.swipeRefreshLayout.setOnRefreshListener(() -> refreshIfNotLoading());
    }

    /**
     * 로딩 상태 검사 후, 로딩 상태가 아닐 경우에만 목록을 갱신합니다.
     */
    private void refreshIfNotLoading() {
        // A pull while a job is already loading does not queue another job.
        if (!loading) {
            refreshContent();
        }
    }

    /**
     * 리스트 제출 이후 처리를 수행합니다.
     *
     * @param pair 적용할 파일 목록
     */
    private void onListSubmitted(Pair pair) {
        updateEmptyState();
        // pair.second decides whether the view model recounts the selection before it is reported.
        updateSelectState((Boolean) pair.second);
    }

    /**
     * 리스트 어댑터에 데이터를 제출합니다.
     *
     * @param pair 적용할 파일 목록
     */
    private void submitFileList(Pair<List<FileInfo>, Boolean> pair) {
        // onListSubmitted runs as the adapter's commit callback, so the empty state and selection
        // are computed against the list actually shown.
        this.adapter.submitList(pair.first, () -> onListSubmitted(pair));
    }

    /**
     * 리스트 어댑터를 변경합니다.
     *
     * @param isSelectAll 선택 이벤트
     */
    private void refreshAdapter(Boolean isSelectAll) {
        // Every select-all change, whatever its value, rebinds all rows.
        this.adapter.notifyDataSetChanged();
    }

    /**
     * 선택 상태를 업데이트 후 리스너에 전달합니다.
     *
     * @param resetCount 선택 아이템 개수를 업데이트 할 지 여부
     */
    private void updateSelectState(boolean resetCount) {
        if (resetCount) {
            this.viewModel.updateSelectedCount();
        }

        int checkedCount = this.viewModel.getSelectedCount();
        boolean isAllSelected = this.viewModel.isAllSelected();
        if (this.childListener != null) {
            // Only the count and the all-selected flag vary here; the three trailing flags are
            // always false.
            this.childListener.onUpdateSelect(checkedCount, isAllSelected, false, false, false);
        }
    }

    /**
     * 빈 화면 상태를 업데이트합니다.
     */
    private void updateEmptyState() {
        showEmptyLayout(hasNoFiles(), R.string.massive_file_empty, true);
    }

    /**
     * 목록이 비어있는지 반환합니다.
     */
    private boolean hasNoFiles() {
        // Without a view model this returns false, so the empty layout stays hidden.
        return this.viewModel != null && this.viewModel.isListEmpty();
    }

    /**
     * 인덱스가 유효한지 검증합니다.
     *
     * @param index 검증할 파일 인덱스
     * @return 유효 여부
     */
    private boolean isPositionValid(int index) {
        // Without a view model every position counts as invalid, so the click handlers do nothing.
        return this.viewModel != null && this.viewModel.isValidPosition(index);
    }

    /**
     * 스토리지 권한 체크 후, 선택 모드 메뉴를 설정합니다.
     */
    @Override
    public void onRefresh() {
        // Without storage permission the select-mode menu is not set up.
        if (!ExternalStorageChecker.isExternalStorageGranted()) {
            return;
        }

        if (this.childListener != null) {
            this.childListener.onChangeSelectMode(R.menu.bottom_local_gather_select_mode_menu, true, true);
        }
    }

    /**
     * 전체 선택 상태를 전환하고 선택 상태를 전달합니다.
     */
    @Override
    public void onResumeContent() {
        if (this.viewModel == null) {
            return;
        }

        int allItemCount = this.viewModel.getItemCount();
        // The count is read after the toggle, so it reflects the new selection.
        boolean select = viewModel.toggleSelectAll();
        int checkedCount = this.viewModel.getSelectedCount();

        // Exactly 1000 selected out of more than 1000 items means the cap cut the selection short.
        // For example, with 1500 items select-all yields 1000 selected, the dialog is shown, and
        // the listener is told that not all items are selected; with 1000 items or fewer this
        // check never fires.
        if (checkedCount == 1000 && allItemCount > 1000) {
            showNotificationDialog();
            select = false;
        }

        if (this.childListener != null) {
            // An empty list yields 0 selected, so all-selected is reported as false even when
            // select is true.
            this.childListener.onUpdateSelect(checkedCount, select && checkedCount > 0, false, false, false);
        }
    }

    /**
     * 파일 삭제 이벤트 핸들러입니다.
     *
     * @param event 파일 삭제 이벤트
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteDeleteFileEvent event) {
        // Only deletions on this device that include at least one file are handled.
        if (!StringUtils.equalsNonNull(event.deviceId, this.localDeviceId)
                || event.deletedFileInfoList.size() == 0) {
            return;
        }

        onFilesDeleted(event.deletedFileInfoList);
    }

    /**
     * 파일 삭제 후 처리를 수행합니다.
     *
     * @param fileInfoForActionList 원격 파일 정보 목록
     */
    private void onFilesDeleted(List<FileInfoForAction> fileInfoForActionList) {
        if (getActivity() == null) {
            return;
        }

        List<FileInfo> currentFileInfoList = this.adapter.getCurrentList();

        // A size of zero means none of the deleted files matched the current list, so nothing is
        // reset and no dialog is shown.
        long removedByteSize = FileObject.findDeletedFileSize(fileInfoForActionList, currentFileInfoList);
        if (removedByteSize == 0) {
            return;
        }

        this.viewModel.resetMassiveFileCache();

        BaseAppCompatActivity activity = (BaseAppCompatActivity) getActivity();
        // The dialog's file count is the size of the whole event list, not only the files that
        // matched this list.
        DialogShower.showCleanFileSuccessDialog(activity.getSupportFragmentManager(), activity,
                LocalReportContentType.MASSIVE_FILE, removedByteSize, fileInfoForActionList.size(), this::handleContentReplacement);
    }

    @Override
    public List<FileInfo> getSelectedFiles() {
        // Returns an empty list rather than null when there is no view model.
        return this.viewModel != null ? this.viewModel.getSelectedItems() : Collections.emptyList();
    }

    @Override
    public int getPageIndex() {
        // Returns the selected count, or 0 when there is no view model.
        return this.viewModel != null ? this.viewModel.getSelectedCount() : 0;
    }

    @Override
    public List<String> getItemKeys() {
        if (this.viewModel == null) {
            return Collections.emptyList();
        }

        // Maps each selected file to its local path and copies the lazy Guava view into a new
        // ArrayList.
        return com.google.common.collect.Lists.newArrayList(Iterables.transform(getSelectedFiles(), RemoteConfig::getLocalPath));
    }

    @Override
    public long getTotalSize() {
        // Sums the object sizes of the selected files; the result is 0 when nothing is selected.
        long size = 0;
        for (FileInfo fileInfo : getSelectedFiles()) {
            size += fileInfo.getObjectSize();
        }
        return size;
    }

    @Override
    public void onSelectAllChanged(boolean select) {
        if (this.viewModel == null) {
            return;
        }

        // true enters select mode: the path header is hidden, the list gets bottom padding equal
        // to the select-mode bar height so the bar does not cover the last rows, and
        // pull-to-refresh is turned off. false reverses all three and also clears every selection.
        this.viewModel.setSelectable(select);

        if (!select) {
            this.viewModel.deselectAll();
        }

        this.topFolderPathView.setVisibility(select ? View.GONE : View.VISIBLE);

        this.recyclerWrapperLayout.setPadding(0, 0, 0,
                select ? getResources().getDimensionPixelSize(R.dimen.bottom_select_mode_height) : 0);

        this.swipeRefreshLayout.setEnabled(!select);
    }

    @Override
    public int getMenuLayoutRes() {
        return R.layout.menu_local_storage_report;
    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean canHandleBack() {
        return true;
    }

    /**
     * Progress View 표시
     */
    private void showRefreshing() {
        // When the swipe spinner is already showing, the separate loading state is not turned on
        // as well.
        if (!this.swipeRefreshLayout.isRefreshing()) {
            setLoading(true);
        }
    }

    /**
     * Progress View 숨김
     */
    private void hideRefreshing() {
        // Clears both indicators, whichever one was showing.
        this.swipeRefreshLayout.setRefreshing(false);
        setLoading(false);
    }

    /**
     * 에러 화면 표시 이벤트를 처리합니다.
     * 915 에러는 권한 없음으로, 그 외 에러는 응답 없음으로 표시합니다.
     *
     * @param error 에러 정보
     */
    private void showError(@Nullable VolleyError error) {
        hideRefreshing();

        // A null error or null message is treated as 921; otherwise the message text is parsed as
        // the code. For example, "915" shows the permission text with a settings button, and any
        // other code shows the no-response text with a retry button.
        int errorCode = (error == null || error.getMessage() == null) ? 921 : Integer.parseInt(error.getMessage());
        if (errorCode == 915) {
            showEmptyLayoutTexts(true, getString(R.string.error_not_permitted), getString(R.string.btn_go_setting));
            return;
        }

        showEmptyLayoutTexts(true, getString(R.string.error_921_no_response), getString(R.string.btn_retry));
    }
}
