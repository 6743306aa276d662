/*
 * Opens the SDK's auth screens. Each method builds an explicit Intent for AuthActivity, or for
 * LogoutActivity when logging out. It stores an AuthActionType under PARAM_AUTH_ACTION_TYPE along
 * with a PaycoIdExtraInfo or SimpleToken payload, then starts the screen for a result. The request
 * code comes from AuthCallbackRequestCodeOffset. Simple login, find id, find password and web
 * login all use the LOGIN code, so onActivityResult cannot tell these flows apart by request code
 * alone.
 */
package com.pridalio.android.paycoid.auth;

import android.app.Activity;
import android.content.Intent;

import com.pridalio.android.paycoid.PaycoIdExtraInfo;
import com.pridalio.android.paycoid.model.user.SimpleToken;

public class PaycoIdNavigator {
    private static final String TAG = "PaycoIdNavigator";

    /**
     * Only this method and viewLogout add FLAG_ACTIVITY_REORDER_TO_FRONT, which brings an existing
     * instance of the screen forward instead of stacking a new one.
     */
    protected static void goSimpleLogin(Activity activity, PaycoIdExtraInfo paycoIdExtraInfo) {
        Intent intent = new Intent(activity, AuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(PaycoIdConstants.PARAM_AUTH_ACTION_TYPE, AuthActionType.SIMPLE_LOGIN);
        // putExtra accepts this object only because PaycoIdExtraInfo is Serializable or
        // Parcelable. AuthActivity reads it back under PARAM_AUTH_EXTRA_INFO.
        intent.putExtra(PaycoIdConstants.PARAM_AUTH_EXTRA_INFO, paycoIdExtraInfo);

        activity.startActivityForResult(intent, AuthCallbackRequestCodeOffset.LOGIN.toRequestCode());
    }

    protected static void goWebViewFindId(Activity activity, PaycoIdExtraInfo paycoIdExtraInfo) {
        Intent intent = new Intent(activity, AuthActivity.class);
        intent.putExtra(PaycoIdConstants.PARAM_AUTH_ACTION_TYPE, AuthActionType.FIND_ID);
        intent.putExtra(PaycoIdConstants.PARAM_AUTH_EXTRA_INFO, paycoIdExtraInfo);
        activity.startActivityForResult(intent, AuthCallbackRequestCodeOffset.LOGIN.toRequestCode());
    }

    protected static void goWebViewFindPassword(Activity activity, PaycoIdExtraInfo paycoIdExtraInfo) {
        Intent intent = new Intent(activity, AuthActivity.class);
        intent.putExtra(PaycoIdConstants.PARAM_AUTH_ACTION_TYPE, AuthActionType.FIND_PASSWORD);
        intent.putExtra(PaycoIdConstants.PARAM_AUTH_EXTRA_INFO, paycoIdExtraInfo);
        activity.startActivityForResult(intent, AuthCallbackRequestCodeOffset.LOGIN.toRequestCode());
    }

    protected static void goWebViewJoin(Activity activity, PaycoIdExtraInfo paycoIdExtraInfo) {
        Intent intent = new Intent(activity, AuthActivity.class);
        intent.putExtra(PaycoIdConstants.PARAM_AUTH_ACTION_TYPE, AuthActionType.JOIN);
        intent.putExtra(PaycoIdConstants.PARAM_AUTH_EXTRA_INFO, paycoIdExtraInfo);
        // Join is the only web flow with its own JOIN request code, so its result can be told
        // apart from the login-type flows.
        activity.startActivityForResult(intent, AuthCallbackRequestCodeOffset.JOIN.toRequestCode());
    }


    protected static void goWebViewLogin(Activity activity, PaycoIdExtraInfo paycoIdExtraInfo) {
        Intent intent = new Intent(activity, AuthActivity.class);
        intent.putExtra(PaycoIdConstants.PARAM_AUTH_ACTION_TYPE, AuthActionType.LOGIN);
        intent.putExtra(PaycoIdConstants.PARAM_AUTH_EXTRA_INFO, paycoIdExtraInfo);
        activity.startActivityForResult(intent, AuthCallbackRequestCodeOffset.LOGIN.toRequestCode());
    }

    /**
     * Carries no extra info, only the VIEW_LOGOUT action, and returns under the VIEW_LOGOUT
     * request code.
     */
    protected static void viewLogout(Activity activity) {
        Intent intent = new Intent(activity, LogoutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(PaycoIdConstants.PARAM_AUTH_ACTION_TYPE, AuthActionType.VIEW_LOGOUT);
        activity.startActivityForResult(intent, AuthCallbackRequestCodeOffset.VIEW_LOGOUT.toRequestCode());
    }

    protected static void goWebViewAgreement(Activity activity, SimpleToken simpleToken) {
        Intent intent = new Intent(activity, AuthActivity.class);
        intent.putExtra(PaycoIdConstants.PARAM_AUTH_ACTION_TYPE, AuthActionType.SERVICE_AGREEMENT);
        // For SERVICE_AGREEMENT the payload is a SimpleToken under PARAM_SIMPLE_TOKEN_OBJECT
        // rather than extra info, so the receiver must read that key for this action.
        intent.putExtra(PaycoIdConstants.PARAM_SIMPLE_TOKEN_OBJECT, simpleToken);
        activity.startActivityForResult(intent, AuthCallbackRequestCodeOffset.AGREEMENT.toRequestCode());
    }
}
