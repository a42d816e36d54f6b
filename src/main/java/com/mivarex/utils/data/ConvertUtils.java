package com.mivarex.utils.data;

/**
 * Byte and hex-text conversions for the 7E protocol. Hex output is upper-case; hex input may be
 * either case. Multi-byte numbers are big-endian.
 */
public class ConvertUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** "7E0A" gives {0x7E, 0x0A}. An odd trailing char is ignored. */
    public static byte[] HexStrToByte(String hex) {
        int len = hex.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            result[i] = (byte) ((hi << 4) | lo);
        }
        return result;
    }

    public static String bytes2hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    public static String byteToHexStr(byte b) {
        return bytes2hex(new byte[]{b});
    }

    /** Big-endian: 1 gives {00, 00, 00, 01}. */
    public static byte[] intToByte4(int value) {
        return new byte[]{
                (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /** Packed BCD, two digits a byte: "160102" gives {0x16, 0x01, 0x02}. Odd length gets a leading 0. */
    public static byte[] str2Bcd(String digits) {
        if (digits.length() % 2 != 0) {
            digits = "0" + digits;
        }
        byte[] result = new byte[digits.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int hi = Character.digit(digits.charAt(i * 2), 10);
            int lo = Character.digit(digits.charAt(i * 2 + 1), 10);
            result[i] = (byte) ((hi << 4) | lo);
        }
        return result;
    }

    /** Each char as two hex digits of its code: "13" gives "3133". */
    public static String stringToAsciiHex(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            sb.append(byteToHexStr((byte) str.charAt(i)));
        }
        return sb.toString();
    }

    /** Reverse of stringToAsciiHex: "3133" gives "13". */
    public static String AsciiStringToString(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            sb.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return sb.toString();
    }
}
