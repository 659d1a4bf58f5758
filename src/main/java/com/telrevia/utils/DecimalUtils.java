/*
 * Money helpers: a percentage of a price rounded by the inherited round, an integer power, and
 * scaling to two places with half-up rounding.
 */
package com.telrevia.utils;

import java.math.BigDecimal;

public class DecimalUtils extends PreciseCompute {

    public static double getPercent(double price, int persent) {
        BigDecimal b1 = new BigDecimal(price);
        BigDecimal b2 = (new BigDecimal(persent)).multiply(b1);
        // new BigDecimal(price) keeps the exact binary value, and dividing by 100 always
        // terminates, so divide needs no MathContext here.
        return round(b2.divide(new BigDecimal(100)).doubleValue(), 2);
    }


    public static int getNumberPow(int val, int mi) {
        return (int) Math.pow(val, mi);
    }

    /**
     * 保留两位小数(四舍五入); e.g. 12.345 gives 12.35 and 12.5 gives 12.50.
     */
    public static BigDecimal formatComma2BigDecimal(BigDecimal val) {
        return val.setScale(2, BigDecimal.ROUND_HALF_UP);
    }
}
