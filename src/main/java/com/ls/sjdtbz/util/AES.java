/*
 * Encrypts a UTF-8 string with AES under the given key and returns the ciphertext as single-line
 * Base64.
 */
package com.ls.sjdtbz.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding 加密，结果 Base64（不换行）
 */
public class AES {

	/**
	 * @param key 16 字节的密钥
	 * @return 密文的 Base64；加密失败时为 null
	 */
	public static String encryptToBase64(String text, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// Java AES accepts keys of 16, 24 or 32 UTF-8 bytes. Any other length throws here, and
			// the method returns null.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
			byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
