/*
 * Shows the signed-in user's account page as a list with a user header, an e-mail row,
 * subscription contracts and a logout button. onCreate lays out the screen, and init then wires
 * the pull-to-refresh, the adapter, the adapter's click streams and the view model, in that order.
 * The click binding needs the adapter, and the view model's observers write into it. The view
 * model publishes user and contract states as Resource values, which handleUserResult and
 * handleContractsResult turn into loading indicators, list updates or error handling. Clicks come
 * back from the adapter as pairs and lead to the e-mail edit dialog, product details or a logout
 * confirmation, whose positive button starts LoginConfig.logOutAll with loginCallback.
 */
package com.milevo.toast.file.view.setting.mypage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Pair;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import billing.service.BillingRepository;

import com.android.volley.VolleyError;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.common.recyclerview.FastScroller;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.CommonEditTextDialogFragment;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.login.LoginCallback;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.model.initialinfo.User;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.service.LogoutManager;
import com.milevo.toast.file.repository.contract.ContractRepository;
import com.milevo.toast.file.repository.contract.UserRepository;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.dialog.DialogShower;
import com.milevo.toast.file.view.main.ContentMainFragmentType;
import com.milevo.toast.file.view.setting.mypage.model.SubscriptionItem;
import com.pridalio.android.paycoid.Errors;
import com.pridalio.android.paycoid.PaycoIdError;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.List;

public class MyPageActivity extends BaseAppCompatActivity {
    /**
     * Receives the result of the LoginConfig.logOutAll call started in logout(). Both success and
     * failure hide the loading bar that logout() showed.
     */
    private final LoginCallback<Void, Object> loginCallback =
            new LoginCallback<Void, Object>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // viewModel is null when onCreate returned before init, and in that case the
                    // callback does nothing at all.
                    if (getApplicationContext() == null || viewModel == null) {
                        return;
                    }

                    setLoadingBar(false, false);
                    ToastHelper.showToastWithDuration(getString(R.string.error_invalid_login_token), Toast.LENGTH_SHORT);

                    // Clears the local session through the view model's LogoutManager, then opens
                    // the main activity on the navigation tab.
                    viewModel.logout(getApplicationContext());
                    ActivityNavigator.openMainActivity(
                            MyPageActivity.this,
                            0,
                            null,
                            ContentMainFragmentType.NAVIGATION_TAB,
                            null);
                }

                @Override
                public void onFail(Object o) {
                    setLoadingBar(false, false);

                    // The message is chosen in this order: a Paycoid network error code gives the
                    // generic network string, and any other Paycoid error gives its display
                    // message. An Exception gives its own message. Any other object, or a null
                    // message, falls back to the network string.
                    String message = null;

                    if (o instanceof PaycoIdError) {
                        PaycoIdError error = (PaycoIdError)o;

                        if (error.getErrorCode() == Errors.ERROR_NETWORK.getErrorCode()) {
                            message = getString(R.string.network_error);
                        } else {
                            message = error.getDisplayMessage();
                        }
                    } else if (o instanceof Exception) {
                        message = ((Exception)o).getMessage();
                    }

                    ToastHelper.showToast(message == null ? getString(R.string.network_error) : message);
                }

                @Override
                public void onCancel() {

                }
            };

    /**
     * Butter Knife fields are filled by MyPageActivity_ViewBinding, which assigns them directly,
     * so they cannot be private.
     */
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.fast_scroller)
    FastScroller fastScroller;

    private MyPageAdapter adapter;
    private MyPageViewModel viewModel;

    /**
     * Subscriber for the adapter's item subject. The pair holds the adapter position and the
     * clicked view's tag.
     */
    @SuppressWarnings("unused")
    private void onItemClicked(Pair<Integer, Object> event) throws Exception {
        handleItemClick(event.first, event.second);
    }

    /**
     * Subscriber for the adapter's action subject. Here the pair holds the clicked view's id and
     * its tag, not a position.
     */
    @SuppressWarnings("unused")
    private void onItemViewClicked(Pair<Integer, Object> event) throws Exception {
        handleViewClick(event.first, event.second);
    }

    /**
     * While a load is running (the base class's loading flag), the pull gesture is dropped by
     * stopping the spinner. Otherwise both user and subscriptions reload, and showLoading later
     * stops the spinner.
     */
    private void onRefresh() {
        if (loading) {
            swipeRefreshLayout.setRefreshing(false);
        } else {
            reloadData();
        }
    }

    private void onLogoutDialogClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            logout();
        }
    }

    /**
     * The blocking loading bar stays up until loginCallback reports success or failure.
     */
    private void logout() {
        setLoadingBar(true, true);

        LoginConfig.logOutAll(this, loginCallback);
    }

    /**
     * Only the e-mail text view sends action events. Its tag is the e-mail string set in
     * EmailViewHolder.bindEmail, so a row without a known e-mail opens no dialog.
     */
    private void handleViewClick(int id, Object data) {
        if (data == null) {
            return;
        }

        if (id == R.id.email_textview) {
            showEmailEditDialog((String)data);
        } // else - do nothing
    }

    /**
     * Here id is the adapter position. Contract rows carry their SubscriptionItem as the tag. Any
     * other row with a non-null tag is checked by view type, where 4 is the adapter's button type
     * at the last position. For example, with two contracts the rows are 0 to 4 and position 4 is
     * the logout button.
     */
    private void handleItemClick(int id, Object data) {
        if (loading || data == null) {
            return;
        }

        if (data instanceof SubscriptionItem) {
            openProductDetail((SubscriptionItem)data);
        } else if (adapter.getItemViewType(id) == 4) {
            showLogoutDialog();
        } // else - do nothing
    }

    /**
     * Both subscriptions end at DESTROY, so the adapter's subjects stop delivering into this
     * activity once it is destroyed.
     */
    private void bindRxEvents() {
        adapter.getItemEventSubject()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(this::onItemClicked);
        adapter.getActionEventSubject()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(this::onItemViewClicked);
    }

    /**
     * Must run before bindRxEvents and setupViewModel, which both use adapter.
     */
    private void setupRecyclerView() {
        adapter = new MyPageAdapter();

        RecyclerViewHelper.setVerticalLinearLayoutManager(this, recyclerView);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The spinner starts 40dp above the top edge, hidden, and settles 16dp below it when a refresh
     * is triggered.
     */
    private void setupSwipeRefresh() {
        int offset = ViewUtils.dpToPx(40);
        int distanceToTrigger = ViewUtils.dpToPx(16);

        swipeRefreshLayout.setProgressViewOffset(false, -offset, distanceToTrigger);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_layout_color);
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);

        fastScroller.attach(recyclerView, swipeRefreshLayout);
    }

    /**
     * The factory hands the four repository singletons to the view model. Its constructor already
     * starts both loads, so the observers attached here receive the current states once the
     * activity is started.
     */
    private void setupViewModel() {
        MyPageViewModel.MyPageViewModelFactory factory =
                new MyPageViewModel.MyPageViewModelFactory(
                        UserRepository.getInstance(),
                        ContractRepository.getInstance(),
                        LogoutManager.getInstance(),
                        BillingRepository.getInstance(getApplication())
                );

        viewModel = new ViewModelProvider(this, factory).get(MyPageViewModel.class);
        viewModel.getProductsState().observe(this, this::handleContractsResult);
        viewModel.getUserState().observe(this, this::handleUserResult);
    }

    /**
     * The dialog is prefilled with the current address. Confirming passes the new one to
     * loadUserInfo, whose result arrives in handleUserResult, and a "400" error code there shows
     * the invalid-e-mail toast.
     */
    private void showEmailEditDialog(String userEmail) {
        showEditTextDialog(getString(R.string.label_email),
                getString(R.string.btn_cancel), getString(R.string.btn_ok),
                CommonEditTextDialogFragment.TYPE.EMAIL, userEmail, false,
                new CommonEditTextDialogFragment.OnClickListener() {

                    @Override
                    public void onDoneEdit(String newEmail) {
                        viewModel.loadUserInfo(newEmail);
                    }

                    @Override
                    public void onDismiss() { }

                    @Override
                    public void showCommonDialog(String title, String message, String ok, String cancel, boolean cancelable, CommonDialogFragment.OnClickListener listener) {
                    }
                });
    }

    /**
     * The order matters: the adapter must exist before its click streams are bound and before the
     * view model's observers can push data into it.
     */
    private void init() {
        initLoadingBar();

        setupSwipeRefresh();
        setupRecyclerView();
        bindRxEvents();
        setupViewModel();

        // The error layout's retry action reloads both user and subscriptions.
        initErrorLayout(this::reloadData);
    }

    private void showLogoutDialog() {
        SpannableString message = new SpannableString(getString(R.string.message_logout));

        // Two buttons, logout then cancel, each with its own color. onLogoutDialogClick acts only
        // on the positive button.
        DialogShower.showCommonDialog(getSupportFragmentManager(),
                this, getString(R.string.label_logout), message,
                2, new int[] { R.string.label_logout, R.string.btn_cancel }, new int[] { R.color.link_remove, R.color.c9 },
                this::onLogoutDialogClick);
    }

    /**
     * LOADING shows the swipe spinner or the loading bar through showLoading. SUCCESS replaces the
     * adapter's contract list with result.data. ERROR is passed to handleError.
     */
    private void handleContractsResult(Resource<List<SubscriptionItem>> result) {
        if (result == null) {
            return;
        }

        switch (result.status) {
            case LOADING:
                showLoading(true);
                break;
            case SUCCESS:
                showLoading(false);
                setEmptyState(false, -1);
                adapter.setItems(result.data);
                break;
            case ERROR:
                handleError(result.error);
                break;
        }
    }

    /**
     * A null error is ignored. Otherwise the base class's handleNetworkError gets the first
     * chance. If it does not handle the error, code "400" shows the invalid-e-mail toast and any
     * other code shows the network error message.
     */
    private void handleError(VolleyError error) {
        if (error == null) {
            return;
        }

        showLoading(false);
        BaseLog.d(ErrorClassifier.getErrorBody(error));

        NetworkResponseError responseError = ErrorClassifier.toNetworkResponseError(error);

        if (!handleNetworkError(responseError)) {
            if (responseError.getErrorCode().equals("400")) {
                ToastHelper.showToast(getString(R.string.message_invalid_email));
            } else {
                showErrorMessage(getString(R.string.network_error));
            }
        }
    }

    private void openProductDetail(SubscriptionItem product) {
        ActivityNavigator.openProductInfo(
                this, 3, product.getGroup().name());
    }

    /**
     * User results have no LOADING branch. On SUCCESS with a user, the e-mail row is refreshed and
     * the user is stored in AppSession together with its JSON. A null user only clears the empty
     * state.
     */
    private void handleUserResult(Resource<User> result) {
        if (result == null) {
            return;
        }

        switch (result.status) {
            case SUCCESS:
                setEmptyState(false, -1);

                User user = result.data;

                if (user != null) {
                    adapter.setUserEmail(user.getEmail());
                    AppSession.saveUser(user, user.toJsonString());
                }

                break;
            case ERROR:
                handleError(result.error);
                break;
        }
    }

    /**
     * During a pull-to-refresh the swipe spinner is the indicator, so show=false stops it.
     * Otherwise the base loading bar is toggled, with both of its flags set to show.
     */
    @Override
    public void showLoading(boolean show) {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(show);
        } else {
            super.setLoadingBar(show, show);
        }
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(getBackIconResId());
        }
        setToolbarTitle(getString(R.string.label_mypage));
    }

    /**
     * Does nothing until init has created both the adapter and the view model.
     */
    protected void reloadData() {
        if (adapter != null && viewModel != null) {
            viewModel.loadCurrentUser();
            viewModel.loadSubscriptions();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 30001 triggers a reload. Every other result leaves the list as it is.
        if (resultCode == 30001) {
            reloadData();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the exit slide animation after super.onBackPressed has finished the activity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isAppLaunchValid returns true, onCreate stops right after super, so no layout,
        // views or view model are set up.
        if(isAppLaunchValid()) {
            return;
        }

        initLayout(R.layout.activity_mypage);

        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow takes the same path as the back key, including the slide animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
