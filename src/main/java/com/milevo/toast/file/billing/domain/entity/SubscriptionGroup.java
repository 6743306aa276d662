/*
 * Subscription groups that can be looked up by name, ignoring case.
 */
package com.milevo.toast.file.billing.domain.entity;

import android.text.TextUtils;

import androidx.annotation.Nullable;

public enum SubscriptionGroup {
	FILE_MANAGER,
	STORAGE,
	DRIVE,
	DEVICE;

	@Nullable
	public static SubscriptionGroup getFromName(final String name) {
		@Nullable SubscriptionGroup subscriptionGroup = null;

		// Null or empty names, and names that match no constant, give null, for example "drive"
		// gives DRIVE but "file" gives null.
		if (!TextUtils.isEmpty(name)) {
			for (final SubscriptionGroup group : values()) {
				if (group.name().equalsIgnoreCase(name)) {
					subscriptionGroup = group;
					break;
				}
			}
		}

		return subscriptionGroup;
	}
}
