/* Replacement for the BLE library's hex conversion helper (com.telvitor.api). */
package com.telvitor.api;

public class DataUtil {
	/** Lowercase hex, no separators. */
	public static String byteArrayToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02x", b & 0xFF));
		return sb.toString();
	}

	/** Two characters per byte; a trailing odd character is dropped and non-hex characters give junk bytes, never an exception. */
	public static byte[] hexToByteArray(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) (Character.digit(hex.charAt(2 * i), 16) << 4 | Character.digit(hex.charAt(2 * i + 1), 16) & 0xF);
		return bytes;
	}

	/** Low byte first: "03E8" gives {E8, 03}. */
	public static byte[] hexToReversedByteArray(String hex) {
		byte[] bytes = hexToByteArray(hex);
		byte[] reversed = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			reversed[i] = bytes[bytes.length - 1 - i];
		return reversed;
	}
}
