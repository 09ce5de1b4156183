package no.nordicsemi.android.dfu;

/**
 * Hears a firmware update's progress (see DfuBaseService).
 */
public interface DfuProgressListener {
	/**
	 * Three callbacks only, where the library's interface also has ones for connecting, starting
	 * and aborting.
	 */
	void onProgressChanged(String deviceAddress, int percent);

	void onDfuCompleted(String deviceAddress);

	void onError(String deviceAddress, int error, String message);
}
