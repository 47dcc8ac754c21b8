package com.telvitor.lande.lvjia.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密算法
 */
public class Arithmetic {

	/**
	 * @return the MD5 of the UTF-8 bytes of str, as 32 lowercase hex digits
	 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xFF maps the signed byte to 0..255, and %02x keeps the leading zero: byte
				// -1 gives "ff", byte 10 gives "0a".
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5.
			throw new RuntimeException(e);
		}
	}
}
