/*
 * Encrypts a string with DES, using a key built from the UTF-8 bytes of a passphrase, and returns
 * the ciphertext as Base64 text. It returns null when either argument is null or when any step
 * throws.
 */
package com.zennovan.locker.Utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesUtils {

	public static String encryptDes(String key, String message) {
		try {
			if (key != null && message != null) {
				// DESKeySpec reads the first 8 bytes of the key and throws when fewer are given;
				// the catch turns that into a null result.
				DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF8"));
				SecretKeyFactory keyFactory = SecretKeyFactory
						.getInstance("DES");
				SecretKey secretKey = keyFactory.generateSecret(desKeySpec);

				byte[] clearText = message.getBytes("UTF8");
				// Cipher is not thread safe
				Cipher cipher = Cipher.getInstance("DES");
				cipher.init(Cipher.ENCRYPT_MODE, secretKey);
				// Base64.DEFAULT wraps long output with line breaks and ends it with a newline, so
				// the result is not a single line.
				return Base64.encodeToString(
						cipher.doFinal(clearText), Base64.DEFAULT);
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
}
