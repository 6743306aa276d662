/*
 * Launching check task for listeners that also want a caller-defined object. The background step
 * performs the HTTPS request, and on the main thread a 200 response is parsed through the base
 * class, while any other status becomes an error from toError. On success, the launching object's
 * custom member is deserialized into responseType and passed along with the result and launching
 * info.
 */
package com.pridalio.android.toastappbase.launching;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridalio.android.toastappbase.httpclient.HttpException;
import com.pridalio.android.toastappbase.httpclient.HttpResponse;
import com.pridalio.android.toastappbase.httpclient.HttpsRequest;
import com.pridalio.android.toastappbase.preference.Preferences;

/**
 * LAUNCHING API에 접속하여 각 Click으로 결과를 리턴하는 Class.
 */
class LaunchingExListenerCheckTask extends LaunchingCheckTask {

	private final HttpsRequest request;

	private final BaseLaunchingExListener exListener;

	private final Class responseType;

	public LaunchingExListenerCheckTask(BaseLaunchingExListener exListener, Preferences preferences, String thirdVersionString, Class responseType, HttpsRequest request) {
		this.exListener = exListener;
		this.responseType = responseType;
		this.preferences = preferences;
		// This version string is what the server's latest and minimum versions are compared
		// against.
		this.currentVersion = thirdVersionString;
		this.request = request;
	}

	@Override
	protected HttpResponse doInBackground(Object[] params) {
		return request.doRequest();
	}

	public void notifyFailed(HttpResponse response) {
		if (null == exListener) {
			return;
		}

		// Wrapping the response in HttpException lets toError map its status code to a known
		// error.
		BaseLaunchingError updateCheckError = toError(new HttpException(response));

		exListener.onUpdateCheckFailed(updateCheckError);
	}

	/**
	 * jsonPayload를 LaunchingInfo -> ExLauching -> 고객이 정의한 Object를 뽑아 Listener Method를 호출한다.
	 *
	 * @param jsonPayload json String
	 */
	public void notifySucceeded(String jsonPayload) {
		if (null == exListener) {
			return;
		}

		LaunchingPayload<JsonObject> payload = parseLaunchingPayload(jsonPayload);

		if (null != result) {
			Object object = null;
			// payload is non-null here, since result is only set after validatePayload accepted
			// it; a missing custom member or no responseType gives a null object.
			JsonElement extensionElement = payload.getLaunching().get("custom");
			if (extensionElement != null && responseType != null) {
				object = gson.fromJson(extensionElement.toString(), responseType);
			}

			exListener.onUpdateCheckSucceed(result, launchingInfo, object);
		} else {
			exListener.onUpdateCheckFailed(error);
		}
	}

	@Override
	protected void onPostExecute(HttpResponse response) {
		// Any status other than 200, including other 2xx codes, is treated as a failure.
		if (response.getStatusCode() != 200) {
			notifyFailed(response);
		} else {
			notifySucceeded(response.getContent());
		}
	}

	private final String customKey = "custom";
}
