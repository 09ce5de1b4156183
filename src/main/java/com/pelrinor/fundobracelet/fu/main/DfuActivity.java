/*
 * Reads the band's address from "address" in "connDevice" and the zip path from the intent, then
 * starts the DFU library's service and listens to it until this screen is destroyed. Progress
 * drives the bar. Completion and errors update the state text and the failure mark.
 */
package com.pelrinor.fundobracelet.fu.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrinor.fundobracelet.R;
import com.pelrinor.utils.PreferencesUtils;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * Sends the firmware package (extra "filePath") to the connected band through Nordic's DFU, and
 * shows its progress. A failed update keeps the band's address under "nordic_dfu_failure", so
 * that the mine tab offers the update again.
 */
public class DfuActivity extends Activity implements DfuProgressListener {
	private ProgressBar progress;
	private TextView state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dfu);
		progress = (ProgressBar) findViewById(R.id.dfu_progress);
		state = (TextView) findViewById(R.id.dfu_state);
		// Registered before the update starts, so no early progress event is missed.
		DfuServiceListenerHelper.registerProgressListener(this, this);
		// The address is empty when no band has been stored.
		String address = getSharedPreferences("connDevice", Context.MODE_PRIVATE).getString("address", "");
		// DfuService is the service class from this package that the initiator runs.
		new DfuServiceInitiator(address).setZip(getIntent().getStringExtra("filePath")).start(this, DfuService.class);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the listener is removed; the update itself is not cancelled here.
		DfuServiceListenerHelper.unregisterProgressListener(this, this);
	}

	@Override
	public void onProgressChanged(String deviceAddress, int percent) {
		// The library reports the progress as a percentage.
		progress.setProgress(percent);
	}

	@Override
	public void onDfuCompleted(String deviceAddress) {
		// Replaces the failure mark with null once the update completes.
		PreferencesUtils.putString(this, "nordic_dfu_failure", null);
		state.setText(R.string.dfu_completed);
	}

	@Override
	public void onError(String deviceAddress, int error, String message) {
		// The error code and message are not kept.
		PreferencesUtils.putString(this, "nordic_dfu_failure", deviceAddress);
		state.setText(R.string.dfu_failed);
	}
}
