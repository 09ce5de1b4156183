/*
 * A downward drag past the touch slop is taken from the children by onInterceptTouchEvent.
 * onTouchEvent then gets the rest and calls the listener on release if the finger ended more than
 * a quarter of the height below where it went down.
 */
package com.pelrinor.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical container that asks its listener to refresh when it is pulled down by more than a
 * quarter of its height. The refresh ends by itself: the listener's work goes on in the
 * background.
 */
public class PullToRefreshView extends LinearLayout {
	private OnRefreshListener listener;
	private float downY;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// downY is shared with onTouchEvent: once the drag is intercepted, no new down event
			// arrives there, so the pull is measured from this first touch.
			downY = event.getY();
		}
		return event.getAction() == MotionEvent.ACTION_MOVE
				&& event.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP && event.getY() - downY > getHeight() / 4f && listener != null) {
			listener.onRefresh();
		}
		return true;
	}
}
