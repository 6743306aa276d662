/*
 * Launching check task for the plain listener. It performs the HTTPS request in the background,
 * then on the main thread either reports a non-200 status as an error mapped by toError, or parses
 * a 200 body through the base class. A successful parse is reported as result with launchingInfo,
 * and a failed parse or validation as error.
 */
package com.pridalio.android.toastappbase.launching;

import com.pridalio.android.toastappbase.httpclient.HttpException;
import com.pridalio.android.toastappbase.httpclient.HttpResponse;
import com.pridalio.android.toastappbase.httpclient.HttpsRequest;
import com.pridalio.android.toastappbase.preference.Preferences;

/**
 * LAUNCHING API 에 접속하여 각 Click으로 결과를 리턴하는 Class.
 */
class LaunchingListenerCheckTask extends LaunchingCheckTask {

	private final HttpsRequest request;

	private final BaseLaunchingListener legacyListener;

	public LaunchingListenerCheckTask(BaseLaunchingListener listener, Preferences preferences, String thirdVersionString, HttpsRequest request) {
		this.legacyListener = listener;
		this.preferences = preferences;
		this.currentVersion = thirdVersionString;
		this.request = request;
	}

	@Override
	protected HttpResponse doInBackground(Object[] params) {
		return request.doRequest();
	}

	private void notifyFailed(HttpResponse response) {
		if (null == legacyListener) {
			return;
		}

		BaseLaunchingError updateCheckError = toError(new HttpException(response));

		legacyListener.onUpdateCheckFailed(updateCheckError);
	}

	private void notifySucceeded(String jsonPayload) {
		if (null == legacyListener) {
			return;
		}

		// The returned payload is not needed here; parsing fills result, launchingInfo and error.
		parseLaunchingPayload(jsonPayload);

		if (null != result) {
			legacyListener.onUpdateCheckSucceed(result, launchingInfo);
		} else {
			legacyListener.onUpdateCheckFailed(error);
		}
	}

	@Override
	protected void onPostExecute(HttpResponse response) {
		if (response.getStatusCode() != 200) {
			notifyFailed(response);
		} else {
			notifySucceeded(response.getContent());
		}
	}
}
