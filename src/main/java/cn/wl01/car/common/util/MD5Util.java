/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lowercase hex text.
 */
package cn.wl01.car.common.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class MD5Util {

	/**
	 * 字符串(UTF-8)的MD5，32位小写十六进制
	 */
	public static String getMD5Str(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// OR-ing 0x100 always yields three hex digits, so substring(1) keeps a leading
				// zero: byte 0x0a gives "10a", then "0a".
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Checked exceptions are rethrown unchecked, so callers need no try block.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
