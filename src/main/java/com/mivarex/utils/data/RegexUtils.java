package com.mivarex.utils.data;

/**
 * Regular expression helpers.
 */
public class RegexUtils {

    /** Mainland mobile number: 11 digits starting with 1 and a second digit 3-9. */
    public static boolean isPhoneNo(String phone) {
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    /** Keeps only the digits, e.g. "12点" gives "12". */
    public static String getNumStr(String str) {
        if (str == null) {
            return "";
        }
        return str.replaceAll("[^0-9]", "");
    }
}
