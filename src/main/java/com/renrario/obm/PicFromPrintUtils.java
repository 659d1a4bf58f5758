/*
 * Turns a Bitmap into ESC * 33 bit-image bands and writes them to a printer stream, with isBlack
 * deciding each dot.
 */
package com.renrario.obm;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片打印：把位图转成打印机的位图指令
 */
public class PicFromPrintUtils {

	/**
	 * 按24点双密度位图（ESC * 33）逐条写出，每条24行，条与条之间换行。
	 * 调用前需把行间距设为0（ESC 3 0），条与条才能连上。灰度低于128的点打黑。
	 */
	public static void writeBit(Bitmap bitmap, OutputStream os) throws IOException {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Steps in bands of 24 rows: a 50-row bitmap gives bands at top 0, 24 and 48, and in the
		// last band rows 50 to 71 stay white through the y < height check.
		for (int top = 0; top < height; top += 24) {
			byte[] line = new byte[5 + width * 3 + 1];
			line[0] = 0x1b;
			line[1] = 0x2a;
			line[2] = 33;
			// Width as low and high byte: a width of 384 gives 128 and 1.
			line[3] = (byte) (width % 256);
			line[4] = (byte) (width / 256);
			int k = 5;
			for (int x = 0; x < width; x++) {
				for (int b = 0; b < 3; b++) {
					int value = 0;
					for (int bit = 0; bit < 8; bit++) {
						int y = top + b * 8 + bit;
						if (y < height && isBlack(bitmap.getPixel(x, y))) {
							// The topmost of each 8 rows becomes the high bit, so bit 0 sets 0x80
							// and bit 7 sets 0x01.
							value |= 0x80 >> bit;
						}
					}
					line[k++] = (byte) value;
				}
			}
			line[k] = 0x0a;
			os.write(line, 0, line.length);
		}
		os.flush();
	}

	private static boolean isBlack(int pixel) {
		if (Color.alpha(pixel) < 128) {
			return false;
		}
		// Weighted gray: pure red gives 76 and prints black, pure green gives 150 and stays white.
		int gray = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100;
		return gray < 128;
	}
}
