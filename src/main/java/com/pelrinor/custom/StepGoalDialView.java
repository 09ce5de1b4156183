/*
 * The touch angle, measured clockwise from the top, picks the goal and is kept for drawing the
 * arc. Every touch event reports the new choice, and attaching to a window reports the goal saved
 * in "loginbase". Receivers get the step count as text.
 */
package com.pelrinor.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelrinor.fundobracelet.R;

/**
 * The step goal's dial: turning it round from the top picks 1,000 to 50,000 steps, by 100. It starts
 * at the saved goal. That goal and each choice are broadcast as "broadcast_action" with "stepcount"
 * (text) and "stepangle" (degrees).
 */
public class StepGoalDialView extends View {
	private static final int MIN = 1000;
	/**
	 * 490 steps of 100 above MIN reach 1,000 + 49,000 = 50,000.
	 */
	private static final int STEPS = 490;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float angle;
	private final int goal;

	public StepGoalDialView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		goal = context.getSharedPreferences("loginbase", Context.MODE_PRIVATE).getInt("goal", 10000);
		// The saved goal maps back to its angle: the default of 10,000 gives 360 × 9,000 / 49,000
		// ≈ 66.1°.
		angle = 360f * (goal - MIN) / (STEPS * 100);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// atan2 of the x offset against the upward y offset gives 0° at the top and 90° to the
		// right. A touch left of centre comes out as -90 and becomes 270.
		double degrees = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
		angle = (float) (degrees < 0 ? degrees + 360 : degrees);
		// A touch at 90° gives 90 / 360 × 490 = 122.5, rounded to 123, so 13,300 steps.
		report(MIN + Math.round(angle / 360 * STEPS) * 100);
		invalidate();
		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		report(goal);
	}

	private void report(int steps) {
		getContext().sendBroadcast(new Intent("broadcast_action").putExtra("stepcount", String.valueOf(steps)).putExtra("stepangle", angle));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = Math.min(getWidth(), getHeight()) / 12f;
		RectF oval = new RectF(width, width, getWidth() - width, getHeight() - width);
		paint.setStrokeWidth(width);
		paint.setColor(getResources().getColor(R.color.ring_background));
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(getResources().getColor(R.color.accent));
		canvas.drawArc(oval, -90, angle, false, paint);
	}
}
