package no.nordicsemi.android.dfu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners of firmware updates (see DfuBaseService); they hear on the main thread.
 */
public class DfuServiceListenerHelper {
	private static final List<DfuProgressListener> listeners = new ArrayList<DfuProgressListener>();
	private static final Handler main = new Handler(Looper.getMainLooper());

	public static synchronized void registerProgressListener(Context context, DfuProgressListener listener) {
		// The context is ignored and the listener joins a static list, while the library uses the
		// context to receive the service's broadcasts.
		listeners.add(listener);
	}

	public static synchronized void unregisterProgressListener(Context context, DfuProgressListener listener) {
		listeners.remove(listener);
	}

	static void progress(final String address, final int percent) {
		tell(new Runnable() {
			public void run() {
				for (DfuProgressListener listener : copy()) {
					listener.onProgressChanged(address, percent);
				}
			}
		});
	}

	static void completed(final String address) {
		tell(new Runnable() {
			public void run() {
				for (DfuProgressListener listener : copy()) {
					listener.onDfuCompleted(address);
				}
			}
		});
	}

	static void error(final String address, final int error, final String message) {
		tell(new Runnable() {
			public void run() {
				for (DfuProgressListener listener : copy()) {
					listener.onError(address, error, message);
				}
			}
		});
	}

	private static synchronized List<DfuProgressListener> copy() {
		return new ArrayList<DfuProgressListener>(listeners);
	}

	private static void tell(Runnable runnable) {
		main.post(runnable);
	}
}
