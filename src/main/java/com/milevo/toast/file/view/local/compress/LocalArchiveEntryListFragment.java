/*
 * Lists the entries of the current folder inside an archive and lets the user browse, select and
 * open them. It uses the host activity's ArchiveEntryListViewModel. The LiveData observers
 * registered in setupViewModel drive the list through Resource states, the selection count, the
 * select-all redraw, error dialogs, and the result of extracting a nested archive, which is then
 * opened. User actions such as item taps, path-bar taps and back call into the view model through
 * reload, setCurrentPath or toggleSelection. Selection changes go to the host through
 * childListener. The path bar shows up to three levels, found by splitting the current path on
 * "/".
 */
package com.milevo.toast.file.view.local.compress;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.google.common.collect.Iterables;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.common.recyclerview.FastScroller;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewListAdapter;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.TouchEffectUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.CommonEditTextDialogFragment;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.compress.CompressConfig;
import com.milevo.toast.file.compress.archivers.ArchiveEntryObject;
import com.milevo.toast.file.compress.archivers.l.ArchivePathUtils;
import com.milevo.toast.file.compress.exceptions.PasswordFailedException;
import com.milevo.toast.file.compress.exceptions.PasswordRequiredException;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.error.ErrorMessageHelper;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.view.MessageHelper;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.base.dialog.DialogShower;
import com.milevo.toast.file.view.setting.permission.checker.ExternalStorageChecker;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.trello.rxlifecycle3.android.FragmentEvent;

import java.util.Collections;
import java.util.List;

/**
 * 압축 파일을 보여주는 Fragment 다.
 */
public class LocalArchiveEntryListFragment extends BaseFragment {

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    @BindView(R.id.fast_scroller)
    FastScroller fastScroller;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.top_depth_folder_path)
    LinearLayout topFolderPathView; // 전체 상위 폴더 계층 보기 영역

    @BindView(R.id.recycler_wrapper_layout)
    View recyclerWrapperLayout;

    @BindView(R.id.parent_folder_name_textview)
    TextView parentFolderNameTextView; // 현재 폴더 이름

    @BindView(R.id.grand_parent_folder_name_textview)
    TextView grandParentFolderNameTextView; // 상위 폴더 이름

    @BindView(R.id.grand_parent_arrow_view)
    View grandParentArrowView;

    @BindView(R.id.great_grand_parent_folder_btn)
    ImageView greatGrandParentFolderButton;

    @BindView(R.id.great_grand_parent_arrow_view)
    View greatGrandParentArrowView;

    /**
     * Stays null when setupViewModel runs without an activity, which is why most methods check it
     * first.
     */
    private ArchiveEntryListViewModel viewModel;
    /**
     * Built in setupRecyclerView; subscribeItemClicks must run after it.
     */
    private ArchiveEntryListAdapter adapter;
    /**
     * Holds the ButterKnife binding from onCreateView so onDestroyView can release the bound
     * views.
     */
    private Unbinder unbinder;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Setup runs here, after the host activity's onCreate has created the view model, so the
        // activity-scoped ViewModelProvider returns that instance instead of building one without
        // the factory.
        super.onActivityCreated(savedInstanceState);

        setupView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int layoutResId = R.layout.remote_file_fragment;
        rootView = inflater.inflate(layoutResId, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }

    /**
     * Swipe refresh is disabled while the field is still bound; unbind clears the bound fields
     * afterwards.
     */
    @Override
    public void onDestroyView() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }

        unbinder.unbind();

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Uses viewModel without a null check, relying on onActivityCreated having set it before
        // onStart.
        viewModel.registerEventBus();
    }

    @Override
    public void onStop() {
        viewModel.unregisterEventBus();

        super.onStop();
    }

    /**
     * setupViewModel comes before setupRecyclerView because the adapter is built around the view
     * model, and before subscribeItemClicks via the adapter. refreshContent runs last to start the
     * first load.
     */
    private void setupView() {
        initLoadingBar();
        initErrorEmptyLayout(this::refreshContent);
        bindFolderButtons();
        setupViewModel();

        setupSwipeRefresh();
        setupRecyclerView();
        subscribeItemClicks();
        setupFolderPath();

        refreshContent();
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    private void setupRecyclerView() {
        RecyclerViewHelper.setVerticalLinearLayoutManager(getActivity(), recyclerView);
        RecyclerViewHelper.applyItemAnimator(recyclerView);

        adapter = new ArchiveEntryListAdapter(viewModel);

        recyclerView.setAdapter(adapter);

        // The fast scroller is tied to both the list and the swipe layout.
        fastScroller.attach(recyclerView, swipeRefreshLayout);
        topFolderPathView.setVisibility(View.VISIBLE);
    }

    private void setupSwipeRefresh() {
        // The refresh spinner starts 40dp above the top and settles 56dp below it.
        swipeRefreshLayout.setProgressViewOffset(false, -ViewUtils.dpToPx(40),
                ViewUtils.dpToPx(56));
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_layout_color);
        swipeRefreshLayout.setOnRefreshListener(this::refreshContent);
    }

    private void setupViewModel() {
        if (getActivity() == null) {
            return;
        }

        viewModel = new ViewModelProvider(getActivity())
                .get(ArchiveEntryListViewModel.class);

        // All observers are bound to the view lifecycle, so they stop with the view rather than
        // with the fragment.
        viewModel.observeItems(getViewLifecycleOwner(), this::onListStateChanged);
        viewModel.observeSelectedCount(getViewLifecycleOwner(), this::updateItemCount);
        viewModel.observeSelectAllState(getViewLifecycleOwner(), this::onDataChanged);
        viewModel.observeErrorMessage(getViewLifecycleOwner(), this::showMessageDialog);

        viewModel.observeResult(getViewLifecycleOwner(), this::onExtractResult);
    }

    private void bindFolderButtons() {
        // Tapping the grandparent name moves up one level and the great-grandparent button moves
        // up two; both subscriptions end at DESTROY_VIEW.
        final io.reactivex.Observable<View> parentObservable = RxViews.clicks(grandParentFolderNameTextView);
        parentObservable.compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(view -> onParentFolderClick(view));

        RxViews.clicks(greatGrandParentFolderButton)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(view -> onGrandParentFolderClick(view));
    }

    private void subscribeItemClicks() {
        adapter.getClickSubject()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(this::onItemClick);
    }

    private void onItemClick(Pair pair) throws Exception {
        // The pair holds the click type first and the adapter position second; click types other
        // than these two fall through without effect.
        RxRecyclerViewListAdapter.CLICK_TYPE type = (RxRecyclerViewListAdapter.CLICK_TYPE) pair.first;
        int position = (int) pair.second;

        switch (type) {
            case ITEM_CLICK:
                handleItemClick(position);
                break;
            case ITEM_LONG_CLICK:
                handleItemLongClick(position);
                break;
        }
    }

    private void setupFolderPath() {
        this.topFolderPathView.setVisibility(View.VISIBLE);

        TouchEffectUtils.applyPressEffect(this.greatGrandParentFolderButton);
    }

    @OnClick(R.id.parent_folder_name_textview)
    public void clickCurrentFolderName() {
        refreshContent();
    }

    private void onParentFolderClick(View view) throws Exception {
        moveUpOneLevel();
    }

    private void onGrandParentFolderClick(View view) throws Exception {
        moveUpTwoLevels();
    }

    private void handleItemClick(int position) {
        // Taps are ignored for an invalid position or while loading.
        if (!this.isSelected(position) || this.loading) {
            return;
        }

        ArchiveEntryObject entryObject = this.viewModel.getItem(position);
        if (entryObject == null) {
            return;
        }

        // In select mode a tap only toggles the entry.
        if (this.viewModel.isSelectable()) {
            this.toggleSelection(position);
            return;
        }

        if (entryObject.isDirectory()) {
            openFolder(entryObject.getPath());

        } else {
            // A file whose name is a supported archive is handed to loadFolderName, whose result
            // comes back through onExtractResult; other files do nothing on tap.
            if (CompressConfig.isSupportedArchive(entryObject.getName())) {
                this.viewModel.loadFolderName(entryObject.getPath());
            }
        }
    }

    private boolean isSelected(int position) {
        // Only checks that the view model exists and that the position is valid for it.
        return this.viewModel != null && this.viewModel.isValidPosition(position);
    }

    private void showEmptyMessage() {
        // The empty layout is shown only when the folder has no entries.
        if (hasEntries()) {
            return;
        }

        showEmptyLayout(isAllSelected(), R.string.empty_folder_message, true);
    }

    private boolean isAllSelected() {
        return this.viewModel != null && this.viewModel.isAllSelected();
    }

    private boolean hasEntries() {
        return this.viewModel != null && !this.viewModel.isEmpty();
    }

    private void handleItemLongClick(int position) {
        // Works only outside select mode. It marks the entry, asks the host to enter select mode
        // (animated unless everything is selected), and the host's setSelectMode then calls
        // onSelectAllChanged(true) to make the view model selectable.
        if (!this.isSelected(position) || this.viewModel.isSelectable()) {
            return;
        }

        this.viewModel.toggleSelection(position);
        if (this.childListener != null) {
            this.childListener.onChangeSelectMode(true, !isAllSelected());
        }

        this.updateSelectState(false);
    }

    private void updateSelectState(boolean check) {
        // True makes the view model recount the selection before it is read.
        if (check) {
            this.viewModel.updateSelectedCount();
        }

        int selectCount = this.viewModel.getSelectedCount();
        boolean allSelect = this.viewModel.isAllSelected();

        if (this.childListener != null) {
            this.childListener.onUpdateSelect(selectCount, allSelect, false, false, false);
        }
    }

    private void toggleSelection(int position) {
        if (!isSelected(position)) {
            return;
        }

        // The selection is capped at 1000: with 1000 entries selected, tapping an unselected one
        // shows the notification, while tapping a selected one still deselects it and leaves 999.
        if (!this.viewModel.isSelectedAt(position) && this.viewModel.getSelectedCount() >= 1000) {
            this.showNotificationDialog();

        } else {
            this.viewModel.toggleSelection(position);
            this.updateSelectState(false);
        }
    }

    @Override
    public void onRefresh() {
        // Entering select mode needs external storage permission; without it nothing happens.
        if (!ExternalStorageChecker.isExternalStorageGranted()) {
            return;
        }

        if (this.childListener != null) {
            this.childListener.onChangeSelectMode(true, !isAllSelected());
        }
    }

    @Override
    public void onPageChanged(int position) {
        final ArchiveEntryListViewModel vm = this.viewModel;

        if (vm == null) {
            return;
        }

        // Re-sorts the entries through the view model.
        vm.sortEntries();
    }

    @Override
    public void onResumeContent() {
        final ArchiveEntryListViewModel vm = this.viewModel;

        if (vm == null) {
            return;
        }

        int itemCount = vm.getItemCount();
        // Toggles select-all and reads the resulting count. For example, a folder of 1500 entries
        // yields 1000 selected, which meets the cap check below and shows the notice.
        boolean allSelected = vm.toggleSelectAll();
        int selectCount = vm.getSelectedCount();

        // 전체 선택 시 선택 가능한 최대 개수를 넘으면 안내한다.
        if (selectCount == 1000 && itemCount > 1000) {
            this.showNotificationDialog();
        }

        if (this.childListener != null) {
            // All-selected is reported only when the count is above zero, so an empty folder is
            // never shown as fully selected.
            this.childListener.onUpdateSelect(selectCount, allSelected && selectCount > 0, false, false, false);
        }
    }

    @Override
    public void onSelectAllChanged(boolean selectAll) {
        final ArchiveEntryListViewModel vm = this.viewModel;

        if (vm == null) {
            return;
        }

        // Leaving select mode clears every selection. While selecting, the path bar is hidden, the
        // list is padded by the bottom bar's height, and pull-to-refresh is off.
        vm.setSelectable(selectAll);
        if (!selectAll) {
            vm.deselectAll();
        }

        ViewUtils.setVisible(topFolderPathView, !selectAll);
        recyclerWrapperLayout.setPadding(0, 0, 0, selectAll
                ? getResources().getDimensionPixelSize(R.dimen.bottom_select_mode_height) : 0);
        swipeRefreshLayout.setEnabled(!selectAll);
    }

    @Override
    public void refreshContent() {
        final ArchiveEntryListViewModel vm = this.viewModel;

        if (vm != null) {
            // Without a view model nothing can load, so only the refresh spinner is stopped.
            vm.reload();
        } else if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void onListStateChanged(Resource<List<ArchiveEntryObject>> resource) {
        if (resource == null) {
            return;
        }

        switch (resource.status) {
            case SUCCESS:
                // A SUCCESS with null data is ignored and any loading indicator stays as it is.
                if (resource.data == null) {
                    return;
                }
                this.hideLoading();
                this.showEntries(resource.data);
                // The path bar is rebuilt only after a successful load, from the view model's
                // current path.
                this.updatePathViews();
                break;
            case LOADING:
                this.showLoading();
                break;
            case ERROR:
                this.handleLoadError(resource.error);
                break;
        }
    }

    private void updateItemCount(Integer itemCount) {
        // Passes the observed selected count to the adapter's refreshItem.
        adapter.refreshItem(itemCount);
    }

    private void onDataChanged(Boolean selectAll) {
        // A select-all change affects every row, so the whole list is redrawn.
        adapter.notifyDataSetChanged();
    }

    private void showEntries(List<ArchiveEntryObject> entries) {
        // scrollToTop is passed as the callback of submitList, so the empty check and the scroll
        // to the first row follow the new list.
        adapter.submitList(entries, this::scrollToTop);
    }

    private void scrollToTop() {
        if (this.recyclerView == null) {
            return;
        }

        this.showEmptyMessage();
        this.recyclerView.scrollToPosition(0);
    }

    private void showLoading() {
        // The loading bar is skipped while the pull-to-refresh spinner is already showing, so the
        // two indicators never overlap.
        if (swipeRefreshLayout == null || !swipeRefreshLayout.isRefreshing()) {
            setLoadingState(true, false);
        }
    }

    private void hideLoading() {
        setLoadingState(false, false);
        swipeRefreshLayout.setRefreshing(false);
    }

    private void showMessageDialog(String message) {
        if (this.childListener != null) {
            // Shows the message with only an OK button; both callbacks are empty because closing
            // the dialog needs no follow-up.
            this.childListener.showCommonDialog(null, message, null,
                    ViewUtils.getStringById(R.string.btn_ok), false, false,
                    null, new CommonDialogFragment.OnClickListener() {
                        @Override
                        public void onConfirm(boolean checked) {
                        }

                        @Override
                        public void onDismiss(boolean checked) {
                        }
                    });
        }
    }

    private void openFolder(String path) {
        if (getActivity() == null || viewModel == null) {
            return;
        }

        // The fast scroller is hidden and the options menu rebuilt for the new folder once the
        // view model takes the path.
        this.fastScroller.hide();
        this.viewModel.setCurrentPath(path);
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public String getFolderId() {
        // Returns "" when there is no view model.
        return (this.viewModel != null) ? this.viewModel.getCurrentPath() : "";
    }

    private void updatePathViews() {
        if (viewModel == null) {
            return;
        }

        String folderPath = getFolderId();
        boolean isRootDir = viewModel.isAtRoot();

        // The archive type in upper case labels the archive's root level.
        final String archiveType = ArchivePathUtils.getArchiveType(viewModel.filePath).toUpperCase();

        // Example: "a/b/c" gives three parts. The current name is "c", the grandparent text is
        // "b", and the great-grandparent button is shown. "a/b" shows "b" with the archive type as
        // the grandparent, and "a" shows only "a".
        final String[] paths = folderPath != null
                ? folderPath.split("/") : new String[0];
        final int pathSize = paths.length;
        final boolean greatGrandParent = pathSize > 1;
        final boolean greatGreatGrandParent = pathSize > 2;

        // A non-root path that splits into nothing, such as "/", is logged and leaves the bar
        // unchanged.
        if (!isRootDir && pathSize == 0) {
            BaseLog.d("invalid remote directory: " + folderPath);
            return;
        }

        String folderName = isRootDir ? archiveType : paths[pathSize - 1];

        this.parentFolderNameTextView.setText(folderName);

        if (greatGrandParent) {
            String grandParentName = paths[pathSize - 2];
            // At depth two the parent level is the archive root, so its type label replaces the
            // folder name.
            if (pathSize == 2) {
                grandParentName = archiveType;
            }

            this.grandParentFolderNameTextView.setText(grandParentName);
        }

        this.greatGrandParentFolderButton.setVisibility(greatGreatGrandParent
                ? View.VISIBLE : View.GONE);
        this.greatGrandParentArrowView.setVisibility(greatGreatGrandParent
                ? View.VISIBLE : View.GONE);

        this.grandParentFolderNameTextView.setVisibility(greatGrandParent
                ? View.VISIBLE : View.GONE);
        this.grandParentArrowView.setVisibility(greatGrandParent
                ? View.VISIBLE : View.GONE);

        // Text widths are recomputed because the set of visible labels depends on whether the
        // third level is shown.
        ViewUtils.adjustTextViewWidths(topFolderPathView, greatGreatGrandParent, this.parentFolderNameTextView,
                this.grandParentFolderNameTextView);
    }

    /**
     * 선택된 항목의 파일 키(path) 목록을 반환한다.
     */
    @Override
    public List<String> getItemKeys() {
        final ArchiveEntryListViewModel vm = this.viewModel;

        if (vm == null) {
            return Collections.emptyList();
        }

        // At the root with everything selected, the single key "/" stands for the whole archive,
        // matching the activity's extract_all. Otherwise each selected entry is mapped to its
        // path; without a view model the list is empty.
        if (vm.isAtRoot() && vm.isAllSelected()) {
            return Collections.singletonList("/");
        }

        return com.google.common.collect.Lists.newArrayList(Iterables.transform(vm.getSelectedItems(),
                entryObject -> entryObject.getPath()));
    }

    @Override
    public int getPageIndex() {
        // Returns the selected count; the host treats 0 as nothing selected.
        return (this.viewModel != null) ? this.viewModel.getSelectedCount() : 0;
    }

    private void onExtractResult(Resource<String> resource) {
        if (resource == null) {
            return;
        }

        switch (resource.status) {
            // SUCCESS carries the path of the extracted nested archive, which is opened. LOADING
            // shows a toast while it is extracted, and ERROR reports the error's cause together
            // with this device's name.
            case SUCCESS:
                if (resource.data == null) {
                    return;
                }
                this.setLoadingState(false, false);
                ActivityNavigator.openFile(getActivity(), resource.data, 0);
                break;
            case LOADING:
                this.setLoadingState(true, false);
                ToastHelper.showToast(this.getString(R.string.temp_extract_archive_in_archive));
                break;
            case ERROR:
                this.setLoadingState(false, false);
                Exception error = resource.error;
                Throwable cause = error != null ? error.getCause() : null;
                ToastHelper.showToast(ErrorMessageHelper.getExceptionMessage(this.getContext(), cause,
                        DriveDeviceState.getInstance().getMyDeviceName()));
                break;
        }
    }

    @Override
    public boolean handleContentReplacement() {
        // Back moves up one level; only the base class answer, at the root or at the top folder,
        // can let the host finish.
        return moveUpOneLevel();
    }

    private void moveUpTwoLevels() {
        moveUp(2);
    }

    private boolean moveUpOneLevel() {
        return moveUp(1);
    }

    // 현재 경로에서 levels 단계만큼 상위 폴더로 이동한다.
    private boolean moveUp(int levels) {
        // At the root, or when the path has exactly levels parts, the base class decides. Example:
        // "a/b/c" with levels 2 has length 3 > 2, so the folder cut at findPathTrimIndex is opened
        // and false is returned. The two-level button is only visible when the path has more than
        // two parts.
        if (this.viewModel.isAtRoot()) {
            return super.handleContentReplacement();
        }

        final String currentPath = getFolderId();
        String[] paths = currentPath != null ? currentPath.split("/") : null;
        int length = paths != null ? paths.length : -1;

        if (length == levels || length == -1) {
            return super.handleContentReplacement();

        } else if (length > levels) {
            final int lengthIndex = MessageHelper.findPathTrimIndex(currentPath, levels);
            // openFolder receives the prefix of currentPath up to the index that findPathTrimIndex
            // returns for levels.
            openFolder(currentPath.substring(0, lengthIndex));
        }

        return false;
    }

    private void handleLoadError(@Nullable VolleyError error) {
        final FragmentActivity activity = getActivity();
        // Loading is hidden first so a failed load never leaves a spinner behind.
        this.hideLoading();

        Throwable cause = null;
        if (error != null) {
            cause = error.getCause();
        }

        // A password-required or wrong-password cause asks for a password; a wrong one also shows
        // a toast first.
        if ((cause instanceof PasswordRequiredException)
                || (cause instanceof PasswordFailedException)) {

            if (cause instanceof PasswordFailedException) {
                final String invalidPassword = this.getString(R.string.label_invalid_password);
                ToastHelper.showToast(invalidPassword);
            }

            DialogShower.showEditTextDialog(getParentFragmentManager(), (BaseAppCompatActivity) activity,
                    this.getString(R.string.label_password_check),
                    this.getString(R.string.btn_cancel),
                    this.getString(R.string.btn_ok),
                    CommonEditTextDialogFragment.TYPE.PASSWORD,
                    this.getString(R.string.label_empty_password),
                    false, new CommonEditTextDialogFragment.OnClickListener() {
                        @Override
                        public void showCommonDialog(String title, String message, String positive, String negative, boolean cancellable, CommonDialogFragment.OnClickListener listener) {
                        }

                        @Override
                        public void onDismiss() {
                            // Cancelling the password dialog closes the whole screen, since the
                            // archive cannot be listed without a password.
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void onDoneEdit(String password) {
                            if (viewModel == null) {
                                return;
                            }
                            // Giving the view model the password through setKeyword is the only
                            // follow-up here; the activity's startExtract also passes getKeyword
                            // on to extraction.
                            viewModel.setKeyword(password);
                        }
                    });
        } else {
            // Any other error shows the error layout, with a message chosen from the cause.
            this.showEmptyLayoutCode(true, ErrorMessageHelper.getErrorMessageRes(cause));
        }
    }

}
