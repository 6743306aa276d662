/*
 * Holds the Naver token values read from the SDK; NaverWrapper.isLogIn compares expiresAt with the
 * current epoch seconds.
 */
package com.milevo.toast.file.login.naver;

import com.milevo.toast.file.network.JsonUtil;

@SuppressWarnings("unused")
public class NaverAccessToken {
	private String accessToken;
	private String refreshToken;
	private long expiresAt;
	private String tokenType;

	public NaverAccessToken(final String accessToken, final String refreshToken, final long expiresAt, final String tokenType) {
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.expiresAt = expiresAt;
		this.tokenType = tokenType;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getExpiresAt() {
		return expiresAt;
	}

	@Override
	public String toString() {
		// Serialises every field, access and refresh token included, to JSON.
		return JsonUtil.toJson(this);
	}
}
