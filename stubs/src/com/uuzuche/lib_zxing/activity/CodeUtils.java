package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Stand-in for the zxing screen library's helpers: the scan result's keys, and a QR code image
 * made by zxing core's QR writer.
 */
public class CodeUtils {
	public static final String RESULT_TYPE = "result_type";
	public static final String RESULT_STRING = "result_string";
	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_FAILED = 2;

	/** The text as a black on white QR code of that size, or null when it cannot be encoded. */
	public static Bitmap createImage(String text, int width, int height, Bitmap logo) {
		try {
			// The logo argument is ignored here, while the library's createImage draws the logo
			// over the code's center.
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
				}
			}
			return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		} catch (WriterException e) {
			return null;
		}
	}
}
