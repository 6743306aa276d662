/*
 * Runs a dialog for picking a destination folder on socket storage when moving or copying.
 * newInstance stores the job type, client key, starting directory and the paths of the chosen
 * folders as arguments. When the view is created, initialize builds a FolderChooserReducer fed by
 * a processor over SocketStorageUseCase, observes its state and dispatches the first listing. Taps
 * on rows, the path bar, the new folder button and retry each become actions on the reducer, and
 * render redraws from every state it emits. Confirm hands the current directory of the latest
 * state to the dismiss listener.
 */
package com.milevo.toast.file.view.socket.folderchooser.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.ui.binding.FolderChooserDialogBinding;

import com.google.common.collect.Lists;
import com.google.common.collect.Iterables;
import com.milevo.toast.file.R;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.util.CollectionUtils;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.CommonEditTextDialogFragment;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.model.socket.SocketFileObject;
import com.milevo.toast.file.repository.socket.SocketStorageRepositoryImpl;
import com.milevo.toast.file.socket.SocketStorageErrorExtension;
import com.milevo.toast.file.socket.domain.usecase.SocketStorageUseCase;
import com.milevo.toast.file.view.MessageHelper;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.BaseAppCompatDialogFragment;
import com.milevo.toast.file.view.base.dialog.DialogShower;
import com.milevo.toast.file.view.socket.folderchooser.flow.FolderChooserProcessor;
import com.milevo.toast.file.view.socket.folderchooser.flow.FolderChooserReducer;
import com.milevo.toast.file.view.socket.folderchooser.flow.action.FolderChooserAction;
import com.milevo.toast.file.view.socket.folderchooser.flow.action.ListFilesAction;
import com.milevo.toast.file.view.socket.folderchooser.flow.action.MakeDirectoryAction;
import com.milevo.toast.file.view.socket.folderchooser.flow.action.RefreshAction;
import com.milevo.toast.file.view.socket.folderchooser.presentation.viewstate.SocketFolderChooserViewState;
import com.milevo.toast.file.view.socket.folderchooser.presentation.viewstate.SocketFolderChooserViewStateType;
import com.trello.rxlifecycle3.android.FragmentEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SocketFolderChooserDialogFragment extends BaseAppCompatDialogFragment {

    /**
     * Argument keys written by newInstance and read back by the getters below.
     */
    private static final String ARG_SOCKET_CLIENT_KEY = "ARG_SOCKET_CLIENT_KEY";
    private static final String ARG_JOB_TYPE = "ARG_JOB_TYPE";
    private static final String ARG_SELECTED_DIRECTORY = "ARG_SELECTED_DIRECTORY";
    private static final String ARG_SELECTED_FOLDER_LIST = "ARG_SELECTED_FOLDER_LIST";

    /**
     * Receives the chosen folder on confirm; when none is set, confirm only closes the dialog.
     */
    private OnDismissListener dismissListener;

    @Nullable
    private FolderChooserDialogBinding binding;
    /**
     * Obtained through ViewModelProvider, so it survives configuration changes, and the factory's
     * initial state and processor are used only when no reducer exists yet for this fragment.
     */
    private FolderChooserReducer viewModel;

    private SocketFolderChooserAdapter adapter;

    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public View onCreateView(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState
    ) {
        // Inflated with no parent, and the root is also stored in the inherited rootView field.
        binding = FolderChooserDialogBinding.inflate(getLayoutInflater(), null, false);
        rootView = binding.getRoot();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogSize(ViewUtils.dpToPx(32), ViewUtils.dpToPx(112));
        errorEmptyLayout.requestLayout();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialize();
    }

    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Every argument getter returns null without arguments, so the dialog closes instead of
        // running with no client key or job type.
        if (getArguments() == null) {
            dismiss();
        }
    }

    private Type getJobType() {
        if (getArguments() == null) {
            return null;
        }
        return (Type) getArguments().getSerializable(ARG_JOB_TYPE);
    }

    private String getClientKey() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString(ARG_SOCKET_CLIENT_KEY);
    }

    private String getSelectedDirectory() {
        if (getArguments() == null) {
            return null;
        }
        // Android returns the default both when the key is missing and when null was stored, so
        // newInstance with a null directory starts at "/".
        return getArguments().getString(ARG_SELECTED_DIRECTORY, "/");
    }

    private Set<String> getSelectedFolderList() {
        if (getArguments() == null) {
            return null;
        }
        return new HashSet<>(getArguments().getStringArrayList(ARG_SELECTED_FOLDER_LIST));
    }

    /**
     * Hides and unblocks the loading bar first, so a null error still ends the loading display.
     */
    private void showError(Throwable error) {
        binding.commonLoadingBar.setVisibility(View.GONE);
        binding.commonLoadingBar.setBlocked(false);

        if (error == null) {
            return;
        }

        error.printStackTrace();
        binding.commonLoadingBar.setVisibility(View.GONE);
        binding.commonLoadingBar.setBlocked(false);

        // When checkSocketError does not handle the error, the dialog shows the server
        // disconnected message with a retry button.
        if (!SocketStorageErrorExtension.checkSocketError(getActivity(), error, null)) {
            setErrorStateWithCode(true, R.string.error_socket_server_disconnected, R.string.btn_retry);
        }
    }

    /**
     * The reducer must exist before the final dispatch, which calls it directly rather than
     * through the null-guarded dispatch; setupClickListeners reads the job type, so it needs the
     * arguments.
     */
    private void initialize() {
        setupViewModel();
        setupRecyclerView();

        // Retrying sends a RefreshAction instead of a new listing, leaving the choice of folder to
        // the reducer.
        bindErrorLayout(() -> loadFileList());
        setupClickListeners();

        viewModel.dispatch(ListFilesAction.builder().setPath(getSelectedDirectory()).build());
    }

    private void loadFileList() {
        dispatch(new RefreshAction());
    }

    /**
     * item.second is the row tag set in the view holder's bind, so a tap opens the tapped folder;
     * the position in item.first is ignored.
     */
    private void onItemSelected(Pair<Integer, Object> item) throws Exception {
        Object object = item.second;
        if (object instanceof SocketFileObject) {
            openFolder((SocketFileObject) object);
        }
    }

    private void onCancelClicked(View v) {
        dismissAllowingStateLoss();
    }

    /**
     * Reports the directory of the latest state and then closes, even when no listener is set.
     */
    private void onConfirmClicked(View v) {
        if (dismissListener != null && viewModel != null) {
            dismissListener.onSelectCompleted(
                viewModel.getStateLiveData().getValue().getDirectory());
        }
        dismissAllowingStateLoss();
    }

    private void onUpClicked(View v) {
        String currentPath = viewModel.getStateLiveData().getValue().getDirectory();
        if (currentPath == null) {
            return;
        }

        // Cuts the path at the index MessageHelper.findPathTrimIndex returns for depth 1 and lists
        // the shorter path.
        currentPath = currentPath.substring(0, MessageHelper.findPathTrimIndex(currentPath, 1));
        dispatch(ListFilesAction.builder().setPath(currentPath).build());
    }

    private void onNewFolderClicked(View v) {
        showNewFolderDialog();
    }

    private void showNewFolderDialog() {
        // No new folder dialog opens while a load is in progress.
        if (isLoading) {
            return;
        }

        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null || viewModel == null) {
            return;
        }

        String defaultFolderName = getString(R.string.new_folder);
        String title = getString(R.string.new_folder_title);

        DialogShower.showEditTextDialog(getActivity().getSupportFragmentManager(),
            (BaseAppCompatActivity) getActivity(),
            title,
            getString(R.string.btn_cancel),
            getString(R.string.btn_ok),
            CommonEditTextDialogFragment.TYPE.NEW_FOLDER,
            defaultFolderName,
            false,
            new CommonEditTextDialogFragment.OnClickListener() {
            @Override
            public void onDismiss() {
                ToastHelper.showToast(getString(R.string.new_folder_cancel));
            }

            @Override
            public void showCommonDialog(String title, String message, String descriptionMessage, String newName, boolean isEnableRefreshButton, CommonDialogFragment.OnClickListener listener) {
                // not use
            }

            @Override
            public void onDoneEdit(String inputValue) {
                // Dispatches the entered name as the path of a MakeDirectoryAction.
                dispatch(MakeDirectoryAction.builder().setPath(inputValue).build());
            }
        });
    }

    /**
     * Builds the dialog with its arguments; only folders among items are kept as selected paths.
     */
    public static SocketFolderChooserDialogFragment newInstance(
        Type jobType,
        String clientKey,
        String selectedDirectory,
        List<SocketFileObject> items
    ) {
        SocketFolderChooserDialogFragment fragment = new SocketFolderChooserDialogFragment();
        fragment.setStyle(STYLE_NORMAL, R.style.FolderChooserDialog);
        // With items [folder /a/b, file /a/c.txt] the list becomes ["/a/b"]; null items give an
        // empty list.
        ArrayList<String> selectedFolderList = Lists.newArrayList(Iterables.transform(items != null
            ? Iterables.filter(items, SocketFileObject::isFolder) : Collections.emptyList(),
            SocketFileObject::getFilepath));
        Bundle args = new Bundle();
        args.putSerializable(ARG_JOB_TYPE, jobType);
        args.putString(ARG_SOCKET_CLIENT_KEY, clientKey);
        args.putString(ARG_SELECTED_DIRECTORY, selectedDirectory);
        args.putStringArrayList(ARG_SELECTED_FOLDER_LIST, selectedFolderList);
        fragment.setArguments(args);
        return fragment;
    }

    private void openFolder(SocketFileObject item) {
        // Shows the tapped folder's name at once, before the listing arrives; updateButtons later
        // replaces it with the last segment of the new directory.
        binding.topPath.folderNameTextView.setText(item.getObjectName());

        dispatch(ListFilesAction.builder().setPath(item.getFilepath()).build());
    }

    /**
     * INITIAL has no case, so the first state draws nothing until loading begins.
     */
    private void render(SocketFolderChooserViewState state) {
        if (state == null) {
            return;
        }

        switch (state.getState()) {
            case LOADING:
                binding.commonLoadingBar.setVisibility(View.VISIBLE);
                // Blocks the list while files load, and showFileListWithStat or showError unblocks
                // it again.
                binding.commonLoadingBar.setBlocked(true);
                break;
            case COMPLETE_FETCH_FILE_LIST:
                showFileListWithStat(state);
                updateButtons();
                break;
            case ERROR:
                showError(state.getError());
                break;
        }
    }

    private void setupRecyclerView() {
        RecyclerViewHelper.setVerticalLinearLayoutManager(getActivity(), binding.recyclerView);
        RecyclerViewHelper.addDivider(getActivity(), binding.recyclerView, R.drawable.recycler_divider, false);
        // Rows for the folders being moved or copied appear disabled.
        adapter = new SocketFolderChooserAdapter(getSelectedFolderList());
        adapter.getItemEventSubject()
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(item -> onItemSelected(item));
        binding.recyclerView.setAdapter(adapter);
    }

    private void setupViewModel() {
        SocketFolderChooserViewState initialState = SocketFolderChooserViewState.builder()
            .setState(SocketFolderChooserViewStateType.INITIAL)
            .setJobType(getJobType())
            .build();
        FolderChooserProcessor processor =
            new FolderChooserProcessor(new SocketStorageUseCase(getClientKey(), new SocketStorageRepositoryImpl()));

        viewModel = new ViewModelProvider(
            this,
            new FolderChooserReducer.ReducerFactory(initialState, Collections.singletonList(processor))
        ).get(FolderChooserReducer.class);
        // Every state emitted, including the current one on subscribe, passes through render.
        viewModel.getStateLiveData().observe(this, state -> render(state));
    }

    private void setupClickListeners() {
        binding.closeButton.setOnClickListener(this::onCancelClicked);
        binding.selectCompleteButton.setText(R.string.btn_ok);
        binding.selectCompleteButton.setOnClickListener(this::onConfirmClicked);
        binding.titleTextView.setText(getString(getJobType().titleRes));
        binding.topPath.folderPathNameContainer.setOnClickListener(this::onUpClicked);
        binding.topPath.newFolderButton.setOnClickListener(this::onNewFolderClicked);
    }

    private void showFileListWithStat(@NonNull SocketFolderChooserViewState state) {
        binding.commonLoadingBar.setVisibility(View.GONE);
        binding.commonLoadingBar.setBlocked(false);

        if (adapter != null) {
            List<SocketFileObject> fileList = state.getFileList();
            adapter.submitList(fileList);

            // A null or empty listing shows the empty folder message instead of the list.
            boolean hasError = CollectionUtils.isEmptyOrNull(fileList);
            setErrorEmptyState(hasError, R.string.empty_folder_message, true);
        }
    }

    private void updateButtons() {
        String currentFolderPath = viewModel.getStateLiveData().getValue().getDirectory();
        // String.split drops trailing empty parts, so "/" gives 0 parts and "/a/b" gives 3 ("",
        // "a", "b").
        int currentPathDepth = currentFolderPath.split("/").length;
        // The flag is false only when split yields nothing, as for "/", and then the up arrow,
        // separator and confirm button are hidden or disabled.
        boolean isRoot = currentPathDepth > 0;
        // Takes the text after the last slash: "/a/b" gives "b" and "/" gives an empty name.
        String currentFolderPathFirstIndex = currentFolderPath.substring(currentFolderPath.lastIndexOf("/") + 1);

        binding.topPath.goToParentFolderButton.setVisibility(isRoot ? View.VISIBLE : View.GONE);
        binding.topPath.folderPathNameContainer.setEnabled(isRoot);
        binding.topPath.pathSeparatorView.setVisibility(isRoot ? View.VISIBLE : View.GONE);
        binding.topPath.folderNameTextView.setPadding(ViewUtils.dpToPx(isRoot ? 14 : 19), 0, 0, 0);
        binding.topPath.folderNameTextView.setText(currentFolderPathFirstIndex);

        boolean isSelectCompleteEnabled = isRoot;
        // For a move, confirm is also disabled while the current folder equals the starting
        // directory, for example both "/a".
        if (viewModel.getStateLiveData().getValue().getJobType() == Type.MOVE) {
            isSelectCompleteEnabled = isRoot && !StringUtils.equalsNonNull(currentFolderPath, getSelectedDirectory());
        }
        binding.selectCompleteButton.setEnabled(isSelectCompleteEnabled);
    }

    /**
     * Drops actions sent before setupViewModel has run.
     */
    private void dispatch(FolderChooserAction action) {
        if (viewModel == null) {
            return;
        }
        viewModel.dispatch(action);
    }

    /**
     * Selects the dialog title; the job type also reaches the initial state.
     */
    public enum Type {
        MOVE(R.string.title_move),
        COPY(R.string.title_copy),
        ;

        @StringRes public final int titleRes;

        Type(@StringRes int titleRes) {
            this.titleRes = titleRes;
        }
    }

    /**
     * Called with the directory shown when the user confirms.
     */
    public interface OnDismissListener {
        void onSelectCompleted(String selectedFolder);
    }

}
