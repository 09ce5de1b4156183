/*
 * Base callback shared by every ad listener type, carrying only the failure event.
 */
package com.yd.base.interfaces;

import com.yd.config.exception.YdError;

/**
 * What every ad's listener hears: its failure.
 */
public interface AdViewListener {
	void onAdFailed(YdError error);
}
