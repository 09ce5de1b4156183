package cn.smssdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * A small working replacement for Mob's SMS verification SDK (not served by any registry): a
 * requested code is made and logged as if sent by SMS to the number, a submitted code is checked
 * against it, and the results reach the registered EventHandlers on a worker thread, as the SDK's
 * do. A wrong code fails with error 468, a malformed number with 603.
 */
public class SMSSDK {
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;
	public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	private static final Map<String, String> sent = new HashMap<String, String>();
	private static final Random random = new Random();

	public static synchronized void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static synchronized void unregisterEventHandler(EventHandler handler) {
		handlers.remove(handler);
	}

	public static synchronized void unregisterAllEventHandler() {
		handlers.clear();
	}

	/**
	 * Empty in this stub, as nothing here reads contacts; in Mob's SDK it sets whether reading
	 * contacts asks for permission.
	 */
	public static void setAskPermisionOnReadContact(boolean ask) {
	}

	/** Sends a new code to the phone number of that country code, digits only ("86"). */
	public static void getVerificationCode(String country, String phone) {
		if (!phone.matches("[0-9]{5,15}")) {
			after(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new Throwable("{\"status\":603,\"detail\":\"invalid phone number\"}"));
			return;
		}
		String code = String.format("%04d", random.nextInt(10000));
		synchronized (sent) {
			sent.put(key(country, phone), code);
		}
		Log.i("SMSSDK", "SMS to +" + key(country, phone) + ": your verification code is " + code);
		after(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, true);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		String expected;
		synchronized (sent) {
			expected = sent.get(key(country, phone));
		}
		if (code.equals(expected)) {
			after(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, new HashMap<String, Object>());
		} else {
			after(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("{\"status\":468,\"detail\":\"wrong verification code\"}"));
		}
	}

	/** The last code sent to that number, as its SMS reads. */
	public static String lastSms(String country, String phone) {
		synchronized (sent) {
			return sent.get(key(country, phone));
		}
	}

	private static String key(String country, String phone) {
		return country + " " + phone;
	}

	private static void after(final int event, final int result, final Object data) {
		final List<EventHandler> now;
		synchronized (SMSSDK.class) {
			now = new ArrayList<EventHandler>(handlers);
		}
		new Thread() {
			@Override
			public void run() {
				for (EventHandler handler : now) {
					handler.afterEvent(event, result, data);
				}
			}
		}.start();
	}
}
