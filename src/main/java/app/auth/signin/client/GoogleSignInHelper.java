/*
 * Holds the GoogleApiClient used for Google sign-in and performs the sign-in calls against it.
 * connect builds the client with the requested sign-in options and must run before getSignInIntent
 * or signOutWithCallback use it. Reading the result intent does not need the client.
 */
package app.auth.signin.client;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.milevo.toast.file.R;
import com.pridalio.android.toastappbase.log.BaseLog;

public final class GoogleSignInHelper {

    /**
     * Null until connect runs, then replaced on every later connect.
     */
    private GoogleApiClient apiClient;

    public GoogleSignInHelper() {
    }

    public Intent getSignInIntent() {
        // Uses the client built by the most recent connect call.
        return Auth.GoogleSignInApi.getSignInIntent(this.apiClient);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return Auth.GoogleSignInApi.getSignInResultFromIntent(data);
    }

    /**
     * Asks for a server auth code for the configured server client ID, an extra OAuth scope and
     * the user's email. With true as the second argument, requestServerAuthCode forces a code that
     * can be exchanged for a refresh token.
     */
    public void connect(Context context, FragmentActivity activity, GoogleApiClient.OnConnectionFailedListener callback) {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestServerAuthCode(context.getString(R.string.server_client_id), true)
            .requestScopes(new Scope("https://www.googleapis.com/auth/drive"))
            .requestEmail()
            .build();
        // An activity can auto-manage only one client of this kind, so the previous client is
        // released before a new one is registered for the activity.
        if (this.apiClient != null) {
            this.apiClient.stopAutoManage(activity);
        }
        this.apiClient = new GoogleApiClient.Builder(context).enableAutoManage(activity, callback)
            .addApi(Auth.GOOGLE_SIGN_IN_API, options).build();
    }

    /**
     * Signs out at once when the call succeeds; otherwise it connects the client and retries from
     * onConnected.
     */
    public void signOutWithCallback(ResultCallback<Status> resultCallback) {
        try {
            Auth.GoogleSignInApi.signOut(this.apiClient).setResultCallback(resultCallback);
        } catch (Exception e) {
            // On failure, retry the sign-out once the client reports it is connected
            this.apiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                @Override
                public void onConnected(@Nullable Bundle bundle) {
                    signOutWithCallback(resultCallback);
                }

                @Override
                public void onConnectionSuspended(int cause) {
                    BaseLog.d("Google is not connected yet! - " + e.getMessage());
                    // Reports failure to the caller with an error status so the caller is not left
                    // waiting when the connection drops.
                    resultCallback.onResult(new Status(13));
                }
            });
            this.apiClient.connect();
        }
    }
}
