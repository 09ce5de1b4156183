/*
 * Reads an image file into a Bitmap and paints copies of bitmaps into new ARGB_8888 bitmaps
 * through a clamped BitmapShader. Only the painted shape, a rounded rectangle or a circle, gets
 * pixels; the rest of the new bitmap stays transparent. Each method works on its own and returns a
 * new bitmap.
 */
package com.pelrinor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Avatar pictures: read from a file, framed, made round.
 */
public class ImageCacheUtils {

	/** The picture in the file, or null when it cannot be read. */
	public static Bitmap getLoacalBitmap(String path) {
		// A null path returns null without calling the decoder.
		return path == null ? null : BitmapFactory.decodeFile(path);
	}

	/** The picture scaled to width x height, with corners rounded by border pixels. */
	public static Bitmap createFramedPhoto(int width, int height, Bitmap image, int border) {
		Bitmap framed = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The picture is scaled to exactly width x height first, so the shader's pixels line up
		// one to one with the rectangle drawn below.
		paint.setShader(new BitmapShader(Bitmap.createScaledBitmap(image, width, height, true), Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP));
		// border is used as both corner radii; 0 gives square corners.
		new Canvas(framed).drawRoundRect(new RectF(0, 0, width, height), border, border, paint);
		return framed;
	}

	/** The largest centred circle of the picture. */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		// For a 200x120 picture, size is 120.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The crop starts at ((200-120)/2, (120-120)/2) = (40, 0) and keeps the middle 120x120
		// square.
		paint.setShader(new BitmapShader(Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2,
				size, size), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// Centre and radius are float halves, so an odd size such as 121 stays centred at 60.5.
		new Canvas(round).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return round;
	}
}
