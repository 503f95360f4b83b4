package com.dramenia.UnionPayLib.util;

import com.dramenia.UnionPayLib.tlv.TlvUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Hex and time helpers. bytesToHex and hexToBytes are TlvUtils' own (upper-case hex); the other
 * hex names are the same conversions.
 */
public class HexUtil extends TlvUtils {
    public static String toHexString(byte[] value) {
        return bytesToHex(value);
    }

    public static String toHex(byte[] value) {
        return bytesToHex(value);
    }

    public static byte[] toBytes(String hex) {
        return hexToBytes(hex);
    }

    /** Any non-null value is valid, "" included. */
    public static boolean isValid(String value) {
        return value != null;
    }

    /**
     * 14 digits (year, month, day, 24-hour hour, minute, second) in the device's default time
     * zone.
     */
    public static String currentTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }
}
