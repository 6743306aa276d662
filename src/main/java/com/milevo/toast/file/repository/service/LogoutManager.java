/*
 * Resets local account state on logout. It clears the cached and stored device ids, re-registers
 * push with null values, clears the login id, cancels pending auto uploads, replaces the saved
 * user with an empty one and switches the login type to PREVIEW. The sign-out is carried out
 * entirely by these static helpers.
 */
package com.milevo.toast.file.repository.service;

import android.content.Context;

import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.application.preferences.UserPreferences;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.model.initialinfo.User;
import com.milevo.toast.file.push.FcmRegistrationJobService;
import com.milevo.toast.file.updownload.autoupload.AutoUploadManager;

public class LogoutManager {
	private static LogoutManager instance;

	private LogoutManager() {
	}

	public static LogoutManager getInstance() {
		if (instance == null) {
			instance = new LogoutManager();
		}

		return instance;
	}

	/* ========================================================
	 * Public methods
	 * ======================================================== */

	public void logout(Context context) {
		AppSession.clearCachedDeviceId();
		UserPreferences.setDevicesIdFromServer(null);
		// Passes null and an empty string where registration data would normally go, so push
		// registration no longer carries the old account's values.
		FcmRegistrationJobService.registerDevice(context, null, "");
		LoginConfig.setLoginId(null);
		AutoUploadManager.getInstance().postCancelAllUploads();
		// Saves a blank User with an empty JSON object instead of clearing, so later reads find a
		// user object rather than nothing.
		AppSession.saveUser(new User(), "{}");
		LoginConfig.setCurrentType(LoginConfig.TYPE.PREVIEW);
	}
}
