/*
 * Tracks which sign-in provider is active and routes login calls to it. The active TYPE is cached
 * in a static field and mirrored in GeneralPreferences, while the login id lives in
 * UserPreferences; the login checks combine the two. Each TYPE constant pairs display resources
 * with an optional LoginProvider and forwards token, email, login state, login, logout and
 * activity results to it. A constant with no provider falls back to null, false or a no-op.
 * logOutAll and dispatchActivityResult fan a call out over every constant.
 */
package com.milevo.toast.file.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.application.preferences.GeneralPreferences;
import com.milevo.toast.file.application.preferences.UserPreferences;
import com.milevo.toast.file.login.facebook.FacebookWrapper;
import com.milevo.toast.file.login.naver.NaverWrapper;
import com.milevo.toast.file.login.payco.PaycoIdWrapper;
import com.milevo.toast.file.model.initialinfo.User;
import com.pridalio.android.toastappbase.log.BaseLog;

public class LoginConfig {
	/**
	 * Filled lazily from GeneralPreferences by getCurrentType; setCurrentType writes both, so
	 * changes should go through it.
	 */
	private static TYPE currentType;



	@Nullable
	public static String getLoginId() {
		return UserPreferences.getLoginAccessToken();
	}


	@Nullable
	public static String getAccessToken() {
		// The token comes from the active provider; NONE, PREVIEW and APPLEID have none, so they
		// yield null.
		final TYPE type = getCurrentType();
		return type == null ? null : type.getAccessTokenString();
	}


	public static TYPE getCurrentType() {
		if (currentType == null) {
			currentType = GeneralPreferences.getLoginType();
		}

		return currentType;
	}

	public static TYPE getTypeFromIntent(final Intent intent) {
		// A missing extra casts to null. A null intent or an extra of another class throws here,
		// which is logged and also turns into null.
		try {
			return (TYPE) intent.getSerializableExtra("ARG_LOGIN_TYPE");
		} catch (final Exception ex) {
			BaseLog.d("getType> ex: " + ex);
		}
		return null;
	}

	public static boolean isUserChanged(@NonNull final User user) {
		long utUserNo = UserPreferences.getUserNo();
		// -1 means no stored user number, so the session user is tried next, and -1 is kept if
		// there is none. For example, with nothing stored, no session user and user number 42, -1
		// != 42 gives true.
		if (utUserNo == -1) {
			User currentUser = AppSession.getUser();
			utUserNo = currentUser != null ? currentUser.getUserNo() : -1;
		}

		return utUserNo != user.getUserNo();
	}

	public static boolean isLoggedIn() {
		// Needs both an external TYPE and a non-empty stored login id; PREVIEW with a stored id
		// still counts as logged out.
		return isExternalLogin() && !TextUtils.isEmpty(getLoginId());
	}

	public static boolean isRemoteLoggedIn() {
		// Also needs a device id other than "LOCAL_ID"; a null id counts as not remote.
		return isLoggedIn()
				&& AppSession.getCurrentDeviceId() != null
				&& !AppSession.getCurrentDeviceId().equals("LOCAL_ID");
	}

	/**
	 * The sign-in services count as external, Apple's too (its token comes from the apple_url
	 * page). NONE and PREVIEW do not.
	 */
	public static boolean isExternalLogin() {
		return getCurrentType() == TYPE.PAYCO
				|| getCurrentType() == TYPE.NAVER
				|| getCurrentType() == TYPE.FACEBOOK
				|| getCurrentType() == TYPE.APPLEID;
	}

	public static boolean isPreviewLogin() {
		return getCurrentType() == TYPE.PREVIEW;
	}



	public static void dispatchActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
		// Each constant forwards to its provider, which decides whether the request code is its
		// own; constants without a provider ignore it.
		for (final TYPE type : TYPE.values()) {
			type.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	public static void setLoginId(@Nullable final String loginId) {
		UserPreferences.setLoginAccessToken(loginId);
	}

	public static void setCurrentType(final TYPE type) {
		currentType = type;
		GeneralPreferences.setLoginType(type);
	}

	public static void logOutAll(final Activity activity, final LoginCallback callback) {
		boolean hasLoggedIn = false;
		// Only providers reporting isLogIn are logged out, and each receives the same callback.
		// The Facebook and Naver wrappers call onSuccess(null) synchronously, so the callback can
		// fire once per provider.
		for (final TYPE type : TYPE.values()) {
			if (type.isLogIn()) {
				hasLoggedIn = true;
				type.logOut(activity, callback);
			}
		}

		// Runs after the provider logouts, so a callback they fire synchronously still sees the
		// previous type.
		LoginConfig.setCurrentType(LoginConfig.TYPE.PREVIEW);

		// With no provider logged in, nothing else would answer the caller, so success is reported
		// here.
		if (!hasLoggedIn && callback != null) {
			BaseLog.d("Login Fail all...");
			callback.onSuccess(null);
		}
	}






	/**
	 * Each constant holds the server login type string, action bar and setting icons, title,
	 * colour and provider; NONE and PREVIEW use empty strings, zero resources and no provider.
	 */
	public enum TYPE implements LoginProvider {
		NONE("", 0, 0, 0, 0, null),
		PREVIEW("", 0, 0, 0, 0, null),
		PAYCO	("payco"	, 2131231466	, 2131231465	, R.string.payco	, R.color.payco		, PaycoIdWrapper.INSTANCE),
		FACEBOOK("facebook"	, 2131231462	, 2131231461	, R.string.facebook	, R.color.facebook	, FacebookWrapper.INSTANCE),
        NAVER	("naver"	, 2131231464	, 2131231463	, R.string.naver	, R.color.naver		, NaverWrapper.INSTANCE),
        /**
         * No provider is attached, so isLogIn is false and token and email are null, even though
         * isExternalLogin counts this type.
         */
        APPLEID	(""			, 2131231460	, 2131231459	, R.string.apple	, R.color.apple		, null);




		private final String serverLoginType;

		@DrawableRes
		private final int actionbarIconRes;
		@DrawableRes
		private final int settingIconRes;

		@StringRes
		private final int titleRes;
		@ColorRes
		private final int colorRes;

		private final LoginProvider instance;


		TYPE(final String serverLoginType,
			@DrawableRes final int actionbarIconRes,
			@DrawableRes final int settingIconRes,
			@StringRes final int titleRes,
			@ColorRes final int colorRes,
			@Nullable final LoginProvider instance) {
			this.serverLoginType = serverLoginType;

			this.actionbarIconRes = actionbarIconRes;
			this.settingIconRes = settingIconRes;

			this.titleRes = titleRes;
			this.colorRes = colorRes;

			this.instance = instance;
		}



		@Override
		@Nullable
		public String getAccessTokenString() {
			return instance == null ? null : instance.getAccessTokenString();
		}

        @DrawableRes
		public int getActionbarIconRes() {
			return actionbarIconRes;
		}

		@ColorRes
		public int getColorRes() {
			return colorRes;
		}

		@Nullable
		public LoginProvider getInstance() {
			return instance;
		}

		@Override
		@Nullable
		public String getLoginEmail() {
			return instance == null ? null : instance.getLoginEmail();
		}

		public String getServerLoginType() {
			return serverLoginType;
		}

		@DrawableRes
		public int getSettingIconRes() {
			return settingIconRes;
		}

		@StringRes
		public int getTitleRes() {
			return titleRes;
		}

		@Override
		public boolean isLogIn() {
			return instance != null && instance.isLogIn();
		}

		@Override
		public void logIn(@NonNull final Activity activity, @Nullable final LoginCallback callback) {
			if (instance != null) {
				instance.logIn(activity, callback);
			}
		}

		@Override
		public void logOut(@NonNull final Activity activity, @Nullable final LoginCallback callback) {
			if (instance != null) {
				instance.logOut(activity, callback);
			}
		}

		@Override
		public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
			if (instance != null) {
				instance.onActivityResult(activity, requestCode, resultCode, data);
			}
		}
	}
}
