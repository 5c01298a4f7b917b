/*
 * Hashes the UTF-8 bytes of a string with MD5 and formats digests as lowercase hex. toHex is
 * package-visible so FileMD5 can share it.
 */
package com.norrorix.album.store.utils.fileutil;

import java.security.MessageDigest;

/**
 * 字符串的MD5(32位小写十六进制)
 */
public class MD5Util {

	public static String encode(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return toHex(md.digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff maps a negative byte to 0..255, so -1 prints as "ff" and 10 as
			// "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
