/*
 * Formats numbers as strings: with fixed 0-, 1- or 2-decimal patterns, with the default format
 * from LakalaApplication, or as plain decimals with trailing zeros stripped.
 */
package com.telrevia.utils;

import com.telrevia.application.LakalaApplication;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class MathUtils {

    /**
     * These patterns round HALF_EVEN by default and have no grouping, so 0.125 through df_2bit
     * gives "0.12" and 12345.6 gives "12345.60".
     */
    public static DecimalFormat df_1bit = new DecimalFormat("######0.0");
    public static DecimalFormat df_2bit = new DecimalFormat("######0.00");
    public static DecimalFormat df_0bit = new DecimalFormat("######0");

    public static String getFormat(double val, DecimalFormat df) {
        return df.format(val);
    }
    public static String getFormat(double val) {
        DecimalFormat df=  LakalaApplication.getDefaultDecimalFormat();
        return df.format(val);
    }
    public static String getFormat(BigDecimal val) {
        DecimalFormat df=  LakalaApplication.getDefaultDecimalFormat();
        return df.format(val);
    }

    public static String getFormat(BigDecimal val,DecimalFormat df) {
        return df.format(val);
    }

    public static String getFormat2(BigDecimal val) {
        return df_2bit.format(val);
    }

    public static String getFormat2(double val) {
        return df_2bit.format(val);
    }

    /**
     * 转为20.1   而不是 20.100000
     */
    public static String getFormatPlainString(double val) {
        // BigDecimal.valueOf goes through Double.toString, so 20.1 stays 20.1 and not its long
        // binary expansion; toPlainString avoids forms like 1E+2 that stripping 100.0 would
        // otherwise print.
        return BigDecimal.valueOf(val).stripTrailingZeros().toPlainString();
    }

    /**
     * 转为20.1   而不是 20.100000
     */
    public static String getFormatPlainString(BigDecimal val) {
        return val.stripTrailingZeros().toPlainString();
    }
}
