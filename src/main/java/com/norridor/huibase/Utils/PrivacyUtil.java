package com.norridor.huibase.Utils;

/**
 * Masks phone numbers for display.
 */
public class PrivacyUtil {

    /** 13812345678 → 138****5678; shorter (or null) input comes back unchanged. */
    public static String encryptPhoneNo(String phoneNo) {
        if (phoneNo == null || phoneNo.length() < 11) {
            return phoneNo;
        }
        return phoneNo.substring(0, 3) + "****" + phoneNo.substring(7);
    }

    /** Same mask as {@link #encryptPhoneNo(String)}. */
    public static String hidePhoneNo(String phoneNo) {
        return encryptPhoneNo(phoneNo);
    }
}
