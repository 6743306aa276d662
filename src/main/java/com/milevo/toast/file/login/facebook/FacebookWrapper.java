/*
 * Adapts the Facebook SDK login to LoginProvider as a single enum instance that is also the SDK's
 * login callback. logIn keeps the caller's callback and starts the SDK login. The result comes
 * back through onActivityResult, which hands it to the callback manager, which in turn calls
 * onSuccess, onCancel or onError here to forward it. On success the token is stored and a Graph
 * request for the user's email starts in the background, so getLoginEmail can stay null for a
 * while after the callback fires.
 */
package com.milevo.toast.file.login.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.milevo.toast.file.login.LoginCallback;
import com.milevo.toast.file.login.LoginProvider;
import com.milevo.toast.file.network.JsonUtil;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.Arrays;
import java.util.List;

@SuppressWarnings("unused")
public enum FacebookWrapper implements LoginProvider, FacebookCallback<LoginResult> {
	INSTANCE;


	/**
	 * Callback of the latest logIn; it is kept afterwards, so later SDK events still reach it.
	 */
	private LoginCallback mCallback;

	private LoginManager mLoginManager = LoginManager.getInstance();

	private CallbackManager mCallbackManager = CallbackManager.Factory.create();

	private AccessToken mAccessToken;

	private FacebookUser mUser;

	private final Bundle graphRequestFields;

	private final List<String> readPermissions;


	/**
	 * Field initialisers run before this body, so both managers exist when it registers itself.
	 * The token is seeded from the SDK so that a session from an earlier run counts as logged in.
	 */
	FacebookWrapper() {
		graphRequestFields = new Bundle();
		graphRequestFields.putString("fields", "id, name, email");

		readPermissions = Arrays.asList("email", "public_profile");

		mLoginManager.registerCallback(mCallbackManager, this);
		mAccessToken = AccessToken.getCurrentAccessToken();
	}



	private boolean isUnavailable() {
		boolean isUnavailable = (mLoginManager == null) || (mCallbackManager == null);
		if (isUnavailable) {
			BaseLog.d("Facebook Sdk is Unavailable : " + mLoginManager + " // " + mCallbackManager);
		}

		return isUnavailable;
	}

	private void requestMyData() {
		if (mAccessToken == null) {
			BaseLog.d("AccessToken is null. Can not request user's data.");
			return;
		}

		final GraphRequest request = GraphRequest.newMeRequest(mAccessToken, (
				(object, response) -> {
					try {
						// A missing JSON body throws NullPointerException here; it is caught and
						// leaves no user.
						mUser = JsonUtil.fromJsonObject(response.getJSONObject(), FacebookUser.class);
					} catch (final NullPointerException ex) {
						BaseLog.d("Facebook Graph Request warning... - response is null.");
						mUser = null;
					}
				}));

		request.setParameters(graphRequestFields);

		request.executeAsync();
	}



	@Nullable
	public AccessToken getAccessToken() {
		return mAccessToken;
	}


	@Override
	@Nullable
	public String getAccessTokenString() {
		if (isUnavailable()) {
			return null;
		}

		return mAccessToken != null ? mAccessToken.getToken() : null;
	}



	@Override
	@Nullable
	public String getLoginEmail() {
		if (isUnavailable()) {
			return null;
		}

		return mUser != null ? mUser.getEmail() : null;
	}

	@Override
	public boolean isLogIn() {
		if (isUnavailable()) {
			return false;
		}

		// Needs a token that has not expired; a stored but expired token counts as logged out.
		return mAccessToken != null && !mAccessToken.isExpired();
	}

	@Override
	public void logIn(final Activity activity, final LoginCallback callback) {
		if (isUnavailable()) {
			if (callback != null) {
				callback.onFail(new FacebookException("Facebook Sdk is unavailable..."));
			}
			return;
		}

		mCallback = callback;

		mLoginManager.registerCallback(mCallbackManager, this);
		mLoginManager.logInWithReadPermissions(activity, readPermissions);
	}

	@Override
	public void logOut(final Activity activity, final LoginCallback callback) {
		if (isUnavailable()) {
			if (callback != null) {
				callback.onFail(new FacebookException("Facebook Sdk is unavailable..."));
			}
			return;
		}

		mLoginManager.logOut();
		// Clearing the local copies makes isLogIn false and the email null at once, before the
		// callback runs.
		mAccessToken = null;
		mUser = null;

		if (callback != null) {
			callback.onSuccess(null);
		}
	}


	@Override
	public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
		if (isUnavailable()) {
			return;
		}

		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}




	@Override
	public void onCancel() {
		if (mCallback != null) {
			mCallback.onCancel();
		}
	}

	@Override
	public void onError(final FacebookException error) {
		if (mCallback != null) {
			mCallback.onFail(error);
		}
	}

	@Override
	public void onSuccess(final LoginResult loginResult) {
		mAccessToken = loginResult.getAccessToken();
		// Runs asynchronously, so the callback below fires before the email is known.
		requestMyData();

		if (mCallback != null) {
			mCallback.onSuccess(loginResult);
		}
	}
}
