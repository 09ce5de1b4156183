/*
 * Shows the back camera's preview on a SurfaceView and takes a picture whenever ACTION_SHUTTER
 * arrives. The camera is opened in onResume and released in onPause, so a shutter that arrives
 * while the screen is paused finds camera null and is ignored. The receiver stays registered from
 * onCreate to onDestroy. Each picture is written as a JPEG, and then the preview restarts.
 */
package com.pelrinor.fundobracelet.app.more.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The remote camera: a preview of the back camera; the band's shutter (ACTION_SHUTTER from
 * BluetoothUartService) takes a picture, saved to the phone's pictures folder.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback {
	/**
	 * Delivered through LocalBroadcastManager, so only broadcasts sent within this app reach the
	 * receiver.
	 */
	public static final String ACTION_SHUTTER = "com.pelrinor.camera.shutter";
	private static final String TAG = "CameraActivity";
	/**
	 * Non-null only between onResume and onPause.
	 */
	private Camera camera;

	private final BroadcastReceiver shutter = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (camera != null) {
				// With no shutter or raw callback, only the JPEG callback receives the data.
				camera.takePicture(null, null, new Camera.PictureCallback() {
					public void onPictureTaken(byte[] data, Camera taken) {
						save(data);
						// The preview stops after takePicture, so it is restarted here for the
						// next shot.
						taken.startPreview();
					}
				});
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		setContentView(preview);
		LocalBroadcastManager.getInstance(this).registerReceiver(shutter, new IntentFilter(ACTION_SHUTTER));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Camera.open() with no id opens the first back-facing camera.
		camera = Camera.open();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// Released on pause so that other apps can use the camera while this one is in the
			// background.
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(shutter);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Attaches the preview to the surface when the surface is first created, using the
			// camera opened in onResume.
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "no preview", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	private void save(byte[] picture) {
		// The shared pictures directory; mkdirs does nothing when it already exists.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		try {
			// The name is IMG_ followed by the current time in milliseconds, so each shot gets its
			// own file.
			FileOutputStream out = new FileOutputStream(new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg"));
			out.write(picture);
			out.close();
		} catch (IOException e) {
			// On failure the picture is dropped and only logged.
			Log.e(TAG, "picture not saved", e);
		}
	}
}
