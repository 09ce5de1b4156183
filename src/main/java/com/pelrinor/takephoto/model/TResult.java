package com.pelrinor.takephoto.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures a take produced.
 */
public class TResult {
	private final List<TImage> images = new ArrayList<TImage>();

	/** The result of one picture at path, or of none for a null path. */
	public static TResult of(String path) {
		TResult result = new TResult();
		if (path != null) {
			result.images.add(new TImage(path));
		}
		return result;
	}

	public List<TImage> getImages() {
		return images;
	}

	public TImage getImage() {
		return images.isEmpty() ? null : images.get(0);
	}
}
