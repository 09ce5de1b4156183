/*
 * Setters store into volatile fields and call postInvalidate, and onDraw reads them to paint a
 * full background ring with the progress arc over it.
 */
package com.pelrinor.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelrinor.fundobracelet.R;

/**
 * A ring that fills clockwise from the top with progress out of max. Both may be set from any
 * thread.
 */
public class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private volatile int max = 100;
	private volatile int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		// Only the top is clamped, so a progress above max draws a full ring.
		this.progress = Math.min(progress, max);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = Math.min(getWidth(), getHeight()) / 12f;
		paint.setStrokeWidth(width);
		// The oval is inset by a full stroke width, leaving half a stroke of margin: a 240 px view
		// gets a 20 px stroke on the box 20..220. Progress 25 of 100 sweeps 90° clockwise from the
		// top, and a max of 0 or less draws no arc.
		oval.set(width, width, getWidth() - width, getHeight() - width);
		paint.setColor(getResources().getColor(R.color.ring_background));
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(getResources().getColor(R.color.accent));
		canvas.drawArc(oval, -90, max <= 0 ? 0 : 360f * progress / max, false, paint);
	}
}
