package com.elnevan.android.taxi.passenger.util;

import java.security.MessageDigest;

/** MD5 digests of passwords and the like, as lowercase hex. */
public class MD5 {

	/** MD5 of the UTF-8 bytes of s as 32 lowercase hex characters; "" for null */
	public static String makeMD5Str(String s) {
		if (s == null) {
			return "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
