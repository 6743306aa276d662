/*
 * Answers AccountManager's requests for the simple-login account type. Only addAccount and
 * hasFeatures reply: addAccount returns an intent for AuthActivity with the SIMPLE_ACCOUNT action
 * instead of a finished result, and hasFeatures reports no features for any account. The remaining
 * operations throw UnsupportedOperationException, so any such request fails.
 */
package com.pridalio.android.paycoid.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pridalio.android.paycoid.auth.AuthActionType;
import com.pridalio.android.paycoid.auth.AuthActivity;
import com.pridalio.android.paycoid.auth.PaycoIdConstants;

/**
 * Authenticator of the simple-login account type, so AccountHelper may add accounts of it.
 * Adding an account from the system opens the SDK's SIMPLE_ACCOUNT login, which stores the
 * account itself; the other calls are not supported.
 */
public class PaycoIdAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Used only to build the login activity's intent.
     */
    private final Context context;

    public PaycoIdAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        // A bundle holding KEY_INTENT tells AccountManager to start that activity; the account
        // type, token type, features and options passed in are ignored.
        Intent intent = new Intent(context, AuthActivity.class);
        intent.putExtra(PaycoIdConstants.PARAM_AUTH_ACTION_TYPE, AuthActionType.SIMPLE_ACCOUNT);
        Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // Always false, so a lookup that asks for any feature matches no account.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    /**
     * Editing properties, confirming credentials and the token calls below are not offered; each
     * throws.
     */
    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        throw new UnsupportedOperationException();
    }
}
