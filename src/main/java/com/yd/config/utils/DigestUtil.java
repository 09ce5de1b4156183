/*
 * Static helper that returns the digest as 32 lowercase hex characters.
 */
package com.yd.config.utils;

import java.security.MessageDigest;

/**
 * Signs a value with a key: the hex MD5 of the value followed by the key.
 */
public class DigestUtil {

	public static String encrypt(String data, String key) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest((data + key).getBytes("UTF-8"))) {
				// Masking turns a negative byte such as -1 into 255, printed as ff; %02x pads 10
				// to 0a.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
