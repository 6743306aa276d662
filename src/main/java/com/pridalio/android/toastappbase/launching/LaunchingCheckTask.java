/*
 * Runs a launching check for the app: a subclass fetches a response in the background, then
 * parseLaunchingPayload turns the JSON body into a LaunchingPayload and a BaseLaunchingInfo,
 * validates it, and decides an update result. The decision state lives in shared fields. Parsing
 * fills launchingInfo, result and error, and subclasses read result first: a null result counts as
 * failure, and they report error instead. Version strings are normalized to comparable Long
 * values. Postponement of update popups and notices is judged from timestamps stored in
 * preferences under the version string or a prefixed notice id, and transport failures are mapped
 * to BaseLaunchingError values by toError.
 */
package com.pridalio.android.toastappbase.launching;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.pridalio.android.toastappbase.httpclient.HttpException;
import com.pridalio.android.toastappbase.httpclient.HttpResponse;
import com.pridalio.android.toastappbase.preference.Preferences;

import java.io.InterruptedIOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

/**
 * LAUNCHING API에 접속하여 각 Click으로 결과를 리턴하는 Class.
 *
 */
abstract class LaunchingCheckTask extends AsyncTask<Object, Integer, HttpResponse> {

	protected String logTag = "Launching";

	protected final Gson gson = new Gson();

	/**
	 * Android client info from the last parse; reset to null at the start of each
	 * parseLaunchingPayload call and handed to listeners together with the result.
	 */
	protected BaseLaunchingInfo launchingInfo;

	/**
	 * Null until determineResult succeeds; stays null when the payload or versions fail
	 * validation, which is how subclasses tell success from failure.
	 */
	protected BaseLaunchingResult result;

	/**
	 * Set alongside a null result to describe why parsing or validation failed.
	 */
	protected BaseLaunchingError error;

	/**
	 * Supplied by subclass constructors; holds the postponement timestamps read by isPostponed.
	 */
	protected Preferences preferences;

	/**
	 * The app's own version string, normalized and compared against the server's latest and
	 * minimum versions.
	 */
	protected String currentVersion;

	/**
	 * Normalized versions written by validateVersions and read right after by determineResult, so
	 * validation must run first.
	 */
	private Long latestVersionNumber, minimumVersionNumber, currentVersionNumber;

	/**
	 * Apply result according to whether update, mandatory update and notice postponing.
	 *
	 * @param launchingInfo The given launchingInfo.
	 * @return resultFlag.
	 */
	private BaseLaunchingResult determineResult(BaseLaunchingInfo launchingInfo) {
		// 받은 버전의 유효성을 검사한다.
		if (!validateVersions(launchingInfo)) {
			// Invalid versions leave result null; validateVersions has already set error for the
			// caller.
			return null;
		}

		boolean isRequiredUpdate = launchingInfo.getIsRequiredUpdate();

		List<Long> forcedUpdateVersionList = parseForcedUpdateVersions(launchingInfo);

		// Maintenance wins over everything else. Next, a current version at or above latest means
		// no update, and one below minimum or listed as forced means Required. Otherwise the
		// result is Recommended only when the isRequiredUpdate flag is set and the popup is not
		// postponed. For example, current 1.1.5, minimum 1.1.0, latest 1.2.0, not forced, flag set
		// and no recent postpone gives Recommended, while current 1.0.9 gives Required. The notice
		// flag is attached to whichever result is chosen.
		return
				((launchingInfo.getNotice() != null && launchingInfo.getNotice().isMaintaining()) ? BaseLaunchingResult.Maintaining : (currentVersionNumber >= latestVersionNumber) ? BaseLaunchingResult.None : (currentVersionNumber >= minimumVersionNumber
						&& !forcedUpdateVersionList.contains(currentVersionNumber)) ?
						(isRequiredUpdate ? (isVersionPostponed(launchingInfo.getLatestVersion(), launchingInfo.getPopupDelay()) ? BaseLaunchingResult.None : BaseLaunchingResult.Recommended) : BaseLaunchingResult.None) : BaseLaunchingResult.Required)
				.setHasNotice(shouldShowNotice(launchingInfo.getNotice()));
	}

	private List<Long> parseForcedUpdateVersions(BaseLaunchingInfo launchingInfo) {
		List<Long> forcedUpdateVersionList = new ArrayList<Long>();

		// forcedUpdateVersions 파싱. 굳이 validation 을 할 필요는 없다.
		if (launchingInfo.getForcedUpdateVersions() != null) {
			// Entries are separated by semicolons and each is normalized like any version, so an
			// unparseable entry becomes -1 and never matches a valid current version.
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

	/**
	 * Only used to choose NetworkError in toError; the order of the checks does not matter, since
	 * every match returns true.
	 */
	private boolean isNetworkException(Throwable e) {
		if (e instanceof BindException) {
			return true;
		} else if (e instanceof ClosedChannelException) {
			return true;
		} else if (e instanceof ConnectException) {
			return true;
		} else if (e instanceof InterruptedIOException) {
			return true;
		} else if (e instanceof NoRouteToHostException) {
			return true;
		} else if (e instanceof PortUnreachableException) {
			return true;
		} else if (e instanceof ProtocolException) {
			return true;
		} else if (e instanceof SocketException) {
			return true;
		} else if (e instanceof SocketTimeoutException) {
			return true;
		} else if (e instanceof SSLException) {
			return true;
		} else if (e instanceof UnknownHostException) {
			return true;
		} else if (e instanceof UnknownServiceException) {
			return true;
		}
		return false;
	}

	private boolean isPostponed(String name, int hoursRemindInterval) {
		long postponedTime = preferences.getLong(name, -1);

		boolean isPostponed = false;
		// A missing key returns the -1 default, so nothing stored means not postponed.
		if (postponedTime > 0L) {
			long currentTime = System.currentTimeMillis();
			// Counts whole hours only, rounded down: a postponement stored 90 minutes ago gives 1,
			// which is still postponed for an interval of 2 hours. An interval of 0 or less never
			// postpones.
			long elapsedTimeInSecond = (currentTime - postponedTime) / 1000;
			long elapsedTimeInMinutes = elapsedTimeInSecond / 60;
			long elapsedTimeInHour = elapsedTimeInMinutes / 60;
			Log.i(logTag, "elapsedTimeInHour : " + elapsedTimeInHour);
			if (elapsedTimeInHour < hoursRemindInterval) {
				isPostponed = true;
			}
		}
		return isPostponed;
	}

	private boolean isNoticePostponed(long noticeId, int hoursRemindInterval) {
		// Same key format that LaunchingImpl.postponeNotice writes.
		return isPostponed(LaunchingImpl.NOTICE_ID_PREFIX + noticeId, hoursRemindInterval);
	}

	private boolean isVersionPostponed(String version, int hoursRemindInterval) {
		// Keyed by the raw latest-version string, matching LaunchingImpl.postpone.
		return isPostponed(version, hoursRemindInterval);
	}

	private boolean validateVersions(BaseLaunchingInfo launchingInfo) {
		// 외부 호출용 launchingInfo 객체에 경우 null 일 경우가 존재함
		if (null == launchingInfo) {
			error = BaseLaunchingError.ParsingError;
			error.setMsg("BaseLaunchingInfo.getVersion() is null.");
			return false;
		}

		latestVersionNumber = normalizeVersion(launchingInfo.getLatestVersion());
		minimumVersionNumber = normalizeVersion(launchingInfo.getMinimumVersion());
		currentVersionNumber = normalizeVersion(currentVersion);

		Log.i(logTag, "Ver1 : " + latestVersionNumber);
		Log.i(logTag, "Ver2 : " + minimumVersionNumber);
		Log.i(logTag, "Ver3 : " + currentVersionNumber);

		// normalizeVersion returns -1 for any unusable string, so a negative value for any of the
		// three marks a parse failure.
		if (!(latestVersionNumber >= 0) || !(minimumVersionNumber >= 0) || !(currentVersionNumber >= 0)) {
			error = BaseLaunchingError.ParsingError;
			error.setMsg("Failed to normalize the version information." + "BaseLaunchingInfo : " + launchingInfo.toString());
			return false;
		}

		return true;
	}

	/**
	 * Returns the first problem found as a message, or null when the payload is usable; the checks
	 * run from the outside in, so each getter is only called on a non-null object.
	 */
	private String validatePayload(LaunchingPayload payload, final BaseLaunchingInfo launchingInfo) {
		if (null == payload) {
			return "jsonPayload is null.";
		} else if (null == payload.getHeader()) {
			return "jsonPayload.getHeader() is null.";
		} else if (!payload.getHeader().isSuccessful()) {
			return "jsonPayload.getHeader().isSuccessful() is false.";
		} else if (null == payload.getLaunching()) {
			return "jsonPayload.getLaunching() is null.";
		} else if (null == launchingInfo) {
			// launchingInfo is null here when the launching object has no androidClient member or
			// it failed to parse.
			return "jsonPayload.getLaunching() has not androidClient field." + "\n" + "jsonPayload : " + payload.toString();
		}
		return null;
	}

	private void applyPayload(LaunchingPayload payload, final BaseLaunchingInfo launchingInfo) {
		final String error = validatePayload(payload, launchingInfo);
		if (null != error) {
			this.error = BaseLaunchingError.ParsingError;
			this.error.setMsg(error);
		} else {
			result = determineResult(launchingInfo);
		}
	}

	/**
	 * Convert exception to error.
	 *
	 * @param e Throwable.
	 * @return error.
	 */
	protected BaseLaunchingError toError(Throwable e) {
		final BaseLaunchingError commonError = BaseLaunchingError.UnknownError;
		BaseLaunchingError error = commonError;

		// HTTP status codes other than the four known ones keep UnknownError, and this branch sets
		// no message.
		if (e instanceof HttpException) {
			HttpException httpException = (HttpException) e;
			int code = httpException.code();
			if (code == BaseLaunchingError.BadRequest.getCode()) {
				error = BaseLaunchingError.BadRequest;
			} else if (code == BaseLaunchingError.Unauthorized.getCode()) {
				error = BaseLaunchingError.Unauthorized;
			} else if (code == BaseLaunchingError.NotFound.getCode()) {
				error = BaseLaunchingError.NotFound;
			} else if (code == BaseLaunchingError.InternalServerError.getCode()) {
				error = BaseLaunchingError.InternalServerError;
			}
		} else if (isNetworkException(e)) {
			error = BaseLaunchingError.NetworkError;
			// Network failures carry the exception's message behind a fixed prefix.
			error.setMsg("Common Network Error : " + e.getMessage());
		} else {
			error.setMsg(e.getMessage());
		}
		return error;
	}

	/**
	 * Version String을 계산이 가능한 number type으로 바꿔준다.
	 *
	 * @param version 1.0.0.0 과 같은 포멧 String format.
	 * @return normalized number to Long.
	 */
	protected Long normalizeVersion(String version) {
		Long normalizedValue = -1L;

		try {
			String[] vers = version.split("[.]");

			if (vers.length < 4) {
				if (vers.length == 3) {
					normalizedValue = Long.valueOf(vers[0]) * 1000 * 1000 * 1000 * 1000 + Long.valueOf(vers[1]) * 100 * 1000 * 1000 + Long.valueOf(vers[2]) * 10 * 1000;
				} else {
					// Fewer than three parts leave the value at -1.
					Log.w(logTag, "Unexpected version string : " + version);
				}
				return normalizedValue;
			}

			normalizedValue = Long.valueOf(vers[0]) * 1000 * 1000 * 1000 * 1000 + Long.valueOf(vers[1]) * 100 * 1000 * 1000 + Long.valueOf(vers[2]) * 10 * 1000;
			try {
				// A non-numeric fourth part is skipped and the three-part value kept, while a
				// non-numeric part among the first three, or a null version, falls to the outer
				// catch and yields -1.
				normalizedValue += Long.valueOf(vers[3]) * 1;
			} catch (NumberFormatException e) {
				Log.w(logTag, "4th string of version string is ignored. version : " + version);
			}
		} catch (Exception e) {
			Log.w(logTag, "normalizeVersion Exception : " + e.getMessage());
		}

		return normalizedValue;
	}

	/**
	 * json String을 LaunchingInfo 포멧 및 Gson 오브젝트로 변환한다.
	 *
	 * @param jsonPayload json String.
	 * @return a LaunchingPayload.
	 */
	protected LaunchingPayload<JsonObject> parseLaunchingPayload(String jsonPayload) {
		LaunchingPayload<JsonObject> payload = null;
		launchingInfo = null;

		try {
			// The launching member is kept as a raw JsonObject so that only its androidClient
			// member is bound to BaseLaunchingInfo.
			payload = gson.fromJson(jsonPayload, new TypeToken<LaunchingPayload<JsonObject>>() {}.getType());
			if (payload != null && payload.getLaunching() != null) {
				launchingInfo = gson.fromJson(payload.getLaunching().getAsJsonObject("androidClient"), new TypeToken<BaseLaunchingInfo>() {}.getType());
			}
		} catch (JsonParseException e) {
			// A JSON syntax error leaves payload null, which validatePayload then reports.
			Log.w(logTag, "parseLaunchingPayload Exception : " + e.getMessage());
		}

		// Validation always runs, even after a parse failure, so either result or error is set
		// before the caller inspects them.
		applyPayload(payload, launchingInfo);

		return payload;
	}

}
