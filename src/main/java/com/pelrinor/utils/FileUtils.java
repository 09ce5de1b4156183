package com.pelrinor.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Files in the app's picture folder, Constants.SDPATH, and elsewhere.
 */
public class FileUtils {

	/** Creates the folder dirName inside SDPATH. */
	public static File createSDDir(String dirName) throws IOException {
		File dir = new File(Constants.SDPATH + dirName);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		return dir;
	}

	/** Whether SDPATH holds fileName ("" for SDPATH itself). */
	public static boolean isFileExist(String fileName) {
		return new File(Constants.SDPATH + fileName).exists();
	}

	/** The file's bytes, or null when it cannot be read. */
	public static byte[] readFile(String path) {
		try {
			RandomAccessFile in = new RandomAccessFile(path, "r");
			byte[] bytes = new byte[(int) in.length()];
			in.readFully(bytes);
			in.close();
			return bytes;
		} catch (IOException e) {
			return null;
		}
	}

	/** Saves the bitmap as SDPATH + name + ".JPEG". */
	public static void saveBitmap(Bitmap bitmap, String name) {
		try {
			createSDDir("");
			FileOutputStream out = new FileOutputStream(new File(Constants.SDPATH, name + ".JPEG"));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void deleteFile(String dir, String name) {
		new File(dir, name).delete();
	}
}
