package com.melmera.speed.management.utils;

import java.io.UnsupportedEncodingException;

public class StringEx {

    /** Re-reads text whose UTF-8 bytes were taken as ISO-8859-1 (HTTP's default charset). */
    public static String decodeUtf8(String str) {
        try {
            return new String(str.getBytes("ISO-8859-1"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }
}
