/*
 * Shows the privacy settings screen: a lock-screen switch with a change-password cell, and a list
 * of login histories with a logout button on each row. onCreate calls initLayoutAndData, which
 * creates the logout click listener, syncs the switch from AppPreferences, subscribes to
 * LoginHistoryViewModel and then builds the RecyclerView around the adapter that holds that
 * listener. The switch and the change-password cell both open LockScreenDialogFragment, and every
 * dismissal re-reads the stored lock state. A logout click goes through a confirm dialog to the
 * view model. The view model's LiveData results then drive the loading bar, the adapter rows and
 * the empty-state group.
 */
package com.milevo.toast.file.view.setting.privacy;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.model.service.LoginHistory;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.history.LoginHistoryRepository;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.dialog.DialogShower;
import com.milevo.toast.file.view.setting.lockscreen.LockScreenDialogFragment;
import com.milevo.toast.file.view.setting.privacy.loginhistory.LoginHistoryAdapter;
import com.milevo.toast.file.view.setting.privacy.loginhistory.LoginHistoryViewModel;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.List;

/**
 *  개인정보 설정 화면에 대한 class를 구성한다.
 */
public class PrivacySettingActivity extends BaseAppCompatActivity {

    /**
     * Its checked state is rewritten from AppPreferences.hasPasswordLockScreen() each time
     * updateLockScreenSwitch runs.
     */
    @BindView(R.id.setting_item_lock_screen_switch)
    SwitchCompat lockScreenSwitch;

    /**
     * Visible only while a lock-screen password is stored, so the change-password cell is hidden
     * whenever the lock is off.
     */
    @BindView(R.id.change_password_cell_group)
    Group changePasswordCellGroup;

    /**
     * After updateLoginHistoryEmptyState runs, exactly one of this list and
     * loginHistoryEmptyTextGroup is visible.
     */
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    @BindView(R.id.logged_in_platform_empty_text_group)
    Group loginHistoryEmptyTextGroup;

    /**
     * The view model is created in observeViewModel and the adapter in setupRecyclerView; the
     * listener must exist before the adapter, because the adapter constructor receives it.
     */
    private LoginHistoryViewModel loginHistoryViewModel;
    private LoginHistoryAdapter loginHistoryAdapter;
    private LogoutClickListener logoutClickListener;

    /**
     * 스위치 체인지 리스너 작동으로 잠금 화면 다이어로그를 보여준다.
     */
    private final CompoundButton.OnCheckedChangeListener lockScreenSwitchListener = (buttonView, isChecked) -> {
        // The switch's new value picks ADD or DELETE. Whatever the dialog ends with, onDismiss
        // resets the switch from the stored preference, so a cancelled dialog puts the switch
        // back.
        DialogShower.showLockScreenDialog(true, getSupportFragmentManager(), this, isChecked ? LockScreenDialogFragment.TYPE.ADD : LockScreenDialogFragment.TYPE.DELETE,
                new LockScreenDialogFragment.OnDismissListener() {

                    // Left empty because the switch is resynced in onDismiss instead.
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onDismiss() {
                        updateLockScreenSwitch();
                    }
                });
    };

    /**
     * 잠금 화면 스위치 상태를 업데이트한다.
     */
    private void updateLockScreenSwitch() {

        // The listener is detached so that the setChecked below does not fire
        // lockScreenSwitchListener and open another dialog; it is reattached at the end.
        lockScreenSwitch.setOnCheckedChangeListener(null);
        boolean isChecked = AppPreferences.hasPasswordLockScreen();

        lockScreenSwitch.setChecked(isChecked);
        // For example, a stored password gives true, which checks the switch and makes the
        // change-password group VISIBLE; otherwise it is GONE.
        changePasswordCellGroup.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        lockScreenSwitch.setOnCheckedChangeListener(lockScreenSwitchListener);
    }

    /**
     * 로그인 히스토리 화면 상태 업데이트
     */
    private void updateLoginHistoryEmptyState() {

        // While loading, visibility is left as it is; both SUCCESS handlers call this right after
        // showLoading(false).
        if (loading) {
            return;
        }

        // getItemCount includes a footer row, but it returns 0 only for an empty list, so this
        // still detects emptiness: two entries give 3, none give 0.
        final boolean showEmptyState = loginHistoryAdapter.getItemCount() == 0;

        ViewUtils.setVisible(recyclerView, !showEmptyState);
        ViewUtils.setVisible(loginHistoryEmptyTextGroup, showEmptyState);
    }

    /**
     * One instance serves every row's logout button; the row's LoginHistory is read back from the
     * button tag that the adapter's bind sets.
     */
    private class LogoutClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            // The tag is null until a row has been bound, and the id check limits handling to the
            // logout button.
            if (v.getTag() != null && v.getId() == R.id.logout_button) {
                showLogoutConfirmDialog((LoginHistory)v.getTag());
            }
        }
    }

    /**
     * 로그인 히스토리 목록을 구성한다.
     */
    private void setupRecyclerView() {

        loginHistoryAdapter = new LoginHistoryAdapter(logoutClickListener);

        RecyclerViewHelper.setVerticalLinearLayoutManager(this, recyclerView);
        recyclerView.setAdapter(loginHistoryAdapter);

        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
    }

    /**
     * view model에 대한 데이터를 구독한다.
     */
    private void observeViewModel() {

        // With this activity as owner, ViewModelProvider returns the same instance across
        // configuration changes, and the factory runs only when none exists yet, so the view
        // model's constructor fetch is not repeated.
        loginHistoryViewModel = new ViewModelProvider(this,
                new LoginHistoryViewModel.LoginHistoryViewModelFactory(LoginHistoryRepository.getInstance())).get(LoginHistoryViewModel.class);

        // LiveData calls back only once the activity is at least STARTED, which is after
        // setupRecyclerView has created the adapter used in the handlers.
        loginHistoryViewModel.getLoginHistories().observe(this, resource -> {
            handleLoginHistoryResult(resource);
        });

        loginHistoryViewModel.getLogoutResult().observe(this, resource -> {
            handleLogoutResult(resource);
        });
    }

    /**
     * Log out 다이어로그를 보여준다.
     * @param loginHistory login history
     */
    private void showLogoutConfirmDialog(LoginHistory loginHistory) {
        // Only onConfirm starts the logout. The LoginHistory passed on is the row's tag object,
        // which removeLoginHistory later matches to drop that row.
        showConfirmDialogFull(null,
                getString(R.string.message_confirm_logout_other_platform),
                getString(R.string.btn_cancel),
                getString(R.string.btn_ok),
                false, false, null, new CommonDialogFragment.OnClickListener() {
                    @Override
                    public void onConfirm(boolean isCheckedCheckBox) {
                        loginHistoryViewModel.logout(loginHistory);
                    }

                    @Override
                    public void onDismiss(boolean isCheckedCheckBox) {
                        //do nothing.
                    }
                });
    }

    /**
     * 개인 정보 설정을 하는 layout을 만들고 onclick을 구성한다.
     */
    private void initLayoutAndData() {

        // Created first because setupRecyclerView hands it to the adapter.
        logoutClickListener = new LogoutClickListener();

        initLoadingBar();
        updateLockScreenSwitch();
        observeViewModel();
        setupRecyclerView();
    }

    /**
     * network error에 대한 처리를 한다.
     * @param error  volley error
     */
    private void handleVolleyError(VolleyError error) {

        // Hides loading and logs the error body. If the base class's handleNetworkError reports
        // the error as handled, nothing more is shown. Otherwise the server's message is shown, or
        // the generic network_error string when the server gave none.
        if (error == null) {
            return;
        }

        showLoading(false);
        BaseLog.d(ErrorClassifier.getErrorBody(error));

        NetworkResponseError networkResponseError = ErrorClassifier.toNetworkResponseError(error);
        if (handleNetworkError(networkResponseError)) {
            return;
        }

        String errorMessageFromServer = networkResponseError.getErrorMessage();
        if (errorMessageFromServer != null) {
            showErrorMessage(errorMessageFromServer);
        } else {
            showErrorMessage(getString(R.string.network_error));
        }
    }

    /**
     * A null resource is ignored. SUCCESS replaces every row with resource.data, and
     * setLoginHistories ignores null data, which keeps the previous rows.
     */
    private void handleLoginHistoryResult(Resource<List<LoginHistory>> resource) {

        if (resource == null) {
            return;
        }

        switch (resource.status) {
            case LOADING:
                showLoading(true);
                break;
            case SUCCESS:
                showLoading(false);
                loginHistoryAdapter.setLoginHistories(resource.data);
                updateLoginHistoryEmptyState();
                break;
            case ERROR:
                handleVolleyError(resource.error);
                break;
        }
    }

    /**
     * LOADING uses setLoadingBar(true, true) instead of showLoading. SUCCESS removes the row,
     * shows a completion toast and rechecks the empty state.
     */
    private void handleLogoutResult(Resource<LoginHistory> resource) {

        if (resource == null) {
            return;
        }

        switch (resource.status) {
            case LOADING:
                setLoadingBar(true, true);
                break;
            case SUCCESS:
                showLoading(false);
                // resource.data is the same object that logout received, because
                // LoginHistoryViewModel.onLogoutResult wraps it on success, so the adapter finds
                // it with List.remove.
                loginHistoryAdapter.removeLoginHistory(resource.data);
                ToastHelper.showToast(getString(R.string.message_complete_logout_other_platform));
                updateLoginHistoryEmptyState();
                break;
            case ERROR:
                handleVolleyError(resource.error);
                break;
        }
    }

    /**
     * 패스워드 변경 클릭할 때 이벤트가 실행된다. 패스워드 변경이 성공하면 메세지를 띄운다.
     */
    @OnClick
    public void clickLockScreenChangePassword() {
        // CHANGE leaves the lock on. onCompleted only shows a toast, and onDismiss still resyncs
        // the switch and the change-password group.
        DialogShower.showLockScreenDialog(true, getSupportFragmentManager(), this, LockScreenDialogFragment.TYPE.CHANGE,
                new LockScreenDialogFragment.OnDismissListener() {
                    @Override
                    public void onCompleted() {
                        ToastHelper.showToastWithDuration(getString(R.string.message_complete_change_lock_screen_password), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onDismiss() {
                        updateLockScreenSwitch();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after super so the slide-out animation applies to the finishing activity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When isAppLaunchValid() returns true, onCreate stops before the layout is set, so the
        // view fields, adapter and view model stay unset.
        if (isAppLaunchValid()) {
            return;
        }

        initLayout(R.layout.activity_setting_privacy);
        initLayoutAndData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button goes through onBackPressed so it gets the same slide animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();

        // The navigation icon is set only when mToolbar exists; the title is set in either case.
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(getBackIconResId());
        }

        setToolbarTitle(getString(R.string.label_privacy_setting));
    }
}
