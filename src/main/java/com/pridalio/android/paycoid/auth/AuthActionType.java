/*
 * AuthActivity shows the simple-login list only for SIMPLE_LOGIN and the web view for every other
 * value.
 */
package com.pridalio.android.paycoid.auth;

/**
 * The flow an SDK screen runs, passed under PaycoIdConstants.PARAM_AUTH_ACTION_TYPE.
 */
public enum AuthActionType {
    LOGIN,
    JOIN,
    FIND_ID,
    FIND_PASSWORD,
    SIMPLE_LOGIN,
    SIMPLE_ACCOUNT,
    SERVICE_AGREEMENT,
    VIEW_LOGOUT,
    APP_LOGIN_BY_WEBVIEW_LOGIN,
    AUTH_ONETIME_BY_WEBVIEW_LOGIN
}
