/*
 * Shows the given view in a dialog with a 24 dp close image pinned over its top end corner, and a
 * tap on that image dismisses the dialog. The image draws above the view because it is added to
 * the frame second.
 */
package com.yd.s2s;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yd.config.utils.DisplayUtil;
import com.yd.config.utils.ImageUtil;

/**
 * The own server's interstitial in a dialog, with a close button in its top right corner.
 */
public class S2sInterstitialDialog extends Dialog {

	public S2sInterstitialDialog(Activity activity, com.server.b.c ad) {
		super(activity);
		FrameLayout frame = new FrameLayout(activity);
		frame.addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ImageView close = new ImageView(activity);
		close.setImageBitmap(ImageUtil.getAssetsBitmap(activity, "close_ad_btn.png"));
		// dip2px turns 24 dp into pixels for the screen's density, so the button keeps one
		// physical size on every screen.
		int size = DisplayUtil.dip2px(activity, 24);
		frame.addView(close, new FrameLayout.LayoutParams(size, size, android.view.Gravity.TOP | android.view.Gravity.END));
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(frame);
	}
}
