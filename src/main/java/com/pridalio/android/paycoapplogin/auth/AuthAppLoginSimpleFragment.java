/*
 * Lists the simple-login accounts stored on the device and lets the user log in with one, delete
 * one, or switch to another login. onCreateView runs initParams, then inflates and runs initView.
 * onResume rebuilds the list, or jumps to the web view login when no account is left. Tapping an
 * ID sends a one-time code request whose SetOnetimeCodeListener either reports the result or, on
 * auth failure, calls back into doPostActionsByAuthFail. Deleting asks for confirmation, calls the
 * token-removal API and then removes the account locally. Both removal paths update the UI on the
 * UI thread and switch to the web view login once the last account is gone.
 */
package com.pridalio.android.paycoapplogin.auth;

import android.accounts.Account;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.pridalio.android.paycoid.LangType;
import com.pridalio.android.paycoid.R;
import com.pridalio.android.paycoid.account.AccountHelper;
import com.pridalio.android.paycoid.api.MemberApi;
import com.pridalio.android.paycoid.auth.PaycoIdConfig;
import com.pridalio.android.paycoid.http.HttpExecutor;
import com.pridalio.android.paycoid.http.api.result.ApiResult;
import com.pridalio.android.paycoid.log.Logger;
import com.pridalio.android.paycoid.model.user.TokenRemoveResponse;
import com.pridalio.android.paycoid.util.ActivityUtils;
import com.pridalio.android.paycoid.util.AuthLocaleUtils;
import com.pridalio.android.paycoid.util.JsonUtils;
import com.pridalio.android.paycoid.util.PaycoIdLoggerUtils;
import com.pridalio.android.paycoid.util.StringUtils;
import com.pridalio.android.paycoid.util.UiThreadHelper;
import com.pridalio.android.paycoid.widget.PaycoIdAddView;
import com.pridalio.android.paycoid.widget.PaycoIdAlertDialogBuilder;
import com.pridalio.android.paycoid.widget.PaycoIdTextView;
import com.pridalio.android.paycoid.widget.TitleMenuView;

import java.io.IOException;
import java.util.HashSet;

import org.json.JSONObject;

public class AuthAppLoginSimpleFragment extends AppLoginFragment {
    /**
     * The tag is taken from AppLoginFragment rather than this class, and SetOnetimeCodeListener
     * also logs under it.
     */
    static final String LOG_TAG = AppLoginFragment.class.getSimpleName();
    private PaycoIdAddView addView;
    private LayoutInflater inflater;
    private TextView maxCountText;
    private String serviceProviderCode = "";
    private String clientId = "";
    private String token = "";
    private LangType langType = LangType.KOREAN;
    /**
     * Package-private so that SetOnetimeCodeListener can pass it to showLoginResult.
     */
    String mode = "";
    private View rootView;
    private TitleMenuView titleMenuView;

    /**
     * The parameters shadow the fields of the same names. The listener keeps the account and its
     * row id so that an auth failure can later remove exactly that row.
     */
    private void requestOnetimeCode(Account account, int id, String simpleToken, String serviceProviderCode, String clientId, String token, LangType langType) {
        MemberApi.setOnetimeCodeByToken(serviceProviderCode, PaycoIdConfig.getSimpleClientId(), simpleToken, clientId, token, new SetOnetimeCodeListener(this, langType, account, id));
    }

    /**
     * Copies all current parameters into a bundle and hands it to replaceWebViewLogin. It is used
     * when no simple account remains.
     */
    private void moveToWebViewLogin() {
        Bundle args = new Bundle();
        args.putString("serviceProviderCode", this.serviceProviderCode);
        args.putString("clientId", this.clientId);
        args.putString("token", this.token);
        args.putSerializable("langType", this.langType);
        args.putString("mode", this.mode);
        Activity activity = getActivity();
        if (!ActivityUtils.activityNullOrFinishing(activity)) {
            ((AuthAppLoginActivity) activity).replaceWebViewLogin(args);
        }
    }

    /**
     * Builds the same bundle as moveToWebViewLogin but calls startWebViewLoginWithBackStack
     * instead.
     */
    private void moveToLoginScreen() {
        Bundle args = new Bundle();
        args.putString("serviceProviderCode", this.serviceProviderCode);
        args.putString("clientId", this.clientId);
        args.putString("token", this.token);
        args.putSerializable("langType", this.langType);
        args.putString("mode", this.mode);
        Activity activity = getActivity();
        if (!ActivityUtils.activityNullOrFinishing(activity)) {
            ((AuthAppLoginActivity) activity).startWebViewLoginWithBackStack(args);
        }
    }

    private void attachEvents() {
        // LEFT goes back and RIGHT finishes the activity; any other event type is ignored.
        this.titleMenuView.setTitleClickListener(new TitleMenuView.TitleClickListener() {
            public void onTitleClicked(TitleMenuView.TitleEventType type) {
                Activity activity = AuthAppLoginSimpleFragment.this.getActivity();
                if (TitleMenuView.TitleEventType.LEFT.equals(type)) {
                    if (!ActivityUtils.activityNullOrFinishing(activity)) {
                        activity.onBackPressed();
                    }
                } else if (TitleMenuView.TitleEventType.RIGHT.equals(type) && !ActivityUtils.activityNullOrFinishing(activity)) {
                    activity.finish();
                }
            }
        });
        this.addView.setAddClickListener(new PaycoIdAddView.AddClickListener() {
            public void onClicked() {
                AuthAppLoginSimpleFragment.this.goOtherLogin();
            }
        });
    }

    /**
     * Does nothing for a null account. The server and local removal start only from the positive
     * button, while the negative button has no listener and just closes the alert.
     */
    private void deleteSimpleToken(Account account, View rootView) {
        if (account != null) {
            Activity activity = getActivity();
            if (!ActivityUtils.activityNullOrFinishing(activity)) {
                new PaycoIdAlertDialogBuilder(activity).setMessage(AuthLocaleUtils.getStringLocaleLang(activity, this.langType, R.string.com_pridalio_android_paycoid_simple_login_id_delete_msg)).setNegativeButton(AuthLocaleUtils.getStringLocaleLang(activity, this.langType, R.string.com_pridalio_android_paycoid_cancel), null).setPositiveButton(AuthLocaleUtils.getStringLocaleLang(activity, this.langType, R.string.com_pridalio_android_paycoid_delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AuthAppLoginSimpleFragment.this.removeSimpleId(account, rootView);
                    }
                }).create().show();
            }
        }
    }

    /**
     * Clears the container first, so calling this again on every onResume never duplicates rows.
     * The add button and the max-count text are shown exclusively.
     */
    private void displaySimpleIdsInfo() {
        if (AccountHelper.isPossibleAddSimpleAccount()) {
            this.addView.setVisibility(View.VISIBLE);
            this.maxCountText.setVisibility(View.GONE);
        } else {
            this.addView.setVisibility(View.GONE);
            this.maxCountText.setVisibility(View.VISIBLE);
        }
        LinearLayout target = (LinearLayout) this.rootView.findViewById(R.id.com_pridalio_android_paycoid_ids_wrap);
        target.removeAllViews();
        Account[] simpleAccounts = AccountHelper.getSimpleAccounts();
        for (int i = 0; i < simpleAccounts.length; i++) {
            final Account account = simpleAccounts[i];
            final PaycoIdTextView idView = (PaycoIdTextView) this.inflater.inflate(R.layout.com_pridalio_android_paycoid_id_item, null);
            // View ids are offset so each account row can be found again by id
            idView.setId(i + 100);
            // Example: the third account (i = 2) gets view id 102, which doPostActionsByAuthFail
            // later passes to findViewById.
            idView.setIdText(account.name);
            idView.setIdClickListener(new PaycoIdTextView.IdClickListener() {
                public void onClicked(PaycoIdTextView.IdEventType type) {
                    if (PaycoIdTextView.IdEventType.ID.equals(type)) {
                        // The stored token is looked up by account name at tap time, not when the
                        // list was built.
                        AuthAppLoginSimpleFragment.this.requestOnetimeCode(account, idView.getId(), AccountHelper.getToken(account.name), AuthAppLoginSimpleFragment.this.serviceProviderCode, AuthAppLoginSimpleFragment.this.clientId, AuthAppLoginSimpleFragment.this.token, AuthAppLoginSimpleFragment.this.langType);
                    } else if (PaycoIdTextView.IdEventType.DELETE.equals(type)) {
                        // The row itself is passed as the view to hide, so a successful delete
                        // hides only that row.
                        AuthAppLoginSimpleFragment.this.deleteSimpleToken(account, idView);
                    }
                }
            });
            target.addView(idView);
        }
    }

    /**
     * Called from AuthFailOkClickListener. The count is read before the removal: with 1 account, 1
     * - 1 = 0, so it goes to the web view login. With 3 accounts, it hides the failed row and
     * opens the login screen with a back stack.
     */
    final void doPostActionsByAuthFail(final Account account, final int id) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            public void run() {
                int currentCount = AccountHelper.getSimpleAccounts().length;
                AuthAppLoginSimpleFragment.this.removeSimpleToken(account);
                if (currentCount - 1 == 0) {
                    AuthAppLoginSimpleFragment.this.moveToWebViewLogin();
                    return;
                }
                // id is the i + 100 value given to the row in displaySimpleIdsInfo.
                AuthAppLoginSimpleFragment.this.rootView.findViewById(id).setVisibility(View.GONE);
                AuthAppLoginSimpleFragment.this.moveToLoginScreen();
            }
        });
    }

    /**
     * Below the account limit this opens the login screen. At the limit it shows a non-cancelable
     * alert whose OK button only closes it.
     */
    private void goOtherLogin() {
        if (AccountHelper.isPossibleAddSimpleAccount()) {
            moveToLoginScreen();
            return;
        }
        Activity activity = getActivity();
        if (!ActivityUtils.activityNullOrFinishing(activity)) {
            new PaycoIdAlertDialogBuilder(activity).setMessage(AuthLocaleUtils.getStringLocaleLang(activity, this.langType, R.string.com_pridalio_android_paycoid_simple_id_max_msg)).setCancelable(false).setPositiveButton(AuthLocaleUtils.getStringLocaleLang(activity, this.langType, R.string.com_pridalio_android_paycoid_confirm), null).show();
        }
    }

    /**
     * serviceProviderCode and token are replaced only by non-blank values, so the "" defaults
     * survive. clientId is copied as-is and may become null. A missing langType falls back to
     * KOREAN, and a blank mode becomes "".
     */
    private void initParams() {
        Bundle args = getArguments();
        if (args != null) {
            if (StringUtils.isNotBlank(args.getString("serviceProviderCode"))) {
                this.serviceProviderCode = args.getString("serviceProviderCode");
            }
            this.clientId = args.getString("clientId");
            if (StringUtils.isNotBlank(args.getString("token"))) {
                this.token = args.getString("token");
            }
            this.langType = (LangType) args.getSerializable("langType");
            if (this.langType == null) {
                this.langType = LangType.KOREAN;
            }
            this.mode = StringUtils.isBlank(args.getString("mode")) ? "" : args.getString("mode");
        }
    }

    /**
     * Needs rootView to be inflated and langType to be set by initParams first. attachEvents runs
     * last because it uses the views found here.
     */
    private void initView() {
        this.titleMenuView = (TitleMenuView) this.rootView.findViewById(R.id.com_pridalio_android_paycoid_title_menu_view);
        this.addView = (PaycoIdAddView) this.rootView.findViewById(R.id.com_pridalio_android_paycoid_add_id_view);
        this.maxCountText = (TextView) this.rootView.findViewById(R.id.com_pridalio_android_paycoid_max_text);
        this.titleMenuView.setBackgroundColor("#ffffff");
        this.addView.setLangType(this.langType);
        Activity activity = getActivity();
        if (!ActivityUtils.activityNullOrFinishing(activity)) {
            this.titleMenuView.setCenterTitle(AuthLocaleUtils.getStringLocaleLang(activity, this.langType, R.string.com_pridalio_android_paycoid_login));
            ((TextView) this.rootView.findViewById(R.id.com_pridalio_android_paycoid_simple_login_txt)).setText(AuthLocaleUtils.getStringLocaleLang(activity, this.langType, R.string.com_pridalio_android_paycoid_simple_login_title));
            this.maxCountText.setText(AuthLocaleUtils.getStringLocaleLang(activity, this.langType, R.string.com_pridalio_android_paycoid_simple_login_max_cnt));
        }
        attachEvents();
    }

    /**
     * Example: with 3 accounts, newCount is 2, so the row is hidden and, since 2 < 3, the add
     * button reappears and the max text hides. With 1 account, newCount is 0 and it goes to the
     * web view login.
     */
    private void postActionByRemoveSimpleId(final Account account, final View rootView) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            public void run() {
                int currentCount = AccountHelper.getSimpleAccounts().length;
                AuthAppLoginSimpleFragment.this.removeSimpleToken(account);
                int newCount = currentCount - 1;
                if (newCount == 0) {
                    AuthAppLoginSimpleFragment.this.moveToWebViewLogin();
                    return;
                }
                rootView.setVisibility(View.GONE);
                if (newCount < 3) {
                    AuthAppLoginSimpleFragment.this.addView.setVisibility(View.VISIBLE);
                    AuthAppLoginSimpleFragment.this.maxCountText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds a one-account set for the deletion JSON. If the JSON is null, the API call is skipped
     * and only the local removal runs.
     */
    private void removeSimpleId(final Account account, final View rootView) {
        HashSet<Account> accounts = new HashSet<>();
        accounts.add(account);
        JsonArray param = JsonUtils.getDeleteTokenListByJson(accounts, false);
        if (param == null) {
            Logger.e(LOG_TAG, "AuthAppLoginSimpleFragment.removeSimpleId() API call onFailure(): tokenList is null");
            postActionByRemoveSimpleId(account, rootView);
            return;
        }
        MemberApi.removeTokenByTokenList(PaycoIdConfig.getServiceProviderCode(), param, false, AccountHelper.getToken(account.name), new HttpExecutor.OnResponseListener<JSONObject>() {
            public void onFailure(@NonNull Exception e) {
                // Only an IOException while no data connection exists shows the network message
                // and keeps the account. Every other failure still removes it locally.
                if (!(e instanceof IOException) || AuthAppLoginSimpleFragment.this.isDataConnected()) {
                    Logger.e(AuthAppLoginSimpleFragment.LOG_TAG, "MemberApi.removeTokenByTokenList() API call onFailure():" + e.getLocalizedMessage());
                    AuthAppLoginSimpleFragment.this.postActionByRemoveSimpleId(account, rootView);
                    return;
                }
                AuthAppLoginSimpleFragment.this.showMsgNetworkAvailable(AuthAppLoginSimpleFragment.this.langType);
            }

            public void onSuccess(@NonNull ApiResult<JSONObject> apiResult) {
                try {
                    // Success, a "not success" reply and a parse exception all end in the same
                    // local removal; only the logging differs.
                    if (new TokenRemoveResponse(apiResult.getData()).isSuccess()) {
                        AuthAppLoginSimpleFragment.this.postActionByRemoveSimpleId(account, rootView);
                        return;
                    }
                    PaycoIdLoggerUtils.printError(AuthAppLoginSimpleFragment.LOG_TAG, apiResult.getData(), "MemberApi.removeTokenByTokenList() API call not success:");
                    AuthAppLoginSimpleFragment.this.postActionByRemoveSimpleId(account, rootView);
                } catch (Exception e) {
                    Logger.e(AuthAppLoginSimpleFragment.LOG_TAG, e.getMessage(), e);
                    AuthAppLoginSimpleFragment.this.postActionByRemoveSimpleId(account, rootView);
                }
            }
        });
    }

    /**
     * Removes only the account stored on the device by name; the server-side removal is handled in
     * removeSimpleId.
     */
    private void removeSimpleToken(Account account) {
        AccountHelper.removeSimpleAccount(account.name, false);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Parameters are read before inflation because initView uses langType. The inflater is
        // kept for building rows in displaySimpleIdsInfo.
        initParams();
        this.inflater = inflater;
        this.rootView = inflater.inflate(R.layout.com_pridalio_android_paycoid_simple_login, container, false);
        initView();
        return this.rootView;
    }

    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list reflects accounts changed while the screen was away.
        if (AccountHelper.isExistSimpleAccounts()) {
            displaySimpleIdsInfo();
        } else {
            moveToWebViewLogin();
        }
    }
}
