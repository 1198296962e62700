/*
 * Hex-encodes digests and ciphertext. getMD5 and encryptAES both finish with bytesToHexString,
 * which emits two lowercase hex digits per byte.
 */
package com.zendalia.sdk.ad.asdkBase.common.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 摘要与加密工具类
 */
public class KeyUtil {

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes.
	 */
	public static String getMD5(String content) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			return bytesToHexString(md5.digest(content.getBytes("UTF-8")));
		} catch (Exception e) {
			// Checked exceptions become unchecked, so callers of getMD5 need no try block.
			throw new RuntimeException(e);
		}
	}

	public static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// b & 0xff turns a signed byte into 0..255, e.g. -1 becomes 255 and prints "ff", never
			// "ffffffff".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * AES of content under the 128-bit key that is the MD5 of key, as hex.
	 */
	public static String encryptAES(String key, String content) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		SecretKeySpec keySpec = new SecretKeySpec(md5.digest(key.getBytes("UTF-8")), "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec);
		// PKCS5 pads to whole 16-byte blocks, e.g. 20 bytes of content give 32 bytes, i.e. 64 hex
		// characters; exactly 16 bytes gives 32 bytes as well.
		return bytesToHexString(cipher.doFinal(content.getBytes("UTF-8")));
	}
}
