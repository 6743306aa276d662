/*
 * An AlertDialog.Builder with the light Holo theme whose setMessage overloads put the message into
 * a styled, padded TextView. That TextView becomes the dialog's custom view instead of the
 * builder's standard message. The String and resource-id forms build the same view and default to
 * gravity centered both ways. create and show only delegate to the parent.
 */
package com.pridalio.android.paycoid.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.pridalio.android.paycoid.R;

/**
 * @hide
 */
public class PaycoIdAlertDialogBuilder extends AlertDialog.Builder {
    /**
     * The caller's Context as passed in, used to build the message TextView and to read its style
     * and padding resources.
     */
    Context context;
    public PaycoIdAlertDialogBuilder(Context context) {
        super(context, AlertDialog.THEME_HOLO_LIGHT);
        this.context = context;
    }

    @Override
    public AlertDialog create() {
        return super.create();
    }

    @Override
    public AlertDialog show() {
        return super.show();
    }

    @Override
    public PaycoIdAlertDialogBuilder setMessage(int strResId) {
        // Overrides the parent's setMessage(int) so that resource messages also go through the
        // custom view; returning this type keeps chained calls on this builder.
        return setMessage(strResId, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    }

    public PaycoIdAlertDialogBuilder setMessage(int strResId, int gravity) {
        TextView textView = new TextView(context);
        textView.setTextAppearance(context, R.style.com_pridalio_android_paycoid_alert_dialog_text_T1);
        textView.setText(strResId);
        textView.setGravity(gravity);
        // Each side of the padding comes from its own dimension resource, converted to whole
        // pixels for the current display.
        textView.setPadding(
                context.getResources().getDimensionPixelSize(R.dimen.com_pridalio_android_paycoid_alert_dialog_padding_left),
                context.getResources().getDimensionPixelSize(R.dimen.com_pridalio_android_paycoid_alert_dialog_padding_top),
                context.getResources().getDimensionPixelSize(R.dimen.com_pridalio_android_paycoid_alert_dialog_padding_right),
                context.getResources().getDimensionPixelSize(R.dimen.com_pridalio_android_paycoid_alert_dialog_padding_bottom)
        );
        // Uses setView, so a later setView or a second setMessage replaces this message view and
        // the last call wins.
        super.setView(textView);
        return this;
    }

    public PaycoIdAlertDialogBuilder setMessage(String message) {
        return setMessage(message, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    }

    public PaycoIdAlertDialogBuilder setMessage(String message, int gravity) {
        TextView textView = new TextView(context);
        textView.setTextAppearance(context, R.style.com_pridalio_android_paycoid_alert_dialog_text_T1);
        textView.setText(message);
        textView.setGravity(gravity);
        textView.setPadding(
                context.getResources().getDimensionPixelSize(R.dimen.com_pridalio_android_paycoid_alert_dialog_padding_left),
                context.getResources().getDimensionPixelSize(R.dimen.com_pridalio_android_paycoid_alert_dialog_padding_top),
                context.getResources().getDimensionPixelSize(R.dimen.com_pridalio_android_paycoid_alert_dialog_padding_right),
                context.getResources().getDimensionPixelSize(R.dimen.com_pridalio_android_paycoid_alert_dialog_padding_bottom)
        );
        super.setView(textView);
        return this;
    }
}
