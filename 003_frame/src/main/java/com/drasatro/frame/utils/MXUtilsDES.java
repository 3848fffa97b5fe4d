/*
 * Encrypts and decrypts text with DES in ECB mode with PKCS5 padding, and carries the cipher text
 * as Base64. Both directions build a new cipher from the key through getCipher, so text encrypted
 * with one key decrypts with any key that shares its first eight UTF-8 bytes.
 */
package com.drasatro.frame.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密，密文为Base64文本；密钥取其UTF-8字节的前8个
 */
public class MXUtilsDES {

	public static String encrypt(String data, String key) {
		try {
			return Base64.getEncoder().encodeToString(getCipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			// Encryption failures, such as a key shorter than eight UTF-8 bytes, are printed and
			// give null.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns null when data is not a cipher text of this key.
	 */
	public static String decrypt(String data, String key) {
		try {
			return new String(getCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// The IllegalArgumentException from decoding text that is not Base64 ends up here as
			// well, which is how a plain value gives null in UtilsTest.
			return null;
		}
	}

	private static Cipher getCipher(int mode, String key) throws Exception {
		// A new Cipher is made on each call, so no cipher state carries over from one call to the
		// next.
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
		return cipher;
	}
}
