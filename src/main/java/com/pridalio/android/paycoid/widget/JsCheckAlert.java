/*
 * A one-button alert whose only button confirms the JavaScript result; the base class shows it and
 * settles the result.
 */
package com.pridalio.android.paycoid.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.pridalio.android.paycoid.LangType;
import com.pridalio.android.paycoid.R;

public class JsCheckAlert extends JsAlert {

    JsCheckAlert(WebView webView, String message, LangType langType, JsResult jsResult) {
        super(webView, message, langType, jsResult);
    }

    @Override
    public AlertDialog createAlertDialog(Context context, String message, LangType langType) {
        String confirmString = getLocaleString(R.string.com_pridalio_android_paycoid_confirm);

        // Not cancelable, so the back key and outside taps cannot close it; the result is settled
        // only by the button, or by JsAlert.dismiss(), which cancels it.
        return new PaycoIdAlertDialogBuilder(context)
                .setMessage(message)

                .setPositiveButton(confirmString, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        confirmJsResult();
                    }
                })

                .setCancelable(false)
                .create();
    }

}
