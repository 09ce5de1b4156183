/*
 * Uses the platform's horizontal progress style, so a percentage from 0 to 100 can be passed
 * straight to setProgress.
 */
package com.pelrinor.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar from 0 to 100.
 */
public class LoadProgress extends ProgressBar {

	public LoadProgress(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setMax(100);
	}
}
