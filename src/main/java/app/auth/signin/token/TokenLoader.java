/*
 * Reads the device advertising ID off the main thread and returns it through a callback. loadToken
 * starts a background task; doInBackground looks up the ID, and onPostExecute delivers it on the
 * main thread. A null result, whether from a caught exception or a null ID, turns into
 * onTokenError.
 */
package app.auth.signin.token;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.IOException;

public final class TokenLoader {

    public interface TokenCallback {
        void onTokenReceived(String token);
        void onTokenError();
    }

    /**
     * Each call starts its own task, so overlapping calls each invoke the callback once.
     */
    public void loadToken(Context context, TokenCallback callback) {
        TokenFetchTask tokenFetchTask = new TokenFetchTask(callback);
        tokenFetchTask.execute(context);
    }

    private static class TokenFetchTask extends AsyncTask<Context, Void, String> {

        private TokenCallback callback;

        TokenFetchTask(TokenCallback callback) {
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Context... params) {
            // Stays null when any exception is caught, which sends the callback down the error
            // path.
            String token = null;
            try {
                // Only the first context is used; this blocking lookup runs on the background
                // thread.
                token = AdvertisingIdClient.getAdvertisingIdInfo(params[0]).getId();
            } catch (IllegalStateException e) {
                BaseLog.d("IllegalStateException : " + e.getMessage(), e);
            } catch (GooglePlayServicesRepairableException e) {
                BaseLog.d("GooglePlayServicesRepairableException : " + e.getMessage(), e);
            } catch (IOException e) {
                BaseLog.d("IOException : " + e.getMessage(), e);
            } catch (GooglePlayServicesNotAvailableException e) {
                BaseLog.d("GooglePlayServicesNotAvailableException : " + e.getMessage(), e);
            } catch (Exception e) {
                BaseLog.d("Unknown Exception : " + e.getMessage(), e);
            }

            return token;
        }

        @Override
        protected void onPostExecute(String result) {
            if (callback != null) {
                if (result != null) {
                    callback.onTokenReceived(result);
                } else {
                    callback.onTokenError();
                }
            }
        }
    }
}
