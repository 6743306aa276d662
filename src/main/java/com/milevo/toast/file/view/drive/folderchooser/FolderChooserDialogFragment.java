/*
 * Shows a dialog for picking a destination folder: it first lists drives, then the folders inside
 * them, and reports the pick through OnDismissListener. FolderChooserViewModel holds the state.
 * The fragment observes its drive list, loading status, folder lists and mode changes, and swaps
 * the RecyclerView between a drive adapter and a folder adapter. Row clicks arrive on each
 * adapter's click subject and reach onItemSelected, which passes the position to the view model.
 * Setup runs in onActivityCreated, after onCreateView has inflated rootView, in a fixed order:
 * view model, then adapters, then click observation.
 */
package com.milevo.toast.file.view.drive.folderchooser;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.common.recyclerview.EndlessScrollListener;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewListAdapter;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.CommonLoadingBar;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.login.LoginCallback;
import com.milevo.toast.file.login.payco.PaycoIdWrapper;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.service.MetaDrive;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.device.DriveInfoRepository;
import com.milevo.toast.file.repository.device.GatherObjectRepository;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.BaseAppCompatDialogFragment;
import com.milevo.toast.file.view.base.dialog.BookmarkDialogs;
import com.pridalio.android.paycoid.PaycoIdError;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.trello.rxlifecycle3.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

public class FolderChooserDialogFragment extends BaseAppCompatDialogFragment {
    private View topPathView;
    private CommonLoadingBar loadingBar;

    private RecyclerView recyclerView;
    private EndlessScrollListener scrollListener;

    private FolderChooserAdapter folderAdapter;
    private ServiceAdapter driveAdapter;

    private FolderChooserViewModel viewModel;

    private TextView folderNameTextView;
    private Button selectCompleteButton;
    private ImageButton parentFolderButton;

    /**
     * Null until setOnDismissListener is called; while null, selection results and error dialogs
     * are dropped.
     */
    private OnDismissListener onDismissListener;

    // 로딩 중일 때, 로딩바 화면의 표시
    private void showLoading() {
        setLoadingVisible(true);

        // Outside a search, every load calls reset(0, false) on the scroll listener before the new
        // list arrives.
        if (!canLoadMore()) {
            scrollListener.reset(0, false);
        }
    }

    /**
     * Wires the header controls and their texts from the view model. It must run after
     * initRecyclerView because it attaches the drive adapter, so the drive list is shown first.
     */
    private void initViews() {
        Button closeButton = rootView.findViewById(R.id.close_button);

        closeButton.setOnClickListener(this::onCloseClick);

        selectCompleteButton = rootView.findViewById(R.id.select_complete_button);
        selectCompleteButton.setText(viewModel.getSelectButtonTitle());
        selectCompleteButton.setOnClickListener(this::onSelectCompleteClick);

        TextView titleTextView = rootView.findViewById(R.id.title_textview);

        titleTextView.setText(viewModel.getTitle());

        folderNameTextView = rootView.findViewById(R.id.folder_name_textview);

        parentFolderButton = rootView.findViewById(R.id.btn_go_to_parent_folder);

        topPathView = rootView.findViewById(R.id.top_path);
        // The path bar stays hidden until onViewModeChanged leaves drive mode.
        topPathView.setVisibility(View.GONE);

        View folderPathNameContainer =
                rootView.findViewById(R.id.folder_path_name_container);

        folderPathNameContainer.setOnClickListener(this::onFolderPathClick);

        Button newFolderButton = rootView.findViewById(R.id.new_folder_button);

        newFolderButton.setOnClickListener(this::onNewFolderClick);

        recyclerView.setAdapter(driveAdapter);
    }

    // 현재의 상태에 따른 화면 업데이트
    private void updateUi() {
        // parentFolderButton is set only in initViews, so this skips observer callbacks that
        // arrive before the views are wired.
        if (viewModel == null || parentFolderButton == null) {
            return;
        }

        MetaObject object = getCurrentObject();
        String folderName = "";

        // In drive mode, or when there is no current folder, the header name becomes an empty
        // string.
        if (!isDriveMode() && object != null) {
            folderName = object.getObjectName();
        }

        setFolderName(folderName);

        // The select button's enabled state follows the view model in both modes.
        selectCompleteButton.setEnabled(viewModel.canSelectCurrentFolder());
    }

    // 텍스트뷰를 통한 폴더이름 설정
    private void setFolderName(String folderName) {
        folderNameTextView.setText(folderName);
    }

    private void showErrorDialog(String message) {
        // With no host listener there is nowhere to show the dialog, so the error goes unshown.
        if (onDismissListener == null) {
            return;
        }

        onDismissListener.showCommonDialog(getString(R.string.notification), message, null,
                getString(R.string.btn_ok), false, new CommonDialogFragment.OnClickListener() {
                    @Override
                    public void onDismiss(boolean isNegative) {
                        //확인 버튼만 사용
                    }

                    @Override
                    public void onConfirm(boolean optionSelected) {
                        // Confirming always opens login, since handleNetworkError raises this
                        // dialog only for session errors.
                        ActivityNavigator.startLogin(getActivity(), 0, null);
                    }
                });
    }

    private void handleLoadError(VolleyError error) {
        BaseLog.d("load file list API failed. - " + ErrorClassifier.getErrorBody(error));

        // Errors that arrive before initViews are only logged.
        if (parentFolderButton == null) {
            return;
        }

        NetworkResponseError responseError = ErrorClassifier.toNetworkResponseError(error);

        // Errors handleNetworkError accepts stop here; all others become a message.
        if (handleNetworkError(responseError)) {
            return;
        }

        String errorMessage = responseError.getErrorMessage();

        boolean errorShown = isErrorShown();

        setErrorMessage(errorShown, errorMessage);

        // setErrorMessage always gets the message. A toast is added only when the list is not
        // empty and a search keyword is set; an empty list or a plain folder list skips the toast.
        if (errorShown || !canLoadMore()) {
            return;
        }

        ToastHelper.showToast(errorMessage);
    }

    // Resource<Boolean> 객체를 상태에 따라 처리
    private void handleResource(Resource<Boolean> resource) {
        if (resource == null) {
            return;
        }

        // LOADING shows the spinner. SUCCESS and ERROR both hide it first, then either refresh the
        // header or report the error.
        switch (resource.status) {
            case LOADING:
                showLoading();
                break;

            case SUCCESS:
                hideLoading();
                updateUi();
                break;

            case ERROR:
                hideLoading();
                handleLoadError(resource.error);
                break;
        }
    }

    private void submitDriveList(List<MetaDrive> driveList) {
        // The empty check runs in the commit callback, so it sees the list the adapter has just
        // applied.
        driveAdapter.submitList(driveList, () -> updateEmptyStateForDrives(driveList));
    }

    private void onViewModeChanged(boolean reset) {
        if (driveAdapter == null) {
            return;
        }

        boolean isDriveMode = isDriveMode();

        // Only when reset is true is the adapter swapped and observeEvents run again. Otherwise
        // just the path bar and header are refreshed.
        if (reset) {
            // 서랍/폴더 모드에 따라 adapter 를 새로 세팅해줌
            if (isDriveMode) {
                recyclerView.setAdapter(driveAdapter);
            } else {
                recyclerView.setAdapter(folderAdapter);
            }

            // click observer 다시 달아줌
            observeEvents();
        }

        // The path bar is visible only in folder mode.
        ViewUtils.setVisible(topPathView, !isDriveMode);
        updateUi();
    }

    /**
     * Only pair.first is used; the empty state is recomputed after the commit.
     */
    private void submitFolderPair(Pair<List<MetaObject>, Boolean> pair) {
        folderAdapter.submitList(pair.first, this::updateEmptyStateForError);
    }

    private void submitFolderList(List<MetaObject> itemList) {
        // Unlike the other folder submits, this one also calls notifyDataSetChanged after the
        // commit, so every row is rebound even where the diff found no change.
        folderAdapter.submitList(itemList, this::refreshFolderList);
    }

    private void submitFolderPageWithScroll(Pair<List<MetaObject>, Boolean> pair) {
        // pair.second decides whether the list jumps back to its first row once the commit
        // finishes.
        boolean smoothScroll = pair.second;

        folderAdapter.submitList(pair.first,
                () -> scrollFolderListToTop(smoothScroll));
    }

    /**
     * Paging and error toasts depend only on whether the view model has a search keyword.
     */
    private boolean canLoadMore() {
        return viewModel != null && viewModel.hasSearchKeyword();
    }

    // viewmodel, recylerview, 리스너 등의 init 함수들 모음
    private void initAll() {
        // The view model comes first because both adapters take it. The adapters must exist before
        // observeEvents subscribes to their click subjects. The drive reload is queued through
        // runTask before initViews attaches the drive adapter.
        initViewModel();
        initLoadingBar();
        // The empty/error view the list states and onResume use; its retry reloads the drives.
        bindErrorLayout(this::reloadDrive);
        initRecyclerView();
        observeEvents();
        runTask(() -> reloadDrive());
        initViews();
    }

    private boolean isErrorShown() {
        return viewModel != null && viewModel.isListEmpty();
    }

    /**
     * True while the view model reports loading. Item taps, path taps and new-folder taps all
     * return early in that case.
     */
    private boolean isRootFolder() {
        return viewModel != null && viewModel.isLoading();
    }

    // 서랍 상태임을 체크
    private boolean isDriveMode() {
        return viewModel != null && viewModel.isShowingDrives();
    }

    // 서랍 리스트에 아이템이 없는 경우 처리
    private void updateEmptyStateForDrives(List itemList) {
        // A null list counts as not empty, so the empty view is hidden.
        boolean isListEmpty = (itemList != null && itemList.size() == 0);

        setEmptyVisible(isListEmpty);
    }

    private void updateEmptyStateForError() {
        setEmptyVisible(isErrorShown());
    }

    private void refreshFolderList() {
        setEmptyVisible(isErrorShown());
        folderAdapter.notifyDataSetChanged();
    }

    private void scrollFolderListToTop(boolean smoothScroll) {
        setEmptyVisible(isErrorShown());
        if (smoothScroll) {
            recyclerView.scrollToPosition(0);
        }
    }

    // 폴더 아이템 클릭 시 처리
    @SuppressWarnings("unchecked")
    private void onFolderItemClick(Pair pair) throws Exception {
        RxRecyclerViewListAdapter.CLICK_TYPE clickType =
                (RxRecyclerViewListAdapter.CLICK_TYPE) pair.first;
        int position = (int) pair.second;

        // Only ITEM_CLICK is acted on; long clicks and action clicks from folder rows are ignored.
        switch (clickType) {
            case ITEM_CLICK:
                onItemSelected(position);
                break;

            default:
                break;
        }
    }

    // 서랍 아이템 클릭 시 처리
    @SuppressWarnings("unchecked")
    private void onDriveItemClick(Pair pair) throws Exception {
        RxRecyclerViewListAdapter.CLICK_TYPE clickType =
                (RxRecyclerViewListAdapter.CLICK_TYPE) pair.first;
        int position = (int) pair.second;

        // As with folder rows, only ITEM_CLICK from drive rows leads anywhere.
        switch (clickType) {
            case ITEM_CLICK:
                onItemSelected(position);
                break;
            default:
                break;
        }
    }

    // 폴더선택 다이얼로그 닫기 버튼 클릭 시 처리
    private void onCloseClick(View view) {
        dismiss();
    }

    // 폴더 선택 완료 버튼 클릭 시 처리
    private void onSelectCompleteClick(View view) {
        MetaObject object = null;

        if (viewModel != null) {
            object = viewModel.getCurrentObject();
        }

        // Nothing is reported in drive mode, with no current folder, or with no listener, but the
        // dialog is dismissed in every case.
        if (!isDriveMode() && object != null && onDismissListener != null) {
            String objectPath = FileTypeConfig.getObjectPath(object);

            String driveId = object.getDriveId();

            onDismissListener.onSelectComplete(object.getObjectId(), object.getObjectName(),
                    objectPath, driveId);
        }

        dismiss();
    }

    // 폴더 경로 영역 클릭 시 처리
    private void onFolderPathClick(View view) {
        if (isRootFolder()) {
            return;
        }

        if (viewModel != null) {
            // The new list and mode arrive later through the view model's observers.
            viewModel.navigateUp();
        }
    }

    // 폴더선택 다이얼로그의 새 폴더 생성 버튼 클릭시 처리
    private void onNewFolderClick(View view) {
        if (isRootFolder() || getActivity() == null) {
            return;
        }

        if (viewModel != null) {
            // The folder is created under the current folder. The host activity must be a
            // BaseAppCompatActivity, or the cast throws ClassCastException.
            BookmarkDialogs.startNewFolderFlow(getActivity().getSupportFragmentManager(),
                    (BaseAppCompatActivity) getActivity(), viewModel.getCurrentObjectId(),
                    null, null, null, false);
        }
    }

    /**
     * Every argument goes into the bundle under a fixed key, and initViewModel hands that bundle
     * to FolderChooserViewModel.Factory through getArguments.
     */
    public static FolderChooserDialogFragment newInstance(String title, String selectButtonTitle,
            ArrayList<String> folderIdDenyList,
            String targetDriveId, boolean showDrivePage, String urlType,
            ArrayList<String> folderIdAllowList) {
        FolderChooserDialogFragment fragment = new FolderChooserDialogFragment();

        fragment.setStyle(STYLE_NORMAL, R.style.FolderChooserDialog);

        Bundle values = new Bundle();

        values.putString("ARG_TITLE", title);
        values.putString("ARG_SELECT_BUTTON_TITLE", selectButtonTitle);
        values.putStringArrayList("ARG_FOLDER_OBJECT_ID_LIST", folderIdDenyList);
        values.putString("ARG_DRIVE_ID", targetDriveId);
        values.putBoolean("ARG_IS_OTHER_SERVICE_ENABLED", showDrivePage);
        values.putString("ARG_JOB_TYPE", urlType);
        values.putStringArrayList("ARG_SELECTED_FOLDER_ID_LIST", folderIdAllowList);

        fragment.setArguments(values);

        return fragment;
    }

    // 아이템 클릭 시 폴더이름을 재설정해주고
    // viewmodel 쪽으로 클릭한 아이템의 포지션 정보를 전달하는 함수
    private void onItemSelected(int position) {
        if (viewModel == null || isRootFolder()) {
            return;
        }

        MetaDrive selectedDrive = null;

        // In drive mode the drive's display name is shown at once, before the view model reacts.
        // In folder mode the header waits for updateUi.
        if (isDriveMode()) {
            selectedDrive = viewModel.getDrive(position);
        }

        if (selectedDrive != null) {
            setFolderName(selectedDrive.getDisplayName());
        }

        viewModel.selectItem(position);
    }

    private void reloadDrive() {
        viewModel.reloadItems();
    }

    // 폴더 아이템 클릭 시 CLICK_TYPE 에 따른 callback 세팅 및 driveAdapter.getClickSubject() 이벤트 옵저빙
    private void observeEvents() {
        // Both subscriptions end when the fragment's view is destroyed.
        folderAdapter.getClickSubject()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(this::onFolderItemClick);

        driveAdapter.getClickSubject()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(this::onDriveItemClick);
    }

    // 로딩바 뷰 찾기
    private void initLoadingBar() {
        loadingBar = rootView.findViewById(R.id.common_loading_bar);
    }

    // 모래시계 숨기기
    private void hideLoading() {
        setLoadingVisible(false);
        scrollListener.setLoading(false);
    }

    // 폴더 리스트 리사이클러 뷰 초기화 및 스크롤 리스너 추가
    private void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.recyclerview);

        RecyclerViewHelper.setVerticalLinearLayoutManager(getActivity(), recyclerView);

        RecyclerViewHelper.addDivider(getActivity(), recyclerView, R.drawable.recycler_divider,
                false);

        folderAdapter = new FolderChooserAdapter(viewModel);
        driveAdapter = new ServiceAdapter(viewModel);

        // onLoadMore reloads only during a search; otherwise reaching the end of the list does
        // nothing.
        scrollListener = new EndlessScrollListener() {
            @Override
            public void onStateChange(int state) {
            }

            @Override
            public void onLoadMore() {
                if (canLoadMore()) {
                    reloadDrive();
                }
            }
        };

        recyclerView.addOnScrollListener(scrollListener);
    }

    private void setEmptyVisible(boolean visible) {
        // Every empty state in this dialog shows the same empty-child-folder message.
        setErrorEmptyState(visible, R.string.empty_child_folder_message, true);
    }

    // 폴더 선택 다이얼로그 viewModel 초기화 및 Observer 등록
    private void initViewModel() {
        viewModel =
                new ViewModelProvider(this, new FolderChooserViewModel.Factory(
                        getActivity().getApplication(), getArguments(),
                        GatherObjectRepository.getInstance(), DriveInfoRepository.getInstance()))
                        .get(FolderChooserViewModel.class);

        // The drive list is observed against the fragment itself, and every other stream against
        // the view lifecycle owner.
        viewModel.observeDrives(this, this::submitDriveList);
        viewModel.observeLoading(getViewLifecycleOwner(), this::handleResource);
        viewModel.observeItems(getViewLifecycleOwner(), this::submitFolderPair);
        viewModel.observeUpdates(getViewLifecycleOwner(), this::submitFolderPageWithScroll);
        viewModel.observeItemList(getViewLifecycleOwner(), this::submitFolderList);
        viewModel.observeSelectable(getViewLifecycleOwner(), this::onViewModeChanged);
    }

    /**
     * 네트워크 에러에 따른 처리를 위한 함수
     *
     * @return 에러를 처리했는지 여부
     */
    protected boolean handleNetworkError(NetworkResponseError error) {
        // Only two cases are handled. Code 401 shows the error dialog at once. Code 403 with
        // detail USER_NOT_FOUND logs the account out first and shows the dialog whether logout
        // succeeds or fails; a cancelled logout shows nothing. Any other code, such as 500,
        // returns false and the caller shows the message instead.
        final String errorCode = error.getErrorCode();
        final String message = error.getErrorMessage();
        final String detailMessageCode = error.getDetailMessageCode();

        if (ObjectsCompat.equals(errorCode, "401")) {
            showErrorDialog(message);

            return true;
        }

        if (ObjectsCompat.equals(errorCode, "403")
                && ObjectsCompat.equals(detailMessageCode, "USER_NOT_FOUND")) {
            PaycoIdWrapper.INSTANCE.logOut(getActivity(), new LoginCallback<Void, PaycoIdError>() {
                @Override
                public void onSuccess(Void data) {
                    showErrorDialog(message);
                }

                @Override
                public void onFail(PaycoIdError error) {
                    showErrorDialog(message);
                }

                @Override
                public void onCancel() {
                    // do nothing
                }
            });

            return true;
        }

        return false;
    }

    protected void setLoadingVisible(boolean visible) {
        ViewUtils.setVisible(loadingBar, visible);
    }

    @Nullable
    public MetaObject getCurrentObject() {
        return viewModel != null ? viewModel.getCurrentObject() : null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initAll();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The same dialog size is applied again after a configuration change and on every resume.
        setDialogSize(ViewUtils.dpToPx(32), ViewUtils.dpToPx(112));
    }

    // 다이얼로그 프래그먼트의 화면 부분 inflate 하여 생성
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getContext(), R.layout.folder_chooser_dialog_fragment, null);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        setDialogSize(ViewUtils.dpToPx(32), ViewUtils.dpToPx(112));

        // The error view is laid out again and the scroll listener's loading flag is cleared, so
        // paging can fire again after the dialog returns; then refreshIfPending is called on the
        // view model.
        errorEmptyLayout.requestLayout();

        scrollListener.setLoading(false);

        viewModel.refreshIfPending();
    }

    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // newInstance always sets arguments; a fragment built without them is dismissed as soon as
        // its dialog is set up.
        if (getArguments() == null) {
            dismiss();
        }
    }

    public void setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
    }

    /**
     * Implemented by the host. onSelectComplete receives the chosen folder's id, name, path and
     * drive id, and showCommonDialog shows this fragment's error notifications.
     */
    public interface OnDismissListener {

        void onSelectComplete(String folderId, String folderName, String folderPath,
                String targetDriveId);

        void showCommonDialog(String title, String message, String cancelLabel,
                String okLabel, boolean hasCheckBox,
                CommonDialogFragment.OnClickListener listener);
    }
}
