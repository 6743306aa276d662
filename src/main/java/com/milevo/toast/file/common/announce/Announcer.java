/*
 * Fetches announcement popups from the server and shows them one at a time through a listener. It
 * skips popups outside their start and end times and popups hidden by their close rule. Close
 * times are kept per cookie key in a map that is mirrored to app preferences. loadAnnouncements
 * parses the list and starts at index zero, and the caller then calls showNext after handling each
 * shown popup. Once the index reaches the list size, stored keys that no longer appear in the list
 * are dropped.
 */
package com.milevo.toast.file.common.announce;

import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.common.util.FormatUtils;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.model.notice.Announcement;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class Announcer {

	public enum CLOSE_TYPE {
		AFTER_1DAY_OPEN,
		AFTER_7DAYS_OPEN,
		NEVER_OPEN,
		ALWAYS_OPEN;

		/**
		 * Unknown type names fall back to AFTER_1DAY_OPEN.
		 */
		public static CLOSE_TYPE value(String type) {
			CLOSE_TYPE closeType;
			try {
				closeType = CLOSE_TYPE.valueOf(type);
			} catch (IllegalArgumentException e) {
				closeType = CLOSE_TYPE.AFTER_1DAY_OPEN;
			}
			return closeType;
		}
	}

	private ArrayList<Announcement> announcements;
	/**
	 * Close time in epoch milliseconds per popup cookie key; it is only created by
	 * parseAnnouncements, so closeAnnouncement and showCurrent rely on a load having run first.
	 */
	private ConcurrentHashMap<String, Long> closedCookies;
	private int currentIndex;
	private AnnounceListener listener;

	private void showCurrent() {
		if (this.announcements == null) {
			return;
		}

		if (this.currentIndex == this.announcements.size()) {
			// The size before pruning shows whether anything was removed, so preferences are
			// rewritten only on a change.
			int previous = this.closedCookies.size();

			for (String key : Collections.list(this.closedCookies.keys())) {
				boolean isInList = false;

				for (Announcement announcement : this.announcements) {
					if (StringUtils.equalsNonNull(key, announcement.getPopupCloseCookieKey())) {
						isInList = true;
						break;
					}
				}

				if (!isInList) {
					this.closedCookies.remove(key);
				}
			}

			if (previous != this.closedCookies.size()) {
				AppPreferences.setAnnouncements(this.closedCookies);
			}

			return;
		}

		Announcement target = this.announcements.get(this.currentIndex);
		String key = String.valueOf(target.getPopupCloseCookieKey());
		CLOSE_TYPE closeType = CLOSE_TYPE.value(target.getPopupCloseType());
		long now = System.currentTimeMillis();
		boolean isOutOfDate = now < target.getStartTimestamp() || now > target.getEndTimestamp();
		boolean contains = this.closedCookies.containsKey(key);
		long lastClosedTime = contains ? this.closedCookies.get(key) : -1;
		// Only a popup closed before can be hidden: NEVER_OPEN always hides it, the two timed
		// types hide it when FormatUtils returns false for the stored close time, and ALWAYS_OPEN
		// never hides it.
		boolean invisible = contains && (
			(closeType == CLOSE_TYPE.NEVER_OPEN)
				|| (closeType == CLOSE_TYPE.AFTER_1DAY_OPEN && !FormatUtils.isWithinNextDay(lastClosedTime, now))
				|| (closeType == CLOSE_TYPE.AFTER_7DAYS_OPEN && !FormatUtils.isWithinWeek(lastClosedTime, now))
		);

		if (isOutOfDate && contains) { // out of date
			this.closedCookies.remove(key);
			AppPreferences.setAnnouncements(this.closedCookies);
		}

		// Skipped popups recurse through showNext, so a run of hidden popups moves the index on
		// until one is shown or the list ends; with no listener set, nothing is shown and the
		// index stays where it is.
		if (invisible || isOutOfDate) {
			showNext();
		} else if (this.listener != null) {
			this.listener.onAnnounce(target);
		}
	}

	private void parseAnnouncements(JSONObject jsonObject) {
		try {
			this.announcements = (ArrayList) JsonUtil.fromJsonArray(jsonObject
				.getJSONObject("body")
				.getJSONArray("popupList"), Announcement.class);
			this.closedCookies = new ConcurrentHashMap<>(AppPreferences.getAnnouncements());
			this.currentIndex = 0;

			showCurrent();
		} catch (Throwable throwable) {
			BaseLog.d("loadAnnounce: " + throwable);
		}
	}

	public void showNext() {
		this.currentIndex++;

		showCurrent();
	}

	public void loadAnnouncements() {
		ApiRequests.getAnnouncement(this::parseAnnouncements, throwable -> BaseLog.d(ErrorClassifier.getErrorBody(throwable))
		);
	}

	public void closeAnnouncement(Announcement announcement) {
		String key = String.valueOf(announcement.getPopupCloseCookieKey());
		this.closedCookies.put(key, System.currentTimeMillis());

		AppPreferences.setAnnouncements(this.closedCookies);
	}

	public void setListener(AnnounceListener listener) {
		this.listener = listener;
	}

	public interface AnnounceListener {
		void onAnnounce(Announcement announcement);
	}

}
