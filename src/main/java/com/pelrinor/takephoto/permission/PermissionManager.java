package com.pelrinor.takephoto.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.pelrinor.takephoto.app.TakePhoto;
import com.pelrinor.takephoto.model.InvokeParam;
import com.pelrinor.takephoto.model.TContextWrap;
import com.pelrinor.takephoto.model.TResult;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The permissions a pick needs: the camera and storage for a capture, storage for the gallery.
 */
public class PermissionManager {
	public static final int REQUEST = 2000;

	public enum TPermissionType {
		GRANTED, DENIED, WAIT
	}

	/** GRANTED, or WAIT after asking the user for what is missing. */
	public static TPermissionType checkPermission(TContextWrap contextWrap, Method method) {
		Activity activity = contextWrap.getActivity();
		List<String> missing = new ArrayList<String>();
		String[] needed = method.getName().contains("Capture")
				? new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE }
				: new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		for (String permission : needed) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			return TPermissionType.GRANTED;
		}
		ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST);
		return TPermissionType.WAIT;
	}

	public static TPermissionType onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST) {
			return TPermissionType.WAIT;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return TPermissionType.DENIED;
			}
		}
		return TPermissionType.GRANTED;
	}

	/** Makes the held-back call once granted; tells the listener when denied. */
	public static void handlePermissionsResult(Activity activity, TPermissionType type, InvokeParam invokeParam,
			TakePhoto.TakeResultListener listener) {
		if (type == TPermissionType.GRANTED && invokeParam != null) {
			try {
				invokeParam.invoke();
			} catch (Exception e) {
				listener.takeFail(TResult.of(null), e.toString());
			}
		} else if (type == TPermissionType.DENIED) {
			listener.takeFail(TResult.of(null), "permission denied");
		}
	}
}
