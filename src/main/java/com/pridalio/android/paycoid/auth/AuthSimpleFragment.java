/*
 * Shows the device's saved simple-login accounts as a list and lets the user log in with one,
 * delete one, or switch to another login. onCreateView reads the language, inflates the layout,
 * reads the extra info argument and binds the views. onResume then either leaves for web login
 * when no simple accounts exist or rebuilds the list. Tapping an ID resolves the third-party flag,
 * then trades the stored token for a login token; auth failures remove the account, while return
 * code "430" opens an agreement screen whose result re-enters through onActivityResult. Deleting
 * an account asks for confirmation, calls the server, then removes the local account.
 */
package com.pridalio.android.paycoid.auth;

import android.accounts.Account;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.pridalio.android.paycoid.LangType;
import com.pridalio.android.paycoid.PaycoIdExtraInfo;
import com.pridalio.android.paycoid.R;
import com.pridalio.android.paycoid.account.AccountHelper;
import com.pridalio.android.paycoid.api.MemberApi;
import com.pridalio.android.paycoid.base.FragmentHelper;
import com.pridalio.android.paycoid.http.HttpExecutor;
import com.pridalio.android.paycoid.http.api.result.ApiResult;
import com.pridalio.android.paycoid.log.Logger;
import com.pridalio.android.paycoid.model.provider.ThirdPartyInfo;
import com.pridalio.android.paycoid.model.user.SimpleToken;
import com.pridalio.android.paycoid.model.user.Token;
import com.pridalio.android.paycoid.model.user.TokenRemoveResponse;
import com.pridalio.android.paycoid.model.user.TokenResponse;
import com.pridalio.android.paycoid.preference.ServiceProviderPreference;
import com.pridalio.android.paycoid.util.ActivityUtils;
import com.pridalio.android.paycoid.util.AidUtils;
import com.pridalio.android.paycoid.util.AuthLocaleUtils;
import com.pridalio.android.paycoid.util.JsonUtils;
import com.pridalio.android.paycoid.util.PaycoIdLoggerUtils;
import com.pridalio.android.paycoid.util.PaycoIdUtils;
import com.pridalio.android.paycoid.util.ProgressDialogHelper;
import com.pridalio.android.paycoid.util.StringUtils;
import com.pridalio.android.paycoid.util.UiThreadHelper;
import com.pridalio.android.paycoid.widget.PaycoIdAddView;
import com.pridalio.android.paycoid.widget.PaycoIdAlertDialogBuilder;
import com.pridalio.android.paycoid.widget.PaycoIdTextView;
import com.pridalio.android.paycoid.widget.TitleMenuView;

import java.io.IOException;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * Relies on inherited doPostActions, checkThirdParty, isDataConnected and showMsgNetworkAvailable
 * for finishing the flow, the third-party lookup and network checks.
 */
public class AuthSimpleFragment extends AuthBaseFragment {
    private static final String TAG = AuthSimpleFragment.class.getSimpleName();

    private TitleMenuView titleMenuView;
    private PaycoIdAddView paycoIdAddView;
    private View rootView;
    private TextView maxIdCntTextMsg;

    /**
     * Stays null unless initParams finds an "authExtraInfo" argument; it is then passed on
     * unchanged in every web login bundle this fragment builds.
     */
    private PaycoIdExtraInfo paycoIdExtraInfo = null;
    /**
     * Replaced from PaycoIdConfig in onCreateView before any view is set up; every localized
     * string, dialog and the progress dialog in this fragment read it.
     */
    private LangType langType = LangType.KOREAN;

    /**
     * Binds the left title button to back navigation, the right one to finishing the activity, and
     * the add view to goOtherLogin. It dereferences fields that initView assigns, so it must run
     * after them.
     */
    private void attachEvents() {
        titleMenuView.setTitleClickListener(new TitleMenuView.TitleClickListener() {
            @Override
            public void onTitleClicked(TitleMenuView.TitleEventType type) {
                final Activity activity = getActivity();
                if (TitleMenuView.TitleEventType.LEFT.equals(type)) {
                    if (!ActivityUtils.activityNullOrFinishing(activity)) {
                        activity.onBackPressed();
                    }
                } else if (TitleMenuView.TitleEventType.RIGHT.equals(type)) {
                    if (!ActivityUtils.activityNullOrFinishing(activity)) {
                        activity.finish();
                    }
                }
            }
        });

        paycoIdAddView.setAddClickListener(new PaycoIdAddView.AddClickListener() {
            @Override
            public void onClicked() {
                goOtherLogin();
            }
        });
    }

    /**
     * Only asks for confirmation; nothing is removed unless the positive button is pressed. A null
     * account or a missing or finishing activity shows no dialog at all.
     */
    private void deleteSimpleToken(final Account account, final View view) {
        if (account == null) {
            return;
        }

        final Activity activity = getActivity();
        if (ActivityUtils.activityNullOrFinishing(activity)) {
            return;
        }

        new PaycoIdAlertDialogBuilder(activity)
            .setMessage(AuthLocaleUtils.getStringLocaleLang(activity, langType, R.string.com_pridalio_android_paycoid_simple_login_id_delete_msg))
            .setNegativeButton(AuthLocaleUtils.getStringLocaleLang(activity, langType, R.string.com_pridalio_android_paycoid_cancel), null)
            .setPositiveButton(
                    AuthLocaleUtils.getStringLocaleLang(activity, langType, R.string.com_pridalio_android_paycoid_delete),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            removeSimpleId(account, view);
                        }
                    }).create().show();
    }

    /**
     * Rebuilds the whole list on each call; onResume calls it every time the fragment resumes, and
     * removeAllViews keeps rows from piling up.
     */
    private void displaySimpleIdsInfo() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // ID 추가 가능 여부에 따른 UI 설정
        if (AccountHelper.isPossibleAddSimpleAccount()) {
            paycoIdAddView.setVisibility(View.VISIBLE);
            maxIdCntTextMsg.setVisibility(View.GONE);
        } else {
            paycoIdAddView.setVisibility(View.GONE);
            maxIdCntTextMsg.setVisibility(View.VISIBLE);
        }

        final LinearLayout paycoIdWrapLayout = rootView.findViewById(R.id.com_pridalio_android_paycoid_ids_wrap);
        paycoIdWrapLayout.removeAllViews();

        final Account[] accounts = AccountHelper.getSimpleAccounts();
        for (int i = 0; i < accounts.length; i++) {
            final Account account = accounts[i];

            final PaycoIdTextView paycoIdTextView = (PaycoIdTextView) activity.getLayoutInflater().inflate(R.layout.com_pridalio_android_paycoid_id_item, null);
            // Gives each row a distinct view id so it can be found again later:
            // doPostActionsByAuthFail hides it through rootView.findViewById, and the id rides in
            // SimpleToken across the agreement screen. For example, the third account gets id 102.
            paycoIdTextView.setId(i + 100);
            paycoIdTextView.setIdText(account.name);
            paycoIdTextView.setIdClickListener(new PaycoIdTextView.IdClickListener() {
                @Override
                public void onClicked(PaycoIdTextView.IdEventType type) {
                    if (PaycoIdTextView.IdEventType.ID.equals(type)) {
                        // Direct taps pass an empty extra info; only the agreement return path in
                        // onActivityResult passes a value from SimpleToken.
                        goServiceLoginBySimpleToken(account.name, paycoIdTextView.getId(), "");

                    } else if (PaycoIdTextView.IdEventType.DELETE.equals(type)) {
                        deleteSimpleToken(account, paycoIdTextView);
                    }
                }
            });

            paycoIdWrapLayout.addView(paycoIdTextView);
        }
    }

    /**
     * Called after the user confirms the auth failure alert. The account count is read before
     * removal, so it already means "accounts left afterwards". For example, with 2 saved accounts
     * remainCnt is 1: the row is hidden and login by another ID opens. With 1 account it is 0 and
     * the plain web login opens instead.
     */
    private void doPostActionsByAuthFail(final Account account, final int viewId) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int remainCnt = AccountHelper.getSimpleAccounts().length - 1;
                removeSimpleToken(account);

                // Computing the count after removeSimpleToken would subtract the removed account
                // twice.
                if (!(remainCnt == 0)) {
                    rootView.findViewById(viewId).setVisibility(View.GONE);

                    goWebViewLoginByOtherId();
                } else {
                    goWebViewLoginByCalling();
                }
            }
        });
    }

    /**
     * Uses the same capacity check as displaySimpleIdsInfo. When no more accounts may be added, it
     * only shows a non-cancelable notice, and the user stays on this screen.
     */
    private void goOtherLogin() {
        if (AccountHelper.isPossibleAddSimpleAccount()) {
            goWebViewLoginByOtherId();
        } else {
            Activity activity = getActivity();
            if (!ActivityUtils.activityNullOrFinishing(activity)) {
                new PaycoIdAlertDialogBuilder(activity)
                        .setMessage(AuthLocaleUtils.getStringLocaleLang(activity, langType, R.string.com_pridalio_android_paycoid_simple_id_max_msg))
                        .setCancelable(false)
                        .setPositiveButton(AuthLocaleUtils.getStringLocaleLang(activity, langType, R.string.com_pridalio_android_paycoid_confirm), null)
                        .create().show();
            }
        }
    }

    /**
     * Resolves the third-party flag before logging in. A cached preference value skips the
     * network. A null value asks the server through checkThirdParty: "Y" maps to true and "N" to
     * false, while any other value or a parse exception hides progress and ends with LOGIN_FAIL.
     */
    private void goServiceLoginBySimpleToken(final String simpleId, final int viewId, final String extraInfo) {
        final Boolean thirdParty = ServiceProviderPreference.get().isThirdParty();
        if (thirdParty == null) {
            checkThirdParty(new HttpExecutor.OnResponseListener<JSONObject>() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    ProgressDialogHelper.hideProcessingDialog();
                    Logger.e(TAG, "MemberApi.getTokenByOtherToken() API call onFailure():" + e.getLocalizedMessage());
                    doPostActions(AuthCallbackResultCodeOffset.LOGIN_FAIL.toResultCode());
                }

                @Override
                public void onSuccess(@NonNull ApiResult<JSONObject> result) {
                    try {
                        final ThirdPartyInfo thirdPartyInfo = new ThirdPartyInfo(result.getData());
                        if ("Y".equals(thirdPartyInfo.getThirdPartyYn())) {
                            goServiceLoginBySimpleToken(simpleId, viewId, extraInfo, true);
                        } else if ("N".equals(thirdPartyInfo.getThirdPartyYn())) {
                            goServiceLoginBySimpleToken(simpleId, viewId, extraInfo, false);
                        } else {
                            ProgressDialogHelper.hideProcessingDialog();
                            PaycoIdLoggerUtils.printError(TAG, result.getData(), "MemberApi.getTokenByOtherToken() API call not success:");
                            doPostActions(AuthCallbackResultCodeOffset.LOGIN_FAIL.toResultCode());
                        }

                    } catch (Exception e) {
                        ProgressDialogHelper.hideProcessingDialog();
                        PaycoIdLoggerUtils.printError(TAG, result.getData(), "MemberApi.getTokenByOtherToken() API call not success:");
                        doPostActions(AuthCallbackResultCodeOffset.LOGIN_FAIL.toResultCode());
                    }
                }
            });
        } else {
            goServiceLoginBySimpleToken(simpleId, viewId, extraInfo, thirdParty);
        }
    }

    /**
     * Packs the simple ID, the stored simple token, the terms or provision token and the row's
     * view id into a SimpleToken, so onActivityResult can resume login for the same row. It posts
     * to the UI thread because it is reached from a network callback.
     */
    private void goWebViewAgreement(final String accountId, final String token, final String termToken, final int viewResId) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final SimpleToken simpleToken = new SimpleToken();
                simpleToken.setSimpleId(accountId);
                simpleToken.setSimpleToken(token);
                simpleToken.setTermsToken(termToken);
                simpleToken.setViewResId(viewResId);

                final Activity activity = getActivity();
                if (!ActivityUtils.activityNullOrFinishing(activity)) {
                    PaycoIdNavigator.goWebViewAgreement(activity, simpleToken);
                }
            }
        });
    }

    /**
     * Builds the login bundle, carrying the extra info, for AuthActivity.replaceWebViewLogin. It
     * is used when no simple account remains. If no AuthActivity is returned, nothing happens.
     */
    private void goWebViewLoginByCalling() {
        final Bundle authLoginBundle = new Bundle();
        authLoginBundle.putSerializable("authActionType", AuthActionType.LOGIN);
        authLoginBundle.putSerializable("authExtraInfo", paycoIdExtraInfo);

        final AuthActivity authActivity = FragmentHelper.getActivity(AuthSimpleFragment.this, AuthActivity.class);
        if (authActivity != null) {
            authActivity.replaceWebViewLogin(authLoginBundle);
        }
    }

    /**
     * Builds the same bundle as goWebViewLoginByCalling but hands it to
     * AuthActivity.goWebViewLoginByOther; only the receiving method differs.
     */
    private void goWebViewLoginByOtherId() {
        final Bundle authLoginBundle = new Bundle();
        authLoginBundle.putSerializable("authActionType", AuthActionType.LOGIN);
        authLoginBundle.putSerializable("authExtraInfo", paycoIdExtraInfo);

        final AuthActivity authActivity = FragmentHelper.getActivity(AuthSimpleFragment.this, AuthActivity.class);
        if (authActivity != null) {
            authActivity.goWebViewLoginByOther(authLoginBundle);
        }
    }

    /**
     * Without arguments, paycoIdExtraInfo keeps its null default.
     */
    private void initParams() {
        final Bundle args = getArguments();
        if (args != null) {
            paycoIdExtraInfo = (PaycoIdExtraInfo) args.getSerializable("authExtraInfo");
        }
    }

    /**
     * Needs rootView already inflated and langType already set, which onCreateView guarantees by
     * calling it after both.
     */
    private void initView() {
        titleMenuView = rootView.findViewById(R.id.com_pridalio_android_paycoid_title_menu_view);
        paycoIdAddView = rootView.findViewById(R.id.com_pridalio_android_paycoid_add_id_view);
        maxIdCntTextMsg = rootView.findViewById(R.id.com_pridalio_android_paycoid_max_text);

        // The add view receives the language directly rather than through the activity check
        // below, so it is set even if the activity is finishing.
        paycoIdAddView.setLangType(langType);

        final Activity activity = getActivity();
        // Title and texts are localized only while the activity is alive; otherwise they keep
        // their layout defaults.
        if (!ActivityUtils.activityNullOrFinishing(activity)) {
            titleMenuView.setCenterTitle(AuthLocaleUtils.getStringLocaleLang(activity, langType, R.string.com_pridalio_android_paycoid_login));

            ((TextView) rootView.findViewById(R.id.com_pridalio_android_paycoid_simple_login_txt))
                    .setText(AuthLocaleUtils.getStringLocaleLang(activity, langType, R.string.com_pridalio_android_paycoid_simple_login_title));
            ((TextView) rootView.findViewById(R.id.com_pridalio_android_paycoid_max_text))
                    .setText(AuthLocaleUtils.getStringLocaleLang(activity, langType, R.string.com_pridalio_android_paycoid_simple_login_max_cnt));
        }

        attachEvents();
    }

    /**
     * Runs after a deletion attempt and removes the local account whatever the server answered. It
     * hides the deleted row and, below three remaining accounts, shows the add view again. For
     * example, deleting one of 3 leaves remainCnt 2, which re-enables adding. Deleting the last
     * account leads to web login.
     */
    private void postActionByRemoveSimpleId(final Account account, final View view) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int remainCnt = AccountHelper.getSimpleAccounts().length - 1;
                removeSimpleToken(account);

                if (!(remainCnt == 0)) {
                    view.setVisibility(View.GONE);

                    // The limit of 3 here is a literal, separate from
                    // AccountHelper.isPossibleAddSimpleAccount used in displaySimpleIdsInfo, so
                    // changing one does not change the other.
                    if (remainCnt < 3) {
                        paycoIdAddView.setVisibility(View.VISIBLE);
                        maxIdCntTextMsg.setVisibility(View.GONE);
                    }
                } else {
                    goWebViewLoginByCalling();
                }
            }
        });
    }

    /**
     * Wraps the single account in a set because JsonUtils builds the delete list from a
     * collection. A null list skips the server call but still removes the account locally.
     */
    private void removeSimpleId(final Account account, final View view) {
        final HashSet<Account> accounts = new HashSet<>();
        accounts.add(account);
        final JsonArray tokenList = JsonUtils.getDeleteTokenListByJson(accounts, false);
        if (tokenList == null) {
            Logger.e(TAG, "AuthSimpleFragment.removeSimpleId() API call onFailure(): tokenList is null");
            postActionByRemoveSimpleId(account, view);
            return;
        }

        // The request is authorized with the deleted account's own stored token.
        MemberApi.removeTokenByTokenList(PaycoIdConfig.getServiceProviderCode(), tokenList, false, AccountHelper.getToken(account.name), new HttpExecutor.OnResponseListener<JSONObject>() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Without a data connection only a message is shown; the account and its row are
                // kept, so the user can retry.
                if (e instanceof IOException && !isDataConnected()) {
                    showMsgNetworkAvailable(langType);
                } else {
                    Logger.e(TAG, "MemberApi.removeTokenByTokenList() API call onFailure():" + e.getLocalizedMessage());
                    postActionByRemoveSimpleId(account, view);
                }
            }

            @Override
            public void onSuccess(@NonNull ApiResult<JSONObject> result) {
                try {
                    final TokenRemoveResponse res = new TokenRemoveResponse(result.getData());
                    // A non-success response is only logged; the local account is still removed on
                    // the next line.
                    if (!res.isSuccess()) {
                        PaycoIdLoggerUtils.printError(TAG, result.getData(), "MemberApi.removeTokenByTokenList() API call not success:");
                    }

                    postActionByRemoveSimpleId(account, view);

                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage(), e);
                    postActionByRemoveSimpleId(account, view);
                }
            }
        });
    }

    /**
     * Removes the account only from local storage; the server-side token is handled separately by
     * removeSimpleId.
     */
    private void removeSimpleToken(final Account account) {
        AccountHelper.removeSimpleAccount(account.name, false);
    }

    /**
     * Hides progress first on the calling thread, then shows a non-cancelable alert on the UI
     * thread, so only its confirm button leads to removing the account. If the activity is gone,
     * no alert appears and the account is kept.
     */
    private void showAuthFailAlertAndDoPostAction(final Account account, final int viewId) {
        ProgressDialogHelper.hideProcessingDialog();

        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Activity activity = getActivity();
                if (ActivityUtils.activityNullOrFinishing(activity)) {
                    return;
                }

                new PaycoIdAlertDialogBuilder(activity)
                        .setMessage(AuthLocaleUtils.getStringLocaleLang(activity, langType, R.string.com_pridalio_android_paycoid_simple_id_auth_fail_msg))
                        .setCancelable(false)
                        .setPositiveButton(
                                AuthLocaleUtils.getStringLocaleLang(activity, langType, R.string.com_pridalio_android_paycoid_confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        doPostActionsByAuthFail(account, viewId);
                                    }
                                }
                        ).create().show();
            }
        });
    }

    /**
     * Handles only an agreement screen that returned success. It retries login with the row id and
     * extra info saved in SimpleToken and resolves the third-party flag again; other results are
     * left to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == AuthCallbackRequestCodeOffset.AGREEMENT.toRequestCode() && resultCode == AuthCallbackResultCodeOffset.AGREEMENT_SUCCESS.toResultCode()) {
            final SimpleToken simpleToken = (SimpleToken) data.getSerializableExtra("simpleToken");
            goServiceLoginBySimpleToken(simpleToken.getSimpleId(), simpleToken.getViewResId(), simpleToken.getExtraInfo());
        }
    }

    /**
     * langType is read before initView, which localizes every label with it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        langType = PaycoIdConfig.getLangType();
        rootView = inflater.inflate(R.layout.com_pridalio_android_paycoid_simple_login, container, false);

        initParams();
        initView();
        return rootView;
    }

    /**
     * The early return keeps an empty list from being built while web login opens.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!AccountHelper.isExistSimpleAccounts()) {
            goWebViewLoginByCalling();
            return;
        }

        displaySimpleIdsInfo();
    }

    /**
     * Looks up the account and its stored simple token. With a blank token it only shows an error
     * alert and logs; the account is not removed and doPostActions is not called, so the user
     * stays on the list. Otherwise it shows progress and trades the token for a login token
     * through the signed exchange call.
     */
    protected void goServiceLoginBySimpleToken(final String simpleId, final int viewId, final String extraInfo, final boolean thirdParty) {
        final Account account = AccountHelper.getUserAccount(simpleId);
        final String simpleToken = AccountHelper.getToken(account.name);

        if (StringUtils.isNotBlank(simpleToken)) {
            ProgressDialogHelper.showProcessingDialog(getActivity(), langType);

            MemberApi.getTokenByOtherTokenWithSignature(PaycoIdConfig.getServiceProviderCode(), PaycoIdConfig.getSimpleClientId(), PaycoIdConfig.getSimpleClientSecret(), simpleToken, PaycoIdConfig.getClientId(), thirdParty, true, new HttpExecutor.OnResponseListener<JSONObject>() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // An I/O failure without a data connection only shows the network message; any
                    // other failure ends with LOGIN_FAIL.
                    if (e instanceof IOException && !isDataConnected()) {
                        ProgressDialogHelper.hideProcessingDialog();
                        showMsgNetworkAvailable(langType);
                    } else {
                        ProgressDialogHelper.hideProcessingDialog();
                        Logger.e(TAG, "MemberApi.getTokenByOtherToken() API call onFailure():" + e.getLocalizedMessage());
                        doPostActions(AuthCallbackResultCodeOffset.LOGIN_FAIL.toResultCode());
                    }
                }

                @Override
                public void onSuccess(@NonNull ApiResult<JSONObject> result) {
                    try {
                        // The gateway's auth failure is checked before the body is parsed as a
                        // token response; it leads to the alert and then to removing the account.
                        if (PaycoIdUtils.getApiGwResponse(result.getData()).isAuthFail()) {
                            PaycoIdLoggerUtils.printError(TAG, result.getData(), "Authentication failure.");
                            showAuthFailAlertAndDoPostAction(account, viewId);

                        } else {
                            final TokenResponse tokenResponse = new TokenResponse(result.getData());
                            if (tokenResponse.isSuccess()) {
                                final Token token = tokenResponse.getToken();
                                // A success without an access token is treated the same as an auth
                                // failure.
                                if (token == null || TextUtils.isEmpty(token.getAccessToken())) {
                                    PaycoIdLoggerUtils.printError(TAG, result.getData(), "Authentication succeeded but no token information.");
                                    showAuthFailAlertAndDoPostAction(account, viewId);

                                } else {
                                    // Stores access token, expiry, refresh token and simple ID,
                                    // then the account's creation data, then the extra info,
                                    // before progress is hidden and the flow finishes. -1 is the
                                    // value of Activity.RESULT_OK.
                                    PaycoIdInstance.getInstance().setLoginData(token.getAccessToken(), token.getExpiresIn(), token.getRefreshToken(), simpleId);
                                    PaycoIdInstance.getInstance().setLoginDataByPostActions(AccountHelper.getAmCreated(simpleId));
                                    PaycoIdInstance.getInstance().setExtraInfo(extraInfo);

                                    Activity activity = getActivity();
                                    if (activity != null) {
                                        AidUtils.sendLogAid(activity);
                                    }

                                    ProgressDialogHelper.hideProcessingDialog();
                                    doPostActions(-1);
                                }
                            } else {
                                ProgressDialogHelper.hideProcessingDialog();
                                // Return code "430" sends the user to the agreement screen with
                                // the provision token for third-party logins and the terms token
                                // otherwise. Any other failing code ends with LOGIN_FAIL.
                                if (tokenResponse.getReturnCode().equals("430")) {
                                    if (thirdParty) {
                                        goWebViewAgreement(simpleId, simpleToken, tokenResponse.getToken().getProvisionToken(), viewId);
                                    } else {
                                        goWebViewAgreement(simpleId, simpleToken, tokenResponse.getToken().getTermsToken(), viewId);
                                    }
                                } else {
                                    PaycoIdLoggerUtils.printError(TAG, result.getData(), "MemberApi.getTokenByOtherToken() API call not success:");
                                    doPostActions(AuthCallbackResultCodeOffset.LOGIN_FAIL.toResultCode());
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while reading the response, including a null return code
                        // or token, ends with LOGIN_FAIL.
                        Logger.e(TAG, e.getMessage(), e);

                        ProgressDialogHelper.hideProcessingDialog();
                        doPostActions(AuthCallbackResultCodeOffset.LOGIN_FAIL.toResultCode());
                    }
                }
            });

        } else {
            // The alert is posted to the UI thread, and the error is logged right after it is
            // queued.
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Activity activity = getActivity();
                    if (ActivityUtils.activityNullOrFinishing(activity)) {
                        return;
                    }

                    new PaycoIdAlertDialogBuilder(activity)
                        .setMessage(AuthLocaleUtils.getStringLocaleLang(activity, langType, R.string.com_pridalio_android_paycoid_auth_login_fail_msg))
                        .setCancelable(false)
                        .setPositiveButton(AuthLocaleUtils.getStringLocaleLang(activity, langType, R.string.com_pridalio_android_paycoid_confirm), null)
                        .show();
                }
            });

            Logger.e(TAG, "Error occurred SecurityException:AccountHelper.getToken() simpleToken is blank|check keystore file");
        }
    }
}
