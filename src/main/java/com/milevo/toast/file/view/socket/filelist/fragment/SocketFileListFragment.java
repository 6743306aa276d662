/*
 * Shows the files of one remote socket storage, selected by the client key argument, as a list or
 * a grid, and lets the user browse folders, select items and run file actions on them. Every
 * server operation is a request object passed through dispatchAction to a SocketFileListReducer
 * view model, which is built with a single middleware around SocketStorageUseCase. The fragment
 * never reads results directly: it observes the view model's state and handleViewState switches on
 * the state type to refresh the adapter, the folder path header, toasts, dialogs or the error
 * layout. Adapter clicks and path header clicks come in as Rx streams, and copy, move and add
 * events from the EventBus arrive only between onStart and onStop. The binding is null once the
 * view is destroyed, and the shared loading flag blocks navigation and refresh while a load or
 * download is running.
 */
package com.milevo.toast.file.view.socket.filelist.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import app.ui.binding.FolderPathHeaderBinding;
import app.ui.binding.RemoteFileFragmentBinding;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.CollectionUtils;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.CommonEditTextDialogFragment;
import com.milevo.toast.file.common.view.FileOpener;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.model.socket.SocketFileObject;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.cache.FileObjectCacheManager;
import com.milevo.toast.file.repository.socket.SocketStorageRepositoryImpl;
import com.milevo.toast.file.socket.SocketStorageErrorExtension;
import com.milevo.toast.file.socket.domain.entity.setting.SocketClientSetting;
import com.milevo.toast.file.socket.domain.usecase.SocketStorageUseCase;
import com.milevo.toast.file.socket.event.AddSocketFileEvent;
import com.milevo.toast.file.socket.event.SocketFileCompleteCopyEvent;
import com.milevo.toast.file.socket.event.SocketFileCompleteMoveEvent;
import com.milevo.toast.file.view.MessageHelper;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.base.BaseProgressBarDialogFragment;
import com.milevo.toast.file.view.base.dialog.DialogShower;
import com.milevo.toast.file.view.base.dialog.SheetDialogs;
import com.milevo.toast.file.view.base.dialog.SocketFileCopyMoveHelper;
import com.milevo.toast.file.view.navigation.bottomsheet.actionsheet.ActionSheetConfig;
import com.milevo.toast.file.view.navigation.bottomsheet.actionsheet.SocketFileActionSheet;
import com.milevo.toast.file.view.socket.filelist.presentation.flux.SocketFileListMiddleware;
import com.milevo.toast.file.view.socket.filelist.presentation.flux.SocketFileListReducer;
import com.milevo.toast.file.view.socket.filelist.flux.request.AuthRequest;
import com.milevo.toast.file.view.socket.filelist.flux.request.ChannelRequest;
import com.milevo.toast.file.view.socket.filelist.flux.request.ConnectRequest;
import com.milevo.toast.file.view.socket.filelist.flux.request.DisconnectRequest;
import com.milevo.toast.file.view.socket.filelist.flux.request.DeleteFilesRequest;
import com.milevo.toast.file.view.socket.filelist.flux.request.DownloadFileRequest;
import com.milevo.toast.file.view.socket.filelist.flux.request.KeepAliveRequest;
import com.milevo.toast.file.view.socket.filelist.flux.request.LabeledFileRequest;
import com.milevo.toast.file.view.socket.filelist.flux.request.MessageRequest;
import com.milevo.toast.file.view.socket.filelist.flux.request.PingRequest;
import com.milevo.toast.file.view.socket.filelist.flux.request.SessionRequest;
import com.milevo.toast.file.view.socket.filelist.flux.request.SocketMessage;
import com.milevo.toast.file.view.socket.filelist.flux.request.TokenRequest;
import com.milevo.toast.file.view.socket.filelist.fragment.adapter.FileGridAdapter;
import com.milevo.toast.file.view.socket.filelist.fragment.adapter.FileListAdapter;
import com.milevo.toast.file.view.socket.filelist.fragment.adapter.SelectableFileAdapter;
import com.milevo.toast.file.view.socket.filelist.presentation.viewstate.FileListViewState;
import com.milevo.toast.file.view.socket.filelist.presentation.viewstate.SocketFileListViewStateType;
import com.milevo.toast.file.view.socket.folderchooser.ui.SocketFolderChooserDialogFragment;
import com.milevo.toast.file.view.socket.pair.StringPair;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.trello.rxlifecycle3.android.FragmentEvent;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as a content page for a host screen, which it notifies through childListener about
 * selection, float button visibility and when it should close this content.
 */
public class SocketFileListFragment extends BaseFragment implements BaseFragment.ViewTypeProvider {

    /**
     * Holds the adapter click and path header click subscriptions. Each of them is also bound
     * until DESTROY_VIEW through bindUntilEvent.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set in onCreateView and cleared in onDestroyView, so any method that touches views returns
     * early while it is null.
     */
    @Nullable private RemoteFileFragmentBinding binding;

    /**
     * ViewModelProvider returns the existing instance for this fragment if there is one, so the
     * initial state and middleware given to the factory only take effect the first time.
     */
    private SocketFileListReducer viewModel;
    /**
     * Replaced by onReady or onRelease whenever the layout is built, so a new list or grid adapter
     * starts with no selection.
     */
    private SelectableFileAdapter adapter;
    /**
     * Created anew for each download in showDownloadProgress and dismissed through stopLoading.
     */
    private BaseProgressBarDialogFragment progressDialog;

    /**
     * Stops every loading indicator first, then lets SocketStorageErrorExtension handle
     * socket-specific errors. The retry layout is shown only when that check returns false.
     */
    private void handleError(Throwable error) {
        error.printStackTrace();
        stopLoading();
        // finishContent is passed as the callback, so the extension can ping the server and ask
        // the host to close this content.
        if (!SocketStorageErrorExtension.checkSocketError(getActivity(), error, this::finishContent)) {
            // The retry button calls refreshIfIdle, which initErrorEmptyLayout registered in
            // setupUi. The float button is hidden because uploads and new folders make no sense
            // without a listing.
            showEmptyLayoutIndexed(true, R.string.error_socket_server_disconnected, R.string.btn_retry);
            setFloatButtonVisibility(false);
        }
    }

    /**
     * Clears all three progress indicators together: the base loading bar, the pull-to-refresh
     * spinner and the download dialog.
     */
    private void stopLoading() {
        if (binding == null) {
            return;
        }

        setLoading(false);
        binding.swipeRefreshLayout.setRefreshing(false);

        dismissProgressDialog();
    }

    /**
     * setupUi runs first so the adapter exists before the view model's state observer can deliver
     * a state. The float button stays hidden until updateFileList shows it with the first listing.
     */
    private void initialize() {
        setupUi();
        initViewModelAndLoad();
        setFloatButtonVisibility(false);
    }

    private void setupUi() {
        initLoadingBar();
        setupViews();
        subscribePathButtons();
        // The error layout's retry action goes through refreshIfIdle, so tapping it during a load
        // does nothing.
        initErrorEmptyLayout(this::refreshIfIdle);
    }

    private boolean isErrorState() {
        return viewModel != null
                && viewModel.getState() != null
                && viewModel.getState().getType() == SocketFileListViewStateType.ERROR;
    }

    /**
     * A missing path counts as root, so navigation from an uninitialised state closes the content
     * rather than trimming a path.
     */
    private boolean isRootPath() {
        String path = getPathOrNull();
        return path == null || ObjectsCompat.equals(path, "/");
    }

    /**
     * Skips the refresh while a load or a swipe refresh is already running, which prevents
     * duplicate requests from a repeated retry tap.
     */
    private void refreshIfIdle() {
        if (loading || binding == null || binding.swipeRefreshLayout.isRefreshing()) {
            return;
        }
        refreshContent();
    }

    /**
     * Called each time a new adapter is created, so every adapter's click subject has exactly one
     * live subscription for the current view.
     */
    private void subscribeItemClicks() {
        disposables.add(
                adapter.getClickSubject()
                        .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                        .subscribe(this::handleClick)
        );
    }

    /**
     * The adapter emits pairs of click type and position, and the casts depend on that order.
     * ACTION_CLICK is the per-item action button.
     */
    private void handleClick(Pair pair) throws Exception {
        RxRecyclerViewAdapter.CLICK_TYPE clickType = (RxRecyclerViewAdapter.CLICK_TYPE) pair.first;
        int position = (Integer) pair.second;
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
            default:
                break;
        }
    }

    private void onSwipeRefresh() {
        if (!loading) {
            refreshContent();
        }
    }

    /**
     * The two ancestor labels navigate up by depth 1 and depth 2, and tapping the current folder
     * name reloads it.
     */
    private void subscribePathButtons() {
        if (binding == null) {
            return;
        }

        FolderPathHeaderBinding pathHeader = binding.topDepthFolderPath;

        disposables.add(
                RxViews.fastClicks(pathHeader.grandParentFolderNameTextView)
                        .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                        .subscribe(this::onFirstPathClick)
        );

        disposables.add(
                RxViews.fastClicks(pathHeader.greatGrandParentFolderButton)
                        .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                        .subscribe(this::onSecondPathClick)
        );

        disposables.add(
                RxViews.fastClicks(pathHeader.parentFolderNameTextView)
                        .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                        .subscribe(this::onCurrentPathClick)
        );
    }

    private void onFirstPathClick(View v) throws Exception {
        navigateToFirstPath();
    }

    private void onSecondPathClick(View v) throws Exception {
        navigateToSecondPath();
    }

    private void onCurrentPathClick(View v) throws Exception {
        refreshContent();
    }

    /**
     * Runs when the connection completes. It shows the path header and opens a session on the
     * state's path, or on "/" when no path is known yet. The listing then arrives as
     * COMPLETE_FETCH_FILE_LIST.
     */
    private void loadFileList() {
        if (binding == null) {
            return;
        }

        ViewUtils.setVisible(binding.topDepthFolderPath.getRoot(), true);

        FileListViewState state = viewModel.getState();
        String path = state != null && state.getPath() != null ? state.getPath() : "/";

        dispatchAction(SessionRequest.builder()
                .path(path)
                .build()
        );
    }

    /**
     * Builds either the grid or the list through onRelease or onReady, based on the view type
     * saved in preferences. Both also create the adapter and subscribe to its clicks.
     */
    private void setupViews() {
        if (binding == null) {
            return;
        }

        // The spinner starts 40dp above the top edge and pulls down to 56dp.
        binding.swipeRefreshLayout.setProgressViewOffset(false, -ViewUtils.dpToPx(40), ViewUtils.dpToPx(56));
        binding.swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_layout_color);
        binding.swipeRefreshLayout.setOnRefreshListener(this::onSwipeRefresh);

        if (getViewType() == ViewType.GRID) {
            onRelease();
        } else {
            onReady();
        }
    }

    /**
     * Empties the visible list before a new folder or refresh loads, so entries from the previous
     * listing are not shown under the new path.
     */
    private void clearItems() {
        adapter.setFiles(new ArrayList<>());
    }

    /**
     * The initial state is INITIAL at "/". The middleware gets a use case bound to this client
     * key.
     */
    private void initViewModelAndLoad() {
        String clientKey = getClientKeyArgument();
        FileListViewState state = FileListViewState.builder()
                .setType(SocketFileListViewStateType.INITIAL)
                .setPath("/")
                .build();
        SocketFileListMiddleware middleware = new SocketFileListMiddleware(new SocketStorageUseCase(clientKey, new SocketStorageRepositoryImpl()));
        viewModel = new ViewModelProvider(
                this,
                new SocketFileListReducer.Factory(state, Collections.singletonList(middleware))
        ).get(SocketFileListReducer.class);

        // Observing with the view lifecycle owner stops delivery when the view is destroyed, so
        // handleViewState is not called with a stale binding.
        viewModel.getStateLiveData().observe(getViewLifecycleOwner(), this::handleViewState);

        // TokenRequest starts the connection sequence. Its progress comes back as state types such
        // as COMPLETE_CONNECT, which in turn triggers loadFileList.
        dispatchAction(TokenRequest.builder()
                .clientKey(clientKey)
                .build());
    }

    /**
     * Falls back to an empty string when there are no arguments or the key is absent. newInstance
     * writes the key.
     */
    private String getClientKeyArgument() {
        Bundle bundle = getArguments();
        return bundle == null ? "" : bundle.getString("ARG_CLIENT_KEY", "");
    }

    /**
     * The dialog is pre-filled with the current name. The new name is sent as LabeledFileRequest,
     * and its result arrives as COMPLETE_RENAME.
     */
    private void showRenameDialog(SocketFileObject socketFile) {
        if (getActivity() == null || viewModel == null) {
            return;
        }

        String title = getString(R.string.rename);

        DialogShower.showEditTextDialog(
                getActivity().getSupportFragmentManager(),
                (BaseAppCompatActivity) getActivity(),
                title,
                getString(R.string.btn_cancel),
                getString(R.string.btn_ok),
                CommonEditTextDialogFragment.TYPE.RENAME_FILE,
                socketFile.getObjectName(),
                !socketFile.isFolder(),
                new CommonEditTextDialogFragment.OnClickListener() {
                    @Override
                    public void onDoneEdit(String newName) {
                        dispatchAction(LabeledFileRequest.builder()
                                .file(socketFile)
                                .newName(newName)
                                .build()
                        );
                    }

                    @Override
                    public void onDismiss() {
                        // Closing without confirming only shows a toast; no request is sent.
                        ToastHelper.showToast(getString(R.string.message_cancel_rename));
                    }

                    @Override
                    public void showCommonDialog(String title, String message, String positiveButtonText, String negativeButtonText, boolean checkDoNotShowAgain, CommonDialogFragment.OnClickListener onClickListener) {

                    }
                });
    }

    /**
     * Does nothing unless the host is a BaseAppCompatActivity and at least one file is given.
     */
    private void showDeleteConfirm(List<SocketFileObject> socketFiles) {
        if (!(getActivity() instanceof BaseAppCompatActivity) || CollectionUtils.isEmptyOrNull(socketFiles)) {
            return;
        }

        BaseAppCompatActivity activity = (BaseAppCompatActivity) getActivity();
        int size = socketFiles.size();
        String title = getString(R.string.delete);
        // For one file the "@@@" marker is replaced by that file's name, and for several files by
        // their count. With three files, files_delete_message gets "3".
        String detail = getString(size == 1 ? R.string.file_delete_message : R.string.files_delete_message)
                .replace("@@@", size == 1 ? socketFiles.get(0).getObjectName() : String.valueOf(size));

        DialogShower.showConfirmDialog(
                activity.getSupportFragmentManager(),
                activity,
                title,
                detail,
                getString(R.string.btn_cancel),
                getString(R.string.btn_ok),
                false,
                new CommonDialogFragment.OnClickListener() {
                    @Override
                    public void onConfirm(boolean checked) {
                        // Deletion happens only after confirmation. The reducer reports it as
                        // COMPLETE_DELETE_FILES with a count for the toast.
                        dispatchAction(DeleteFilesRequest.builder()
                                .files(socketFiles)
                                .build());
                    }

                    @Override
                    public void onDismiss(boolean checked) {

                    }
                }
        );
    }

    /**
     * Any type other than COPY opens the move chooser. Both choosers get the client id and current
     * folder as the source context, and their completion comes back as copy or move events.
     */
    private void openFolderChooser(SocketFolderChooserDialogFragment.Type type, List<SocketFileObject> socketFiles) {
        if (!(getActivity() instanceof BaseAppCompatActivity)) {
            return;
        }

        if (type == SocketFolderChooserDialogFragment.Type.COPY) {
            SocketFileCopyMoveHelper.showCopyFolderChooser((BaseAppCompatActivity) getActivity(), getClientId(), getPathOrNull(), socketFiles);
        } else {
            SocketFileCopyMoveHelper.showMoveFolderChooser((BaseAppCompatActivity) getActivity(), getClientId(), getPathOrNull(), socketFiles);
        }
    }

    /**
     * Builds a text link from the storage address in the client setting and the file's path, and
     * does nothing without a state, a setting or a file.
     */
    private void shareFileLink(SocketFileObject socketFile) {
        if (viewModel == null || viewModel.getState() == null || socketFile == null) {
            return;
        }

        SocketClientSetting setting = this.viewModel.getState().getSetting();
        if (setting == null) {
            return;
        }

        String sharedLink = StringUtils.concat(setting.getSocketStorageAddress(), socketFile.getFilepath());

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, sharedLink);
        intent.setType("text/plain");

        // If starting the share chooser fails, the failure is logged and a generic error toast is
        // shown instead of crashing.
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.local_file_share)));

        } catch (Exception ex) {
            BaseLog.d("shareFileLink> ex: " + ex);
            MessageHelper.showToastRes(R.string.error_problem);
        }
    }

    /**
     * dismissAllowingStateLoss lets the dialog close after the activity saved its state. If it
     * still throws, all dialogs in the activity's fragment manager are dismissed as a fallback,
     * and a second failure is ignored.
     */
    private void dismissProgressDialog() {
        if (getActivity() == null || progressDialog == null) {
            return;
        }
        try {
            progressDialog.dismissAllowingStateLoss();
        } catch (Exception ex) {
            try {
                DialogShower.dismissDialogs(getActivity().getSupportFragmentManager());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Does not dispatch a request. It hands DialogShower a method name plus matching argument and
     * type arrays, which must stay the same length and order. If the state has no client setting,
     * nothing happens.
     */
    private void downloadFiles(List<SocketFileObject> socketFiles) {
        if (viewModel == null || !(getActivity() instanceof BaseAppCompatActivity) || CollectionUtils.isEmptyOrNull(socketFiles)) {
            return;
        }

        BaseAppCompatActivity activity = (BaseAppCompatActivity) getActivity();
        FileListViewState state = viewModel.getState();
        SocketClientSetting setting = state == null ? null : state.getSetting();

        if (setting != null) {
            DialogShower.runWithWifiWarning(
                    activity.getSupportFragmentManager(),
                    activity,
                    "requestDownloadSocketFiles",
                    new Object[]{setting.getId(), socketFiles},
                    new Class[]{String.class, List.class}
            );
        }
    }

    /**
     * Ignores positions outside the current listing.
     */
    private void toggleSelection(int position) {
        if (adapter == null || getFileAt(position) == null) {
            return;
        }

        // Selection is capped at 1000 items
        if (!adapter.isItemSelected(position) && adapter.getSelectedCount() >= 1000) {
            showNotificationDialog();
            return;
        }
        adapter.toggleItemSelection(position);
        // Passing false keeps the adapter's running count instead of recounting from its files.
        updateSelectState(false);
    }

    /**
     * The folder name is pre-filled with the default new folder text. The confirmed name is sent
     * as ChannelRequest, and COMPLETE_MAKE_DIRECTORY later shows a toast with state.getName().
     */
    public void showNewFolderDialog() {
        if (getActivity() == null || viewModel == null) {
            return;
        }

        String folderName = getString(R.string.new_folder);
        String title = getString(R.string.new_folder_title);

        DialogShower.showEditTextDialog(
                getActivity().getSupportFragmentManager(),
                (BaseAppCompatActivity) getActivity(),
                title,
                getString(R.string.btn_cancel),
                getString(R.string.btn_ok),
                CommonEditTextDialogFragment.TYPE.NEW_FOLDER,
                folderName,
                false,
                new CommonEditTextDialogFragment.OnClickListener() {
                    @Override
                    public void onDoneEdit(String filename) {
                        dispatchAction(ChannelRequest.builder()
                                .name(filename)
                                .build()
                        );
                    }

                    @Override
                    public void onDismiss() {
                        ToastHelper.showToast(getString(R.string.new_folder_cancel));
                    }

                    @Override
                    public void showCommonDialog(String title, String message, String positiveButtonText, String negativeButtonText, boolean checkDoNotShowAgain, CommonDialogFragment.OnClickListener onClickListener) {

                    }
                });
    }

    /**
     * Pings the server, then asks the host to close this content. It always returns false, and
     * navigateToDepth passes that value through.
     */
    private boolean finishContent() {
        dispatchAction(new PingRequest());

        if (childListener != null) {
            childListener.onFinishContentFragment();
        }
        return false;
    }

    /**
     * Returns null when there is no state, no file list, or the position is outside the list, so
     * click handlers can ignore stale positions.
     */
    @Nullable
    private SocketFileObject getFileAt(int position) {
        if (viewModel == null || viewModel.getState() == null) {
            return null;
        }

        List<SocketFileObject> files = viewModel.getState().getFiles();
        if (files == null || CollectionUtils.isInvalidIndex(position, files)) {
            return null;
        }
        return files.get(position);
    }

    @Nullable
    private String getPathOrNull() {
        return viewModel == null || viewModel.getState() == null ? null : viewModel.getState().getPath();
    }

    /**
     * Needs the view model to be created; it returns null when the state or its client setting is
     * missing.
     */
    private String getClientId() {
        FileListViewState state = viewModel.getState();
        SocketClientSetting setting = state == null ? null : state.getSetting();
        return setting == null ? null : setting.getId();
    }


    private void updateFloatButton() {
        if (childListener != null) {
            childListener.onUpdateFloatButtonVisibility();
        }
    }

    /**
     * Runs from a post on the loading bar. It shows the dialog only when there is no state or the
     * state is still LOADING_DOWNLOAD, so a download that finished before the post ran leaves no
     * dialog. Other dialogs are closed first, and any exception, such as a missing activity, is
     * only logged.
     */
    private void showProgressDialog() {
        try {
            if (viewModel.getState() != null && viewModel.getState().getType() != SocketFileListViewStateType.LOADING_DOWNLOAD) {
                return;
            }

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

            DialogShower.dismissDialogs(fragmentManager);
            progressDialog.show(fragmentManager, "BaseProgressBarDialogFragment");
        } catch (Exception e) {
            BaseLog.d("showProgressBarDialog: ", e);
        }
    }

    /**
     * The result is returned as the value of handleContentReplacement.
     */
    private boolean navigateToFirstPath() {
        return navigateToDepth(1);
    }

    private void navigateToSecondPath() {
        navigateToDepth(2);
    }

    /**
     * At root or in the error state, navigating up closes the content instead. The depth is the
     * length of path.split("/"), which keeps the leading empty part and drops trailing ones. For
     * example, "/a/b" splits into "", "a" and "b" for a count of 3, so depths 1 and 2 trim the
     * path, while a depth at or above 3 does nothing or closes.
     */
    private boolean navigateToDepth(int depth) {
        if (isRootPath() || isErrorState()) {
            return finishContent();
        }
        String path = getPathOrNull();
        if (path == null) {
            return false;
        }

        int pathDepthCount = path.split("/").length;
        if (pathDepthCount == depth) {
            return finishContent();
        } else if (pathDepthCount > depth) {
            navigateToPath(path.substring(0, MessageHelper.findPathTrimIndex(path, depth)));
        }
        return false;
    }

    /**
     * Ignored while loading, so a download dialog or a running load cannot be interrupted by
     * folder changes. The options menu is invalidated so the host can rebuild it for the new
     * folder.
     */
    private void navigateToPath(String path) {
        if (loading || getActivity() == null) {
            return;
        }
        clearItems();
        getActivity().invalidateOptionsMenu();

        dispatchAction(SessionRequest.builder()
                .path(path)
                .build()
        );
        // Runs after the session request, so the host recomputes the float button for the new
        // folder.
        updateFloatButton();
    }

    /**
     * Sets up the vertical list. It saves LIST as the preferred view type, then fills a new
     * FileListAdapter from the current state's files so a switch keeps the listing.
     */
    @Override
    public void onReady() {
        if (binding == null) {
            return;
        }

        AppPreferences.setViewType(ViewType.LIST);
        RecyclerViewHelper.setVerticalLinearLayoutManager(getActivity(), binding.recyclerview);
        adapter = new FileListAdapter();
        adapter.setFiles(getFileList());
        binding.recyclerview.setAdapter(adapter);
        subscribeItemClicks();
    }

    /**
     * Same as onReady but with a three-column grid, a FileGridAdapter and GRID saved as the view
     * type.
     */
    @Override
    public void onRelease() {
        if (binding == null) {
            return;
        }

        AppPreferences.setViewType(ViewType.GRID);
        RecyclerViewHelper.setGridLayoutManager(getActivity(), binding.recyclerview, 3);

        adapter = new FileGridAdapter();
        adapter.setFiles(getFileList());
        binding.recyclerview.setAdapter(adapter);
        subscribeItemClicks();
    }

    /**
     * In selection mode the action button only toggles the item. Otherwise the action sheet is
     * shown only when both the file and the client setting exist, because the sheet shows the
     * storage display name.
     */
    private void onActionClick(int position) {
        if (adapter != null && adapter.isSelectionMode()) {
            toggleSelection(position);
            return;
        }
        FileListViewState state = viewModel.getState();
        if (state == null) {
            return;
        }

        SocketClientSetting setting = state.getSetting();
        SocketFileObject socketFile = getFileAt(position);

        if (socketFile != null && setting != null) {
            showItemActionSheet(socketFile, setting.getDisplayNameWithDefault());
        }
    }

    /**
     * The file travels through ParcelablePreferences under "ARG_SOCKET_FILE", while the bundle
     * carries only the storage name. The chosen entry comes back as a menu id through
     * dispatchItemAction.
     */
    private void showItemActionSheet(SocketFileObject socketFile, String clientName) {
        if (getActivity() == null) {
            return;
        }

        Bundle args = new Bundle();

        ParcelablePreferences.setParcelable("ARG_SOCKET_FILE", socketFile);
        args.putString(SocketFileActionSheet.STORAGE_NAME_KEY, clientName);

        SheetDialogs.showActionSheetWithArgs(
                getActivity().getSupportFragmentManager(),
                ActionSheetConfig.Type.SOCKET_FILE,
                args,
                actionIndex -> dispatchItemAction(socketFile, actionIndex)
        );
    }

    private void dispatchItemAction(SocketFileObject socketFile, int actionIndex) {
        handleMenuAction(actionIndex, socketFile);
    }

    /**
     * Wraps the single file in a singleton list so it goes through the same delete, download, copy
     * and move paths as a multi-selection. That list is immutable, and ids not listed are ignored.
     */
    private void handleMenuAction(int menuId, SocketFileObject socketFile) {
        if (menuId == R.id.delete) {
            showDeleteConfirm(Collections.singletonList(socketFile));
        } else if (menuId == R.id.share) {
            shareFileLink(socketFile);
        } else if (menuId == R.id.download) {
            downloadFiles(Collections.singletonList(socketFile));
        } else if (menuId == R.id.rename) {
            showRenameDialog(socketFile);
        } else if (menuId == R.id.copy) {
            openFolderChooser(SocketFolderChooserDialogFragment.Type.COPY, Collections.singletonList(socketFile));
        } else if (menuId == R.id.move) {
            openFolderChooser(SocketFolderChooserDialogFragment.Type.MOVE, Collections.singletonList(socketFile));
        }
    }

    /**
     * In selection mode a tap toggles the item instead of opening it.
     */
    private void onItemClick(int position) {
        if (adapter != null && adapter.isSelectionMode()) {
            toggleSelection(position);
            return;
        }
        FileListViewState state = viewModel.getState();
        SocketFileObject socketFile = getFileAt(position);

        if (state == null || socketFile == null) {
            return;
        }

        // Folders open in place. Images other than PSD go to the photo viewer, and any other file
        // dispatches DownloadFileRequest. Both of those need the client setting; folders do not.
        if (socketFile.isFolder()) {
            navigateToPath(socketFile.getFilepath());
        } else if (MediaUtil.isImageExceptPsd(socketFile.getObjectName()) && state.getSetting() != null) {
            SocketClientSetting setting = state.getSetting();

            // The whole current listing is stored in DriveDeviceState before the photo viewer
            // opens, not just the tapped file.
            DriveDeviceState.getInstance().setSocketFiles(state.getFiles());
            ActivityNavigator.openSocketPhotoViewer(getActivity(), setting.getDisplayNameWithDefault(), socketFile);
        } else {
            if (state.getSetting() != null) {
                // The download's progress comes back as LOADING_DOWNLOAD and its end as
                // COMPLETE_DOWNLOAD_CACHE, which opens the cached file.
                dispatchAction(DownloadFileRequest.builder()
                        .file(socketFile)
                        .build()
                );
            }
        }
    }

    /**
     * A long press only starts selection mode; once in it, long presses are ignored. The first
     * item is selected before the host is told, and the second flag is true only when the adapter
     * has items.
     */
    private void onItemLongClick(int position) {
        if (adapter == null || adapter.isSelectionMode()) {
            return;
        }

        adapter.toggleItemSelection(position);
        if (childListener != null) {
            childListener.onChangeSelectMode(true, adapter.getItemCount() > 0);
        }
        updateSelectState(false);
    }

    /**
     * Pass true to recount the selection from the adapter's files before the counts are reported
     * to the host.
     */
    private void updateSelectState(boolean updateCountFromFiles) {
        if (updateCountFromFiles) {
            adapter.updateSelectedCount();
        }
        int selectedCount = adapter.getSelectedCount();
        boolean allSelected = adapter.isAllSelected();
        boolean hasSelectedFolder = adapter.hasSelectedFolder();
        boolean isSelectMode = isSelectable();

        if (childListener != null) {
            childListener.onUpdateSelect(selectedCount, allSelected, hasSelectedFolder, isSelectMode, hasFloatingButton());
        }
    }

    /**
     * Maps each state type to one UI reaction, and types not listed, such as INITIAL, change
     * nothing. Each completion type calls updateFileList, which also ends the loading state.
     */
    private void handleViewState(FileListViewState state) {
        if (state == null || binding == null) {
            return;
        }
        switch (state.getType()) {
            case LOADING:
                // If pull-to-refresh is already spinning, the loading bar is not shown as well, so
                // only one indicator appears.
                if (!binding.swipeRefreshLayout.isRefreshing()) {
                    setLoadingState(true,  true);
                }
                break;
            case COMPLETE_CONNECT:
                loadFileList();
                break;
            case COMPLETE_FETCH_FILE_LIST:
                updateFileList(state);
                updatePathBar();
                break;
            case COMPLETE_MAKE_DIRECTORY:
                updateFileList(state);
                MessageHelper.showToastText(getString(R.string.new_folder_complete_message, state.getName()));
                break;
            case ERROR:
                handleError(state.getError());
                break;
            case COMPLETE_DELETE_FILES:
                updateFileList(state);
                MessageHelper.showToastText(
                        getString(R.string.message_complete_delete_socket_files, state.getFileCount())
                );
                break;
            case COMPLETE_RENAME:
                updateFileList(state);
                // For a rename, the progress pair carries the two names used in the completion
                // message, read as first and second.
                StringPair pair = state.getProgress();
                MessageHelper.showToastText(
                        getString(R.string.rename_complete_message, pair.getFirst(), pair.getSecond())
                );
                break;
            case COMPLETE_DOWNLOAD_CACHE:
                stopLoading();
                // The title is passed twice: once as is to open the file, and once with zero-width
                // spaces inserted by PathUtils for display.
                FileOpener.openFileByName(getContext(), state.getTitle(), PathUtils.insertZeroWidthSpaces(state.getTitle()));
                break;
            case LOADING_DOWNLOAD:
                showDownloadProgress();
                break;
        }
    }

    /**
     * Shows the float button whenever a listing arrives. The empty-folder layout is driven by
     * whether the new list is null or empty.
     */
    private void updateFileList(@NonNull FileListViewState state) {
        stopLoading();
        setFloatButtonVisibility(true);

        if (adapter != null) {
            List<SocketFileObject> files = state.getFiles();
            adapter.setFiles(files);
            showEmptyLayout(CollectionUtils.isEmptyOrNull(files), R.string.empty_folder_message, true);
        }
    }

    /**
     * Gives a new adapter the files already in the view model, and returns an empty list before
     * the view model or its state exists.
     */
    private List<SocketFileObject> getFileList() {
        if (viewModel == null) {
            return Collections.emptyList();
        }
        FileListViewState state = viewModel.getState();
        List<SocketFileObject> files;
        if (state != null) {
            files = state.getFiles();
        } else {
            files = Collections.emptyList();
        }
        return files;
    }

    /**
     * Skipped when loading is already true, so repeated LOADING_DOWNLOAD states do not stack
     * dialogs. The dialog has a 0 to 100 range and a single cancel button.
     */
    private void showDownloadProgress() {
        if (loadingBar == null || loading || getActivity() == null) {
            return;
        }

        progressDialog = new BaseProgressBarDialogFragment();
        progressDialog.setMessage(getString(R.string.remote_download))
                .setMax(100)
                .setButtons(1, new int[]{R.string.btn_cancel}, new int[]{R.color.A})
                .setOnDismissListener(this::onDownloadDialogResult);

        // Showing is posted rather than immediate. Setting loading here blocks navigateToPath and
        // refreshIfIdle until the dialog reports its result.
        loadingBar.post(this::showProgressDialog);
        loading = true;
    }

    /**
     * Only a button press sends ConnectRequest; any dismissal clears loading.
     */
    private void onDownloadDialogResult(int buttonIndex, int pressedIndex, boolean clicked) {
        if (clicked) {
            dispatchAction(new ConnectRequest());
        }
        loading = false;
    }

    /**
     * Fills the three-level path header. For "/a/b/c" the parts are "", "a", "b" and "c", giving
     * level 4: the current label shows "c", the grandparent label shows "b", and the
     * great-grandparent button is visible. For "/a" the level is 2, so the grandparent label shows
     * the server name. For "/" the current label shows the server name and the ancestors are
     * hidden.
     */
    private void updatePathBar() {
        if (viewModel == null || viewModel.getState() == null) {
            return;
        }

        FileListViewState state = viewModel.getState();
        String serverName = state.getSetting().getDisplayNameWithDefault();
        boolean isRootPath = isRootPath();
        String path = state.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }

        String[] paths = path.split("/");
        int level = paths.length;
        boolean hasGrandParent = level > 1;
        boolean hasGreatGrandParent = level > 2;
        String first = isRootPath ? serverName : path.substring(path.lastIndexOf("/") + 1);

        FolderPathHeaderBinding pathHeader = binding.topDepthFolderPath;
        pathHeader.parentFolderNameTextView.setText(first);

        if (hasGrandParent) {
            pathHeader.grandParentFolderNameTextView.setText(level == 2 ? serverName : paths[level - 2]);
        }
        ViewUtils.setVisible(pathHeader.greatGrandParentFolderButton, hasGreatGrandParent);
        ViewUtils.setVisible(pathHeader.greatGrandParentArrowView, hasGreatGrandParent);
        ViewUtils.setVisible(pathHeader.grandParentFolderNameTextView, hasGrandParent);
        ViewUtils.setVisible(pathHeader.grandParentArrowView, hasGrandParent);
        ViewUtils.adjustTextViewWidths(pathHeader.getRoot(), hasGreatGrandParent, pathHeader.parentFolderNameTextView, pathHeader.grandParentFolderNameTextView);
    }

    /**
     * Reports the number of selected items through this method, and 0 when no adapter exists.
     */
    @Override
    public int getPageIndex() {
        return adapter == null ? 0 : adapter.getSelectedCount();
    }

    /**
     * Returns the current folder path, or null before the view model has a state.
     */
    @Override
    public String getSearchKeyword() {
        return getPathOrNull();
    }

    @Override
    public boolean isMultiSelectable() {
        return true;
    }

    /**
     * Uploads local file paths into the current folder through the Wi-Fi warning. The argument
     * order of client id, paths and target folder must match the Class array.
     */
    public void requestUploadPaths(List<String> paths) {
        if (viewModel == null || !(getActivity() instanceof BaseAppCompatActivity) || CollectionUtils.isEmptyOrNull(paths)) {
            return;
        }

        BaseAppCompatActivity activity = (BaseAppCompatActivity) getActivity();
        String path = getPathOrNull();
        FileListViewState state = viewModel.getState();
        SocketClientSetting setting = state == null ? null : state.getSetting();

        if (path != null && setting != null) {
            DialogShower.runWithWifiWarning(
                    activity.getSupportFragmentManager(),
                    activity,
                    "requestUploadSocketStorage",
                    new Object[]{setting.getId(), paths, path},
                    new Class[]{String.class, List.class, String.class}
            );
        }
    }

    /**
     * Same as requestUploadPaths but with content URIs and the URI upload method name.
     */
    public void requestUploadUris(List<Uri> uris) {
        if (viewModel == null || !(getActivity() instanceof BaseAppCompatActivity) || CollectionUtils.isEmptyOrNull(uris)) {
            return;
        }

        BaseAppCompatActivity activity = (BaseAppCompatActivity) getActivity();
        String path = getPathOrNull();
        FileListViewState state = viewModel.getState();
        SocketClientSetting setting = state == null ? null : state.getSetting();

        if (path != null && setting != null) {
            DialogShower.runWithWifiWarning(
                    activity.getSupportFragmentManager(),
                    activity,
                    "requestUploadSocketStorageByUri",
                    new Object[]{setting.getId(), uris, path},
                    new Class[]{String.class, List.class, String.class}
            );
        }
    }

    /** An open folder takes uploads and new folders through the float button, which the host recomputes from this. */
    @Override
    public boolean hasFloatingButton() {
        return true;
    }

    /**
     * Navigating up one level from the host. It returns false in every case, because
     * navigateToDepth returns either false or the result of finishContent.
     */
    @Override
    public boolean handleContentReplacement() {
        return navigateToFirstPath();
    }

    /**
     * In selection mode it only stops the swipe spinner, so a pull cannot clear the list being
     * selected from. Otherwise it empties the list and sends KeepAliveRequest, and the new listing
     * arrives through handleViewState.
     */
    @Override
    public void refreshContent() {
        if (binding == null) {
            return;
        }

        if (adapter.isSelectionMode()) {
            binding.swipeRefreshLayout.setRefreshing(false);
            return;
        }
        clearItems();

        dispatchAction(new KeepAliveRequest());
    }

    /**
     * Tells the host to enter select mode. The second flag is true only when the adapter has
     * items.
     */
    @Override
    public void onRefresh() {
        if (adapter != null && childListener != null) {
            childListener.onChangeSelectMode(true, adapter.getItemCount() > 0);
        }
    }

    /**
     * The root view is also stored in rootView for the base class.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = RemoteFileFragmentBinding.inflate(getLayoutInflater(), container, false);
        return rootView = binding.getRoot();
    }

    /**
     * Clearing the binding makes any late callback, such as a posted dialog or a state delivery,
     * skip its view work.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * getClientKeyArgument reads the client key stored here to build the use case.
     */
    public static SocketFileListFragment newInstance(String clientKey, String displayName) {

        Bundle args = new Bundle();
        args.putString("ARG_CLIENT_KEY", clientKey);
        args.putString("ARG_DISPLAY_NAME", displayName);

        SocketFileListFragment fragment = new SocketFileListFragment();

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Delivered on the main thread while the fragment is started. It forwards the new file and its
     * client key as a MessageRequest.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddSocketFileEvent event) {
        dispatchAction(MessageRequest.builder()
                .clientKey(event.clientKey)
                .files(Collections.singletonList(event.socketFile))
                .build());
    }

    /**
     * Copy and move completions both become an AuthRequest carrying the client key and the source
     * and destination paths.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SocketFileCompleteCopyEvent event) {
        dispatchAction(AuthRequest.builder()
                .clientKey(event.clientKey)
                .sourcePath(event.sourcePath)
                .destPath(event.destPath)
                .build());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SocketFileCompleteMoveEvent event) {
        dispatchAction(AuthRequest.builder()
                .clientKey(event.clientKey)
                .sourcePath(event.sourcePath)
                .destPath(event.destPath)
                .build());
    }

    /**
     * Requests sent before initViewModelAndLoad creates the view model are dropped.
     */
    private void dispatchAction(SocketMessage action) {
        if (viewModel == null) {
            return;
        }
        viewModel.dispatch(action);
    }

    /**
     * Registers for EventBus events first, then sends DisconnectRequest every time the fragment
     * starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        dispatchAction(new DisconnectRequest());
    }

    /**
     * Unregisters before anything else, then starts a SOCKET cache session for the current path
     * when one is known. This needs the view model to exist.
     */
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        String path = viewModel.getState() != null ? viewModel.getState().getPath() : "";
        if (!TextUtils.isEmpty(path)) {
            FileObjectCacheManager.startSession(FileObjectCacheManager.CATEGORY.SOCKET, path);
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists, because setup needs the binding and getViewLifecycleOwner.
        initialize();
    }

    @Override
    public ViewType getViewType() {
        // onReady and onRelease write this preference, so the layout chosen last is used on the
        // next setupViews.
        return AppPreferences.getViewType();
    }

    @Override
    public void onPageChanged(int index) {
        refreshContent();
    }

    /**
     * Toggles select-all on the adapter and reports the result to the host with the selectable and
     * down-bar flags false. All-selected is reported only when something is selected. With 1500
     * items the selection stops at 1000, so the notice dialog appears.
     */
    @Override
    public void onResumeContent() {
        int itemCount = adapter.getItemCount();
        boolean isAllSelected = adapter.toggleSelectAll();
        int selectedCount = adapter.getSelectedCount();
        boolean hasSelectedFolder = adapter.hasSelectedFolder();
        boolean showDownBar = false;
        boolean isSelectable = false;

        if (selectedCount == 1000 && itemCount > 1000) {
            showNotificationDialog();
        }

        if (childListener != null) {
            childListener.onUpdateSelect(selectedCount, isAllSelected && selectedCount > 0, hasSelectedFolder, isSelectable, showDownBar);
        }
    }

    /**
     * checked means entering selection mode, and nothing happens if the adapter is already in that
     * mode. Leaving clears the selection. While selecting, the path header is hidden, the list is
     * padded for the bottom select bar and pull-to-refresh is disabled.
     */
    @Override
    public void onSelectAllChanged(boolean checked) {
        if (binding == null || adapter == null || checked == adapter.isSelectionMode()) {
            return;
        }
        adapter.setSelectionMode(checked);
        if (!checked) {
            adapter.clearSelection();
        }
        ViewUtils.setVisible(binding.topDepthFolderPath.getRoot(), !checked);
        binding.recyclerWrapperLayout.setPadding(
                0,
                0,
                0,
                checked ? getResources().getDimensionPixelSize(R.dimen.bottom_select_mode_height) : 0
        );
        binding.swipeRefreshLayout.setEnabled(!checked);
    }

    /**
     * Returns the client id from the setting, not a path segment, or null when there is no
     * setting.
     */
    @Override
    public String getFolderName() {
        return getClientId();
    }

    /**
     * Runs only in selection mode with at least one selected file. Share and rename are reachable
     * only from the single-file action sheet, so they are not handled here.
     */
    public void onSelectedMenuAction(int menuId) {
        if (!adapter.isSelectionMode() || CollectionUtils.isEmptyOrNull(adapter.getSelectedFiles())) {
            return;
        }

        List<SocketFileObject> files = adapter.getSelectedFiles();

        if (menuId == R.id.download) {
            downloadFiles(files);
        } else if (menuId == R.id.delete) {
            showDeleteConfirm(files);
        } else if (menuId == R.id.copy) {
            openFolderChooser(SocketFolderChooserDialogFragment.Type.COPY, files);
        } else if (menuId == R.id.move) {
            openFolderChooser(SocketFolderChooserDialogFragment.Type.MOVE, files);
        }
    }
}
