/*
 * Looks up, stores and removes simple-login accounts through AccountManager. Every lookup reads
 * the account list again, so each call sees the device's current accounts. getToken and
 * getAmCreated find an account by exact name and then read one user-data key. addSimpleAccount
 * updates an existing id in place and otherwise checks the limit before adding.
 */
package com.pridalio.android.paycoid.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.pridalio.android.paycoid.PaycoIdSdkVersion;
import com.pridalio.android.paycoid.auth.PaycoIdConstants;
import com.pridalio.android.paycoid.auth.PaycoIdInstance;

/**
 * Simple-login accounts: device accounts of type PaycoIdConstants.ACCOUNT_TYPE, named by the
 * user's id, holding the simple-login token and creation data as user data. At most
 * MAX_NUM_SIMPLE_ID of them. AccountManager throws SecurityException when this app does not own
 * the account type's authenticator; callers rely on that reaching them.
 */
public class AccountHelper {

    /**
     * Fetched on each call rather than cached.
     */
    private static AccountManager accountManager() {
        return AccountManager.get(PaycoIdInstance.getInstance().getAppContext());
    }

    public static Account[] getSimpleAccounts() {
        return accountManager().getAccountsByType(PaycoIdConstants.ACCOUNT_TYPE);
    }

    public static boolean isExistSimpleAccounts() {
        return getSimpleAccounts().length > 0;
    }

    public static boolean isPossibleAddSimpleAccount() {
        // With n accounts present this is true only while n is below the limit; at the limit no
        // new id can be added, though existing ids can still be updated.
        return getSimpleAccounts().length < PaycoIdConstants.MAX_NUM_SIMPLE_ID;
    }

    @Nullable
    public static Account getUserAccount(String id) {
        // Case-sensitive exact match; the first match wins.
        for (Account account : getSimpleAccounts()) {
            if (account.name.equals(id)) {
                return account;
            }
        }
        return null;
    }

    /**
     * The stored simple-login token, or null when there is no such account.
     */
    @Nullable
    public static String getToken(String id) {
        Account account = getUserAccount(id);
        return account == null ? null : accountManager().getUserData(account, PaycoIdConstants.KEY_TOKEN);
    }

    /**
     * When the account was added (milliseconds as text), or "" when there is no such account.
     */
    public static String getAmCreated(String id) {
        Account account = getUserAccount(id);
        // A missing account and a missing value both end as "".
        String created = account == null ? null : accountManager().getUserData(account, PaycoIdConstants.KEY_CREATED);
        return created == null ? "" : created;
    }

    /**
     * Stores token under id: an existing account gets the new token, otherwise a new account is
     * added while fewer than MAX_NUM_SIMPLE_ID exist. Returns whether the token is stored.
     */
    public static boolean addSimpleAccount(String id, String token) {
        AccountManager accountManager = accountManager();
        // One timestamp serves both keys, so a new account's created and updated times are equal.
        String now = String.valueOf(System.currentTimeMillis());
        Account account = getUserAccount(id);
        if (account != null) {
            // The update path leaves KEY_CREATED and KEY_VERSION as they were and skips the limit
            // check.
            accountManager.setUserData(account, PaycoIdConstants.KEY_TOKEN, token);
            accountManager.setUserData(account, PaycoIdConstants.KEY_UPDATED, now);
            return true;
        }
        if (!isPossibleAddSimpleAccount()) {
            return false;
        }
        Bundle userData = new Bundle();
        userData.putString(PaycoIdConstants.KEY_VERSION, PaycoIdSdkVersion.BUILD);
        userData.putString(PaycoIdConstants.KEY_TOKEN, token);
        userData.putString(PaycoIdConstants.KEY_CREATED, now);
        userData.putString(PaycoIdConstants.KEY_UPDATED, now);
        // No password is set. addAccountExplicitly returns false when the account cannot be added,
        // for example when it already exists.
        return accountManager.addAccountExplicitly(new Account(id, PaycoIdConstants.ACCOUNT_TYPE), null, userData);
    }

    /**
     * Removes the account named id, if any; with async the call returns before the removal ends.
     */
    public static void removeSimpleAccount(String id, boolean async) {
        Account account = getUserAccount(id);
        if (account == null) {
            return;
        }
        if (async) {
            // No callback or handler is given, so the outcome of the removal is not observed.
            accountManager().removeAccount(account, null, null, null);
        } else {
            accountManager().removeAccountExplicitly(account);
        }
    }
}
