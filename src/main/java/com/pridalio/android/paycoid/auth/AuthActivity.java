/*
 * A single activity that holds one fragment in the base frame layout. The first fragment is picked
 * from the action type in the intent extras. The methods below let those fragments swap between
 * the web view and the simple-login list, and activity results are passed down to the current
 * fragment.
 */
package com.pridalio.android.paycoid.auth;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.pridalio.android.paycoid.R;
import com.pridalio.android.paycoid.base.BaseActivity;
import com.pridalio.android.paycoid.base.FragmentHelper;

/**
 * Hosts the sign-in screens that PaycoIdNavigator starts: the simple-login list for SIMPLE_LOGIN,
 * the web view for every other AuthActionType. The intent extras (authActionType, authExtraInfo,
 * simpleToken) become the fragment's arguments. The fragments set the activity result.
 */
public class AuthActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_pridalio_android_paycoid_base_frame);
        // After a restore, the fragment manager brings back the previous fragment itself. Adding
        // one here would stack a second copy.
        if (savedInstanceState != null) {
            return;
        }

        Bundle extras = getIntent().getExtras();
        if (extras.getSerializable(PaycoIdConstants.PARAM_AUTH_ACTION_TYPE) == AuthActionType.SIMPLE_LOGIN) {
            FragmentHelper.initFragment(this, new AuthSimpleFragment(), extras);
        } else {
            FragmentHelper.initFragment(this, new AuthWebViewFragment(), extras);
        }
    }

    /**
     * The agreement screen is started for a result by this activity on behalf of its fragment, so
     * the result is handed on to that fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = FragmentHelper.getCurrentFragment(this);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Swaps in the web view. The helper name suggests no back-stack entry is added, so back leaves
     * the activity rather than returning to the list.
     */
    public void replaceWebViewLogin(Bundle bundle) {
        FragmentHelper.initFragmentReplace(this, new AuthWebViewFragment(), bundle);
    }

    /**
     * Opens the web view login over the simple-login list, so back returns to the list.
     */
    public void goWebViewLoginByOther(Bundle bundle) {
        FragmentHelper.initFragmentByBackStack(this, new AuthWebViewFragment(), bundle);
    }

    /**
     * The reverse swap, from the web view back to the simple-login list, with the same bundle
     * passed as arguments.
     */
    public void replaceSimpleLogin(Bundle bundle) {
        FragmentHelper.initFragmentReplace(this, new AuthSimpleFragment(), bundle);
    }
}
