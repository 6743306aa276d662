/*
 * Carries a Naver error code and description; no message reaches Exception, so getMessage returns
 * null.
 */
package com.milevo.toast.file.login.naver;

public class NaverException extends Exception {
	@SuppressWarnings("unused")
	private String mErrorCode;

	@SuppressWarnings("unused")
	private String mErrorDescription;

	public NaverException(final String errorCode, final String errorDescription) {
		mErrorCode = errorCode;
		mErrorDescription = errorDescription;
	}
}
