package com.pelrinor.takephoto.model;

/**
 * A picture taken: its file, before and after compression (this package does not compress).
 */
public class TImage {
	private final String path;

	TImage(String path) {
		this.path = path;
	}

	public String getOriginalPath() {
		return path;
	}

	public String getCompressPath() {
		return path;
	}
}
