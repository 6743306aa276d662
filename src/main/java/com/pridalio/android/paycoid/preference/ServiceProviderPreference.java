/*
 * Holds a single encrypted store for the third_party flag. Its file name equals UserPreference's,
 * so both singletons share one file but keep separate caches, and clear() on either erases the
 * other's stored entries.
 */
package com.pridalio.android.paycoid.preference;

import android.content.Context;

public class ServiceProviderPreference extends BaseSharedPreference {

	public static final String PREFERENCE_KEY = "com.pridalio.android.paycoid";

	private static final String THIRD_PARTY = "third_party";

	private static ServiceProviderPreference serviceProviderPreference;

	private ServiceProviderPreference() {
		super();
		this.setEncrypt(true);
	}

	public synchronized static ServiceProviderPreference get() {
		if (serviceProviderPreference == null) {
			serviceProviderPreference = new ServiceProviderPreference();
		}
		return serviceProviderPreference;
	}

	@Override
	public int getPrefMode() {
		return Context.MODE_PRIVATE;
	}

	@Override
	public String getPrefName() {
		return PREFERENCE_KEY;
	}

	/**
	 * Returns null when the flag was never set.
	 */
	public Boolean isThirdParty() {
		return this.getBoolean(THIRD_PARTY);
	}

	public void setThirdParty(boolean thirdParty) {
		this.put(THIRD_PARTY, thirdParty);
	}

}
