/*
 * Common surface of each sign-in provider: token, email, login state, login, logout and forwarding
 * of activity results.
 */
package com.milevo.toast.file.login;

import android.app.Activity;
import android.content.Intent;

public interface LoginProvider {

	String getAccessTokenString();

	String getLoginEmail();

	boolean isLogIn();

	void logIn(Activity activity, LoginCallback callback);

	void logOut(Activity activity, LoginCallback callback);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

}
