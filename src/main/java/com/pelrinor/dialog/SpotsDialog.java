/*
 * Shows a platform spinner as its only content. As it is not cancelable, Back does not close it,
 * so code must dismiss it.
 */
package com.pelrinor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * The loading dialog: a spinning progress indicator.
 */
public class SpotsDialog extends Dialog {

	public SpotsDialog(Context context) {
		super(context);
		setContentView(new ProgressBar(context));
		setCancelable(false);
	}
}
