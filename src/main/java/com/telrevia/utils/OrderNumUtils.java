/*
 * Sums the num field over every BillOrder in the list; an empty list gives 0, and a null list
 * throws NullPointerException.
 */
package com.telrevia.utils;

import com.telrevia.bean.BillOrder;

import java.util.ArrayList;

/**
 * 功能说明：获取所有账单的总数量
 */

public class OrderNumUtils {

    public static double getAllNum(ArrayList<BillOrder> billOrderArrayList) {
        double num = 0;

        for (BillOrder billOrder : billOrderArrayList) {
            num += billOrder.num;
        }

        return num;
    }
}
