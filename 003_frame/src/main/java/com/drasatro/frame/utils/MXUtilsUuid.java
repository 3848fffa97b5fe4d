package com.drasatro.frame.utils;

import java.util.UUID;

public class MXUtilsUuid {
	/**
	 * A random UUID without the '-', 32 hex digits.
	 */
	public static String getUUIDNoLine() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
