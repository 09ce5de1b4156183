package com.pelrinor.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.pelrinor.takephoto.model.CropOptions;
import com.pelrinor.takephoto.model.TResult;
import com.pelrinor.takephoto.uitl.TUriParse;

import java.io.File;

/**
 * TakePhoto through the phone's camera, gallery and crop screens: the picture is written to the
 * output URI (a file, handed to those screens through the app's file provider), and the crop screen
 * writes its result there too.
 */
public class TakePhotoImpl implements TakePhoto {
	public static final int CAPTURE = 1004;
	public static final int PICK = 1002;
	public static final int CROP = 1003;
	private final Activity activity;
	private final TakeResultListener listener;
	private Uri outPutUri;
	private CropOptions options;

	public TakePhotoImpl(Activity activity, TakeResultListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
		this.outPutUri = outPutUri;
		this.options = options;
		activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, shared(outPutUri))
				.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), CAPTURE);
	}

	@Override
	public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
		this.outPutUri = outPutUri;
		this.options = options;
		activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), PICK);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			outPutUri = savedInstanceState.getParcelable("outPutUri");
			options = (CropOptions) savedInstanceState.getSerializable("cropOptions");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("outPutUri", outPutUri);
		outState.putSerializable("cropOptions", options);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != CAPTURE && requestCode != PICK && requestCode != CROP) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			listener.takeCancel();
		} else if (requestCode == CROP) {
			listener.takeSuccess(TResult.of(outPutUri.getPath()));
		} else if (requestCode == PICK && (data == null || data.getData() == null)) {
			listener.takeFail(TResult.of(null), "no picture picked");
		} else {
			crop(requestCode == PICK ? data.getData() : shared(outPutUri));
		}
	}

	private void crop(Uri picture) {
		Intent intent = new Intent("com.android.camera.action.CROP").setDataAndType(picture, "image/*")
				.putExtra("crop", "true").putExtra("aspectX", options.getAspectX()).putExtra("aspectY", options.getAspectY())
				.putExtra("outputX", options.getOutputX()).putExtra("outputY", options.getOutputY())
				.putExtra(MediaStore.EXTRA_OUTPUT, shared(outPutUri))
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, CROP);
	}

	private Uri shared(Uri file) {
		return TUriParse.getUriForFile(activity, new File(file.getPath()));
	}
}
