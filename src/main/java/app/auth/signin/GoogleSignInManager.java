/*
 * Wraps Google Play Services sign-in behind one shared instance and gates every sign-in call on a
 * Play Services availability flag. checkPlayServices must run first: until it has returned true,
 * getSignInIntent and getSignInResult return null and signIn and signOut do nothing. Sign-in
 * requests go to a GoogleSignInHelper, and fetchToken goes to a TokenLoader whatever the flag
 * holds. signIn should come before getSignInIntent and signOut, because the helper only builds its
 * API client inside connect.
 */
package app.auth.signin;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import app.auth.signin.client.GoogleSignInHelper;
import app.auth.signin.token.TokenLoader;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.milevo.toast.file.application.AppExecutors;
import com.milevo.toast.file.common.view.ToastHelper;
import com.pridalio.android.toastappbase.log.BaseLog;

public class GoogleSignInManager {
    /**
     * Created eagerly, so every caller of getInstance shares the flag and the helper's API client.
     */
    private static GoogleSignInManager INSTANCE = new GoogleSignInManager();

    /**
     * Starts false and is written only by checkPlayServices.
     */
    private boolean playServicesAvailable;
    private TokenLoader tokenFetcher = new TokenLoader();
    private GoogleSignInHelper signInClient = new GoogleSignInHelper();

    private GoogleSignInManager() {
    }

    public static GoogleSignInManager getInstance() {
        return INSTANCE;
    }

    /**
     * Maps the Play Services status code to the availability flag, logs why a non-success code
     * failed, and returns the flag. Any code other than SUCCESS counts as unavailable.
     */
    public boolean checkPlayServices(Context context) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        if (result == ConnectionResult.SUCCESS) {
            playServicesAvailable = true;
        } else if (result == ConnectionResult.SERVICE_MISSING) {
            BaseLog.d("google play service is missing (user recoverable)");
            playServicesAvailable = false;
        } else if (result == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            BaseLog.d("google play service update required (user recoverable)");
            playServicesAvailable = false;
        } else if (result == ConnectionResult.SERVICE_DISABLED) {
            BaseLog.d("google play service is disabled (user recoverable)");
            playServicesAvailable = false;
        } else {
            BaseLog.d("google play service error (unrecoverable) : " + result);
            playServicesAvailable = false;
        }

        // The toast is posted through the main-thread executor because this check may be called
        // from a thread that cannot touch the UI.
        if(!playServicesAvailable){
            AppExecutors.getInstance().getMainThreadExecutor().execute(() -> ToastHelper.showToast("Google Play Services is not valid"));
        }

        return playServicesAvailable;
    }

    /**
     * The Play Services flag is not checked here, so this runs even before checkPlayServices.
     */
    public void fetchToken(Context context, TokenLoader.TokenCallback callback) {
        tokenFetcher.loadToken(context, callback);
    }

    /**
     * Returns null when Play Services were not confirmed; callers must handle that before starting
     * an activity with the result.
     */
    public Intent getSignInIntent() {
        if (!playServicesAvailable) {
            return null;
        }
        return signInClient.getSignInIntent();
    }

    public GoogleSignInResult getSignInResult(Intent data) {
        if (!playServicesAvailable) {
            return null;
        }
        return signInClient.getSignInResultFromIntent(data);
    }

    /**
     * Builds a new auto-managed API client for the activity; failed connections are reported
     * through the callback.
     */
    public void signIn(Context context, FragmentActivity activity, GoogleApiClient.OnConnectionFailedListener callback) {
        if (!playServicesAvailable) {
            return;
        }
        signInClient.connect(context, activity, callback);
    }

    public void signOut(ResultCallback<Status> resultCallback){
        if (!playServicesAvailable) {
            return;
        }
        signInClient.signOutWithCallback(resultCallback);
    }
}
