/*
 * Shows a dialog that lists folders through FolderChooserViewModel. The user can open folders,
 * climb to a parent path, create a folder, and confirm the current path, which goes to
 * OnDismissListener.onSelectComplete before the dialog closes. newInstance packs the job type,
 * device id, selected path and the full paths of folder entries into arguments, which the view
 * model factory reads in setUpViewModel. Setup runs from onActivityCreated, and the view model
 * must exist first because the adapter, click subscription and button state all read it. Loading,
 * list and selection updates come back through observers bound to the view lifecycle owner and
 * drive the adapter, loading bar, error layout and select button.
 */
package com.milevo.toast.file.view.local.folderchooser;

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
import androidx.annotation.StringRes;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.recyclerview.EndlessScrollListener;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewListAdapter;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.CommonLoadingBar;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.error.CustomVolleyError;
import com.milevo.toast.file.network.error.ErrorCodeMapper;
import com.milevo.toast.file.network.error.ErrorMessageHelper;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.request.RemoteRequestManager;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.BaseAppCompatDialogFragment;
import com.milevo.toast.file.view.base.dialog.FileActionHelper;
import com.milevo.toast.file.view.base.dialog.DeviceActions;
import com.milevo.toast.file.view.main.ContentMainFragmentType;
import com.milevo.toast.file.view.MessageHelper;
import com.milevo.toast.file.view.remote.device.DeviceTypeConfig;
import com.milevo.toast.file.view.setting.permission.PermissionType;
import com.milevo.toast.file.view.setting.permission.SDCardWritePermissionKind;
import com.trello.rxlifecycle3.android.FragmentEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class DeviceFolderChooserDialogFragment extends BaseAppCompatDialogFragment {
    private static final String ARG_JOB_TYPE = "ARG_JOB_TYPE";
    private static final String ARG_DEVICE_ID = "ARG_DEVICE_ID";
    private static final String ARG_SELECTED_DIRECTORY = "ARG_SELECTED_DIRECTORY";
    private static final String ARG_SELECTED_FOLDER_LIST = "ARG_SELECTED_FOLDER_LIST";
    /**
     * Receives the chosen path from onSelectClick; when it is null, selecting only dismisses the
     * dialog.
     */
    private DeviceFolderChooserDialogFragment.OnDismissListener dismissListener;
    private View topFolderPathView;
    private TextView folderNameTextView;
    private ImageButton parentFolderButton;
    private View folderPathContainer;
    private Button selectCompleteButton;
    private RecyclerView recyclerView;
    private CommonLoadingBar loadingBar;
    private EndlessScrollListener scrollListener;
    private FolderChooserAdapter adapter;
    private FolderChooserViewModel viewModel;

    /**
     * Guards openItem so that a click is ignored before the view model exists or at a position the
     * view model rejects.
     */
    private boolean canSelectItem(int position) {
        return viewModel != null && viewModel.isValidPosition(position);
    }

    /**
     * Returns the view model's device id, which is used as the device key for display names and
     * new-folder requests; returns an empty string before setup.
     */
    private String getCurrentFolderName() {
        return viewModel != null ? viewModel.getDeviceId() : "";
    }

    private String getCurrentFolderPath() {
        return viewModel != null ? viewModel.getCurrentPath() : "";
    }

    private String getMovePath() {
        return viewModel != null ? viewModel.getSelectedDirectory() : "";
    }

    /**
     * Falls back to OFFLINE_FOLDER when there is no view model, so button text, visibility and
     * enabling use that mode.
     */
    private DeviceFolderChooserDialogFragment.TYPE getFolderType() {
        return viewModel != null ? viewModel.getJobType() : DeviceFolderChooserDialogFragment.TYPE.OFFLINE_FOLDER;
    }

    /**
     * Maps a failed load to one of three outcomes: an inline error with retry, a toast only, or a
     * toast plus dismissal that reopens the remote entry screen.
     */
    private void handleError(@Nullable VolleyError error) {
        if (error == null) {
            return;
        }

        CustomVolleyError err = (CustomVolleyError)error;
        // The normalized code is made non-negative so that the comparisons with 929 and 902 below
        // match either sign; for example -902 becomes 902.
        int errorCode = Math.abs(ErrorCodeMapper.normalizeCode(err.getErrorCode()));
        NetworkResponseError responseError = null;
        if (err.getData() != null) {
            responseError = (NetworkResponseError)err.getData();
        }

        // A response body takes priority over the numeric code. Error code "404" or detail
        // DEVICE_NOT_ACCESS closes the dialog with the timeout message built from the device
        // display name. Any other body shows a retryable network error.
        if (responseError != null) {
            String errCode = responseError.getErrorCode();
            if (!"404".equals(errCode) && !"DEVICE_NOT_ACCESS".equals(responseError.getDetailMessageCode())) {
                setErrorStateWithCode(true, R.string.network_error, R.string.btn_retry);
            } else {
                this.showErrorAndExit(ErrorMessageHelper.getTimeoutErrorMessage(DriveDeviceState.getInstance().getDeviceDisplayName(this.getCurrentFolderName())));
            }
        } else {
            // Without a response body the numeric code decides. 929 only toasts and leaves the
            // list as it is, 902 exits like the 404 case, and other codes show their mapped
            // message with a retry action.
            String errorMessage = ErrorMessageHelper.getErrorMessageByCode(errorCode);
            if (errorCode == 929) {
                ToastHelper.showToast(errorMessage);
            } else if (errorCode == 902) {
                this.showErrorAndExit(ErrorMessageHelper.getTimeoutErrorMessage(DriveDeviceState.getInstance().getDeviceDisplayName(this.getCurrentFolderName())));
            } else {
                setErrorMessageWithAction(true, errorMessage, this.getString(R.string.btn_retry));
            }
        }

    }

    /**
     * Drives the loading bar from the load status. Only SUCCESS refreshes the title and select
     * button, which both depend on the current path.
     */
    private void handleResource(Resource<Boolean> resource) {
        if (resource == null) {
            return;
        }
        switch(resource.status) {
            case LOADING: {
                showLoading();
                break;
            }
            case SUCCESS: {
                hideLoading();
                updateButtons();
                break;
            }
            case ERROR: {
                hideLoading();
                handleError(resource.error);
                break;
            }
        }
    }


    /**
     * The Boolean value is not used; any emission redraws all rows.
     */
    private void onItemsChanged(Boolean allSelected) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Forwards the emitted value unchanged to the adapter's refreshItem.
     */
    private void onSelectionChanged(Integer updateType) {
        adapter.refreshItem(updateType);
    }

    /**
     * The empty-folder check runs in the callback passed to submitList, so it is evaluated for the
     * newly submitted list.
     */
    private void onFolderListLoaded(Pair<List<FileInfo>, Boolean> data) {
        adapter.submitList(data.first, () -> {
            checkEmptyFolder();
        });
    }

    /**
     * data.second says whether to jump back to the first row. The scroll runs in the submit
     * callback, so position 0 belongs to the new list.
     */
    private void onFolderListLoadedWithScroll(Pair<List<FileInfo>, Boolean> data) {
        final boolean needScrollToTop = data.second;
        adapter.submitList(data.first, () -> scrollToTopIfNeeded(needScrollToTop));
    }

    /**
     * Toasts the message, closes this dialog, then sends the host activity to the REMOTE_ENTRY
     * screen.
     */
    private void showErrorAndExit(String errorMessage) {
        ToastHelper.showToast(errorMessage);
        dismiss();
        ActivityNavigator.openRemote(getActivity(), 0, ContentMainFragmentType.REMOTE_ENTRY, null);
    }

    /**
     * Gates the endless-scroll load-more request; it is true only when the view model reports a
     * search keyword.
     */
    private boolean canGoToParent() {
        return viewModel != null && viewModel.hasSearchKeyword();
    }

    /**
     * setUpViewModel must run first, because the adapter is built with the view model and
     * updateButtons returns early without it. The error layout's retry action re-requests the
     * current file list.
     */
    private void setupViews() {
        setUpViewModel();
        setUpRecyclerView();
        subscribeItemClicks();
        bindLoadingBar();
        bindErrorLayout(() -> {
            reloadFolder();
        });
        setUpButtons();
    }

    /**
     * Returns whether the view model's list is empty; checkEmptyFolder passes this as the flag
     * that shows the empty-folder state.
     */
    private boolean isLoading() {
        return viewModel != null && viewModel.isListEmpty();
    }

    /**
     * Reads the view model's isLoading flag. While it is true, new-folder clicks and the
     * empty-folder check are skipped.
     */
    private boolean isRootFolder() {
        return viewModel != null && viewModel.isLoading();
    }

    /**
     * Reads the view model's isLocal flag, which switches folder creation, permission checks and
     * the title source to the local-storage branch.
     */
    private boolean isSdCardPath() {
        return viewModel != null && this.viewModel.isLocal();
    }

    private void scrollToTopIfNeeded(boolean scrollToTop) {
        checkEmptyFolder();
        if (scrollToTop) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Only ITEM_CLICK is handled; other click types emitted by the adapter fall through unhandled.
     */
    private void onItemClickEvent(Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer> event) throws Exception {
        switch (event.first) {
            case ITEM_CLICK:
                openItem(event.second);
                break;
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onSelectClick(View view) {
        if (dismissListener != null) {
            dismissListener.onSelectComplete(getCurrentFolderPath());
        }
        dismiss();
    }

    /**
     * Cuts the current path at the index from findPathTrimIndex with argument 1 and navigates
     * there. The index must lie within the path length, or substring throws.
     */
    private void onParentPathClick(View view) {
        String currentPath = getCurrentFolderPath();
        int trimIndex = MessageHelper.findPathTrimIndex(currentPath, 1);
        navigateToFolder(currentPath.substring(0, trimIndex));
    }

    /**
     * Returns without action while the view model reports loading or when no activity is attached,
     * because both creation helpers cast and use the activity.
     */
    private void onNewFolderClick(View view) {
        if (isRootFolder() || getActivity() == null) {
            return;
        }

        String currentPath = getCurrentFolderPath();
        // For local paths the current folder is described as a FileInfo, split into parent
        // directory and name. Otherwise the device id and path go to the device new-folder dialog.
        if (isSdCardPath()) {
            FileInfo fileInfo = new FileInfo();
            fileInfo.setDirectory(PathUtils.getParentPath(currentPath));
            fileInfo.setObjectName(PathUtils.getFileName(currentPath));
            fileInfo.setFolder(true);
            FileActionHelper.createFolderWithFlag(getParentFragmentManager(), (BaseAppCompatActivity)getActivity(), fileInfo, false);
        } else {
            String deviceId = getCurrentFolderName();
            DeviceActions.showNewFolderDialog(getParentFragmentManager(), (BaseAppCompatActivity)getActivity(), deviceId, currentPath, false);
        }

    }

    /**
     * Does nothing while detached from an activity or before the view model exists. Otherwise the
     * view model loads the path, and its results arrive through the observers registered in
     * setUpViewModel.
     */
    private void navigateToFolder(String path) {
        if (getActivity() == null) {
            return;
        }

        FolderChooserViewModel model = viewModel;
        if (model != null) {
            model.navigateTo(path);
        }
    }

    /**
     * Keeps only the folder entries of fileInfoList and converts them to full paths with
     * RemoteConfig.getFullPath; a null list yields an empty ArrayList. For example, two files and
     * one folder give a one-element list.
     */
    public static DeviceFolderChooserDialogFragment newInstance(DeviceFolderChooserDialogFragment.TYPE type, String deviceId, String selectedPath, List<FileInfo> fileInfoList) {
        DeviceFolderChooserDialogFragment fragment = new DeviceFolderChooserDialogFragment();
        fragment.setStyle(0, R.style.FolderChooserDialog);

        Iterable<FileInfo> dirList = fileInfoList == null ? Collections.emptyList() : Iterables.filter(fileInfoList, FileInfo::isFolder);
        ArrayList<String> currentDirectoryList = Lists.newArrayList(Iterables.transform(dirList, RemoteConfig::getFullPath));


        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_JOB_TYPE, type);
        bundle.putString(ARG_DEVICE_ID, deviceId);
        bundle.putString(ARG_SELECTED_DIRECTORY, selectedPath);
        bundle.putStringArrayList(ARG_SELECTED_FOLDER_LIST, currentDirectoryList);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Opens the tapped folder by joining its object name onto the current path. It does so only
     * when the position is valid, the item exists, and checkWritePermission needs no permission
     * request.
     */
    private void openItem(int position) {
        if (!canSelectItem(position)) {
            return;
        }

        FileInfo info = viewModel.getItem(position);
        if (info == null) {
            return;
        }

        if (checkWritePermission(info)) {
            navigateToFolder(PathUtils.joinPath(viewModel.getCurrentPath(), info.getObjectName()));
        }
    }

    private void reloadFolder() {
        viewModel.requestFileList();
    }

    /**
     * The subscription is disposed on DESTROY_VIEW, the same scope as the adapter created in
     * setUpRecyclerView.
     */
    private void subscribeItemClicks() {
        adapter.getClickSubject()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(this::onItemClickEvent);
    }

    private void bindLoadingBar() {
        loadingBar = rootView.findViewById(R.id.common_loading_bar);
    }

    private void setUpRecyclerView() {
        recyclerView = rootView.findViewById(R.id.recyclerview);
        RecyclerViewHelper.setVerticalLinearLayoutManager(getActivity(), recyclerView);
        RecyclerViewHelper.addDivider(getActivity(), recyclerView, R.drawable.recycler_divider, false);
        adapter = new FolderChooserAdapter(viewModel);
        recyclerView.setAdapter(adapter);
        // onLoadMore requests the list again only when canGoToParent is true. This listener is
        // removed in onDestroyView, and its loading flag is reset in onResume.
        scrollListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                if (canGoToParent()) {
                    reloadFolder();
                }
            }

            @Override
            public void onStateChange(int newState) {
                // No-op
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * The fragment arguments go to the factory, which is how the values stored by newInstance
     * reach the view model. Observers use the view lifecycle owner, so they stop when the view is
     * destroyed.
     */
    private void setUpViewModel() {
        if (getActivity() == null) {
            return;
        }

        viewModel = new ViewModelProvider(this,
                new FolderChooserViewModel.FolderChooserViewModelFactory(
                        getActivity().getApplication(),
                        getArguments())).get(FolderChooserViewModel.class);

        viewModel.observeLoading(getViewLifecycleOwner(), this::handleResource);
        viewModel.observeItems(getViewLifecycleOwner(), this::onFolderListLoaded);
        viewModel.observeUpdates(getViewLifecycleOwner(), this::onFolderListLoadedWithScroll);

        viewModel.observeSelectedCount(getViewLifecycleOwner(), this::onSelectionChanged);
        viewModel.observeSelectAllState(getViewLifecycleOwner(), this::onItemsChanged);
    }

    /**
     * OFFLINE_FOLDER uses the select_complete label and hides the new-folder button; other types
     * use btn_ok and show it. Tapping the path bar goes to the parent folder. updateButtons runs
     * last because it needs every view found here.
     */
    private void setUpButtons() {
        Button cancelButton = rootView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this::onCancelClick);

        selectCompleteButton = rootView.findViewById(R.id.select_complete_button);
        selectCompleteButton.setText(this.getString(getFolderType() == DeviceFolderChooserDialogFragment.TYPE.OFFLINE_FOLDER ? R.string.select_complete : R.string.btn_ok));
        selectCompleteButton.setOnClickListener(this::onSelectClick);

        TextView titleTextView = rootView.findViewById(R.id.title_textview);
        titleTextView.setText(this.getString(getFolderType().titleRes));
        folderNameTextView = rootView.findViewById(R.id.folder_name_textview);

        parentFolderButton = rootView.findViewById(R.id.btn_go_to_parent_folder);
        topFolderPathView = rootView.findViewById(R.id.top_folder_path);
        folderPathContainer = rootView.findViewById(R.id.folder_path_name_container);
        folderPathContainer.setOnClickListener(this::onParentPathClick);

        Button newFolderButton = rootView.findViewById(R.id.new_folder_button);
        ViewUtils.setVisible(newFolderButton, getFolderType() != DeviceFolderChooserDialogFragment.TYPE.OFFLINE_FOLDER);
        newFolderButton.setOnClickListener(this::onNewFolderClick);
        updateButtons();
    }

    /**
     * Shows the empty-child-folder state only when the view model is not loading and its isEnabled
     * is false. The first argument is whether the list is empty.
     */
    private void checkEmptyFolder() {
        if (!isRootFolder() && viewModel != null && !viewModel.isEnabled()) {
            setErrorEmptyState(isLoading(), R.string.empty_child_folder_message, true);
        }
    }

    private void updateButtons() {
        if (viewModel == null) {
            return;
        }

        String currentFolderPath = getCurrentFolderPath();
        String deviceFolderType = viewModel.getDeviceType();
        String currentFolderName = viewModel.getDeviceId();
        // Depth counts the pieces from splitting on "/": "/a/b" gives "", "a", "b", so depth is 3
        // and hasParent is true, while "/a" gives 2. Trailing empty pieces are dropped, so ""
        // gives 1 and "/" gives 0, the only way isParsedFolder becomes false.
        int depth = currentFolderPath.split("/").length;
        boolean isParsedFolder = depth > 0;
        boolean hasParent = depth > 2;
        // Remote devices that are not Android-OS type resolve the path against the device id.
        // Otherwise a parsed path shows its storage name, and a bare "/" falls back to the
        // download chooser title.
        String title = !isSdCardPath() && !DeviceTypeConfig.isAndroidOsType(deviceFolderType) ? RemoteConfig.resolveRemotePath(currentFolderName, currentFolderPath) : (isParsedFolder ? RemoteConfig.resolveStorageName(currentFolderPath) : this.getString(R.string.download_folder_chooser_title));
        topFolderPathView.setVisibility(isParsedFolder ? View.VISIBLE : View.GONE);
        folderPathContainer.setEnabled(isParsedFolder);
        parentFolderButton.setVisibility(isParsedFolder ? View.VISIBLE : View.GONE);
        folderNameTextView.setPadding(ViewUtils.dpToPx(isParsedFolder ? 14 : 19), 0, 0, 0);
        folderNameTextView.setText(title);
        // OFFLINE_FOLDER needs depth above 2. MOVE needs a parsed path that differs from
        // getMovePath. Other types need only a parsed path.
        boolean enabled = isParsedFolder;
        if (getFolderType() == DeviceFolderChooserDialogFragment.TYPE.OFFLINE_FOLDER) {
            enabled = hasParent;
        } else if (getFolderType() == DeviceFolderChooserDialogFragment.TYPE.MOVE) {
            enabled = isParsedFolder && !StringUtils.equalsNonNull(currentFolderPath, getMovePath());
        }
        // For remote Windows devices the button is also disabled unless RemoteRequestManager
        // reports an active session for the current path.
        if (!isSdCardPath() && enabled && DeviceTypeConfig.isWindowsOsType(deviceFolderType) && !RemoteRequestManager.getInstance().isSessionActive(currentFolderPath)) {
            enabled = false;
        }

        selectCompleteButton.setEnabled(enabled);
    }

    private void hideLoading() {
        setLoadingVisible(false);
    }

    /**
     * Clears any error state when loading starts, so the loading bar is not shown alongside an old
     * error.
     */
    private void showLoading() {
        setLoadingVisible(true);
        setErrorState(false, -1);
    }

    /**
     * Returns true at once for non-local paths. For local ones it collects the storage permissions
     * needed for the target and, in MOVE mode, for the source path. If any are needed it opens the
     * permission agreement screen and returns false, so openItem does not navigate.
     */
    private boolean checkWritePermission(FileInfo info) {
        if (!isSdCardPath()) {
            return true;
        }

        Set<PermissionType> permissionTypes = AppSession.getStorageTypePermissions(Collections.singletonList(info));
        if (getFolderType() == DeviceFolderChooserDialogFragment.TYPE.MOVE) {
            permissionTypes.addAll(AppSession.getStorageTypePermissions(Collections.singletonList(getMovePath())));
        }

        boolean needRequestPermission = !permissionTypes.isEmpty();
        if (needRequestPermission) {
            ActivityNavigator.openPermissionAgreementWithKind(getActivity(), 0, Iterables.toArray(permissionTypes, PermissionType.class), SDCardWritePermissionKind.NONE);
        }

        return !needRequestPermission;
    }

    public void setOnDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViews();
    }

    /**
     * Reapplies the dialog size with the same 32dp and 112dp values that onResume uses.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.setDialogSize(ViewUtils.dpToPx(32), ViewUtils.dpToPx(112));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and kept in rootView, where the setup helpers look up their
        // views.
        this.rootView = View.inflate(this.getContext(), R.layout.device_folder_chooser_dialog_fragment, (ViewGroup)null);
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        super.onDestroyView();
    }

    /**
     * Resets the endless-scroll loading flag and lets the view model refresh if needed. This
     * relies on setupViews having created the scroll listener and the view model.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.setDialogSize(ViewUtils.dpToPx(32), ViewUtils.dpToPx(112));
        errorEmptyLayout.requestLayout();
        scrollListener.setLoading(false);
        viewModel.refreshIfNeeded();
    }

    /**
     * Closes the dialog when no arguments were set, because the view model factory is built from
     * them.
     */
    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        if (getArguments() == null) {
            dismiss();
        }
    }

    /**
     * Tolerates being called before bindLoadingBar has found the bar.
     */
    protected void setLoadingVisible(boolean visible) {
        if (loadingBar == null) {
            return;
        }
        ViewUtils.setVisible(loadingBar, visible);
    }

    public interface OnDismissListener {
        void onSelectComplete(String selectedPath);
    }

    /**
     * Each job type supplies the dialog title via titleRes and selects the button text, new-folder
     * visibility and enabling rule in setUpButtons and updateButtons.
     */
    public enum TYPE {
        OFFLINE_FOLDER(R.string.download_folder_chooser_title),
        MOVE(R.string.title_move),
        COPY(R.string.title_copy),
        COMPRESS(R.string.compress_folder_chooser_title),
        EXTRACT(R.string.extract_folder_chooser_title);

        @StringRes
        public final int titleRes;

        TYPE(@StringRes int title) {
            titleRes = title;
        }
    }
}
