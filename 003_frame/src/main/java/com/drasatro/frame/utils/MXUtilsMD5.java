/*
 * Produces MD5 digests as lower-case hex; toHex is package-private and shared with MXUtilsFile.
 */
package com.drasatro.frame.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MXUtilsMD5 {
	/**
	 * MD5 of the UTF-8 bytes as 32 lower-case hex digits.
	 */
	public static String getMD5Code(String content) {
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xFF turns the byte -1 into 255, printed as ff, and %02x pads the value
			// 10 to 0a.
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}
}
