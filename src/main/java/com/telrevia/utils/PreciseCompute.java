package com.telrevia.utils;

import java.math.BigDecimal;

/**
 * 功能说明：精确的小数运算
 */
public class PreciseCompute {

    /**
     * Rounds half up to scale decimals. BigDecimal.valueOf goes through Double.toString, so 2.675
     * gives 2.68 (not 2.67 as the binary value would).
     */
    public static double round(double v, int scale) {
        return BigDecimal.valueOf(v).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
