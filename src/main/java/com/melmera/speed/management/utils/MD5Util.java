/*
 * Static MD5-to-hex helper with no state.
 */
package com.melmera.speed.management.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /** MD5 of the UTF-8 bytes, 32 lowercase hex digits. */
    public static String encrypt(String plain) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking makes a negative byte unsigned: -1 becomes 255 and prints as ff, so
                // every byte gives two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Every Java platform must support MD5 and UTF-8, so these exceptions are wrapped as
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
