/*
 * Ad container view that keeps its close button through removeAllViews, places that button at the
 * right edge and caps its own measured size. The constructor sets both defaultWidth and
 * defaultHeight to the screen width from DisplayUtil. The close-button layout and the close-area
 * hit test both measure from defaultHeight, so both line up with the screen's right side.
 */
package com.yd.base.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yd.base.manager.AdViewManager;
import com.yd.base.pojo.Ration;
import com.yd.config.utils.DisplayUtil;
import com.yd.config.utils.ImageUtil;

import java.lang.ref.SoftReference;

public class AdContainerLayout extends RelativeLayout {
	private SoftReference<AdAdapter> adapterReference;
	private AdapterHolder adapterHolder;
	private Ration ration;
	private int defaultWidth = 854;
	private int defaultHeight = 480;
	public static final int CLOSE_BUTTON_ID = 1000001;
	/**
	 * Recomputed when setCloceBtn(true) adds the button; isInCloseArea reads whatever value is
	 * current.
	 */
	private int closeBtnSize = 38;
	private double scale;
	/**
	 * Zero means no cap in onMeasure; the same holds for maxHeight.
	 */
	private int maxWidth = 0;
	private int maxHeight = 0;
	private SoftReference<AdViewManager> managerReference;

	public AdContainerLayout(Context context, AdViewManager manager) {
		super(context);
		defaultHeight = DisplayUtil.getMobileWidth(context.getApplicationContext());
		defaultWidth = DisplayUtil.getMobileWidth(context.getApplicationContext());
		managerReference = new SoftReference<>(manager);
	}

	public void setRation(Ration ration) {
		this.ration = ration;
	}

	public void setAdapter(AdAdapter adapter, AdapterHolder adapterHolder) {
		adapterReference = new SoftReference<>(adapter);
		this.adapterHolder = adapterHolder;
	}

	@Override
	public void removeAllViews() {
		int childCount = getChildCount();
		// Iterate backwards so removals do not shift the remaining indices
		for (int i = childCount - 1; i >= 0; i--) {
			// Every child except the close button is removed, so the button survives a content
			// swap.
			if (getChildAt(i) != null && getChildAt(i).getId() != AdContainerLayout.CLOSE_BUTTON_ID) {
				removeViewAt(i);
			}
		}
	}


	private boolean isInCloseArea(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		int heightMesWi = getHeight();
		// The close area is the button's box widened by this margin; for example, scale 1.5 gives
		// (int) 3.0 * 2 = 6 px.
		int offset = (int) (scale * 2) * 2;
		// Example: defaultHeight 1080, closeBtnSize 56, view height 200 and offset 6 give x in
		// [962, 1077] and y in [66, 134], which reaches two button widths left of the edge.
		int xlf = defaultHeight - closeBtnSize * 2 - offset;
		int xrf = defaultHeight - offset / 2;
		int yuf = heightMesWi / 2 - closeBtnSize / 2 - offset;
		int ydf = heightMesWi / 2 + closeBtnSize / 2 + offset;
		if (x >= xlf && x <= xrf && y >= yuf && y <= ydf) {
			return true;
		} else {
			return false;
		}
	}

	public void setCloceBtn(boolean isShow) {
		if (!isShow) {
			// Found by its fixed id, so hiding a button that is not present does nothing.
			View closeButton = findViewById(AdContainerLayout.CLOSE_BUTTON_ID);
			if (closeButton != null) {
				removeView(closeButton);
			}
		} else {
			// For example, defaultHeight 1080 gives 1080 / 6.4 = 168.75, then / 3 = 56.25,
			// truncated to 56 px.
			closeBtnSize = (int) ((defaultHeight / 6.4) / 3);
			ImageView closeView = new ImageView(getContext());
			closeView.setId(AdContainerLayout.CLOSE_BUTTON_ID);
			closeView.setClickable(true);
			closeView.setBackgroundDrawable(new BitmapDrawable(ImageUtil.getAssetsBitmap(getContext(),
					"close_ad_btn.png")));
			// close button at the right edge, vertically centered
			RelativeLayout.LayoutParams clsBtnLp = new RelativeLayout.LayoutParams(
					closeBtnSize, closeBtnSize);
			// With the numbers above the margin is 1080 - 56 - 2 = 1022, leaving a 2 px gap at the
			// right edge.
			clsBtnLp.leftMargin = defaultHeight - closeBtnSize - 2;
			clsBtnLp.addRule(RelativeLayout.CENTER_VERTICAL);
			addView(closeView, clsBtnLp);
		}
	}

	/**
	 * Caps the measured size at maxWidth / maxHeight when those limits are set.
	 *
	 * @param widthMeasureSpec
	 * @param heightMeasureSpec
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int newWidthMeasureSpec = widthMeasureSpec;
		int newHeightMeasureSpec = heightMeasureSpec;
		int widthSize = MeasureSpec.getSize(newWidthMeasureSpec);
		int heightSize = MeasureSpec.getSize(newHeightMeasureSpec);
		// A limit applies only when it is set and the parent spec exceeds it, and the mode becomes
		// AT_MOST so the view may still come out smaller; for example, maxWidth 600 against a 1080
		// spec yields AT_MOST 600.
		if (maxWidth > 0 && widthSize > maxWidth) {
			newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
		}
		if (maxHeight > 0 && heightSize > maxHeight) {
			newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
		}
		super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
	}
}
