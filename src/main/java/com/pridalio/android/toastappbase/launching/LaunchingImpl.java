/*
 * Evaluates the update state from launching info held by RemoteConfig, without a network call of
 * its own, and records user postponements that later evaluations honor. Evaluation normalizes the
 * latest, minimum and app versions into Long fields, then applies the same decision rules as
 * LaunchingCheckTask: maintenance, up to date, forced or below minimum, recommended. Postpone
 * calls store the current time in preferences under the latest-version string or a prefixed notice
 * id. isPostponedWithin reads those keys against the popup delay or notice remind interval in
 * hours. Unlike the check tasks, invalid or missing info yields None rather than an error.
 */
package com.pridalio.android.toastappbase.launching;

import android.util.Log;

import com.pridalio.android.toastappbase.preference.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * LaunchingAPI Class
 *
 */
public class LaunchingImpl implements Launching {
	private String TAG = "LaunchingImpl";
	private final RemoteConfig remoteConfig;
	private final Preferences preferences;
	private final String appVersion;
	/**
	 * Written by normalizeVersions and read by evaluateResult immediately after, so normalization
	 * must come first.
	 */
	private Long latestVersion, minimumVersion, currentVersion;

	/**
	 * Key prefix for notice postponement timestamps, shared with LaunchingCheckTask.
	 */
	public static final String NOTICE_ID_PREFIX = "notice_id_";

	LaunchingImpl(RemoteConfig remoteConfig, Preferences prefs, String appVersion) {
		this.remoteConfig = remoteConfig;
		this.preferences = prefs;
		this.appVersion = appVersion;
	}

	private BaseLaunchingResult evaluateResult(BaseLaunchingInfo launchingInfo) {
		String error = normalizeVersions(launchingInfo);
		if (null != error) {
			Log.w(TAG, error);
			// Missing or unparseable version info is logged and treated as no update rather than
			// surfaced as an error.
			return BaseLaunchingResult.None;
		}

		boolean isRequiredUpdate = launchingInfo.getIsRequiredUpdate();
		List<Long> forcedUpdateVersionList = parseForcedUpdateVersions(launchingInfo);
		// The order decides the outcome: maintenance first; then current at or above latest gives
		// None; then a version below minimum or in the forced list gives Required; otherwise
		// Recommended, but only when the isRequiredUpdate flag is set and the popup is not
		// postponed. With latest 2.0.0, minimum 1.5.0 and forced list 1.6.0, app version 1.6.0
		// gives Required.
		return ((launchingInfo.getNotice() != null && launchingInfo.getNotice().isMaintaining())
				? BaseLaunchingResult.Maintaining :
				(currentVersion >= latestVersion) ? BaseLaunchingResult.None :
						(currentVersion >= minimumVersion && !forcedUpdateVersionList.contains(currentVersion)) ?
								(isRequiredUpdate ?
										(isVersionPostponed(launchingInfo.getLatestVersion(), launchingInfo.getPopupDelay())
												? BaseLaunchingResult.None : BaseLaunchingResult.Recommended)
										: BaseLaunchingResult.None)
								: BaseLaunchingResult.Required)
				.setHasNotice(shouldShowNotice(launchingInfo.getNotice()));
	}

	private List<Long> parseForcedUpdateVersions(BaseLaunchingInfo launchingInfo) {
		List<Long> forcedUpdateVersionList = new ArrayList<Long>();

		// forcedUpdateVersions 파싱. 굳이 validation 을 할 필요는 없다.
		if (launchingInfo.getForcedUpdateVersions() != null) {
			// Entries are semicolon-separated and each is normalized, so a malformed entry becomes
			// -1.
			String[] forcedUpdateVersions = launchingInfo.getForcedUpdateVersions().split(";");
			for (int i = 0; i < forcedUpdateVersions.length; i++) {
				forcedUpdateVersionList.add(normalizeVersion(forcedUpdateVersions[i]));
			}
		}
		return forcedUpdateVersionList;
	}

	private boolean shouldShowNotice(BaseLaunchingInfo.Notice notice) {
		return notice != null && notice.hasNotice() && !isNoticePostponed(notice.getNoticeId(), notice.getRemindInterval());
	}

	private boolean isPostponedWithin(String name, int hoursRemindInterval) {
		long postponedTime = preferences.getLong(name, -1);

		boolean isPostponed = false;
		if (postponedTime > 0L) {
			long currentTime = System.currentTimeMillis();
			// Rounded down to whole hours, so 59 minutes counts as 0 hours and is still postponed
			// for any positive interval.
			long elapsedTimeInSecond = (currentTime - postponedTime) / 1000;
			long elapsedTimeInMinutes = elapsedTimeInSecond / 60;
			long elapsedTimeInHour = elapsedTimeInMinutes / 60;
			Log.i(TAG, "elapsedTimeInHour : " + elapsedTimeInHour);
			if (elapsedTimeInHour < hoursRemindInterval) {
				isPostponed = true;
			}
		}
		return isPostponed;
	}

	private boolean isNoticePostponed(long noticeId, int hoursRemindInterval) {
		return isPostponedWithin(NOTICE_ID_PREFIX + noticeId, hoursRemindInterval);
	}

	private boolean isVersionPostponed(String version, int hoursRemindInterval) {
		return isPostponedWithin(version, hoursRemindInterval);
	}

	private String normalizeVersions(BaseLaunchingInfo launchingInfo) {
		if (null == launchingInfo) {
			return "BaseLaunchingInfo is null.";
		}

		latestVersion = normalizeVersion(launchingInfo.getLatestVersion());
		minimumVersion = normalizeVersion(launchingInfo.getMinimumVersion());
		currentVersion = normalizeVersion(appVersion);

		Log.i(TAG, "Ver1 : " + latestVersion);
		Log.i(TAG, "Ver2 : " + minimumVersion);
		Log.i(TAG, "Ver3 : " + currentVersion);

		// normalizeVersion signals failure with -1.
		if (!(latestVersion >= 0) || !(minimumVersion >= 0) || !(currentVersion >= 0)) {
			return "Failed to normalize the version information."
					+ "BaseLaunchingInfo : "
					+ launchingInfo.toString();
		}

		return null;
	}

	private Long normalizeVersion(String version) {
		Long normalizedValue = -1L;

		try {
			String[] vers = version.split("[.]");

			if (vers.length < 4) {
				if (vers.length == 3) {
					// Weights 10^12, 10^8 and 10^4: 2.0.0 becomes 2,000,000,000,000.
					normalizedValue = Long.valueOf(vers[0]) * 1000 * 1000 * 1000 * 1000
							+ Long.valueOf(vers[1]) * 100 * 1000 * 1000
							+ Long.valueOf(vers[2]) * 10 * 1000;
				} else {
					Log.w(TAG, "Unexpected version string : " + version);
				}

				return normalizedValue;
			}

			normalizedValue = Long.valueOf(vers[0]) * 1000 * 1000 * 1000 * 1000
					+ Long.valueOf(vers[1]) * 100 * 1000 * 1000
					+ Long.valueOf(vers[2]) * 10 * 1000;
			try {
				// A numeric fourth part is added unweighted; a non-numeric one is ignored.
				normalizedValue += Long.valueOf(vers[3]) * 1;
			} catch (NumberFormatException e) {
				Log.w(TAG, "4th string of version string is ignored. version : " + version);
			}
		} catch (Exception e) {
			Log.w(TAG, "normalizeVersion Exception : " + e.getMessage());
		}

		return normalizedValue;
	}

	@Override
	public BaseLaunchingResult getUpdateResult() {
		// getBaseLaunchingInfo may return null, which normalizeVersions turns into a None result.
		return evaluateResult(remoteConfig.getBaseLaunchingInfo());
	}

	@Override
	public void postpone(BaseLaunchingInfo launchingInfo) {
		if (null != launchingInfo && null != launchingInfo.getLatestVersion()) {
			// Keyed by the latest-version string, the key isVersionPostponed reads, so a
			// postponement recorded for one latest version does not cover a newer one.
			preferences.putLong(launchingInfo.getLatestVersion(), System.currentTimeMillis());
		}
	}

	@Override
	public void postponeNotice(long noticeId) {
		// The notice stays hidden until its remind interval, in hours, has passed from now.
		preferences.putLong(NOTICE_ID_PREFIX + noticeId, System.currentTimeMillis());
	}
}
