package com.elnevan.android.socket;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Field encodings of the 7E-framed order protocol, on hex text (two characters per byte), as
 * RenrenSocket builds and ThreadManager parses frames: account as ASCII left-padded with 00 to
 * 20 bytes, digit strings as BCD, coordinates as degrees x 600000 in 4 bytes (big-endian),
 * text as GBK ending in 00; the XOR check byte; 7E/7D escaping (7E -> 7D02, 7D -> 7D01).
 */
public class ConvertUtil {

	private static final String HEX = "0123456789abcdef";

	/** same as convert(value, len, type, true) */
	public static String convert(String value, int len, int type) {
		return convert(value, len, type, true);
	}

	/**
	 * Encodes value as hex text.
	 * type 1: ASCII bytes; type 2: a digit string as BCD; type 3: degrees as a 4-byte int of
	 * degrees x 600000; type 4: GBK bytes. len is the field width in hex characters: the result
	 * is padded with 0 on the left (padLeft) or the right, and cut to len if longer. With len 0
	 * the field is variable: GBK text followed by the 00 terminator (type 4 only).
	 * A null or empty value gives zeros (or just 00 for a variable field).
	 */
	public static String convert(String value, int len, int type, boolean padLeft) {
		if (value == null) {
			value = "";
		}
		String hex;
		switch (type) {
		case 1:
			hex = bytesToHexString(value.getBytes());
			break;
		case 2:
			hex = value.replaceAll("[^0-9]", "");
			break;
		case 3:
			if (value.trim().length() == 0) {
				hex = "";
			} else {
				hex = bytesToHexString(intToByte4((int) (Double.parseDouble(value.trim()) * 600000)));
			}
			break;
		default:
			hex = bytesToHexString(getGBK(value));
			if (len == 0) {
				return hex + "00";
			}
			break;
		}
		if (len <= 0) {
			return hex;
		}
		if (hex.length() > len) {
			return padLeft ? hex.substring(hex.length() - len) : hex.substring(0, len);
		}
		StringBuilder zeros = new StringBuilder();
		for (int i = hex.length(); i < len; i++) {
			zeros.append('0');
		}
		return padLeft ? zeros + hex : hex + zeros;
	}

	private static byte[] getGBK(String s) {
		try {
			return s.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}

	/** hex text to bytes ("7e01" -> {0x7e, 0x01}); an odd last character is ignored */
	public static byte[] stringToByte(String hex) {
		int n = hex.length() / 2;
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

	/** the XOR of all bytes, as a one-byte array */
	public static byte[] Xor(byte[] data) {
		byte x = 0;
		for (byte b : data) {
			x ^= b;
		}
		return new byte[] { x };
	}

	/** bytes as lowercase hex text */
	public static String encodeHex(byte[] data) {
		return bytesToHexString(data);
	}

	/** bytes as lowercase hex text ({0x7e, (byte) 0xff} -> "7eff") */
	public static String bytesToHexString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
		}
		return sb.toString();
	}

	/** big-endian 4 bytes */
	public static byte[] intToByte4(int value) {
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	/** a decimal order id as the 8-hex-character operation id ("26" -> "0000001a") */
	public static String orderIdToOperateId(String orderId) {
		return bytesToHexString(intToByte4(Integer.parseInt(orderId.trim())));
	}

	/** escapes a frame body byte by byte: 7e -> 7d02, 7d -> 7d01 */
	public static String replace7E7d(String hex) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < hex.length(); i += 2) {
			String b = hex.substring(i, i + 2);
			if (b.equalsIgnoreCase("7e")) {
				sb.append("7d02");
			} else if (b.equalsIgnoreCase("7d")) {
				sb.append("7d01");
			} else {
				sb.append(b);
			}
		}
		return sb.toString();
	}

	/** undoes replace7E7d: 7d02 -> 7e, 7d01 -> 7d */
	public static String convertOld(String hex) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i + 1 < hex.length()) {
			String b = hex.substring(i, i + 2);
			if (b.equalsIgnoreCase("7d") && i + 3 < hex.length()) {
				String next = hex.substring(i + 2, i + 4);
				if (next.equals("02")) {
					sb.append("7e");
					i += 4;
					continue;
				} else if (next.equals("01")) {
					sb.append("7d");
					i += 4;
					continue;
				}
			}
			sb.append(b);
			i += 2;
		}
		return sb.toString();
	}

	/** splits hex text into the strings each ended by a 00 byte; text after the last 00 is dropped */
	public static List<String> end00StringToArray(String hex) {
		List<String> list = new ArrayList<String>();
		StringBuilder cur = new StringBuilder();
		for (int i = 0; i + 1 < hex.length(); i += 2) {
			String b = hex.substring(i, i + 2);
			if (b.equals("00")) {
				list.add(cur.toString());
				cur.setLength(0);
			} else {
				cur.append(b);
			}
		}
		return list;
	}

	/** GBK hex text to a string; 00 padding bytes are left out */
	public static String hexToStringGBK(String hex) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < hex.length(); i += 2) {
			String b = hex.substring(i, i + 2);
			if (!b.equals("00")) {
				sb.append(b);
			}
		}
		try {
			return new String(stringToByte(sb.toString()), "GBK");
		} catch (UnsupportedEncodingException e) {
			return new String(stringToByte(sb.toString()));
		}
	}
}
