// Stand-in for ViseBle, not served by any registry: only the members the app calls, over android.bluetooth.
package com.vise.baseble.utils;

public class HexUtil {
    public static String encodeHexStr(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) sb.append(String.format("%02x", b & 0xFF));
        return sb.toString();
    }
}
