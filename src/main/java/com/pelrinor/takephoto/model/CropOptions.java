package com.pelrinor.takephoto.model;

import java.io.Serializable;

/**
 * How a picture is cropped: its aspect ratio and output size.
 */
public class CropOptions implements Serializable {
	private int aspectX;
	private int aspectY;
	private int outputX;
	private int outputY;
	private boolean withOwnCrop;

	public int getAspectX() {
		return aspectX;
	}

	public int getAspectY() {
		return aspectY;
	}

	public int getOutputX() {
		return outputX;
	}

	public int getOutputY() {
		return outputY;
	}

	public boolean isWithOwnCrop() {
		return withOwnCrop;
	}

	public static class Builder {
		private final CropOptions options = new CropOptions();

		public Builder setAspectX(int aspectX) {
			options.aspectX = aspectX;
			return this;
		}

		public Builder setAspectY(int aspectY) {
			options.aspectY = aspectY;
			return this;
		}

		public Builder setOutputX(int outputX) {
			options.outputX = outputX;
			return this;
		}

		public Builder setOutputY(int outputY) {
			options.outputY = outputY;
			return this;
		}

		/** false: the phone's own crop screen does the crop. */
		public Builder setWithOwnCrop(boolean withOwnCrop) {
			options.withOwnCrop = withOwnCrop;
			return this;
		}

		public CropOptions create() {
			return options;
		}
	}
}
