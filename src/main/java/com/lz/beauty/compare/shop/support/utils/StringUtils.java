package com.lz.beauty.compare.shop.support.utils;

public class StringUtils {
    /** null、"" 或 "null"（如 null + ""）都视为空 */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0 || "null".equals(str);
    }
}
