/*
 * Keeps id, access token, login type, version and other string settings in one lazily created,
 * encrypted store opened with Context.MODE_PRIVATE. Each getter returns a fixed default when its
 * key is absent, and each setter writes through at once unless a batch was opened with
 * setAutoCommit(false).
 */
package com.pridalio.android.paycoid.preference;

import android.content.Context;

public class UserPreference extends BaseSharedPreference {

	public static final String PREFERENCE_KEY = "com.pridalio.android.paycoid";

	private static final String VERSION = "version";

	private static final String ID = "id";

	private static final String ACCESS_TOKEN = "access_token";

	private static final String LOGIN_TYPE = "login_type";

	private static final String ACCOUNT_MANAGER_CREATED = "am_created";

	private static final String EXTRA_INFO = "extra_info";

	private static UserPreference userPreference;

	private UserPreference() {
		super();
		this.setEncrypt(true);
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public synchronized static UserPreference get() {
		if (userPreference == null) {
			userPreference = new UserPreference();
		}
		return userPreference;
	}

	/**
	 * A setter given null caches null, so the matching getter then returns its default, here an
	 * empty string.
	 */
	public String getAccessToken() {
		return this.getString(ACCESS_TOKEN, "");
	}

	public String getAccountManagerCreated() {
		return this.getString(ACCOUNT_MANAGER_CREATED, "");
	}

	public String getExtraInfo() {
		return this.getString(EXTRA_INFO, "");
	}

	public String getId() {
		return this.getString(ID, "");
	}

	/**
	 * Returns "simple" when no login type is stored.
	 */
	public String getLoginType() {
		return this.getString(LOGIN_TYPE, "simple");
	}

	@Override
	public int getPrefMode() {
		return Context.MODE_PRIVATE;
	}

	@Override
	public String getPrefName() {
		return PREFERENCE_KEY;
	}

	public String getVersion() {
		return this.getString(VERSION, "1.6.8");
	}

	public void setAccessToken(String accessToken) {
		this.put(ACCESS_TOKEN, accessToken);
	}

	public void setAccountManagerCreated(String accountManagerCreated) {
		this.put(ACCOUNT_MANAGER_CREATED, accountManagerCreated);
	}

	public void setExtraInfo(String extraInfo) {
		this.put(EXTRA_INFO, extraInfo);
	}

	public void setId(String id) {
		this.put(ID, id);
	}

	public void setLoginType(String loginType) {
		this.put(LOGIN_TYPE, loginType);
	}

	public void setVersion(String version) {
		this.put(VERSION, version);
	}

}
