package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the zxing scan screen (scanning needs a camera, a device): it returns at once with
 * "result_type" CodeUtils.RESULT_FAILED, as a scan that read no code.
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns a failed scan with an empty text at once, where the library's screen reads a
		// code through the camera.
		Bundle bundle = new Bundle();
		bundle.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_FAILED);
		bundle.putString(CodeUtils.RESULT_STRING, "");
		setResult(RESULT_OK, new Intent().putExtras(bundle));
		finish();
	}
}
