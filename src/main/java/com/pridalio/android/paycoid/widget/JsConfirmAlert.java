/*
 * A two-button alert in which the positive button confirms the JavaScript result and the negative
 * button cancels it, with both labels localized for the given language through the base class.
 */
package com.pridalio.android.paycoid.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.pridalio.android.paycoid.LangType;
import com.pridalio.android.paycoid.R;

public class JsConfirmAlert extends JsAlert {

    JsConfirmAlert(WebView webView, String message, LangType langType, JsResult jsResult) {
        super(webView, message, langType, jsResult);
    }

    @Override
    public AlertDialog createAlertDialog(Context context, String message, LangType langType) {
        String confirmString = getLocaleString(R.string.com_pridalio_android_paycoid_confirm);
        String cancelString = getLocaleString(R.string.com_pridalio_android_paycoid_cancel);

        // Not cancelable, so the user must pick one of the two buttons. Each button settles the
        // result once, and because the base class then clears the result, a later dismiss() only
        // closes the dialog.
        return new PaycoIdAlertDialogBuilder(context)
                .setMessage(message)

                .setPositiveButton(confirmString, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        confirmJsResult();
                    }
                })

                .setNegativeButton(cancelString, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        cancelJsResult();
                    }
                })

                .setCancelable(false)
                .create();
    }

}
