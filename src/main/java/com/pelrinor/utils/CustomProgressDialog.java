package com.pelrinor.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog with a text, cancelable or not.
 */
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context, String text, boolean cancelable) {
		super(context);
		setMessage(text);
		setCancelable(cancelable);
	}
}
