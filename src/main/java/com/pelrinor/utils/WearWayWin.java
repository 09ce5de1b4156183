/*
 * A focusable popup with a radio group and two buttons. It keeps the label string of the chosen
 * hand in wearWay, so the caller reads wearWay when its confirm click arrives.
 */
package com.pelrinor.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.pelrinor.fundobracelet.R;

/**
 * The choice of the hand that wears the band, from the bottom of the screen; wearWay holds the
 * chosen hand's label, and its confirm and cancel buttons go to the listener.
 */
public class WearWayWin extends PopupWindow {
	public String wearWay;

	public WearWayWin(final Activity activity, View.OnClickListener listener) {
		// The last argument, true, makes the popup focusable, so it takes touches and the back key
		// while it is shown.
		super(LayoutInflater.from(activity).inflate(R.layout.wear_way_win, null), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		// The default is left hand, matching the case where the user confirms without touching the
		// group.
		wearWay = activity.getString(R.string.left_hand);
		((RadioGroup) view.findViewById(R.id.rg_wear_way)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than rb_right_hand maps to the left-hand label.
				wearWay = activity.getString(checkedId == R.id.rb_right_hand ? R.string.right_hand : R.string.left_hand);
			}
		});
		// Confirm and cancel share one listener, which must tell them apart by view id.
		view.findViewById(R.id.tv_confirm).setOnClickListener(listener);
		view.findViewById(R.id.tv_cancel).setOnClickListener(listener);
	}
}
