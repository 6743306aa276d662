/*
 * Holds the email parsed from the Graph "me" response by requestMyData.
 */
package com.milevo.toast.file.login.facebook;

@SuppressWarnings("unused")
public class FacebookUser {
	private String email;

	public String getEmail() {
		return email;
	}
}
