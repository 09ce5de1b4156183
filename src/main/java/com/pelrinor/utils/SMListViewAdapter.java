/*
 * Binds a list of alarm maps to reusable row views and routes taps back to the caller with the row
 * position. getView inflates a row only when no recycled view is offered, and caches its child
 * views in a ViewHolder stored as the row's tag. It fills the texts and the switch image from the
 * map, then tags the switch image and the time text with the current position. MyClickListener
 * reads that tag back, so the caller's myOnClick gets the position without looking it up.
 */
package com.pelrinor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrinor.fundobracelet.R;

import java.util.List;
import java.util.Map;

public class SMListViewAdapter extends BaseAdapter {
    public static final String TAG = "SMListViewAdapter";

    private LayoutInflater mInflater;
	/**
	 * The list is held by reference, not copied, so changes made by the caller appear once the
	 * adapter is told its data changed.
	 */
	private List<Map<String, Object>> alarmList;
	private Context context;
	private MyClickListener mListener;

    private String weekRepeatStr = null;

	public SMListViewAdapter(Context context,List<Map<String, Object>> alarmList, MyClickListener listener) {
		this.context = context;
		this.alarmList = alarmList;
		mInflater = LayoutInflater.from(context);
		this.mListener = listener;
	}

	@Override
	public int getCount() {
		return alarmList.size();
	}

	@Override
	public Object getItem(int position) {
		return alarmList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when items are inserted or removed.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so layout params from the item layout's root are not
			// applied by a parent.
			convertView = mInflater.inflate(R.layout.activity_alarm_clock_item, null);
			holder.textAlarmTime = (TextView) convertView.findViewById(R.id.alarm_clock_datetime);
			holder.textDatetimeFormat = (TextView) convertView.findViewById(R.id.alarm_clock_datetime_format);
			holder.textWeeksRepeat = (TextView) convertView.findViewById(R.id.text_weeks_repeat);
			holder.ivAlarmEnable = (ImageView) convertView.findViewById(R.id.imageview_setting_datetime_sys);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each map must hold "alarm_clock_datetime" and "alarm_clock_datetime_format"; a missing
		// key gives null, and toString then throws.
		holder.textAlarmTime.setText(alarmList.get(position)
				.get("alarm_clock_datetime").toString());
		holder.textDatetimeFormat.setText(alarmList.get(position)
				.get("alarm_clock_datetime_format").toString());

		weekRepeatStr = alarmList.get(position).get("alarm_clock_repeat_setting_week").toString();
		if (weekRepeatStr != null) {
			holder.textWeeksRepeat.setText(weekRepeatStr);
		}
		// "type" must be a Boolean, since the cast unboxes it; true shows switch_open.
		boolean b = (Boolean) alarmList.get(position).get("type");

		holder.ivAlarmEnable.setImageResource(b ? R.mipmap.switch_open : R.mipmap.switch_close);
		holder.ivAlarmEnable.setOnClickListener(mListener);
		// The position tag is reset on every bind because a recycled row still carries the
		// position of the item it showed before.
		holder.ivAlarmEnable.setTag(position);

		holder.textAlarmTime.setOnClickListener(mListener);
		holder.textAlarmTime.setTag(position);

		return convertView;
	}
	public final class ViewHolder {
		public TextView textAlarmTime;
		public TextView textDatetimeFormat;
		public TextView textWeeksRepeat;
		public ImageView ivAlarmEnable;
	}

	public static abstract class MyClickListener implements
			android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag must be the Integer set in getView; any other view tag would fail this cast.
			myOnClick((Integer) v.getTag(), v);
		}

		public abstract void myOnClick(int position, View view);
	}
}
