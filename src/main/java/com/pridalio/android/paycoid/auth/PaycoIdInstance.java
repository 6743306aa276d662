/*
 * Keeps the current login state in static fields behind a lazily created singleton and mirrors
 * most of them into UserPreference: access token, refresh token, expiry, id, login type, version,
 * extra info and an account-manager creation marker. init must run first: it stores the context,
 * registers an AccountManager listener, reloads the persisted fields, sets ACCOUNT_TYPE from a
 * resource and records the SMS hash. doLogoutByEasy deletes the current account's tokens through
 * MemberApi and then removes the system account, while doLogoutByApi calls AuthApi.logout. Both
 * clear local state and report onLogout unless the network call fails with an IOException, which
 * reports onFail and leaves local state as it was. removeTokensByAccountManager deletes one
 * account's tokens on the server, and it clears local login only when that account is the
 * logged-in one.
 */
package com.pridalio.android.paycoid.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.pridalio.android.paycoid.OnLogoutListener;
import com.pridalio.android.paycoid.PaycoIdError;
import com.pridalio.android.paycoid.R;
import com.pridalio.android.paycoid.account.AccountHelper;
import com.pridalio.android.paycoid.api.AuthApi;
import com.pridalio.android.paycoid.api.MemberApi;
import com.pridalio.android.paycoid.http.HttpExecutor;
import com.pridalio.android.paycoid.http.api.result.ApiResult;
import com.pridalio.android.paycoid.log.InLogger;
import com.pridalio.android.paycoid.log.Logger;
import com.pridalio.android.paycoid.model.auth.UserLogout;
import com.pridalio.android.paycoid.model.user.TokenRemoveResponse;
import com.pridalio.android.paycoid.preference.UserPreference;
import com.pridalio.android.paycoid.util.AppSignatureHelper;
import com.pridalio.android.paycoid.util.JsonUtils;
import com.pridalio.android.paycoid.util.PaycoIdLoggerUtils;
import com.pridalio.android.paycoid.util.StringUtils;
import com.pridalio.android.paycoid.util.UiThreadHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * 페이코ID  Logic class.
 * <p/>
 * 로그인 정보 보관, 로그아웃, 계정매니저 변경에 대한 처리를 핸들링한다.
 */
public class PaycoIdInstance {
    private static final String TAG = "PaycoIdInstance";

    /**
     * Being volatile is what lets the double-checked locking in getInstance publish a fully built
     * object to other threads.
     */
    private static volatile PaycoIdInstance paycoIdInstance = null;

    /**
     * Stays empty until init stores the first app signature hash, so getSmsHash returns "" before
     * init.
     */
    private String mSmsHash = "";

    public static PaycoIdInstance getInstance() {
        // The outer check avoids locking once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (paycoIdInstance == null) {
            synchronized (PaycoIdInstance.class) {
                if (paycoIdInstance == null) {
                    paycoIdInstance = new PaycoIdInstance();
                }
            }
        }
        return paycoIdInstance;
    }

    /**
     * All login fields are static, so every caller of the singleton reads and writes the same
     * storage, including setters that write through `this`.
     */
    private static Context applicationContext;
    private static AccountManager accountManager;

    private static String accessToken = "";
    /**
     * expiresIn and refreshToken live only in memory: their setters skip UserPreference and init
     * does not reload them. After a process restart they are 0 and "", while the access token and
     * id come back.
     */
    private static long expiresIn;
    private static String refreshToken = "";
    private static String amCreated = "";
    private static String id = "";
    private static String loginType = PaycoIdConstants.LOGIN_TYPE_SIMPLE;
    private static String version = "";
    private static String extraInfo = "";

    /**
     * Runs on account changes and clears local login when no system account matches the current
     * id. Example: after a logout id is "", so unless some account is literally named "" the check
     * fails and the already-empty state is cleared again.
     */
    OnAccountsUpdateListener accountsUpdateListener = new OnAccountsUpdateListener() {
        @Override
        public void onAccountsUpdated(Account[] accounts) {
            if (!checkLoginIdExist(accounts)) {
                deleteLoginPreference();
            }
        }
    };

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        // Assigning a static through `this` reaches the same single static field; the value is
        // also persisted.
        this.version = version;
        UserPreference.get().setVersion(version);
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
        UserPreference.get().setExtraInfo(extraInfo);
    }

    public String getAmCreated() {
        return amCreated;
    }

    public void setAmCreated(String amCreated) {
        PaycoIdInstance.amCreated = amCreated;
        UserPreference.get().setAccountManagerCreated(amCreated);
    }

    /**
     * 로그인에 대한 애플리케이션에서 사용하는 Credential 정보를 삭제함
     */
    void deleteLoginPreference() {
        // Resets every field, including the memory-only refresh token and expiry, and sets
        // loginType to "" rather than back to LOGIN_TYPE_SIMPLE. UserPreference.clear() then drops
        // the stored copies.
        accessToken = "";
        expiresIn = 0;
        refreshToken = "";
        amCreated = "";
        loginType = "";
        id = "";
        version = "";
        extraInfo = "";

        UserPreference.get().clear();
    }

    /**
     * Synchronized, so concurrent callers run it one at a time. The AccountManager is created only
     * on the first call. The listener is registered with a null handler and updateImmediately set
     * to true, so it also fires for the current account list and not only for later changes.
     */
    public synchronized void init(Context applicationContext) {
        PaycoIdInstance.applicationContext = applicationContext;

        if (accountManager == null) {
            accountManager = AccountManager.get(applicationContext);
        }

        if (accountManager != null) {
            accountManager.addOnAccountsUpdatedListener(accountsUpdateListener, null, true);
        }

        // Restores the persisted fields; expiresIn and refreshToken are not among them.
        accessToken = UserPreference.get().getAccessToken();
        amCreated = UserPreference.get().getAccountManagerCreated();
        loginType = UserPreference.get().getLoginType();
        id = UserPreference.get().getId();
        version = UserPreference.get().getVersion();
        // From here on, checkLoginIdExist matches account types against this resource value
        // instead of the literal in PaycoIdConstants.
        PaycoIdConstants.ACCOUNT_TYPE = applicationContext.getString(R.string.com_pridalio_android_paycoid_account_manager_auth_type);
        extraInfo = UserPreference.get().getExtraInfo();

        //SMS Hash값 세팅
        AppSignatureHelper appSignatureHelper = new AppSignatureHelper(applicationContext);
        ArrayList<String> appSignatures = appSignatureHelper.getAppSignatures();
        InLogger.d(TAG, "##SMS Hash:%s ", appSignatures.toString());
        // Only the first signature hash is kept; getSmsHash returns it.
        mSmsHash = appSignatureHelper.getAppSignatures().get(0);
    }

    /*
     * 계정 매니저에 존재하는 계정과 로그인 한 계정이 동일한 것인지 확인한다.
     */
    public boolean checkLoginIdExist(Account[] accounts) {
        // Returns true at the first account whose name equals the current id and whose type equals
        // ACCOUNT_TYPE; both must match. Example: id "user1" with only ("user1", "other.type")
        // gives false, and an empty array gives false.
        for (Account account : accounts) {
            String name = account.name;
            String type = account.type;
            InLogger.d(TAG, "##Acccount:%s || id:%s", account.toString(), id);

            if (name.equals(id) && type.equals(PaycoIdConstants.ACCOUNT_TYPE)) {
                return true;
            }
        }

        return false;
    }

    /*
     * 로그인 된 사용자가 있는 지 응답한다.
     *
     * @return 로그인 된 사용자가 있으면 true, 없으면 false
     */
    protected boolean isLogin() {
        // Both values must be non-blank: a stored token without an id does not count as logged in.
        if (StringUtils.isNotBlank(getAccessToken()) && StringUtils.isNotBlank(getId())) {
            return true;
        }
        return false;
    }

    void setLoginData(String accessToken, long expiresIn, String refreshToken, String id) {
        // Access token and id are persisted through their setters; expiry and refresh token stay
        // in memory only.
        setAccessToken(accessToken);
        setExpiresIn(expiresIn);
        setRefreshToken(refreshToken);
        setId(id);

        // Version is always the fixed literal and login type is always simple, whatever flow
        // produced the tokens.
        setVersion("1.6.8");
        setLoginType(PaycoIdConstants.LOGIN_TYPE_SIMPLE);
    }

    /**
     * 계정관리에 계정 추가 후 계정 생성 정보를 로컬에 저장함
     */
    void setLoginDataByPostActions(String id) {
        // The id itself is stored as the creation marker, which records which id the system
        // account was created for.
        setAmCreated(id);
    }

    /**
     * 간편로그인 계정의 토큰을 삭제하고 계정관리에서 계정을 지우며, 로컬 로그인 정보를 삭제함
     */
    void doLogoutByEasy(final OnLogoutListener onLogoutListener) {
        // Looks up the system account for the current id and builds the token list with the
        // own-login flag set to true.
        final Account simpleIdAccount = AccountHelper.getUserAccount(getId());
        HashSet<Account> accountSet = new HashSet<Account>();
        accountSet.add(simpleIdAccount);
        JsonArray tokenList = JsonUtils.getDeleteTokenListByJson(accountSet, true);

        // With no token list there is no server call. The account, if one was found, is removed,
        // local state is cleared and success is reported.
        if (tokenList == null) {
            Logger.e(TAG, "PaycoIdInstance.doLogoutByEasy() API call onFailure(): tokenList is null");

            if (simpleIdAccount != null) {
                AccountHelper.removeSimpleAccount(simpleIdAccount.name, false);
            }

            deleteLoginPreference();
            callLogoutSuccessListenerOnUiThread(onLogoutListener);
            return;
        }

        // Passes null where removeTokensByAccountManager passes the account's stored token from
        // AccountHelper.getToken.
        MemberApi.removeTokenByTokenList(PaycoIdConfig.getServiceProviderCode(),
                tokenList,
                true,
                null,
                new HttpExecutor.OnResponseListener<JSONObject>() {
                    @Override
                    public void onSuccess(@NonNull ApiResult<JSONObject> result) {
                        try {
                            TokenRemoveResponse checkResult = new TokenRemoveResponse(result.getData());
                            // A negative server answer is only logged; the account is still
                            // removed and the logout still completes locally.
                            if (!checkResult.isSuccess()) {
                                PaycoIdLoggerUtils.printError(TAG, result.getData(), "MemberApi.removeTokenByTokenList() API call not success:");
                            }

                            if (simpleIdAccount != null) {
                                AccountHelper.removeSimpleAccount(simpleIdAccount.name, false);
                            }

                            deleteLoginPreference();
                            callLogoutSuccessListenerOnUiThread(onLogoutListener);
                        } catch (Exception e) {
                            Logger.e(TAG, e.getMessage(), e);
                            if (simpleIdAccount != null) {
                                AccountHelper.removeSimpleAccount(simpleIdAccount.name, false);
                            }

                            deleteLoginPreference();
                            callLogoutSuccessListenerOnUiThread(onLogoutListener);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull final Exception exception) {
                        // IOException means the request did not get through: the caller gets
                        // onFail, and both the system account and the local state stay. Any other
                        // exception is handled like a success.
                        if (exception instanceof IOException) {
                            UiThreadHelper.runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            onLogoutListener.onFail(
                                                    new PaycoIdError(exception.getLocalizedMessage()));
                                        }
                                    });
                        } else {
                            Logger.e(TAG, "MemberApi.removeTokenByTokenList() API call onFailure(): "
                                    + exception.getLocalizedMessage());

                            if (simpleIdAccount != null) {
                                AccountHelper.removeSimpleAccount(simpleIdAccount.name, false);
                            }

                            deleteLoginPreference();
                            callLogoutSuccessListenerOnUiThread(onLogoutListener);
                        }
                    }
                });
    }

    /**
     * 현재 로그인한 계정의 토큰을 로그아웃 API로 취소하고, 로컬캐쉬를 초기화한다.
     */
    void doLogoutByApi(final OnLogoutListener onLogoutListener) {
        // Without a client id, secret or access token the API cannot be called, so the logout
        // happens locally only and success is reported.
        if (StringUtils.isBlank(PaycoIdConfig.getClientId())
                || StringUtils.isBlank(PaycoIdConfig.getClientSecret())
                || StringUtils.isBlank(getAccessToken())) {
            // The log shows the client id itself, but only "blank" or "not blank" for the secret
            // and the token.
            Logger.e(TAG, "[doLogoutByApi()]AuthApi.logout() API params blank error:clientId="
                    + (StringUtils.isBlank(PaycoIdConfig.getClientId()) ? "blank" : PaycoIdConfig.getClientId())
                    + "|clientSecret=" + (StringUtils.isBlank(PaycoIdConfig.getClientSecret()) ? "blank" : "not blank")
                    + "|accessToken=" + (StringUtils.isBlank(getAccessToken()) ? "blank" : "not blank"));

            deleteLoginPreference();

            callLogoutSuccessListenerOnUiThread(onLogoutListener);
            return;
        }

        AuthApi.logout(PaycoIdConfig.getClientId(),
                PaycoIdConfig.getClientSecret(),
                getAccessToken(),
                new HttpExecutor.OnResponseListener<JSONObject>() {
                    @Override
                    public void onSuccess(@NonNull ApiResult<JSONObject> result) {
                        try {
                            UserLogout userLogout = new UserLogout(result.getData());
                            // Success needs both isSuccess and a loginStatus equal to
                            // RETURN_CODE_SUCCESS. Example: a loginStatus of "1" is logged, yet
                            // local data is still cleared and onLogout is called.
                            if (!userLogout.isSuccess() || !userLogout.getUserLogoutReturnData().getLoginStatus().equals(PaycoIdConstants.RETURN_CODE_SUCCESS)) {
                                PaycoIdLoggerUtils.printError(TAG, result.getData(),
                                        "[doLogoutByApi()]AuthApi.logout() API call not success:"
                                                + "clientId=" + PaycoIdConfig.getClientId() + "|response=");
                            }

                            deleteLoginPreference();
                            callLogoutSuccessListenerOnUiThread(onLogoutListener);
                        } catch (Exception e) {
                            Logger.e(TAG, e.getMessage(), e);
                            deleteLoginPreference();
                            callLogoutSuccessListenerOnUiThread(onLogoutListener);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull final Exception exception) {
                        // Same rule as doLogoutByEasy: only an IOException reports onFail and
                        // keeps the local login. Every other failure clears it and reports
                        // success.
                        if (exception instanceof IOException) {
                            UiThreadHelper.runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            onLogoutListener.onFail(
                                                    new PaycoIdError(exception.getLocalizedMessage()));
                                        }
                                    });
                        } else {
                            Logger.e(TAG, "AuthApi.logout() API call onFailure(): "
                                    + exception.getLocalizedMessage());
                            deleteLoginPreference();
                            callLogoutSuccessListenerOnUiThread(onLogoutListener);
                        }
                    }
                });

    }

    /**
     * Calls the logout callback on the UI thread.
     */
    private void callLogoutSuccessListenerOnUiThread(final OnLogoutListener onLogoutListener) {
        // Every successful logout path ends here, so onLogout is always delivered on the UI thread
        // even though the HTTP callbacks may arrive on another thread.
        UiThreadHelper.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        onLogoutListener.onLogout();
                    }
                });
    }

    public Context getAppContext() {
        return applicationContext;
    }

    public AccountManager getAccountManager() {
        return accountManager;
    }

    String getId() {
        return id;
    }

    private void setId(String id) {
        // The id is persisted so that init can restore it; the account listener and isLogin
        // compare against it.
        PaycoIdInstance.id = id;
        UserPreference.get().setId(id);
    }

    public String getAccessToken() {
        return accessToken;
    }

    private void setAccessToken(String accessToken) {
        PaycoIdInstance.accessToken = accessToken;
        UserPreference.get().setAccessToken(accessToken);
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    private void setExpiresIn(long expiresIn) {
        // Unlike the token and id setters, this one does not write to UserPreference.
        PaycoIdInstance.expiresIn = expiresIn;
    }

    String getRefreshToken() {
        return refreshToken;
    }

    private void setRefreshToken(String refreshToken) {
        PaycoIdInstance.refreshToken = refreshToken;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        PaycoIdInstance.loginType = loginType;
        UserPreference.get().setLoginType(loginType);
    }

    /**
     * Reports nothing to its caller; outcomes are only logged. Unlike doLogoutByEasy, it never
     * removes the system account itself.
     */
    public void removeTokensByAccountManager(@NonNull final Account targetAccount) {
        HashSet<Account> accountSet = new HashSet<Account>();
        accountSet.add(targetAccount);

        // 자기자신계정을 삭제한다면 로컬 로그인 정보도 같이 지운다.
        final boolean isIncludeLoginId = isLogin()
                                         ? getId().equals(targetAccount.name.trim())
                                         : false;
        // Example: a logged-in id "abc" and a target account named " abc " match after trimming,
        // so the own-login flag is true. When no one is logged in the flag is false and local
        // state is left alone.
        JsonArray deleteTokenListByJson = JsonUtils.getDeleteTokenListByJson(accountSet, isIncludeLoginId);
        // With no token list the server call is skipped, and local login is cleared only if the
        // target is the current user's account.
        if (deleteTokenListByJson == null) {
            Logger.e(TAG, "PaycoIdInstance.removeTokensByAccountManager() API call Fail : token list is null.");
            if (isIncludeLoginId) {
                deleteLoginPreference();
            }

            return;
        }

        // Sends the target account's stored token along with the list, unlike the null that
        // doLogoutByEasy sends.
        MemberApi.removeTokenByTokenList(PaycoIdConfig.getServiceProviderCode(),
                deleteTokenListByJson,
                isIncludeLoginId,
                AccountHelper.getToken(targetAccount.name),
                new HttpExecutor.OnResponseListener<JSONObject>() {
                    @Override
                    public void onSuccess(@NonNull ApiResult<JSONObject> result) {
                        TokenRemoveResponse checkResult = new TokenRemoveResponse(result.getData());

                        if (!checkResult.isSuccess()) {
                            PaycoIdLoggerUtils.printError(TAG, result.getData(), "MemberApi.removeTokenByTokenList() API call not success:");
                        }

                        if (isIncludeLoginId) {
                            deleteLoginPreference();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Logger.e(TAG, "AuthApi.logout() API call onFailure(): "
                                + exception.getLocalizedMessage());
                        // Every failure, an IOException included, is handled the same way here:
                        // local login is cleared only for the user's own account.
                        if (isIncludeLoginId) {
                            deleteLoginPreference();
                        }
                    }
                });
    }

    public String getSmsHash() {
        return mSmsHash;
    }
}
