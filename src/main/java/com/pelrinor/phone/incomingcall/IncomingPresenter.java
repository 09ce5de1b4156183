package com.pelrinor.phone.incomingcall;

import android.content.Context;
import android.telecom.TelecomManager;

import com.pelrinor.BTNotificationApplication;

/**
 * Acts on the ringing call.
 */
public class IncomingPresenter {

	/** Ends the ringing call (the system asks for the permission to answer calls). */
	public void rejectCall() {
		((TelecomManager) BTNotificationApplication.getInstance().getSystemService(Context.TELECOM_SERVICE)).endCall();
	}
}
