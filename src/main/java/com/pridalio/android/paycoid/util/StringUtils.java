/*
 * Null-safe emptiness checks for character sequences.
 */
package com.pridalio.android.paycoid.util;

public class StringUtils {

	private static final String TAG = StringUtils.class.getSimpleName();

	public static final String EMPTY = "";

	/**
	 * Only null and zero length count as blank; whitespace such as " " does not.
	 */
	public static boolean isBlank(CharSequence cs) {
		return cs == null || cs.length() == 0;
	}

	public static boolean isNotBlank(CharSequence cs) {
		return !isBlank(cs);
	}
}
