/*
 * Lists the saved socket storage client settings and turns user input into actions for a reducer,
 * then renders the states it emits. onCreateView binds the views. onActivityCreated builds the
 * adapter, subscribes to its events, creates the view model and dispatches FETCH_LIST. A row tap
 * opens the remote folder, and a tap on a row's menu view opens an edit/delete popup. The add
 * button checks the count, then shows a protocol list and a settings dialog whose result is
 * dispatched as ADD or EDIT. renderState maps each state type to the loading bar, a list refresh,
 * opening a newly added folder or an error message.
 */
package com.milevo.toast.file.view.socket.setting;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.CollectionUtils;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.repository.socket.SocketClientListRepositoryImpl;
import com.milevo.toast.file.socket.SocketStorageType;
import com.milevo.toast.file.socket.domain.entity.setting.SocketClientSetting;
import com.milevo.toast.file.socket.domain.usecase.SocketClientListUseCase;
import com.milevo.toast.file.view.MessageHelper;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.base.dialog.DialogShower;
import com.milevo.toast.file.view.socket.SocketStorageMainActivity;
import com.milevo.toast.file.view.socket.setting.dialog.BaseSocketClientSettingDialogFragment;
import com.milevo.toast.file.view.socket.setting.dialog.ProtocolListDialogFragment;
import com.milevo.toast.file.view.socket.setting.dialog.SocketClientSettingType;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.trello.rxlifecycle3.android.FragmentEvent;

import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.util.Collections;

/**
 * A fragment responsible for showing a list of saved socket settings.
 *
 */
public class SocketStorageFragment extends BaseFragment {


    /**
     * Returned by ButterKnife in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;

    /**
     * Not private, so the binding class in this package can assign and clear it.
     */
    @BindView(R.id.recyclerview)
    /* default */ RecyclerView recyclerView;


    /**
     * Set only when the child listener implements SocketStorageCallbacks, so every use checks it
     * for null.
     */
    private SocketStorageMainActivity.SocketStorageCallbacks listener;
    private SocketClientSettingAdapter adapter;
    /**
     * Null until initViewModel runs from onActivityCreated.
     */
    private SocketClientSettingReducer viewModel;

    private void hideLoading() {
        setLoading(false);
    }

    /**
     * Does nothing unless the host is a BaseAppCompatActivity and a setting is given. The display
     * name is escaped and put in place of the "@@@" placeholder of the message. Confirming
     * dispatches DELETE_SETTING with that setting, and dismissing does nothing.
     */
    private void showDeleteConfirm(SocketClientSetting setting) {
        if (getActivity() instanceof BaseAppCompatActivity && setting != null) {
            BaseAppCompatActivity activity = (BaseAppCompatActivity) getActivity();
            String message = getString(R.string.file_delete_message)
                    .replace("@@@", escapeHtml(setting.getDisplayNameWithDefault()));

            DialogShower.showConfirmDialog(
                    activity.getSupportFragmentManager(),
                    activity,
                    getString(R.string.delete),
                    message,
                    getString(R.string.btn_cancel),
                    getString(R.string.btn_ok),
                    false,
                    new CommonDialogFragment.OnClickListener() {
                        @Override
                        public void onConfirm(boolean isInputCheckbox) {
                            if (viewModel == null) {
                                return;
                            }
                            viewModel.dispatch(SocketClientSettingAction.newBuilder()
                                    .setType(SocketClientSettingAction.Type.DELETE_SETTING)
                                    .setSetting(setting)
                                    .build());
                        }

                        @Override
                        public void onDismiss(boolean isInputCheckbox) {

                        }
                    }
            );
        }
    }

    /**
     * Returns an empty string for null or empty text. Otherwise the text passes through
     * Html.fromHtml and is trimmed, using the flagged overload from Nougat on and the older one
     * below it.
     */
    private String escapeHtml(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        String safeTxt = text.replaceAll("<", "&lt;")
                .replaceAll(">", "&gt;")
                .replaceAll("&", "&amp;");

        if (VersionUtils.isAtLeastNougat()) {
            return Html.fromHtml(safeTxt, Html.FROM_HTML_MODE_LEGACY).toString().trim();
        }
        return Html.fromHtml(safeTxt).toString().trim();
    }

    /**
     * FTP and FTPS share one dialog type. A storage type not listed gives null, and then the
     * caller opens no dialog.
     */
    @Nullable
    private SocketClientSettingType toDialogType(SocketStorageType type) {
        switch (type) {
            case FTP:
            case FTPS:
                return SocketClientSettingType.FTP_FTPS;
            case SFTP:
                return SocketClientSettingType.SFTP;
            case WEBDAV:
                return SocketClientSettingType.WEBDAV;
            case SMB:
                return SocketClientSettingType.SMB;
        }

        return null;
    }

    /**
     * Hides loading before anything else, even when the error is null. A Realm primary key clash
     * is shown as a duplicate-setting dialog, but only if the listener is set. Any other error
     * shows a generic toast.
     */
    private void showError(Throwable error) {
        hideLoading();
        if (error == null) {
            return;
        }

        if (error instanceof RealmPrimaryKeyConstraintException) {
            if (this.listener != null) {
                this.listener.showCommonDialog(
                        getString(R.string.title_error),
                        getString(R.string.error_socket_storage_duplicated),
                        null,
                        getString(R.string.btn_ok),
                        false,
                        false,
                        null,
                        null
                );
            }
        } else {
            MessageHelper.showToastRes(R.string.error_socket_general);
        }
    }

    /**
     * The order matters: the adapter and the state observer must exist before FETCH_LIST is
     * dispatched, and viewModel is null before initViewModel.
     */
    private void loadSettingList() {
        initLoadingBar();
        setupRecyclerView();
        initViewModel();
        viewModel.dispatch(SocketClientSettingAction.newBuilder().setType(SocketClientSettingAction.Type.FETCH_LIST).build());
    }

    /**
     * The pair's first value is the row position and the second is either the tapped setting or
     * the view that was tapped.
     */
    private void onItemPair(Pair<Integer, Object> pair) throws Exception {
        Integer position = pair.first;
        Object data = pair.second;
        onRowClick(position, data);
    }

    private void onAddButtonClicked(Pair<Integer, Object> pair) throws Exception {
        checkCountAndAdd();
    }

    private void onProtocolSelected(SocketClientSettingType type) {
        showSettingDialog(type, null);
    }

    private void onMenuItemClicked(int position, PopupWindow popupWindow, View view) throws Exception {
        onMenuAction(position, view.getId());
        popupWindow.dismiss();
    }

    /**
     * ADD mode becomes ADD_SETTING and any other mode becomes EDIT_SETTING. The message carries
     * the original setting's id, or an empty string when there is none. For example, editing the
     * setting with id "a1" dispatches EDIT_SETTING with message "a1".
     */
    private void dispatchSettingResult(SocketClientSetting setting,
                                       BaseSocketClientSettingDialogFragment.Mode mode,
                                       SocketClientSetting result) {

        viewModel.dispatch(SocketClientSettingAction.newBuilder()
                .setType(mode == BaseSocketClientSettingDialogFragment.Mode.ADD ?
                        SocketClientSettingAction.Type.ADD_SETTING : SocketClientSettingAction.Type.EDIT_SETTING)
                .setSetting(result)
                .setMessage(setting != null ? setting.getId() : "")
                .build());
    }

    /**
     * Returns quietly until a fetched list exists. A list of 9 settings opens the protocol list,
     * and a list of 10 or more shows the limit dialog through the inherited childListener.
     */
    private void checkCountAndAdd() {
        if (viewModel == null) {
            return;
        }

        SocketClientSettingViewState viewState = viewModel.currentState();
        if (viewState == null || viewState.getSettings() == null) {
            return;
        }

        // At most 10 settings can be saved
        if (viewState.getSettings().size() < 10) {
            this.showProtocolList();
        } else if (childListener != null) {
            childListener.showCommonDialog(
                    getString(R.string.title_error),
                    getString(R.string.message_socket_storage_max_count),
                    null,
                    getString(R.string.btn_ok),
                    false,
                    false,
                    null,
                    null
            );
        }
    }

    /**
     * Ignored while loading. The viewId argument actually receives the row position from the pair.
     * A setting opens its remote folder by id and name, and a View anchors the popup menu for that
     * position.
     */
    private void onRowClick(Integer viewId, Object data) {
        if (loading) {
            return;
        }

        if (viewId == null || data == null) {
            return;
        }

        if (data instanceof SocketClientSetting) {
            if (listener != null) {
                SocketClientSetting setting = (SocketClientSetting) data;
                listener.openRemoteFolder(setting.getId(), setting.getDisplayNameWithDefault());
            }
        } else if (data instanceof View) {
            View clicked = (View) data;
            showPopupMenu(viewId, clicked);
        }
    }

    private void renderState(SocketClientSettingViewState viewState) {
        if (viewState == null) {
            return;
        }

        // LOADING shows the loading state. Fetch and delete results refresh the list. An add
        // result opens the folder of the setting just saved. Any type without a case, such as
        // INITIAL, changes nothing.
        switch (viewState.getType()) {
            case LOADING:
                setLoadingState(true, true);
                break;
            case COMPLETED_FETCH:
            case COMPLETED_DELETE:
                hideLoading();
                this.updateList(viewState);
                break;
            case COMPLETED_ADD:
                hideLoading();
                if (this.listener != null) {
                    SocketClientSetting setting = viewState.getSetting();
                    this.listener.openRemoteFolder(setting.getId(), setting.getDisplayNameWithDefault());
                }
                break;
            case ERROR:
                showError(viewState.getError());
        }
    }

    /**
     * Both subscriptions end at DESTROY_VIEW, so a recreated view subscribes only to its own new
     * adapter.
     */
    private void subscribeAdapterEvents() {
        adapter.getItemEventSubject()
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(this::onItemPair);

        adapter.getActionEventSubject()
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(this::onAddButtonClicked);
    }

    /**
     * Returns early when detached from an activity, leaving the adapter null, which updateList
     * tolerates.
     */
    private void setupRecyclerView() {
        if (getActivity() == null) {
            return;
        }
        RecyclerViewHelper.setVerticalLinearLayoutManager(getActivity(), recyclerView);
        RecyclerViewHelper.addDivider(getContext(), recyclerView, R.drawable.recycler_divider_1dp, true);
        adapter = new SocketClientSettingAdapter();
        recyclerView.setAdapter(adapter);
        subscribeAdapterEvents();
    }

    /**
     * ViewModelProvider returns the existing reducer for this fragment when there is one. In that
     * case the factory and its INITIAL state are not used.
     */
    private void initViewModel() {
        SocketClientSettingViewState viewState = SocketClientSettingViewState.newBuilder()
                .setType(SocketClientSettingViewState.Type.INITIAL)
                .build();

        SocketClientSettingEffects effects = new SocketClientSettingEffects(
                new SocketClientListUseCase(SocketClientListRepositoryImpl.getInstance())
        );

        SocketClientSettingReducer.SocketClientSettingReducerFactory factory =
                new SocketClientSettingReducer.SocketClientSettingReducerFactory(
                        viewState,
                        Collections.singletonList(effects)
                );

        viewModel = new ViewModelProvider(this, factory).get(SocketClientSettingReducer.class);
        // Observing with the view lifecycle stops rendering once the view is destroyed.
        viewModel.getStateLiveData().observe(getViewLifecycleOwner(), this::renderState);
    }


    /**
     * The chosen protocol goes to onProtocolSelected, which opens an empty add dialog.
     */
    private void showProtocolList() {
        if (getActivity() == null) {
            return;
        }
        ProtocolListDialogFragment dialog = new ProtocolListDialogFragment();
        dialog.setOnClickItemListener(this::onProtocolSelected);
        dialog.show(getActivity().getSupportFragmentManager(), "BaseAppCompatDialogFragment");
    }

    /**
     * Each menu item's click captures the row position, so the chosen action applies to the row
     * that opened the menu. A BadTokenException, raised when the window is no longer valid, is
     * only logged.
     */
    private void showPopupMenu(int position, View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this.getContext());
            ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.menu_socket_client_setting, null);

            int childCount = contentView.getChildCount();
            // The width is at least 110dp.
            int popupMenuWidth = Math.max(ViewUtils.dpToPx(110), contentView.getMeasuredWidth());
            // The height is 40dp for each menu item, for example 80dp for two items.
            int popupMenuHeight = ViewUtils.dpToPx(40) * childCount;

            PopupWindow popupWindow = new PopupWindow(popupMenuWidth, popupMenuHeight);

            for (int i = 0; i < childCount; i++) {
                View itemView = contentView.getChildAt(i);
                RxViews.clicks(itemView)
                        .subscribe(v -> onMenuItemClicked(position, popupWindow, v));
            }

            popupWindow.setContentView(contentView);
            // A background together with outside touch and focus lets a tap outside the popup, or
            // the back key, close it.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);

            // Moves the popup 40dp left of the anchor view.
            int offsetX = (int) -ViewUtils.dpToPxFloat(40.0F);
            int offsetY = 0;

            popupWindow.showAsDropDown(view, offsetX, offsetY);
        } catch (WindowManager.BadTokenException e) {
            BaseLog.d("BadTokenException: " + e);
        }
    }

    /**
     * A null original means adding a new setting. When create returns null, no dialog is shown.
     * The listener passes the original on so that dispatchSettingResult can send its id.
     */
    private void showSettingDialog(SocketClientSettingType type, @Nullable SocketClientSetting original) {
        if (getActivity() == null) {
            return;
        }
        BaseSocketClientSettingDialogFragment dialog =
                BaseSocketClientSettingDialogFragment.create(type, original);

        if (dialog != null) {
            dialog.setDismissListener(
                    (mode, result) -> dispatchSettingResult(original, mode, result)
            );

            dialog.show(getActivity().getSupportFragmentManager(), "BaseAppCompatDialogFragment");
        }
    }

    /**
     * Replaces the adapter's whole list with the state's settings.
     */
    private void updateList(@Nullable SocketClientSettingViewState viewState) {
        if (viewState != null && this.adapter != null) {
            this.adapter.setSettings(viewState.getSettings());
        }
    }

    /**
     * Always forwards to the parent as well, so childListener is set even when the typed listener
     * is not.
     */
    @Override
    public void setChildListener(OnChildListener listener) {
        if (listener instanceof SocketStorageMainActivity.SocketStorageCallbacks) {
            this.listener = (SocketStorageMainActivity.SocketStorageCallbacks) listener;
        }
        super.setChildListener(listener);
    }

    @Override
    public boolean isMultiSelectable() {
        return false;
    }

    /**
     * Looks up the position in the current state's list and ignores an invalid index. Edit opens
     * the dialog for that setting's storage type, filled with the setting, and delete asks for
     * confirmation first.
     */
    protected void onMenuAction(int position, @IdRes int menuId) {
        SocketClientSettingViewState viewState = this.viewModel.currentState();
        if (viewState == null || CollectionUtils.isInvalidIndex(position, viewState.getSettings())) {
            return;
        }

        SocketClientSetting setting = viewState.getSettings().get(position);
        if (menuId == R.id.edit) {
            SocketClientSettingType type = toDialogType(setting.getStorageType());
            if (type != null) {
                showSettingDialog(type, setting);
            }
        } else if (menuId == R.id.delete) {
            showDeleteConfirm(setting);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so recyclerView is already bound when the list is set up.
        this.loadSettingList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.socket_storage_fragment, container, false);
        this.unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unbinding clears recyclerView before the parent tears down the view.
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    @Override
    public boolean handleContentReplacement() {
        return true;
    }
}
