package com.prirofen.tuzimsg.util;

import java.security.MessageDigest;

/**
 * MD5 of a string, in lower-case hex; used to name cache files after their URL.
 */
public class MD5 {

	private final String text;

	public MD5(String text) {
		this.text = text;
	}

	public String compute() {
		try {
			// The string is hashed as UTF-8 bytes, so a URL gives the same name on every device.
			return hex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			Log.e("MD5 compute:" + e.toString());
			return null;
		}
	}

	public static String hex(byte[] digest) {
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// & 0xff keeps negative bytes from widening, so byte -1 gives ff; 16 bytes give 32
			// digits.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
