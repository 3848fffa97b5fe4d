package com.drasatro.frame.utils;

public class MXUtilsString {
	/**
	 * "name" gives "Name"; an empty string stays empty.
	 */
	public static String upperCaseFirst(String str) {
		if (str.isEmpty()) {
			return str;
		}
		return Character.toUpperCase(str.charAt(0)) + str.substring(1);
	}
}
