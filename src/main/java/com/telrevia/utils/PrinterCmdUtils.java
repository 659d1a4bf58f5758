package com.telrevia.utils;

/**
 * 功能说明：ESC/POS 打印机指令
 */
public class PrinterCmdUtils {

    /**
     * 走纸并半切: GS V 66 0 feeds the paper up to the cutter and cuts leaving one point joined.
     */
    public static byte[] feedPaperCutPartial() {
        return new byte[] { 0x1D, 0x56, 0x42, 0x00 };
    }
}
