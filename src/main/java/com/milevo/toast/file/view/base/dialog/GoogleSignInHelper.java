/*
 * Connects a Google Drive through Google Sign-In and then signs the Google account out again.
 * startSignIn launches the sign-in intent with request code 9002, and the activity's result
 * routing passes that result to handleSignInResult. On success, the server auth code goes to
 * ApiRequests.addGoogleDrive. The response body goes to BookmarkDialogs.connectDrive, while known
 * server errors get their own dialogs. Every path except a plain sign-in failure ends in signOut,
 * which also hides the loading bar turned on at the start.
 */
package com.milevo.toast.file.view.base.dialog;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import app.auth.signin.GoogleSignInManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.main.ConnectionInduceDialogFragment;
import com.pridalio.android.toastappbase.log.BaseLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles Google Sign-In flow for adding Google Drive.
 */
public class GoogleSignInHelper {

    /**
     * Handles the result from Google Sign-In Intent.
     *
     * @param fm       FragmentManager for showing dialogs.
     * @param activity The activity (for callbacks like onRefreshRequested, setLoadingBar).
     * @param data     The result Intent from the Google Sign-In activity.
     */
    public static void handleSignInResult(FragmentManager fm, final BaseAppCompatActivity activity, Intent data) {
        // The application context is used for strings so that resources resolve inside the async
        // callbacks below.
        final Context context = AppApplication.context;

        GoogleSignInManager googleSignInManager = GoogleSignInManager.getInstance();
        GoogleSignInResult result = googleSignInManager.getSignInResult(data);

        // The result comes from GoogleSignInManager parsing the returned intent. Both success and
        // failure are handled in this method.
        if (result.isSuccess()) {
            // The user successfully signed in.
            activity.setLoadingBar(true, true);
            // Only the server auth code is sent. The server exchanges it to register the drive.
            ApiRequests.addGoogleDrive(result.getSignInAccount().getServerAuthCode(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Only the body object is handed on, as a JSON string, for
                                // connecting the drive. The activity is then asked to refresh.
                                JSONObject result = response.getJSONObject("body");
                                BookmarkDialogs.connectDrive(result.toString());
                                activity.onRefreshRequested();
                            } catch (JSONException e) {
                                // A response without a body object is only logged. The drive is
                                // not connected, and no message is shown.
                                BaseLog.d("JSONException : " + e.getMessage(), e);
                            } finally {
                                // Sign-out runs whether parsing succeeded or failed, and it
                                // removes the loading bar shown before the request.
                                signOut(activity);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            String errorMessage = ErrorClassifier.getErrorBody(error);
                            BaseLog.d("Sending auth code failed. - " + errorMessage + " // " + error.getClass().getSimpleName());

                            // The error is turned into an error code and a detail code, and the
                            // pair picks the message shown below.
                            NetworkResponseError responseError = ErrorClassifier.toNetworkResponseError(error);
                            String errorCode = responseError.getErrorCode();
                            String detailCode = responseError.getDetailMessageCode();

                            BaseLog.d("Sending auth code failed(Debug...) : " + errorCode + " // " + detailCode);
                            // A 409 with DRIVE-0011 means the drive is already connected. It gets
                            // an OK-only notification with no cancel label and no listener.
                            if (errorCode.equals("409") && "DRIVE-0011".equals(detailCode)) {
                                DialogShower.showConfirmDialog(fm, activity,
                                        context.getString(R.string.notification),
                                        context.getString(R.string.error_connection_same_drive), null,
                                        context.getString(R.string.btn_ok), false, null);
                            } else if (errorCode.equals("400") && "DRIVE-0010".equals(detailCode)) {
                                // A 400 with DRIVE-0010 reports the drive limit. The limit comes
                                // from the detail message, or 0 when that message is missing, and
                                // is inserted into the text of the payment prompt.
                                int limit = (responseError.getDetailMessage() != null) ? responseError.getDetailMessage().getLimit() : 0;
                                String limitMessage = activity.getString(R.string.drive_count_over_limit_message, String.valueOf(limit));
                                DialogShower.showConnectionInduceDialog(activity.getSupportFragmentManager(), limitMessage,
                                        ConnectionInduceDialogFragment.TYPE.PAYMENT_DRIVE, null);
                            } else {
                                ToastHelper.showToast(context.getString(R.string.error_failed_google));
                            }
                            // Every error ends by signing out, which also hides the loading bar.
                            signOut(activity);
                        }
                    }
            );
        } else {
            int statusCode = result.getStatus().getStatusCode();
            // A cancel by the user or the system is logged only. Sign-out then hides the loading
            // bar without an error toast.
            if (statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED || statusCode == CommonStatusCodes.CANCELED) {
                BaseLog.d("Google sign in cancelled");
                signOut(activity);
            } else {
                ToastHelper.showToast(context.getString(R.string.error_failed_google_login));
                // Other failures do not sign out, so the loading bar is hidden here directly.
                activity.setLoadingBar(false, false);
            }
        }
    }

    /**
     * Starts the Google Sign-In flow.
     * Shows a loading bar and launches the Google Sign-In intent.
     *
     * @param activity The activity.
     */
    public static void startSignIn(BaseAppCompatActivity activity) {
        Context context = AppApplication.context;
        Intent signInIntent = GoogleSignInManager.getInstance().getSignInIntent();
        // A null sign-in intent from the manager stops the flow with a short toast before anything
        // is launched.
        if (signInIntent == null) {
            ToastHelper.showToastWithDuration(context.getString(R.string.error_failed_google_login), Toast.LENGTH_SHORT);
            return;
        }

        // 9002: Google sign-in request code
        activity.startActivityForResult(signInIntent, 9002);
        // The loading bar is shown after launch. It is hidden later by signOut, or by the failure
        // branch of handleSignInResult.
        activity.setLoadingBar(true, true);
    }

    /**
     * Signs out from Google account.
     *
     * @param activity The activity (for setLoadingBar callback).
     */
    public static void signOut(final BaseAppCompatActivity activity) {
        GoogleSignInManager.getInstance().signOut(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {
                // A successful sign-out only hides the loading bar.
                if (status.isSuccess()) {
                    activity.setLoadingBar(false, false);
                } else {
                    if (status.isInterrupted() || status.isCanceled()) {
                        // An interrupted or canceled sign-out is tried again by calling itself. It
                        // keeps doing so until the result is neither interrupted nor canceled, and
                        // only then hides the loading bar.
                        signOut(activity);
                    } else {
                        // Any other failure still hides the loading bar, so the screen does not
                        // stay blocked, and the status is logged.
                        activity.setLoadingBar(false, false);
                        BaseLog.d("google sign out failed!! - [" + status.getStatusCode() + "] : " + status.getStatusMessage());
                    }
                }
            }
        });
    }
}
