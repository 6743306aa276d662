/*
 * Checks the simple-login account store in AccountHelper, and that the system add-account entry
 * point opens the simple-account login. Each test builds and initializes its own SignInTestSupport
 * before it runs and stops it afterwards.
 */
package com.pridalio.android.paycoid.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;

import com.pridalio.android.paycoid.auth.AuthActionType;
import com.pridalio.android.paycoid.auth.AuthActivity;
import com.pridalio.android.paycoid.auth.PaycoIdConstants;
import com.pridalio.android.paycoid.auth.SignInTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Simple-login accounts: at most three, one per id, token replaced on a new login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountHelperTest {
    private SignInTestSupport server;

    @Before
    public void setUp() throws Exception {
        server = new SignInTestSupport();
        server.initSdk();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void atMostThreeAccounts() {
        assertFalse(AccountHelper.isExistSimpleAccounts());
        assertTrue(AccountHelper.addSimpleAccount("a", "ta"));
        assertTrue(AccountHelper.addSimpleAccount("b", "tb"));
        assertTrue(AccountHelper.addSimpleAccount("c", "tc"));

        // With three accounts stored the store reports it is full, and the fourth add returns
        // false and leaves no account behind.
        assertFalse(AccountHelper.isPossibleAddSimpleAccount());
        assertFalse(AccountHelper.addSimpleAccount("d", "td"));
        assertNull(AccountHelper.getUserAccount("d"));
    }

    @Test
    public void reLoginReplacesTokenAndKeepsCreation() {
        AccountHelper.addSimpleAccount("a", "old");
        // The creation value is read before the re-login so it can be compared afterwards.
        String created = AccountHelper.getAmCreated("a");

        // Adding an id that already exists returns true and replaces the token without adding a
        // second account, as the length check below shows.
        assertTrue(AccountHelper.addSimpleAccount("a", "new"));
        assertEquals("new", AccountHelper.getToken("a"));
        assertEquals(created, AccountHelper.getAmCreated("a"));
        assertEquals(1, AccountHelper.getSimpleAccounts().length);
        // An unknown id gives an empty string here, whereas getToken gives null for a missing
        // account.
        assertEquals("", AccountHelper.getAmCreated("nobody"));
    }

    @Test
    public void removeDropsAccountAndToken() {
        AccountHelper.addSimpleAccount("a", "ta");
        AccountHelper.removeSimpleAccount("a", false);

        assertFalse(AccountHelper.isExistSimpleAccounts());
        assertNull(AccountHelper.getToken("a"));
    }

    @Test
    public void systemAddAccountOpensSimpleAccountLogin() {
        // addAccount with only the account type set returns a Bundle whose KEY_INTENT intent
        // targets AuthActivity and asks for the SIMPLE_ACCOUNT action.
        Intent intent = new PaycoIdAuthenticator(RuntimeEnvironment.getApplication())
                .addAccount(null, PaycoIdConstants.ACCOUNT_TYPE, null, null, null)
                .getParcelable(AccountManager.KEY_INTENT);

        assertEquals(AuthActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(AuthActionType.SIMPLE_ACCOUNT,
                intent.getSerializableExtra(PaycoIdConstants.PARAM_AUTH_ACTION_TYPE));
    }
}
