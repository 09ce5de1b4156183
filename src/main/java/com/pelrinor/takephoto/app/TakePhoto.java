package com.pelrinor.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pelrinor.takephoto.model.CropOptions;
import com.pelrinor.takephoto.model.TResult;

/**
 * Takes a picture with the camera, or picks one from the gallery, then has it cropped.
 */
public interface TakePhoto {
	void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options);

	void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options);

	void onCreate(Bundle savedInstanceState);

	void onSaveInstanceState(Bundle outState);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	interface TakeResultListener {
		void takeSuccess(TResult result);

		void takeFail(TResult result, String msg);

		void takeCancel();
	}
}
