/*
 * Wraps a WebView JavaScript dialog result (JsResult) in an AlertDialog that a subclass builds,
 * and settles that result at most once. The static factories build a subclass and call show().
 * show() either displays the dialog or, with no Context, cancels the result and returns null.
 * Subclass button handlers call confirmJsResult or cancelJsResult, and dismiss() cancels any
 * result still pending before closing the dialog.
 */
package com.pridalio.android.paycoid.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.pridalio.android.paycoid.LangType;
import com.pridalio.android.paycoid.util.AuthLocaleUtils;

public abstract class JsAlert {

    private AlertDialog mAlertDialog;

    private final String mMessage;
    private final Context mContext;
    private final LangType mLangType;

    /**
     * Set to null once confirmed or cancelled, so later confirm, cancel or dismiss calls no longer
     * touch the result.
     */
    private JsResult mJsResult;

    JsAlert(WebView webView, String message, LangType langType, JsResult jsResult) {
        mContext = (webView != null) ? webView.getContext() : null;
        mMessage = message;
        mLangType = langType;
        mJsResult = jsResult;
    }

    private void dismissAlertDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        mAlertDialog = null;
    }

    private JsAlert showAlertDialog() {
        mAlertDialog = createAlertDialog(mContext, mMessage, mLangType);
        mAlertDialog.show();
        return this;
    }

    void cancelJsResult() {
        if (mJsResult == null) {
            return;
        }
        mJsResult.cancel();
        mJsResult = null;
    }

    void confirmJsResult() {
        if (mJsResult == null) {
            return;
        }
        mJsResult.confirm();
        mJsResult = null;
    }

    public static JsAlert showCheckAlert(WebView webView, String message, LangType langType, JsResult jsResult) {
        return new JsCheckAlert(webView, message, langType, jsResult).show();
    }

    public static JsAlert showConfirmAlert(WebView webView, String message, LangType langType, JsResult jsResult) {
        return new JsConfirmAlert(webView, message, langType, jsResult).show();
    }

    /**
     * Cancelling first means a dialog closed from code never leaves the page's result unanswered;
     * if a button already settled it, this only closes the dialog.
     */
    public void dismiss() {
        cancelJsResult();
        dismissAlertDialog();
    }

    /**
     * Returns an empty string with no Context; show() never reaches createAlertDialog in that
     * case.
     */
    String getLocaleString(int localeId) {
        return (mContext == null)
                ? ""
                : AuthLocaleUtils.getStringLocaleLang(mContext, mLangType, localeId);
    }

    /**
     * Returns null when the WebView was null, so callers of the static factories must null-check
     * the alert they get back.
     */
    public JsAlert show() {
        if (mContext == null) {
            cancelJsResult();
            return null;
        }
        return showAlertDialog();
    }

    protected abstract AlertDialog createAlertDialog(Context context, String message, LangType langType);

}
