/*
 * Shows a full-screen, localized confirmation dialog whose message depends on a "mode" argument,
 * and ends the host activity when the dialog is left. onCreateView reads the "langType" and "mode"
 * arguments before bindViews picks the texts, so the arguments decide what is shown. The button, a
 * cancel and onPause each finish the host activity. onStart then stretches the window over the
 * whole screen with a transparent background.
 */
package com.pridalio.android.paycoapplogin.auth;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.pridalio.android.paycoid.LangType;
import com.pridalio.android.paycoid.R;
import com.pridalio.android.paycoid.util.ActivityUtils;
import com.pridalio.android.paycoid.util.AuthLocaleUtils;
import com.pridalio.android.paycoid.util.StringUtils;

public class AuthAppLoginConfirmDialog extends DialogFragment {
    private static final String LOG_TAG = AuthAppLoginConfirmDialog.class.getSimpleName();
    /**
     * Overwritten in onCreateView by the "langType" argument whenever arguments exist, which
     * leaves null if that key is absent.
     */
    private LangType langType = LangType.KOREAN;
    /**
     * Kept non-null, because a blank "mode" argument is stored as "", so the equals call in
     * bindViews cannot hit a null.
     */
    private String mode = "";

    private void bindViews(View view) {
        Activity activity = getActivity();
        // Texts are set only while the activity is alive, but the click listener below is attached
        // in every case.
        if (!ActivityUtils.activityNullOrFinishing(activity)) {
            ((TextView) view.findViewById(R.id.com_pridalio_android_paycoid_applogin_confirm_dialog_title)).setText(AuthLocaleUtils.getStringLocaleLang(activity, this.langType, R.string.com_pridalio_android_paycoid_applogin_confirm_dialog_title));
            ((TextView) view.findViewById(R.id.com_pridalio_android_paycoid_applogin_confirm_dialog_btn)).setText(AuthLocaleUtils.getStringLocaleLang(activity, this.langType, R.string.com_pridalio_android_paycoid_confirm));
            // Only the exact value "pc" selects the PC message; anything else, including "", gets
            // the default one. Html.fromHtml renders the markup stored in the string resource.
            if (this.mode.equals("pc")) {
                ((TextView) view.findViewById(R.id.com_pridalio_android_paycoid_applogin_confirm_dialog_msg)).setText(Html.fromHtml(AuthLocaleUtils.getStringLocaleLang(activity, this.langType, R.string.com_pridalio_android_paycoid_applogin_pc_confirm_dialog_msg)));
            } else {
                ((TextView) view.findViewById(R.id.com_pridalio_android_paycoid_applogin_confirm_dialog_msg)).setText(Html.fromHtml(AuthLocaleUtils.getStringLocaleLang(activity, this.langType, R.string.com_pridalio_android_paycoid_applogin_confirm_dialog_msg)));
            }
        }
        // The activity captured here is the one from bind time. Finishing casts it to
        // AuthAppLoginActivity, so any other host would throw ClassCastException.
        view.findViewById(R.id.com_pridalio_android_paycoid_applogin_confirm_dialog_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AuthAppLoginConfirmDialog.this.dismiss();
                if (!ActivityUtils.activityNullOrFinishing(activity)) {
                    ((AuthAppLoginActivity) activity).finish();
                }
            }
        });
    }

    /**
     * A cancel (back key or outside touch) ends the flow just as the button does.
     */
    public void onCancel(DialogInterface dialog) {
        dismiss();
        Activity activity = getActivity();
        if (!ActivityUtils.activityNullOrFinishing(activity)) {
            ((AuthAppLoginActivity) activity).finish();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window.FEATURE_NO_TITLE
        getDialog().getWindow().requestFeature(1);
        Bundle args = getArguments();
        if (args != null) {
            this.langType = (LangType) args.getSerializable("langType");
            this.mode = StringUtils.isBlank(args.getString("mode")) ? "" : args.getString("mode");
        }
        View view = inflater.inflate(R.layout.com_pridalio_android_paycoid_applogin_confirm_dialog, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Leaving the screen, even briefly, finishes the host activity, so the dialog never outlives a
     * pause.
     */
    public void onPause() {
        super.onPause();
        Activity activity = getActivity();
        if (!ActivityUtils.activityNullOrFinishing(activity)) {
            activity.finish();
        }
    }

    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // -1 is MATCH_PARENT for both width and height, and color 0 is fully transparent, so
            // the layout's own background is what shows.
            window.setLayout(-1, -1);
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.getAttributes().horizontalMargin = 0.0f;
        }
    }
}
