/*
 * Hashes a file's contents with MD5 or SHA-1. It streams the file through MessageDigest in 8 KB
 * chunks and formats the digest with MXUtilsMD5.toHex.
 */
package com.drasatro.frame.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MXUtilsFile {
	public static String getFileMD5(File file) {
		return digest(file, "MD5");
	}

	public static String getFileSha1(File file) {
		return digest(file, "SHA-1");
	}

	/**
	 * Lower-case hex of the file's digest; "" when the file cannot be read.
	 */
	private static String digest(File file, String algorithm) {
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			byte[] buffer = new byte[8192];
			int len;
			// Reading in chunks means a large file is never held in memory all at once.
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			return MXUtilsMD5.toHex(digest.digest());
		} catch (Exception e) {
			e.printStackTrace();
			// An empty file still hashes to a full hex string, so "" only ever means that reading
			// failed.
			return "";
		}
	}
}
