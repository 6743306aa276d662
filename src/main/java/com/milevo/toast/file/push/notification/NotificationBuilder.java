/*
 * Wraps a context so it can register the app's notification channels and then build, post and
 * cancel notifications on them. The constructor registers every channel on Oreo and later. Each
 * public build method chooses a channel, a priority and the auto-cancel and timeout flags, and
 * passes them to one private builder that fills in the title, text, ticker and intent. The
 * returned builder is not posted. Callers finish it and hand it to notify or notifyBuilder, which
 * share one lazily fetched NotificationManager with cancel. Building for the urgent or push system
 * channel also wakes the screen as a side effect.
 */
package com.milevo.toast.file.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.core.app.NotificationCompat;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.util.VersionUtils;
import com.pridalio.android.toastappbase.log.BaseLog;

/**
 * On Oreo and later the constructor creates every channel the app posts to. Ids built elsewhere,
 * such as "audio playing" in MediaNotificationFactory, must match these strings.
 */
public class NotificationBuilder extends ContextWrapper {
	/**
	 * Fallback content title, used below Oreo when a build is given no title. It is set once, at
	 * the end of the constructor.
	 */
	private String defautTitle;
	
	public NotificationBuilder(Context base, String id) {
		super(base);
		// Below Oreo no channels exist, and the id argument is kept unchanged as the fallback
		// title.
		if (VersionUtils.isOreoOrHigher()) {
			// Each channel id also serves as its user-visible name. Creating a channel whose id
			// already exists leaves its importance and the user's settings unchanged. Importance
			// edits here therefore do not reach devices that already have the channel.
			NotificationChannel channel = new NotificationChannel("file async",
					"file async",
					NotificationManager.IMPORTANCE_LOW);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

			getNotificationManager().createNotificationChannel(channel);

			channel = new NotificationChannel("background", "background",
					NotificationManager.IMPORTANCE_LOW);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

			getNotificationManager().createNotificationChannel(channel);

			channel = new NotificationChannel("default", "default",
					NotificationManager.IMPORTANCE_LOW);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			getNotificationManager().createNotificationChannel(channel);

			// "high" and "urgent" are high importance but have no sound, vibration, lights or
			// badge.
			channel = new NotificationChannel("high", "high",
					NotificationManager.IMPORTANCE_HIGH);
			channel.setSound(null, null);
			channel.setShowBadge(false);
			channel.enableVibration(false);
			channel.enableLights(false);
			channel.setLightColor(Color.BLUE);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

			getNotificationManager().createNotificationChannel(channel);

			channel = new NotificationChannel("urgent", "urgent",
					NotificationManager.IMPORTANCE_HIGH);
			channel.setSound(null, null);
			channel.setShowBadge(false);
			channel.enableVibration(false);
			channel.enableLights(false);
			channel.setLightColor(Color.BLUE);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

			getNotificationManager().createNotificationChannel(channel);

			// id is reused here for the push channel ids. On Oreo and later, defautTitle therefore
			// ends up as the push system channel id, not the argument.
			id = base.getString(R.string.push_event_notification_channel_id);

			// All three push channels vibrate, but only the system channel also turns on the
			// lights.
			channel = new NotificationChannel(id, id, NotificationManager.IMPORTANCE_HIGH);
			channel.setShowBadge(false);
			channel.enableVibration(true);
			channel.enableLights(false);
			channel.setLightColor(Color.BLUE);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

			getNotificationManager().createNotificationChannel(channel);

			id = base.getString(R.string.push_info_notification_channel_id);

			channel = new NotificationChannel(id, id, NotificationManager.IMPORTANCE_HIGH);
			channel.setShowBadge(false);
			channel.enableVibration(true);
			channel.enableLights(false);
			channel.setLightColor(Color.BLUE);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

			getNotificationManager().createNotificationChannel(channel);

			id = base.getString(R.string.push_system_notification_channel_id);

			channel = new NotificationChannel(id, id, NotificationManager.IMPORTANCE_HIGH);
			channel.setShowBadge(false);
			channel.enableVibration(true);
			channel.enableLights(true);
			channel.setLightColor(Color.BLUE);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

			getNotificationManager().createNotificationChannel(channel);

			channel = new NotificationChannel("audio playing",
					"audio playing",
					NotificationManager.IMPORTANCE_LOW);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

			getNotificationManager().createNotificationChannel(channel);
		}
		// defautTitle is read only below Oreo, where it still holds the constructor argument.
		defautTitle = id;
	}

	private NotificationManager notificationManager;

	/**
	 * The manager is fetched on first use and cached, so every call on this instance uses the same
	 * manager.
	 */
	private NotificationManager getNotificationManager() {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return notificationManager;
	}

	/**
	 * Common builder for every channel. On Oreo and later the channel's importance and settings
	 * take precedence over priority and defaults.
	 */
	private NotificationCompat.Builder buildNotification(String channelId, PendingIntent pi, String title,
			String message, String ticker, @DrawableRes int smallIcon,
			int priority, boolean isAutoCancel, boolean isTimeout) {
		// setWhen takes the build time. A builder that is kept and re-posted through notifyBuilder
		// keeps the time of its first build.
		NotificationCompat.Builder nb = new NotificationCompat.Builder(getApplicationContext(), channelId)
				.setSmallIcon(smallIcon)
				.setAutoCancel(isAutoCancel)
				.setWhen(System.currentTimeMillis())
				.setPriority(priority);

		// Below Oreo, high priority also turns on the default sound, vibration and lights.
		if (priority == NotificationCompat.PRIORITY_HIGH) {
			nb.setDefaults(NotificationCompat.DEFAULT_ALL);
		}

		// Public visibility shows the full content on the lock screen, matching the lockscreen
		// setting on the channels.
		if (VersionUtils.isLollipopOrHigher()) {
			nb.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		}

		String titleToShow = null;
		// Below Oreo a null title falls back to defautTitle. On Oreo and later a null title leaves
		// the content title unset.
		if (!VersionUtils.isOreoOrHigher() && title == null) {
			titleToShow = defautTitle;
		} else {
			titleToShow = title;
		}

		if (titleToShow != null) {
			nb.setContentTitle(titleToShow);
		}

		if (pi != null) {
			nb.setContentIntent(pi);
		}

		// The message is used both as the collapsed text and as the expanded big text, so long
		// messages can be read in full.
		if (message != null) {
			nb.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
			nb.setContentText(message);
		}

		if (ticker != null) {
			nb.setTicker(ticker);
		}

		if (isTimeout) {
			// 600000 ms is 10 minutes, after which the notification is removed automatically.
			nb.setTimeoutAfter(600000);
		}

		// Briefly turn the screen on for urgent and system notifications
		if (channelId.equals("urgent") ||
				channelId.equals(getApplicationContext().getString(R.string.push_system_notification_channel_id))) {
			// The lock is requested with a 6-second timeout and released right after acquire.
			// Because of ACQUIRE_CAUSES_WAKEUP, acquiring it is what turns the screen on.
			PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
			if (powerManager != null) {
				// Wake lock failures are only logged, and the builder is still returned.
				try {
					PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
							PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
									PowerManager.ACQUIRE_CAUSES_WAKEUP, channelId);
					wakeLock.acquire(6000L);
					wakeLock.release();
				} catch (Exception e) {
					BaseLog.e("newWakeLock Exception: " + e);
				}
			}
		}

		return nb;
	}

	/**
	 * Removes the notification posted under this id, so it must be the same int that was passed to
	 * notify or notifyBuilder.
	 */
	public void cancel(int id) {
		getNotificationManager().cancel(id);
	}

	/**
	 * Background and file async notifications are not auto-cancelled and never time out. They stay
	 * until cancelled by id.
	 */
	public NotificationCompat.Builder buildBackgroundNotification(PendingIntent pi, String title,
			String message, @DrawableRes int smallIcon) {
		return buildNotification("background", pi, title, message, null,
				smallIcon, NotificationCompat.PRIORITY_DEFAULT, false, false);
	}

	/**
	 * Uses the default channel and priority. The caller chooses auto-cancel and whether the
	 * 10-minute timeout applies.
	 */
	public NotificationCompat.Builder buildDefaultNotification(PendingIntent pi, String title,
			String message, String ticker, @DrawableRes int smallIcon, boolean isAutoCancel, boolean isTimeout) {
		return buildNotification("default", pi, title, message, ticker, smallIcon,
				NotificationCompat.PRIORITY_DEFAULT, isAutoCancel, isTimeout);
	}

	public NotificationCompat.Builder buildFileAsyncNotification(PendingIntent pi, String title,
			String message, @DrawableRes int smallIcon) {
		return buildNotification("file async", pi, title, message, null,
				smallIcon, NotificationCompat.PRIORITY_DEFAULT, false, false);
	}

	/**
	 * Below Oreo, high priority also sets DEFAULT_ALL. On Oreo and later the high channel itself
	 * stays silent.
	 */
	public NotificationCompat.Builder buildHighNotification(PendingIntent pi, String title,
			String message, String ticker, @DrawableRes int smallIcon, boolean isAutoCancel, boolean isTimeout) {
		return buildNotification("high", pi, title, message, ticker, smallIcon, NotificationCompat.PRIORITY_HIGH, isAutoCancel, isTimeout);
	}

	public NotificationCompat.Builder buildEventNotification(String channelId, PendingIntent pi, String title,
			String message, @DrawableRes int smallIcon) {
		// An empty or null channel id falls back to the event push channel. The message is also
		// used as the ticker, and tapping always dismisses the notification.
		return buildNotification(TextUtils.isEmpty(channelId) ? getApplicationContext().getString(R.string.push_event_notification_channel_id) : channelId,
				pi, title, message, message, smallIcon, NotificationCompat.PRIORITY_HIGH, true, false);
	}

	/**
	 * Works like buildHighNotification but on the urgent channel, which also wakes the screen
	 * while the notification is being built.
	 */
	public NotificationCompat.Builder buildUrgentNotification(PendingIntent pi, String title,
			String message, String ticker, @DrawableRes int smallIcon, boolean isAutoCancel, boolean isTimeout) {
		return buildNotification("urgent", pi, title, message, ticker, smallIcon, NotificationCompat.PRIORITY_HIGH, isAutoCancel, isTimeout);
	}

	/**
	 * Posts a notification the caller has already built. notifyBuilder builds and posts in one
	 * step.
	 */
	public void notify(int id, Notification notification) {
		getNotificationManager().notify(id, notification);
	}

	/**
	 * build() runs on every call, so the same builder can be updated and re-posted. Reusing an id
	 * replaces the earlier notification.
	 */
	public void notifyBuilder(int id, NotificationCompat.Builder builder) {
		getNotificationManager().notify(id, builder.build());
	}
}
