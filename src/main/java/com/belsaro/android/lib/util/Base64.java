package com.belsaro.android.lib.util;

/**
 * Base64 text to bytes. Line breaks and other characters outside the alphabet are skipped.
 */
public class Base64 {

	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
