/*
 * Returns the smaller of two, or the smallest of three, doubles by replacing a step by step.
 */
package com.telrevia.utils;

public class CompareNumber {
    public static double Compare(double a, double b, double c) {


        if (a > b)
            a = b;
        // When c is NaN, !(c > a) holds and the result becomes NaN.
        if (!(c > a))
            a = c;
        return a;
    }
    public static double Compare_two(double a, double b) {


        if (a > b)
            a = b;
        return a;
    }

}
