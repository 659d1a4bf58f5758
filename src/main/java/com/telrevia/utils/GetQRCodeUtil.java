/*
 * Turns text into a square QR code bitmap. ZXing encodes the text as UTF-8 with a one-module
 * margin into a QR_SIZE by QR_SIZE bit matrix. Each set module becomes an opaque black pixel and
 * each clear one an opaque white pixel, and the pixels are copied into an ARGB_8888 bitmap. Blank
 * text and encoding failures both give null.
 */
package com.telrevia.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能说明：生成二维码图片
 */
public class GetQRCodeUtil {

    /** 二维码图片的边长(像素) */
    private static final int QR_SIZE = 400;

    /**
     * A QR_SIZE x QR_SIZE black-on-white image of text (UTF-8), or null when text is blank or
     * cannot be encoded.
     */
    public static Bitmap createQRImage(String text) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix bitMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
            int[] pixels = new int[QR_SIZE * QR_SIZE];
            for (int y = 0; y < QR_SIZE; y++) {
                for (int x = 0; x < QR_SIZE; x++) {
                    // Row-major index: the pixel at x=5, y=2 lands at 2*400+5 = 805.
                    pixels[y * QR_SIZE + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
            // The stride is QR_SIZE because the rows are packed back to back.
            bitmap.setPixels(pixels, 0, QR_SIZE, 0, 0, QR_SIZE, QR_SIZE);
            return bitmap;
        } catch (WriterException e) {
            return null;
        }
    }
}
