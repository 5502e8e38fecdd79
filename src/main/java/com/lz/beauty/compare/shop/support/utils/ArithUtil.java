/*
 * Adds, subtracts and multiplies doubles through BigDecimal.valueOf, which uses each value's
 * shortest decimal string, so 0.1 + 0.2 gives 0.3 rather than 0.30000000000000004; the exact
 * result is then turned back into a double.
 */
package com.lz.beauty.compare.shop.support.utils;

import java.math.BigDecimal;

/** 金额的精确十进制运算 */
public class ArithUtil {
    public static double add(double v1, double v2) {
        return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double sub(double v1, double v2) {
        return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double mul(double v1, double v2) {
        return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
    }
}
