/*
 * Gson target for the launching response envelope: a header carrying the result code, message and
 * success flag, and a launching body whose type T callers set to JsonObject so its members can be
 * picked out later.
 */
package com.pridalio.android.toastappbase.launching;

import lombok.Getter;

/**
 * Launching Payload 객체.
 *
 */
class LaunchingPayload<T> {
	Header header;

	T launching;

	@Getter
	public static class Header {
		int resultCode;

		String resultMessage;

		/**
		 * Lombok generates isSuccessful() for this field, which validatePayload checks.
		 */
		boolean isSuccessful;

		@Override
		public String toString() {
			StringBuilder s = new StringBuilder();
			s.append("LaunchingPayload.Header(resultCode=" + this.getResultCode());
			s.append(", resultMessage=" + this.getResultMessage());
			s.append(", isSuccessful=" + this.isSuccessful() + ")");
			return s.toString();
		}
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("LaunchingPayload(header=" + this.getHeader());
		s.append(", launching=" + this.getLaunching() + ")");
		return s.toString();
	}

	public Header getHeader() {
		return this.header;
	}

	public T getLaunching() {
		return this.launching;
	}
}
