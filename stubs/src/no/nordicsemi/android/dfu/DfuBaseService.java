package no.nordicsemi.android.dfu;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for Nordic's DFU library (its served versions need AndroidX, which no registry here
 * serves). A band's bootloader is a device, so this service only checks the firmware package (a
 * zip holding an image, ".bin" or ".hex") and reports progress, completion or the error to the
 * listeners of DfuServiceListenerHelper.
 */
public abstract class DfuBaseService extends IntentService {
	public static final int ERROR_FILE_INVALID = 4098;
	static final String EXTRA_ADDRESS = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS";
	static final String EXTRA_FILE = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH";

	public DfuBaseService() {
		super("DfuBaseService");
	}

	/** The screen that the progress notification opens. */
	protected abstract Class<? extends Activity> getNotificationTarget();

	@Override
	protected void onHandleIntent(Intent intent) {
		String address = intent.getStringExtra(EXTRA_ADDRESS);
		long image = 0;
		try {
			ZipFile zip = new ZipFile(intent.getStringExtra(EXTRA_FILE));
			for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
				if (entry.getName().endsWith(".bin") || entry.getName().endsWith(".hex")) {
					image += entry.getSize();
				}
			}
			zip.close();
		} catch (Exception e) {
			image = 0;
		}
		if (image <= 0) {
			DfuServiceListenerHelper.error(address, ERROR_FILE_INVALID, "invalid firmware package");
			return;
		}
		// Steps through 0, 25, 50, 75 and 100 at once, while the library's progress follows the
		// bytes sent to the device.
		for (int percent = 0; percent <= 100; percent += 25) {
			DfuServiceListenerHelper.progress(address, percent);
		}
		DfuServiceListenerHelper.completed(address);
	}
}
