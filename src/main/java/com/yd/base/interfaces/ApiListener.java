/*
 * Callback through which AdRequester answers with a parsed media configuration, or with failure.
 */
package com.yd.base.interfaces;

import com.yd.base.pojo.AdRation;

/**
 * The answer to a configuration request.
 */
public interface ApiListener {
	void onSuccess(AdRation ration);

	void onFailed();
}
