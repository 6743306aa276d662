package com.pridalio.android.paycoid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.paycoid.auth.PaycoIdInstance;
import com.pridalio.android.paycoid.auth.SessionManager;
import com.pridalio.android.paycoid.log.Logger;

/**
 *  Payco ID SDK Integration API
 * <pre>
 * {@link #getInstance()}
 * {@link #init(Context, PaycoIdManagerConfiguration)}
 * </pre>
 */
public class PaycoIdManager {
    private static final String TAG = PaycoIdManager.class.getSimpleName();

    private static final String ERROR_NOT_INIT =
            "PaycoIdManager must be init with configuration before using";
    private static final String ERROR_INIT_CONFIG_WITH_NULL =
            "PaycoIdManager configuration can not be initialized with null";

    /**
     * volatile together with the synchronized getInstance keeps a single instance shared across
     * threads.
     */
    private static volatile PaycoIdManager paycoIdManager;

    private SessionManager sessionManager;

    private PaycoIdManagerConfiguration paycoIdManagerConfiguration;

    /**
     * Set on every init call, even when a configuration was already stored by an earlier call.
     */
    private boolean mIsInitialized = false;

    private PaycoIdManager() {
        // The session manager exists from construction but gets no configuration until init.
        sessionManager = new SessionManager();
    }

    /**
     * Guard for every operation that needs a configuration. It throws IllegalStateException until
     * init has stored one.
     */
    private void checkConfiguration() {
        if (paycoIdManagerConfiguration == null) {
            throw new IllegalStateException(ERROR_NOT_INIT);
        }
    }

    /**
     * Returns {@link PaycoIdManager}.
     *
     * @return {@link PaycoIdManager}
     */
    public static synchronized PaycoIdManager getInstance() {
        // Created lazily on first call. Callers still need init before most methods, or
        // checkConfiguration throws.
        if (paycoIdManager == null) {
            paycoIdManager = new PaycoIdManager();
        }

        return paycoIdManager;
    }

    /**
     * Clears the key added to the Payco ID SDK.
     *
     * @see PaycoIdManagerConfiguration#getExtraInfo()
     * @see #putExtraInfo(PaycoIdExtraInfo)
     */
    public synchronized void clearExtraInfo() {
        checkConfiguration();
        // No configured extra info means nothing to clear. Otherwise the map is emptied in place
        // and the configuration is handed to the session manager again, so both see the same
        // cleared state.
        if (null != paycoIdManagerConfiguration.getExtraInfo()) {
            paycoIdManagerConfiguration.getExtraInfo().clearExtraInfo();
            this.sessionManager.setPaycoIdManagerConfiguration(this.paycoIdManagerConfiguration);
        }
    }

    /**
     * Provides the Payco ID Find ID. Instead of providing an intent, start an activity internally.
     *
     * @param callerActivity Caller Activity
     * @param loginListener  Receives the returned result after connecting to the Payco ID server.
     */
    public void findId(final Activity callerActivity, final OnLoginListener loginListener) {
        checkConfiguration();
        // Uses the extra info of the current configuration, which putExtraInfo may have replaced
        // since init.
        this.sessionManager.findId(callerActivity,
                this.getPaycoIdManagerConfiguration().getExtraInfo(), loginListener);
    }

    /**
     * Provides the Payco ID Find Password. Instead of providing an intent, start an activity internally.
     *
     * @param callerActivity Caller Activity
     * @param loginListener  Receives the returned result after connecting to the Payco ID server.
     */
    public void findPassword(final Activity callerActivity, final OnLoginListener loginListener) {
        checkConfiguration();
        this.sessionManager.findPassword(callerActivity,
                this.getPaycoIdManagerConfiguration().getExtraInfo(), loginListener);
    }

    /**
     * Makes an access token available. If you have not logged in, null is returned.
     *
     * @return Returns access token.
     * @see #login(Activity, OnLoginListener)
     */
    @Nullable
    public String getAccessToken() {
        // There is no configuration check, so this can run before init. It returns null when not
        // logged in.
        return this.sessionManager.getAccessToken();
    }

    /**
     * Returns the loginId value equal to the user ID.
     *
     * @return loginId value
     * @see #login(Activity, OnLoginListener)
     */
    @Nullable
    public String getLoginId() {
        // Like getAccessToken, this does not require init.
        return this.sessionManager.getLoginId();
    }

    /**
     * Payco Lite ID Get local identifier information.
     *
     * @param memberKey                 Local identifier
     * @param memberProfileListener Member profile receive callback
     */
    public void getMemberProfile(String memberKey, OnMemberProfileListener memberProfileListener) {
        checkConfiguration();
        // A null listener makes this a no-op: no request is sent and no error is reported.
        if (memberProfileListener == null)
            return;

        this.sessionManager.getMemberProfile(paycoIdManagerConfiguration.getClientId(),
                memberKey, memberProfileListener);
    }

    /**
     * Represents the Payco ID SDK manager configuration.
     *
     * @return {@link PaycoIdManagerConfiguration}
     */
    public PaycoIdManagerConfiguration getPaycoIdManagerConfiguration() {
        // Throws IllegalStateException before init instead of returning null.
        checkConfiguration();
        return this.paycoIdManagerConfiguration;
    }

    public SessionManager getSessionManager() {
        return this.sessionManager;
    }

    /**
     * Initialize Payco ID SDK by calling.
     *
     * @param context                     Activity object
     * @param paycoIdManagerConfiguration Payco ID SDK manager configuration
     */
    public synchronized void init(Context context,
                                  PaycoIdManagerConfiguration paycoIdManagerConfiguration) {
        // Null is rejected with IllegalArgumentException before any state changes.
        if (paycoIdManagerConfiguration == null) {
            throw new IllegalArgumentException(ERROR_INIT_CONFIG_WITH_NULL);
        }

        // Only the first configuration is kept. Later init calls with a different one leave it in
        // place. PaycoIdInstance is still initialized on every call.
        if (this.paycoIdManagerConfiguration == null) {
            this.paycoIdManagerConfiguration = paycoIdManagerConfiguration;
            this.sessionManager.setPaycoIdManagerConfiguration(paycoIdManagerConfiguration);
        }

        PaycoIdInstance.getInstance().init(context);
        mIsInitialized = true;
    }

    /**
     * Whether Payco ID SDK is initialized.
     * @return Whether PaycoIdManager.init() has been called.
     */
    public synchronized boolean isInitialized() {
        return mIsInitialized;
    }

    /**
     * Provides the Payco ID Join. Instead of providing an intent, start an activity internally.
     *
     * @param callerActivity Caller Activity
     * @param loginListener  Receives the returned result after connecting to the Payco ID server.
     */
    public void join(final Activity callerActivity, final OnLoginListener loginListener) {
        checkConfiguration();
        this.sessionManager.join(callerActivity,
                this.getPaycoIdManagerConfiguration().getExtraInfo(), loginListener);
    }

    /**
     * Provides the Payco ID Login. Instead of providing an intent, start an activity internally.
     *
     * @param callerActivity Caller Activity
     * @param loginListener  Receives the returned result after connecting to the Payco ID server.
     */
    public void login(final Activity callerActivity, final OnLoginListener loginListener) {
        checkConfiguration();
        this.sessionManager.login(callerActivity,
                this.getPaycoIdManagerConfiguration().getExtraInfo(), loginListener);
    }

    /**
     * Clears data such as login information, token, and Envelope data. Notifies that it has been completed
     * via {@link OnLogoutListener}.
     *
     * @param logoutListener Registered to receive the result of a successful logout.
     */
    public void logout(final OnLogoutListener logoutListener) {
        checkConfiguration();
        this.sessionManager.logout(logoutListener);
    }

    /**
     * PAYCO로그아웃. (payco 앱 로그아웃)
     *
     * @param logoutListener    logout결과 수신 Listener
     */
    public void logoutByEasy(final OnLogoutListener logoutListener) {
        checkConfiguration();
        this.sessionManager.logoutByEasy(logoutListener);
    }

    /**
     * Returns a value indicating whether an Activity related to Payco ID SDK login was preempted.
     * This operation must be performed on the Activity onActivityResult() The value returned
     * forces so that the original Activity's onActivityResult() is not executed.
     * <p/>
     * <br/>
     * <br/>
     * For example, on the DemoActivity mentioned below, you can see that call #onActivityResult()
     * before executing super#onActivityResult().
     * <pre>
     * public class DemoActivity extends Activity {
     *      &#064;Override
     *      protected void onActivityResult(int requestCode, int resultCode, Intent data) {
     *          if (!PaycoIdManager.getInstance().onActivityResult(this, requestCode, resultCode, data))
     *              super.onActivityResult(requestCode, resultCode, data);
     *      }
     * }
     * </pre>
     *
     * @param callerActivity Caller Activity
     * @param requestCode    Request code for parameter call by onActivityResult() on Activity
     * @param resultCode     The result code for parameter call by onActivityResult() on Activity
     * @param data           Data for parameter call by onActivityResult() on Activity
     * @return Returns whether the onActivityResult() operation event is consumed.
     */
    public boolean onActivityResult(final Activity callerActivity,
                                    final int requestCode, final int resultCode, final Intent data) {
        try {
            // True means the SDK handled this result and the caller should skip its own
            // onActivityResult handling.
            return this.sessionManager.onActivityResult(callerActivity, requestCode, resultCode, data);
        } catch (final Exception e) {
            // Any exception is logged and reported as consumed, so the caller's
            // super.onActivityResult is skipped.
            Logger.e(TAG, "PaycoIdManager onActivityResult() error:" + e.getMessage(), e);
            return true;
        }
    }

    /**
     * Adds an unique key value to the parameter information.
     *
     * @param paycoIdExtraInfo key pair values to add
     */
    public synchronized void putExtraInfo(@NonNull PaycoIdExtraInfo paycoIdExtraInfo) {
        // Requires init, since the merge starts from the stored configuration's extra info.
        checkConfiguration();

        // Copy the current extra info before merging the new values into it.
        PaycoIdExtraInfo deepCopyExtraInfo = new PaycoIdExtraInfo(
                paycoIdManagerConfiguration.getExtraInfo());
        // New keys are merged after the copy, so on a key clash the incoming value replaces the
        // stored one.
        if (paycoIdExtraInfo.getExtraInfo() != null) {
            deepCopyExtraInfo.putExtraInfo(paycoIdExtraInfo.getExtraInfo());
        }


        // The configuration is rebuilt rather than changed in place. build() re-runs the blank
        // checks, which pass because every value comes from an already built configuration.
        paycoIdManagerConfiguration = new PaycoIdManagerConfiguration.Builder()
                .setServiceProviderCode(paycoIdManagerConfiguration.getServiceProviderCode())
                .setClientId(paycoIdManagerConfiguration.getClientId())
                .setClientSecret(paycoIdManagerConfiguration.getClientSecret())
                .setServiceTerms(paycoIdManagerConfiguration.isServiceTerms())
                .setAppName(paycoIdManagerConfiguration.getAppName())
                .setEnvType(paycoIdManagerConfiguration.getEnvType())
                .setLangType(paycoIdManagerConfiguration.getLangType())
                .setLimitMultiLoginClientIdList(paycoIdManagerConfiguration.getLimitMultiLoginClientIdList())
                .setCheckAppState(paycoIdManagerConfiguration.isCheckAppState())
                .setDebug(paycoIdManagerConfiguration.isDebug())
                .setExtraInfo(deepCopyExtraInfo)
                .build();

        // The session manager must receive the new object. Otherwise it keeps the configuration
        // from before the merge.
        this.sessionManager.setPaycoIdManagerConfiguration(paycoIdManagerConfiguration);
    }

    /**
     * Provides the Payco ID dialog logout information. Notifies that it has been completed via {@link OnViewLogoutListener}
     * Use it when you log out without using {@link #logout(OnLogoutListener)}
     *
     * @param callerActivity Caller Activity
     * @param logoutListener Registered to receive the result of a successful logout.
     */
    public void viewLogout(final Activity callerActivity, final OnViewLogoutListener logoutListener) {
        checkConfiguration();
        // Same as the three-argument overload with no pre-logout listener.
        this.sessionManager.viewLogout(callerActivity, logoutListener, null);
    }

    // <editor-fold desc="Deprecated">
    /**
     * Provides the Payco ID Find ID. Instead of providing an intent, start an activity internally.
     *
     * @param callerActivity   Caller Activity
     * @param aPaycoIdExtraInfo Key information to add
     * @param loginListener    Receives the returned result after connecting to the Payco ID server.
     * @deprecated It is replaced by {@link #findId(Activity, OnLoginListener)}.
     */
    @Deprecated
    public void findId(final Activity callerActivity,
                       final PaycoIdExtraInfo aPaycoIdExtraInfo, final OnLoginListener loginListener) {
        checkConfiguration();
        // Passes the caller's extra info instead of the configured one.
        this.sessionManager.findId(callerActivity, aPaycoIdExtraInfo, loginListener);
    }

    /**
     * Provides the Payco ID Find Password. Instead of providing an intent, start an activity internally.
     *
     * @param callerActivity   Caller Activity
     * @param aPaycoIdExtraInfo Key information to add
     * @param loginListener    Receives the returned result after connecting to the Payco ID server.
     * @deprecated It is replaced by {@link #findPassword(Activity, OnLoginListener)}.
     */
    @Deprecated
    public void findPassword(final Activity callerActivity,
                             final PaycoIdExtraInfo aPaycoIdExtraInfo, final OnLoginListener loginListener) {
        checkConfiguration();
        this.sessionManager.findPassword(callerActivity, aPaycoIdExtraInfo, loginListener);
    }

    /**
     * Provides the Payco ID Join. Instead of providing an intent, start an activity internally.
     *
     * @param callerActivity   Caller Activity
     * @param aPaycoIdExtraInfo Key information to add
     * @param loginListener    Receives the returned result after connecting to the Payco ID server.
     * @deprecated It is replaced by {@link #join(Activity, OnLoginListener)}.
     */
    @Deprecated
    public void join(final Activity callerActivity,
                     final PaycoIdExtraInfo aPaycoIdExtraInfo, final OnLoginListener loginListener) {
        checkConfiguration();
        this.sessionManager.join(callerActivity, aPaycoIdExtraInfo, loginListener);
    }

    /**
     * Provides the Payco ID Login. Instead of providing an intent, start an activity internally.
     *
     * @param callerActivity   Caller Activity
     * @param aPaycoIdExtraInfo Key information to add
     * @param loginListener    Receives the returned result after connecting to the Payco ID server.
     * @deprecated It is replaced by {@link #login(Activity, OnLoginListener)}.
     */
    @Deprecated
    public void login(final Activity callerActivity,
                      final PaycoIdExtraInfo aPaycoIdExtraInfo, final OnLoginListener loginListener) {
        checkConfiguration();
        this.sessionManager.login(callerActivity, aPaycoIdExtraInfo, loginListener);
    }
    // </editor-fold>

    /**
     * Provides the Payco ID dialog logout information. Notifies that it has been completed via {@link OnViewLogoutListener}
     *
     * @param callerActivity Caller Activity
     * @param logoutListener Registered to receive the result of a successful logout.
     * @param preLogoutListener Registered to check the pre logout precondition.
     */
    public void viewLogout(final Activity callerActivity, final OnViewLogoutListener logoutListener, final OnPreLogoutListener preLogoutListener) {
        checkConfiguration();
        // preLogoutListener may be null, as the two-argument overload passes.
        this.sessionManager.viewLogout(callerActivity, logoutListener, preLogoutListener);
    }
}
