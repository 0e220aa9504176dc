/*
 * Reports whether a string holds any character outside ASCII by comparing its UTF-8 byte count
 * with its char count: "abc" gives 3 and 3, so false; "中" gives 3 and 1, so true.
 */
package com.melmera.speed.management.utils;

import java.io.UnsupportedEncodingException;

public class Filtration {
    /**
     *     描述：检查是否有中文
     */

        public static boolean isCN(String str) {
                boolean hasNonAscii = false;
                try {
                    hasNonAscii = str.getBytes("UTF-8").length == str.length() ? false : true;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return hasNonAscii;
        }
}
