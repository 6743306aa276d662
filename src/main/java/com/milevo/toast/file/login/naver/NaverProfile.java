/*
 * Profile fields mapped by their JSON names from the "response" object of the Naver profile reply.
 * Only the email has a getter, which NaverWrapper.getLoginEmail uses.
 */
package com.milevo.toast.file.login.naver;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;

public class NaverProfile {
	@SerializedName("email")
	private String email;

	@SerializedName("nickname")
	private String nickname;

	@SerializedName("profile_image")
	private String profileImage;

	@SerializedName("age")
	private String age;

	@SerializedName("gender")
	private String gender;

	@SerializedName("id")
	private String id;

	@SerializedName("name")
	private String name;

	@SerializedName("birthday")
	private String birthday;


	public String getEmail() {
		return email;
	}

	@Override
	public String toString() {
		return JsonUtil.toJson(this);
	}
}
