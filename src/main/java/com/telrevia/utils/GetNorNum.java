/*
 * Rounds a double to a given number of decimal places, half-up, toward positive infinity or toward
 * zero, starting from its exact binary value.
 */
package com.telrevia.utils;

import java.math.BigDecimal;

public class GetNorNum {
    public static double getNormalAmount(double moneyAmount, int decimalism) {
        BigDecimal a= new BigDecimal(moneyAmount);
        // new BigDecimal(double) keeps the exact binary value, so 2.675 (stored just below) rounds
        // to 2.67, not 2.68.
        return a.setScale(decimalism, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
    public static double getNormalAmountCeiling(double moneyAmount, int decimalism){
        BigDecimal a= new BigDecimal(moneyAmount);
        // Ceiling moves negatives toward zero: -1.234 to 2 places gives -1.23.
        return a.setScale(decimalism, BigDecimal.ROUND_CEILING).doubleValue();
    }
    public static double getNormalAmountDown(double moneyAmount, int decimalism) {
        BigDecimal a= new BigDecimal(moneyAmount);
        return a.setScale(decimalism, BigDecimal.ROUND_DOWN).doubleValue();
    }
}
