/*
 * Runs the login screen as a step machine driven by LoginViewModel. The view model emits LoginFlow
 * steps that handleFlow dispatches, and the activity reports a finished step through finishLogin
 * or forces a step through sendFlow. A login starts from a button or the startup intent and goes
 * through a provider SDK, or a web view for Apple. Results of the auth, about, device-search and
 * invalid-object requests come back through LiveData observers, which either advance the flow or
 * fall back to an error, logout or preview path. loginType, loginPending and terms carry state
 * between these asynchronous callbacks, and lock-screen checks gate several steps.
 */
package com.milevo.toast.file.view.main.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.AppRefresher;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.application.preferences.GeneralPreferences;
import com.milevo.toast.file.application.preferences.UserPreferences;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsEventType;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsLogger;
import com.milevo.toast.file.common.util.CollectionUtils;
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.login.LoginCallback;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.login.LoginConfig.TYPE;
import com.milevo.toast.file.model.initialinfo.User;
import com.milevo.toast.file.model.object.InvalidObjectSummary;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.service.About;
import com.milevo.toast.file.model.service.AuthInfo;
import com.milevo.toast.file.model.service.TermInfo;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.remote.model.Device;
import com.milevo.toast.file.remote.model.DeviceSearchResponse;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.device.DriveInfoRepository;
import com.milevo.toast.file.repository.purchase.LoginRepository;
import com.milevo.toast.file.repository.service.DeviceAuthRepository;
import com.milevo.toast.file.repository.service.UserSessionManager;
import com.milevo.toast.file.rtcs.RtcsClient;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.billing.purchase.BillingStateViewModel;
import com.milevo.toast.file.view.main.ContentMainFragmentType;
import com.milevo.toast.file.view.main.tab.TabFragmentType;
import com.milevo.toast.file.view.main.tutorial.starting.StartingTutorialFragment;
import com.milevo.toast.file.view.setting.lockscreen.LockScreenDialogFragment;
import com.pridalio.android.toastappbase.log.BaseLog;

import billing.service.BillingRepository;
import billing.subscription.SignUpUseCase;
import billing.subscription.SubscriptionViewModel;

import java.util.List;

public class LoginActivity extends BaseAppCompatActivity implements StartingTutorialFragment.TutorialListener {
    @BindView(R.id.login_layout)
    View loginLayout;
    @BindView(R.id.apple_login_btn)
    TextView appleLoginTextView;

    /**
     * Receives the provider SDK result for every non-Apple login that startLogin begins. Failure
     * and cancel both return to the logged-out screen.
     */
    final LoginCallback<Object, Object> loginCallback = new LoginCallback<Object, Object>() {
        @Override
        public void onFail(Object arg) {
            onLoginCancelled();
        }

        @Override
        public void onCancel() {
            onLoginCancelled();
        }

        @Override
        public void onSuccess(Object arg) {
            // A success that arrives while loginType is null, for example after resetCallback
            // cleared it, is handled as a cancel.
            if (loginType != null) {
                AppPreferences.setTutorialNew(false);
                LoginConfig.setCurrentType(loginType);
                // FETCH_SERVER_TOKEN waits behind the lock screen when one is due. loginPending is
                // cleared regardless, so onResume lock checks run again.
                runFlowAfterLockCheck(LoginFlow.FETCH_SERVER_TOKEN);
                loginPending = false;
                billingViewModel.disconnect();
            } else {
                onLoginCancelled();
            }
        }
    };

    /**
     * Passed to every LoginConfig.logOutAll call here except the tutorial one. Whatever the
     * outcome, it drops the pending type and shows the login buttons again if nobody is logged in.
     */
    final LoginCallback<Object, Object> resetCallback = new LoginCallback<Object, Object>() {
        @Override
        public void onFail(Object arg) {
            loginType = null;
            updateLoginLayoutVisibility();
        }

        @Override
        public void onCancel() {
            loginType = null;
            updateLoginLayoutVisibility();
        }

        @Override
        public void onSuccess(Object arg) {
            loginType = null;
            updateLoginLayoutVisibility();
        }
    };

    private LoginViewModel viewModel;
    private BillingStateViewModel billingViewModel;
    /**
     * Terms still to be agreed, in order. handleTermAgreed removes the head each time one is
     * accepted.
     */
    private List<TermInfo> terms;

    /**
     * True from startLogin until the provider reports back. While it is set, onResume skips the
     * lock-screen check.
     */
    private boolean loginPending;
    /**
     * Set when the entry intent's action is ACTION_MAIN. It decides whether a logged-out start
     * goes straight to preview, and whether onMainDataResult finishes instead of opening main.
     */
    private boolean launchedFromLauncher;

    private LoginConfig.TYPE loginType;

    private void enterPreviewMode() {
        // When CollectionUtils reports the stored index out of bounds for the tab count, tab 0 is
        // used, so a stale preference cannot index past TabFragmentType.values().
        int tabIndex = (CollectionUtils.isIndexOutOfBounds(AppPreferences.getPreviousTab(), TabFragmentType.values().length)) ?
            0 : AppPreferences.getPreviousTab();
        ContentMainFragmentType type = ContentMainFragmentType.getMainTypeFromTabType(true, TabFragmentType.values()[tabIndex]);
        FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.PREVIEW_APP);

        enterAsPreview(type);
    }

    /**
     * Steps not listed here, such as FETCH_SERVER_TOKEN, produce no action in this activity.
     */
    private void handleFlow(LoginFlow flow) {
        switch (flow) {
            case TUTORIAL:
                showTutorialOrLogin();
                break;

            case SETUP_LOGIN:
                processStartupIntent();
                break;

            case FETCH_INIT_DATA:
                updateLoginLayoutVisibility();
                break;

            case DO_SOME_JOBS:
                // Reached from onSheetDismissed. The spinner is shown before the folder picker
                // opens.
                showLoading(true);

                showFolderPicker();
                break;

            case GO_MAIN_ACTIVITY:
                startMainActivity(resolveStartMainType());
        }
    }

    @Nullable
    private ContentMainFragmentType resolveStartMainType() {
        // Only the first open picks a start tab. The flag is cleared before deciding, so every
        // later call returns null.
        if (!GeneralPreferences.isFirstOpen()) {
            return null;
        }

        GeneralPreferences.setFirstOpen(false);

        // A connected billing state wins over login: CURRENT_TAB when connected, otherwise
        // DRIVE_TAB for a logged-in user, otherwise null.
        if (billingViewModel.isConnected()) {
            return ContentMainFragmentType.CURRENT_TAB;
        }

        if (LoginConfig.isLoggedIn()) {
            return ContentMainFragmentType.DRIVE_TAB;
        }

        return null;
    }

    private void startMainActivity(@Nullable ContentMainFragmentType type) {
        ActivityNavigator.openMainActivityWithIntent(this, 0, null, type, null, getIntent());
    }

    private void onAuthInfoResult(Resource<AuthInfo> res) {
        if (res == null) {
            return;
        }

        switch (res.status) {
            case LOADING:
                showLoading(true);
                break;
            case ERROR:
                // An auth error also logs every provider out, and resetCallback then clears
                // loginType and restores the login buttons.
                handleLoginError(res.error, false, false);
                LoginConfig.logOutAll(LoginActivity.this, resetCallback);
                break;
            case SUCCESS:
                showLoading(false);
                onAuthSuccess(res.data);
                break;
        }
    }

    private void onDeviceSearchResult(Resource<DeviceSearchResponse> res) {
        if (res == null) {
            return;
        }

        switch (res.status) {
            case LOADING:
                break;
            case ERROR:
                handleLoginError(res.error, false, true);
                break;
            case SUCCESS:
                // A success without a body stops here without advancing the flow.
                if (res.data == null) {
                    break;
                }

                List<Device> devices = res.data.getDevices();

                // With no device on the server, the confirm sheet opens and its result continues
                // in onSheetDismissed. Otherwise the first device's id is stored and the rest are
                // ignored.
                if (devices == null || devices.isEmpty()) {
                    showConfirmSheet(null, false);
                } else {
                    UserPreferences.setDevicesIdFromServer(devices.get(0).getDeviceId());

                    finishLogin();
                }
                break;
        }
    }

    /**
     * With afterTermAgreed, a 401 drops the account and falls back to preview instead of showing a
     * toast. handleNetworkError gets the first chance at any other error. If it does not handle
     * the error, mustLogout opens the retry/finish dialog instead of a toast. onAboutResult passes
     * (true, true), so a 401 there lands in preview.
     */
    private void handleLoginError(VolleyError err, boolean afterTermAgreed, boolean mustLogout) {
        showLoading(false);

        // The spinner is hidden even when there is no error object to inspect.
        if (err == null) {
            return;
        }

        NetworkResponseError networkError = ErrorClassifier.toNetworkResponseError(err);
        String errorCode = networkError.getErrorCode();

        if ("401".equals(errorCode)) {
            if (afterTermAgreed) {
                LoginConfig.setLoginId(null);
                LoginConfig.logOutAll(this, resetCallback);
                enterAsPreview(null);
            } else {
                ToastHelper.showToastWithDuration(getString(R.string.error_invalid_login_token), Toast.LENGTH_SHORT);
            }
        } else {
            if (!handleNetworkError(networkError)) {
                if (mustLogout) {
                    showUserInfoErrorDialog();
                } else {
                    ToastHelper.showToastWithDuration(getString(R.string.network_error_message), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    private void handleInvalidObjectSummary(InvalidObjectSummary data) {
        if (data == null) {
            return;
        }
        int totalCount = data.getTotalCount();
        MetaObject oldestObject = data.getOldestMetaObject();

        // With nothing to warn about, or no oldest object to name, the login continues straight
        // away.
        if (totalCount <= 0 || oldestObject == null) {
            finishLogin();
            return;
        }

        showPreemptiveUploadDialog(totalCount, oldestObject);

    }

    private void onInvalidObjectSummaryResult(Resource<InvalidObjectSummary> res) {
        if (res == null) {
            return;
        }

        switch (res.status) {
            case LOADING:
                break;
            // A failed check does not block login, and the flow advances as if nothing were
            // pending.
            case ERROR:
                finishLogin();
                break;
            case SUCCESS:
                handleInvalidObjectSummary(res.data);
                break;

        }
    }

    private void onAboutResult(Resource<About> res) {
        if (res == null) {
            return;
        }

        switch (res.status) {
            case LOADING:
                showLoading(true);
                break;
            case ERROR:
                handleLoginError(res.error, true, true);
                break;
            case SUCCESS:
                showLoading(false);
                break;
        }
    }

    /**
     * Login buttons do nothing until the view model has a pending flow and no loading is in
     * progress.
     */
    private boolean canStartLogin() {
        return viewModel != null && viewModel.hasPendingFlow() && !loading;
    }

    private boolean isTermUrlMatch(TermInfo term, String url) {
        return url != null && term != null && url.equals(term.getTermUrl());
    }

    private void sendFlow(LoginFlow flow) {
        if (viewModel == null) {
            return;
        }

        viewModel.resetFlow(flow);
    }

    private void onMainDataResult(Resource res) {
        if (res == null) {
            return;
        }

        // If another activity sits below this one and the app was not started from the launcher,
        // this screen just finishes. Otherwise main opens with the tab type carried in the
        // resource's data. Any non-null resource leads here, whatever its status.
        if (!isTaskRoot() && !launchedFromLauncher) {
            finish();
        } else {
            startMainActivity((ContentMainFragmentType) res.data);
        }
    }

    private void runFlowAfterLockCheck(LoginFlow flow) {
        // When a lock is due, the flow is sent only from onCompleted, and dismissing the lock
        // screen without completing it drops the flow.
        if (GeneralPreferences.isUserLeave() && AppPreferences.hasPasswordLockScreen()) {
            showLockScreen(false, new LockScreenDialogFragment.OnDismissListener() {
                @Override
                public void onCompleted() {
                    sendFlow(flow);
                }

                @Override
                public void onDismiss() {
                }
            });
        } else {
            sendFlow(flow);
        }
    }

    /**
     * The pending type is recorded first so that loginCallback and the 13000 result know which
     * provider finished.
     */
    private void startLogin(LoginConfig.TYPE type) {
        loginPending = true;
        loginType = type;

        if (type == TYPE.APPLEID) {
            // Apple login runs in a full-screen web view as a login flow (the page's onSuccess is
            // taken only then); its result returns with request code 13000.
            ActivityNavigator.openWebViewFull(this, 0, getString(R.string.apple_url), true, false, 13000, true);
        } else {
            type.logIn(this, loginCallback);
        }
    }

    private void finishLogin() {
        if (viewModel == null) {
            return;
        }

        viewModel.triggerFlow();
    }

    private void handleTermAgreed(String termUrl) {
        // Example: with terms [A, B], a result for A removes A and opens B, and a later result for
        // B empties the list and advances the login. A URL that is not the head logs every
        // provider out.
        TermInfo current = CollectionUtils.firstOrNull(terms);

        if (isTermUrlMatch(current, termUrl)) {
            terms.remove(current);

            if (!terms.isEmpty()) {
                ActivityNavigator.openWebViewWithLogin(this, 0, terms.get(0).getTermUrl(), true, false);
            } else {
                finishLogin();
            }
        } else {
            LoginConfig.setLoginId(null);
            LoginConfig.logOutAll(this, resetCallback);
        }
    }

    private void enterAsPreview(ContentMainFragmentType contentMainFragmentType) {
        LoginConfig.setLoginId(null);
        // Preview runs with an empty user, an empty JSON profile and no login id.
        AppSession.saveUser(new User(), "{}");

        LoginConfig.setCurrentType(TYPE.PREVIEW);
        // The chosen start type goes to requestSubscription and comes back through the
        // content-type LiveData into onMainDataResult.
        viewModel.getContentTypeLiveData().observe(this, resource -> onMainDataResult(resource));
        viewModel.requestSubscription(contentMainFragmentType);
    }

    private void onLoginCancelled() {
        loginPending = false;
        loginType = TYPE.NONE;
        updateLoginLayoutVisibility();
        checkLockScreen();
    }

    private void readEntryIntent() {
        launchedFromLauncher = Intent.ACTION_MAIN.equals(getIntent().getAction());
    }

    private void processStartupIntent() {
        TYPE intentType = LoginConfig.getTypeFromIntent(getIntent());

        // A login type in the intent takes precedence: the stored type is reset to NONE, and the
        // intent picks a provider login, preview or the plain login screen.
        if (intentType != null) {
            LoginConfig.setCurrentType(TYPE.NONE);
            switch (intentType) {
                case FACEBOOK:
                case NAVER:
                case PAYCO:
                    startLogin(intentType);
                    break;
                case PREVIEW:
                    enterAsPreview(null);
                    break;
                default:
                    loginType = TYPE.NONE;
                    updateLoginLayoutVisibility();
                    break;
            }
        } else if ((loginType = LoginConfig.getCurrentType()) == TYPE.PREVIEW
            || (launchedFromLauncher && !LoginConfig.isLoggedIn())) {
            // loginType was assigned from the stored type in the condition above on every path
            // without an intent type. A stored PREVIEW, or a launcher start while logged out,
            // lands in preview.
            enterAsPreview(null);
        } else if (!LoginConfig.isLoggedIn()) {
            // When logged out and not in preview, background modules are stopped before the login
            // buttons appear.
            AppRefresher.stopAllModules();
            updateLoginLayoutVisibility();
        } else {
            // Already logged in: the buttons are skipped and the flow goes straight to fetching
            // initial data.
            sendFlow(LoginFlow.FETCH_INIT_DATA);
        }
    }

    private void setupViewModel() {
        viewModel = new ViewModelProvider(this, new LoginViewModel.LoginViewModelFactory(getApplication(),
            UserSessionManager.getInstance(), DeviceAuthRepository.getInstance(), DriveInfoRepository.getInstance(),
            BillingRepository.getInstance(getApplication()), new SignUpUseCase(this, LoginRepository.getInstance()))).get(LoginViewModel.class);

        // Each result is observed for the activity's lifecycle, so callbacks arrive only while it
        // is started.
        viewModel.getAuthInfoLiveData().observe(this, res -> onAuthInfoResult(res));
        viewModel.getInvalidObjectLiveData().observe(this, res -> onInvalidObjectSummaryResult(res));
        viewModel.getAboutLiveData().observe(this, systemInfoRes -> onAboutResult(systemInfoRes));
        viewModel.getDeviceSearchLiveData().observe(this, res -> onDeviceSearchResult(res));

        viewModel.observeFlow(this, flow -> handleFlow(flow));

        // The billing view model is created last, and resolveStartMainType and loginCallback read
        // it.
        initViewModel();
    }

    private void showUserInfoErrorDialog() {
        showConfirmDialogFull(getString(R.string.error_user_info_title), getString(R.string.error_user_info_message),
            getString(R.string.btn_finish), getString(R.string.btn_retry),
            false, false, null, new CommonDialogFragment.OnClickListener() {
                @Override
                public void onConfirm(boolean cancelled) {
                    // Retry
                    sendFlow(LoginFlow.FETCH_INIT_DATA);
                }

                @Override
                public void onDismiss(boolean confirmed) {
                    // Finish app
                    finish();
                }
            });
    }

    private void showPreemptiveUploadDialog(
        @IntRange(from = 1, to = Integer.MAX_VALUE) int totalCount, @NonNull MetaObject oldestObject) {
        // The name is cut to 13 characters while keeping its extension. With totalCount 1 the
        // single-file message is used. With 3, the many-files message names the oldest file and
        // counts the other 2.
        String oldestTimestamp = DateTimeFormats.formatAmPmDateMillis(oldestObject.getCreatedTimestamp());
        String oldestObjectName = StringUtils.truncateKeepExtension(oldestObject.getObjectName(), 13);
        String message = totalCount == 1
            ? getString(R.string.message_preemptive_once, oldestObjectName, oldestTimestamp)
            : getString(R.string.message_preemptive_many, oldestObjectName, totalCount - 1, oldestTimestamp);

        showConfirmDialogFull(null, message, getString(R.string.btn_upload_cancel), getString(R.string.btn_upload_continue),
            false, false, null, new CommonDialogFragment.OnClickListener() {
                @Override
                public void onConfirm(boolean cancelled) {
                    finishLogin();
                }

                // Both buttons advance the login, and dismissal also refreshes the session first.
                @Override
                public void onDismiss(boolean confirmed) {
                    viewModel.refreshSession();
                    finishLogin();
                }
            });
    }

    private void onAuthSuccess(AuthInfo authInfo) {
        if (authInfo == null) {
            return;
        }

        // The term list is kept so that each agreement can be matched against its head.
        terms = authInfo.getTermsInfos();

        // The access token becomes the login id before any terms are shown, so a rejected term has
        // to clear it again.
        LoginConfig.setLoginId(authInfo.getAccessToken());

        if (terms == null || terms.isEmpty()) {
            finishLogin();
        } else {
            ActivityNavigator.openWebViewWithLogin(LoginActivity.this, 0, terms.get(0).getTermUrl(), true, false);
        }
    }

    private void init() {
        readEntryIntent();
        initLoadingBar();
        setupViewModel();

        ViewUtils.setVisible(appleLoginTextView, VersionUtils.isAppleLoginSupported());
    }

    private void showStartingTutorial() {
        // The tutorial logs every provider out with no callback, so loginType and the layout stay
        // as they are.
        LoginConfig.logOutAll(this, null);

        toggleFullScreen(false);

        try {
            StartingTutorialFragment tutorialFragment = new StartingTutorialFragment();
            tutorialFragment.setTutorialListener(this);
            getSupportFragmentManager().beginTransaction()
                .add(R.id.content_layout, tutorialFragment, "StartingTutorialFragment")
                .commit();

            currentFragment = tutorialFragment;
        } catch (IllegalStateException | WindowManager.BadTokenException ex) {
            BaseLog.d("StartingTutorialFragment> ex" + ex);
        }
    }

    private void showTutorialOrLogin() {
        if (AppPreferences.isTutorialNew()) {
            showStartingTutorial();
        } else {
            finishLogin();
        }
    }

    private void updateLoginLayoutVisibility() {
        boolean loggedIn = LoginConfig.isLoggedIn();

        // The buttons are shown only when nobody is logged in. When the layout is GONE, the
        // spinner covers the wait for the next step.
        ViewUtils.setVisible(loginLayout, !loggedIn);

        if (loginLayout.getVisibility() == View.GONE) {
            showLoading(true);
        }
    }

    private void initViewModel() {
        SubscriptionViewModel subscriptionViewModel = new SubscriptionViewModel(BillingRepository.getInstance(getApplication()));
        billingViewModel = new ViewModelProvider(this, new BillingStateViewModel.BillingStateViewModelFactory(subscriptionViewModel)).get(BillingStateViewModel.class);
    }

    @Override
    public void onNetworkErrorShown(NetworkResponseError err) {
        showUserInfoErrorDialog();
    }

    @OnClick
    public void clickAppleLogin() {
        if (canStartLogin()) {
            startLogin(TYPE.APPLEID);
        }
    }

    @OnClick
    public void clickCloseButton() {
        if (AppPreferences.isTutorialNew()) {
            showStartingTutorial();
        } else {
            enterPreviewMode();
        }
    }

    @OnClick
    public void clickFacebookLogin() {
        if (canStartLogin()) {
            startLogin(TYPE.FACEBOOK);
            // Analytics are logged only after a login has actually started.
            FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.LOGIN_FACEBOOK);
        }
    }

    @OnClick
    public void clickNaverLogin() {
        if (canStartLogin()) {
            startLogin(TYPE.NAVER);
            FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.LOGIN_NAVER);
        }
    }

    @OnClick
    public void clickPaycoLogin() {
        if (canStartLogin()) {
            startLogin(TYPE.PAYCO);
            FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.LOGIN_PAYCO);
        }
    }

    @Override
    public void onLoadingChanged(boolean loading, boolean force) {
        // A non-forced start of loading advances the login flow. Forced changes and the end of
        // loading do nothing here.
        if (loading && !force) {
            finishLogin();
        }
    }

    @Override
    public void onSheetDismissed(String id, boolean isAccount) {
        // The socket is closed before the chosen device id is stored and DO_SOME_JOBS is sent.
        RtcsClient.getInstance().closeSocket();

        UserPreferences.setDevicesIdFromServer(id);

        sendFlow(LoginFlow.DO_SOME_JOBS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data gets an empty intent so the extra can always be added.
        // CHECK_LOCK_SCREEN is forced to false before the base class and LoginConfig see the
        // result.
        if (data == null) {
            data = new Intent();
        }
        data.putExtra("CHECK_LOCK_SCREEN", false);

        super.onActivityResult(requestCode, resultCode, data);
        // Provider SDK results go to LoginConfig for every request code, before the codes this
        // screen owns are checked.
        LoginConfig.dispatchActivityResult(this, requestCode, resultCode, data);

        if (requestCode == ActivityNavigator.REQUEST_TERMS) {
            if (resultCode == RESULT_OK) {
                String termUrl = data.getStringExtra("ARG_URL");
                handleTermAgreed(termUrl);
            } else {
                LoginConfig.setLoginId(null);
                LoginConfig.logOutAll(this, resetCallback);
            }

            updateLoginLayoutVisibility();
        } else if (requestCode == 13000) {
            // An Apple success does not pass through loginCallback. The type is recorded here, and
            // the web view's token goes to loadAuthInfo.
            if (resultCode == RESULT_OK) {
                loginType = LoginConfig.TYPE.APPLEID;
                LoginConfig.setCurrentType(loginType);
                loginPending = false;
                viewModel.loadAuthInfo(data.getStringExtra("ARG_ACCESS_TOKEN"));
            } else {
                onLoginCancelled();
            }
        } else {
            updateLoginLayoutVisibility();
        }
    }

    @Override
    public void onBackPressed() {
        // The current fragment gets back first. Otherwise back acts like the close button, which
        // shows the tutorial or enters preview.
        if (currentFragment != null && currentFragment.handleContentReplacement()) {
            return;
        }
        clickCloseButton();
    }

    @Override
    public void onClickLoginFromTutorial() {
        currentFragment = null;
        toggleFullScreen(false);

        ViewUtils.setVisible(loginLayout, true);
        showLoading(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When isAppLaunchValid() returns true, layout and view-model setup are skipped entirely.
        if (isAppLaunchValid()) {
            return;
        }

        initLayout(R.layout.activity_login);

        init();
    }

    @Override
    public void onFinishTutorial() {
        currentFragment = null;
        toggleFullScreen(false);

        // Finishing the tutorial advances the flow instead of showing the login buttons.
        finishLogin();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0, 0 removes the transition animation when this screen pauses.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check is skipped while loginPending is set, and onLoginCancelled runs it when a
        // login is abandoned.
        if (!loginPending) {
            checkLockScreen();
        }
    }

    @Override
    protected void checkLockScreen() {
        // The lock screen appears only over visible login buttons, and only when the user left the
        // app and a password lock is set.
        boolean isLoginScreen = loginLayout.getVisibility() == View.VISIBLE;
        boolean hasLock = GeneralPreferences.isUserLeave() && AppPreferences.hasPasswordLockScreen();

        if (isLoginScreen && hasLock) {
            showLockScreen(false, null);
        }
    }
}
