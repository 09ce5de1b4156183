/*
 * Callback for feed ads, receiving the views of all the ads that loaded in one list, delivered
 * together.
 */
package com.yd.base.interfaces;

import android.view.View;

import java.util.List;

/**
 * A feed ad list's listener: the ads' views to place among the feed, or failed.
 */
public interface AdViewFlowListener extends AdViewListener {
	void onAdDisplay(List<View> ads);
}
