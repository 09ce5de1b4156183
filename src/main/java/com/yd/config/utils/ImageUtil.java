/*
 * Static loader that reads an image packed on the classpath under /assets, decodes it, and always
 * closes the stream.
 */
package com.yd.config.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Images shipped with the SDK.
 */
public class ImageUtil {

	/** The image of the classpath asset "/assets/<name>", or null. */
	public static Bitmap getAssetsBitmap(Context context, String name) {
		InputStream in = ImageUtil.class.getResourceAsStream("/assets/" + name);
		if (in == null) {
			return null;
		}
		try {
			// decodeStream returns null for data it cannot decode; a failed close is only logged,
			// so the decoded image is still returned.
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				LogcatUtil.getInstance().error(e.toString());
			}
		}
	}
}
