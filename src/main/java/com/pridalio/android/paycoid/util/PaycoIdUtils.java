/*
 * Small helpers for checking SMS codes, wrapping API responses and showing the network alert.
 */
package com.pridalio.android.paycoid.util;

import android.app.Activity;

import com.pridalio.android.paycoid.LangType;
import com.pridalio.android.paycoid.log.Logger;
import com.pridalio.android.paycoid.model.ApiGwResponse;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class PaycoIdUtils {
	private static final String TAG = PaycoIdUtils.class.getSimpleName();
	/**
	 * Pattern.matches needs the whole input to match, so only exactly six digits pass: 123456
	 * passes, while 12345 and 1234567 fail.
	 */
	public static String REG_PHONE_AUTH_SMS_NUMBER = "\\d{6}";

	public static boolean checkPhoneSmsAuthNumber(String smsNoticeNumber) {

		if(Pattern.matches(REG_PHONE_AUTH_SMS_NUMBER, smsNoticeNumber))
			return true;

		return false;
	}

	/**
	 * A JSON object that the ApiGwResponse constructor cannot read is logged and replaced by an
	 * empty response, so callers never get null here.
	 */
	public static ApiGwResponse getApiGwResponse(JSONObject jsonResult) {

		try {
			return new ApiGwResponse(jsonResult);
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage(), e);
			return new ApiGwResponse();
		}
	}

	/**
	 * Routes the call onto the UI thread, which NetworkStateUtils.showMsgNetworkAvailable checks
	 * for.
	 */
	public static void showMsgNetworkAvailableOnUiThread(final Activity activity, final LangType langType) {
		UiThreadHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NetworkStateUtils.showMsgNetworkAvailable(activity, langType);
			}
		});
	}
}
