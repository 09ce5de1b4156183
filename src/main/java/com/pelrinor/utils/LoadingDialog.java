/*
 * The constructor sets the message, so callers only have to call show().
 */
package com.pelrinor.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog with a message.
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context, String message) {
		super(context);
		setMessage(message);
	}
}
