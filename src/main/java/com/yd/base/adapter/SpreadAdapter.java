/*
 * Splash-screen adapter base. isConfigDataReady checks the listener, activity, container
 * visibility and skip view size before an ad is requested. onYdAdSuccess reports the display,
 * shows the skip view and calls onSuccess, which starts a java.util.Timer that posts one message
 * per second. A main-looper Handler turns those messages into the skip view's countdown text. When
 * the count runs out, it cancels the timer and fires onAdClose once.
 */
package com.yd.base.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yd.base.interfaces.AdViewSpreadListener;
import com.yd.base.manager.AdViewManager;
import com.yd.base.manager.AdViewSpreadManager;
import com.yd.base.pojo.AdPlace;
import com.yd.base.pojo.Ration;
import com.yd.base.util.AdViewUtil;
import com.yd.config.exception.YdError;
import com.yd.config.utils.DisplayUtil;
import com.yd.config.utils.LogcatUtil;

import java.util.Timer;
import java.util.TimerTask;

public abstract class SpreadAdapter extends AdAdapter {

	protected ViewGroup viewGroup;
	protected AdViewSpreadListener listener;
	protected AdPlace adPlace;
	protected TextView skipView;
	/**
	 * The %s slot takes the seconds left, shown in red before a white skip label.
	 */
	private final String htmlText = "<font color='#df112a'>%s</font><font color='#ffffff'>| 跳过</font>";
	private final String enHtmlText = "<font color='#df112a'>%s</font><font color='#ffffff'>| Skip</font>";
	/**
	 * Guards cancelTimer so that onAdClose is delivered at most once.
	 */
	protected boolean isTickCancel = false;
	protected View.OnClickListener skipClickListener;
	private static final int WHAT = 111;
	private int secondsUntilFinished = 5;
	private Timer mTimer;
	private TimerTask mTimerTask;
	// Counts down once per second on the main thread and closes the ad when done
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == WHAT) {
				// Starting from 5, the first five messages show 5 down to 1. The sixth finds 0,
				// shows nothing and drops the count to -1, which closes the ad about five seconds
				// after onSuccess.
				if (secondsUntilFinished > 0) {
					doOnTick(secondsUntilFinished);
				}
				secondsUntilFinished--;

				if (secondsUntilFinished < 0) {
					cancelTimer();
				}
			}
		}
	};

	private void cancelTimer() {
		if (!isTickCancel) {
			isTickCancel = true;
			if (listener == null) {
				return;
			}
			listener.onAdClose();
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	@Override
	protected void initAdapter(Context context, AdViewManager manager, Ration ration) {
		super.initAdapter(context, manager, ration);
		this.activity = (Activity) context;
		this.ration = ration;
		this.key = ((AdViewSpreadManager) adViewManagerReference.get()).key;
		this.uuid = ((AdViewSpreadManager) adViewManagerReference.get()).uuid;
		listener = (AdViewSpreadListener) manager.getAdInterface(key, "_spread");
	}

	protected boolean isConfigDataReady() {
		if (listener == null) {
			LogcatUtil.getInstance().info("回调监听未初始化");
			return false;
		}

		if (this.activity == null) {
			listener.onAdFailed(new YdError("未能获取到上下文"));
			return false;
		}
		this.adPlace = this.ration.adplaces.get(0);
		viewGroup = ((AdViewSpreadManager) adViewManagerReference.get()).viewGroup;
		skipView = ((AdViewSpreadManager) adViewManagerReference.get()).skipView;
		skipClickListener = ((AdViewSpreadManager) adViewManagerReference.get()).skipClickListener;
		// A null container or skip view fails with no callback, while an invisible container or a
		// skip view under 3 dp on either side goes to disposeError.
		if (viewGroup == null) {
			return false;
		}
		if (viewGroup.getVisibility() != View.VISIBLE) {
			disposeError(new YdError(7424, "开屏容器不可见"));
			return false;
		}
		if (skipView == null) {
			return false;
		}
		// Measured size stays zero until the skip view has been measured, so a view not yet
		// measured fails this check.
		int measuredWidth = skipView.getMeasuredWidth();
		int measuredHeight = skipView.getMeasuredHeight();
		if (measuredWidth < DisplayUtil.dip2px(activity, 3.0F) || measuredHeight < DisplayUtil.dip2px(activity, 3.0F)) {
			disposeError(new YdError(7425, "跳过按钮宽高小于3dp"));
			return false;
		}
		return true;
	}

	protected abstract void disposeError(YdError error);

	protected void onYdAdSuccess() {
		if (listener == null) {
			return;
		}
		listener.onAdDisplay();
		// The skip view is shown and wired only when the manager supplied both the view and its
		// click listener.
		if (skipView != null && skipClickListener != null) {
			skipView.setVisibility(View.VISIBLE);
			skipView.setOnClickListener(skipClickListener);

		}
		onSuccess();
	}

	protected void onYdAdClick() {
		if (listener == null) {
			return;
		}
		listener.onAdClick();
	}


	@Override
	protected void onSuccess() {
		super.onSuccess();
		// The Timer thread cannot touch views, so each tick only posts a message to mHandler on
		// the main looper. Any earlier timer and task are cancelled first so that only one
		// countdown runs.
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = WHAT;
				mHandler.sendMessage(message);
			}
		};
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	private void doOnTick(int second) {
		if (skipView != null) {
			// For example, second 3 formats the red part as "3s ", followed by the Chinese skip
			// label on zh-CN systems or "| Skip" otherwise.
			if ("zh-CN".equals(AdViewUtil.getInstance().getSysLanguage(activity))) {
				skipView.setText(Html.fromHtml(String.format(htmlText, second + "s ")));
			} else {
				skipView.setText(Html.fromHtml(String.format(enHtmlText, second + "s ")));
			}
		}
	}
}
