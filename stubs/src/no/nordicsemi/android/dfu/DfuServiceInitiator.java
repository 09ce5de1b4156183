package no.nordicsemi.android.dfu;

import android.content.Context;
import android.content.Intent;

/**
 * Starts a firmware update of a band (see DfuBaseService).
 */
public class DfuServiceInitiator {
	private final String address;
	private String zip;

	public DfuServiceInitiator(String deviceAddress) {
		address = deviceAddress;
	}

	public DfuServiceInitiator setZip(String path) {
		zip = path;
		return this;
	}

	/**
	 * Returns nothing, where the library's start returns a DfuServiceController.
	 */
	public void start(Context context, Class<? extends DfuBaseService> service) {
		context.startService(new Intent(context, service).putExtra(DfuBaseService.EXTRA_ADDRESS, address)
				.putExtra(DfuBaseService.EXTRA_FILE, zip));
	}
}
