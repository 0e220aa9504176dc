package com.melmera.speed.management;

import com.melmera.speed.management.utils.CodeFormat;

/**
 * The hex conversions of utils.CodeFormat under the names the Bluetooth code calls.
 */
public class CodeFormat1 {
    public static String bytesToHexString(byte[] b) {
        return CodeFormat.Bytes2HexString(b);
    }

    public static byte[] hexStringToBytes(String s) {
        return CodeFormat.HexString2Bytes(s);
    }
}
