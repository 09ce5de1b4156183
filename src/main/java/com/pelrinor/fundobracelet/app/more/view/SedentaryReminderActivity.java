/*
 * Edits the sedentary reminder: an hour range, a threshold value, a sitting time and the weekdays
 * it repeats on, then sends them to the bracelet. initView restores the last saved values from the
 * "settingNotice" preferences. initGoals builds the four pickers and switches the button to save
 * mode whenever a pick changes. dialog edits the weekday flags and keeps a backup copy so a cancel
 * can undo them. Pressing the button validates the range and packs an eight-byte payload for
 * command 0x06. Only when the send succeeds are all values written back to preferences and the
 * button toggled between save and close.
 */
package com.pelrinor.fundobracelet.app.more.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrinor.base.BaseActivity;
import com.pelrinor.custom.PickerView;
import com.pelrinor.fundobracelet.BluetoothUartService;
import com.pelrinor.fundobracelet.R;
import com.pelrinor.utils.DialogUtils;
import com.pelrinor.utils.ToastManage;

import java.util.ArrayList;
import java.util.List;

public class SedentaryReminderActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = SedentaryReminderActivity.class.getName();
	/**
	 * Filled in initView from string resources, Monday first; the dialog and the saved 1-based day
	 * numbers both index into it.
	 */
	private String[] WEEKDAY_NAMES; // 设置重复星期列表内容
	private PickerView mSelectStart; // 设置开始值
	private PickerView mSelectStop; // 结束
	private PickerView mSelectTimes; // 久坐时间
	private PickerView mSelectThreshold; // 阀值
	private TextView tvRepeatSettingWeek; // 重复设置,默认都不选中
	private Button btnOpen; // 按钮
	private SharedPreferences sp; // 存数据
	private SharedPreferences bleSP; // 连接状态
	private String startStr = ""; // 记录用户选择的开始时间
	private String stopStr = ""; // 记录用户选择的结束时间
	private String thresholdStr = "";
	private String timesStr = "";

	private byte[] buffer;

	private int length;
	/**
	 * Index 0 is Monday through index 6 Sunday, matching the WEEKDAY_NAMES order.
	 */
	boolean[] weekdaySelectedBooleans = new boolean[] {
	// 记录用户选择的重复时间
			false, false, false, false, false, false, false };
	/**
	 * Snapshot taken at load and on each dialog confirm; cancelling copies it back over the live
	 * flags.
	 */
	boolean[] weekdaySelectedBooleansBackup; // 深拷贝
	private List<String> dataWeek; // 刷新“重复”文本区域

	int sedentaryTime; // 久坐阀值时间
	int sedentaryValue; // 阀值
	int startTime; // 开始
	int stopTime; // 结束
	byte sedentaryEnable = 0x01;// 是否开启久坐
	byte cycle = 0; // 重复运动 七天的那七个数据
	/**
	 * Only the first seven entries are ever written, so index 7 stays 0 and appears only in the
	 * log output.
	 */
	byte[] cycleIndexs = { 0, 0, 0, 0, 0, 0, 0, 0 }; // 重复时间
	private boolean isConnDevice; // 是否连接手环标志符
	private boolean isOpening;

	private byte command;
	/**
	 * True means the button is in save mode and a send switches the reminder on; false means close
	 * mode and a send switches it off. Only updateSaveBtnState sets it.
	 */
	private boolean isSave = false; // 设置按键文本标识

	private int thresholdTimeIndex; // 设置时间
	private int startIndex = 0; // 开始时间
	private int stopIndex = 0; // 结束时间
	private int thresholdIndex = 0;

	/**
	 * Ticks in the dialog write straight into weekdaySelectedBooleans. OK rebuilds the repeat
	 * label, puts the button in save mode and refreshes the backup. Cancel or back clones the
	 * backup over the live array, so unconfirmed ticks are dropped.
	 */
	public void dialog() {
		AlertDialog dialog = new AlertDialog.Builder(SedentaryReminderActivity.this)
				.setTitle(getString(R.string.reinvent))
				.setIcon(R.mipmap.ic_launcher).setPositiveButton(
						getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								updateSaveBtnState(true);
								dataWeek = new ArrayList<String>();
								for (int i = 0; i < weekdaySelectedBooleans.length; i++) {
									if (weekdaySelectedBooleans[i]) {
										dataWeek.add(WEEKDAY_NAMES[i]);
									}
								}
								StringBuffer sb = new StringBuffer();
								// With no day ticked the reminder is labelled as a one-time alert.
								if (dataWeek.size() == 0) {
									sb.append(getString(R.string.one_time_alert));
								} else {
									for (int i = 0; i < dataWeek.size(); i++) {
										if (i == 0) {
											sb.append(dataWeek.get(0));
										} else {
											sb.append("\u3001" + dataWeek.get(i));
										}
									}
								}
								tvRepeatSettingWeek.setText(sb.toString());
								weekdaySelectedBooleansBackup = weekdaySelectedBooleans
										.clone();
							}
						})
				.setMultiChoiceItems(WEEKDAY_NAMES, weekdaySelectedBooleans,
						new DialogInterface.OnMultiChoiceClickListener() {
							public void onClick(DialogInterface dialog, int which,
									boolean isChecked) {
								weekdaySelectedBooleans[which] = isChecked;
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// Replaces the array with a fresh copy, so the next dialog opens on the
						// last confirmed selection.
						weekdaySelectedBooleans = weekdaySelectedBooleansBackup
								.clone();
					}
				})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).create();
		dialog.show();
	}

	

	/**
	 * 页面入口
	 */
	
	@Nullable
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sednetary_reminder);
		initView();
	}

	/**
	 * 初始化组件
	 */

	@Override
	public void initView() {
		WEEKDAY_NAMES = new String[] { getResources().getString(R.string.week_text_monday),
				getResources().getString(R.string.week_text_tuesday),
				getResources().getString(R.string.week_text_wednesday),
				getResources().getString(R.string.week_text_thursday),
				getResources().getString(R.string.week_text_friday),
				getResources().getString(R.string.week_text_saturday),
				getResources().getString(R.string.week_text_sunday) };

		String string = "";

		sp = getSharedPreferences("settingNotice", MODE_PRIVATE);  //从"settingNotice"里边读取缓存的七天选择情况
		// 执行缓存
		startStr = sp.getString("srStartDate", "08:00");
		stopStr = sp.getString("srStopDate", "12:00");
		thresholdStr = sp.getString("srThresholdDate", "100");
		timesStr = sp.getString("srTimesDate", "60");
		string = sp.getString("repeat_setting_week", "");

		String[] array = null;
		if (!"".equals(string)) {
			array = string.split("\\\u3001");
		} else {
			// An empty string needs an empty array here, because splitting "" yields one empty
			// token that parseInt would reject.
			array = new String[] {};
		}

		StringBuffer sb = new StringBuffer();
		int j = 0;
		for (String s : array) {
			weekdaySelectedBooleans[Integer.parseInt(s) - 1] = true;
			if (j == 0) {
				sb.append(WEEKDAY_NAMES[Integer.parseInt(s) - 1]);
			} else {
				sb.append("\u3001" + WEEKDAY_NAMES[Integer.parseInt(s) - 1]);
			}
			j++;
		}
		weekdaySelectedBooleansBackup = weekdaySelectedBooleans.clone();
		mSelectStart = (PickerView) findViewById(R.id.select_date_start); // 开始时间
		mSelectStop = (PickerView) findViewById(R.id.select_date_stop); // 结束时间
		mSelectTimes = (PickerView) findViewById(R.id.select_sedne_time); // 久坐时间
		mSelectThreshold = (PickerView) findViewById(R.id.select_date_threshold); // 阀值

		tvRepeatSettingWeek = (TextView) findViewById(R.id.textview_repeat_setting_week); // 重复时间
		if (string.length() == 0) { // 若无缓存则表示只提醒一次
			tvRepeatSettingWeek.setText(getString(R.string.one_time_alert));
		} else {
			tvRepeatSettingWeek.setText(sb.toString());
		}
		btnOpen = (Button) findViewById(R.id.button_open);
		btnOpen.setOnClickListener(this);
		// A saved enabled state puts the button in close mode; otherwise it starts in save mode.
		isOpening = sp.getBoolean("sedentary_notice", false);

		updateSaveBtnState(!isOpening); // 更新按键显示 保存/关闭提醒
		initGoals(); // 初始化选择器数据

		findViewById(R.id.relativelayout_repeat_setting).setOnClickListener( // 重复对话框
				this);

		findViewById(R.id.report_back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public String initChild() {
		return TAG;
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Each list is built while looking for the entry that matches the loaded string. If a saved
	 * value is not in its list, that index keeps its initial 0 and the picker is given index 0.
	 */
	public void initGoals() {

		List<String> list = new ArrayList<String>();

		for (int i = 0; i < 24; i++) {
			// Whole hours only, "00:00" to "23:00"; onClick later reads just the first two digits.
			String value = i < 10 ? "0" + i + ":00" : i + ":00";
			list.add(value);
			if (value.equals(startStr)) {
				startIndex = i;
				mSelectStart.setSelected(i);
			}
		}
		mSelectStart.setData(list, startIndex);
		mSelectStart.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				// Any change from the current value switches the button to save mode, so a
				// reminder that is already on can be resaved instead of closed.
				if (!text.equals(startStr)) {
					updateSaveBtnState(true);
				}
				startStr = text;
			}
		});

		List<String> list2 = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			String value = i < 10 ? "0" + i + ":00" : i + ":00";
			list2.add(value);
			if (value.equals(stopStr)) {
				stopIndex = i;
				mSelectStop.setSelected(i);
			}
		}
		mSelectStop.setData(list2, stopIndex);
		mSelectStop.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				if (!text.equals(stopStr)) {
					updateSaveBtnState(true);
				}
				stopStr = text;
			}
		});

		int index = 0;
		List<String> list3 = new ArrayList<String>(); // 阀值为50~1000
		// 20 entries from 50 to 1000 in steps of 50.
		for (int i = 50; i <= 1000; i += 50) {
			list3.add(i + "");
			if ((i + "").equals(thresholdStr)) {
				thresholdIndex = index;
				mSelectThreshold.setSelected(index);
			}
			index++;
		}
		mSelectThreshold.setData(list3, thresholdIndex);
		mSelectThreshold.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				if (!text.equals(thresholdStr)) {
					updateSaveBtnState(true);
				}
				thresholdStr = text;
			}
		});

		index = 0;
		List<String> list4 = new ArrayList<String>(); // 选择时间
		// 10 entries from 30 to 300 in steps of 30; validation compares this value with the hour
		// range times 60.
		for (int i = 30; i <= 300; i += 30) {
			list4.add(i + "");
			if ((i + "").equals(timesStr)) {
				thresholdTimeIndex = index;
				mSelectTimes.setSelected(index);
			}
			index++;
		}
		mSelectTimes.setData(list4, thresholdTimeIndex);
		mSelectTimes.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				if (!text.equals(timesStr)) {
					updateSaveBtnState(true);
				}
				timesStr = text;
			}
		});

	}

	/**
	 * The parameter hides the field of the same name and only drives the button. False shows the
	 * close label and clears isSave; true shows the save label and sets it.
	 */
	public void updateSaveBtnState(boolean isOpening) {
		if (!isOpening) { // 已开启 关闭闹钟
			isSave = false;
			btnOpen.setText(R.string.Close_remind);
			btnOpen.setBackgroundResource(R.drawable.button_out_border);
		} else {
			isSave = true;
			btnOpen.setText(R.string.Save_submit);
			btnOpen.setBackgroundResource(R.drawable.button_border);
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.button_open) {
			bleSP = getSharedPreferences("connDevice", MODE_PRIVATE);
			isConnDevice = bleSP.getBoolean("connected", false);
			// Needs both the stored connected flag and a live service instance; either one missing
			// shows the not-connected dialog.
			if (isConnDevice && BluetoothUartService.instance != null) {
				// 算出重复次数
				cycle = 0;
				for (int i = 0; i < weekdaySelectedBooleans.length; i++) {
					if (weekdaySelectedBooleans[i]) {
						cycleIndexs[i] = 1;
					} else {
						cycleIndexs[i] = 0;
					}
					// Monday sets bit 0 and Sunday bit 6; Monday plus Wednesday gives binary 101,
					// which is 5.
					cycle = (byte) (cycle | cycleIndexs[i] << i);
				}
				Log.e(TAG, "========= cycleIndexs :" + cycleIndexs[7] + cycleIndexs[6]
						+ cycleIndexs[5] + cycleIndexs[4] + cycleIndexs[3] + cycleIndexs[2]
						+ cycleIndexs[1] + cycleIndexs[0]);
				Log.e(TAG, "--------- cycle = " + cycle);
				startTime = Integer.parseInt(startStr.substring(0, 2));
				stopTime = Integer.parseInt(stopStr.substring(0, 2));
				// An end of midnight is sent as 24, so 22:00 to 00:00 becomes the range 22 to 24
				// and passes the start-before-stop check.
				if (stopTime == 0) {
					stopTime = 24;
				}

				Log.e(TAG, "stopTime = " + stopTime);
				sedentaryValue = Integer.parseInt(thresholdStr.substring(0, thresholdStr
						.length()));
				sedentaryTime = Integer.parseInt(timesStr.substring(0, timesStr.length()));

				// 久坐提醒设置的校验规则：
				int values = Math.abs(startTime - stopTime);
				// Rejected when start is later than stop, or when the range is under 5 hours and
				// the sitting time is longer than the range in minutes. For 08 to 12 the range is
				// 4 hours, a 240-minute limit, so 300 fails and 240 passes.
				if ((values < 5 && sedentaryTime > (values) * 60)
						|| (startTime > stopTime)) {
					DialogUtils.notNewVersionUpdate(SedentaryReminderActivity.this,
							getString(R.string.Save_submit), getString(R.string.more_sed_tip_times));
				} else {
					command = (byte) 0x06;
					buffer = new byte[8];
					if (isSave) {
						// The enable byte follows the button mode: saving sends 1 to switch the
						// reminder on, closing sends 0 to switch it off.
						sedentaryEnable = 0x01;
					} else if (!isSave) {
						sedentaryEnable = 0x00;
					}

					buffer[0] = sedentaryEnable;
					buffer[1] = (byte) startTime;
					buffer[2] = (byte) stopTime;
					buffer[3] = cycle;
					// Both 16-bit values go low byte first: 300 becomes 0x2C, 0x01 and 1000
					// becomes 0xE8, 0x03.
					buffer[4] = (byte) (sedentaryTime & 0xFF);
					buffer[5] = (byte) (sedentaryTime >> 8);
					buffer[6] = (byte) (sedentaryValue & 0xFF);
					buffer[7] = (byte) (sedentaryValue >> 8);

					length = buffer.length;

					boolean bo = false;
					BluetoothUartService instance = BluetoothUartService.instance;
					if (instance != null) {
						bo = instance.uart_data_send(command, buffer, length);
					}

					if (bo) {
						Log.e(TAG, "\u4e45\u5750\u53d1\u9001\u6210\u529f------");
						// 存储下目标数据
						SharedPreferences.Editor edit = sp.edit();
						edit.putString("srStartDate", startStr);
						edit.putString("srStopDate", stopStr);
						edit.putString("srThresholdDate", thresholdStr);
						edit.putString("srTimesDate", timesStr);
						edit.putString("srdatetime", startStr + "-" + stopStr);

						StringBuffer stringBuffer = new StringBuffer("");
						for (int i = 0; i < weekdaySelectedBooleans.length; i++) {
							if (weekdaySelectedBooleans[i]) { // 七天选择数据
								if (stringBuffer.length() == 0) {
									stringBuffer.append(i + 1 + "");
								} else {
									stringBuffer.append("\u3001" + (i + 1));
								}
							}
						}
						edit.putString("repeat_setting_week", stringBuffer.toString());
						// This single commit writes every put made above.
						edit.putBoolean("sedentary_notice", isSave).commit();
						if (isSave) {
							Log.e(TAG, "\u5f00\u542f\u63d0\u9192------");
							ToastManage.showToast(getApplicationContext(), R.string.set_success);
						} else if (!isSave) {
							Log.e(TAG, "\u5173\u95ed\u63d0\u9192------");
							ToastManage.showToast(getApplicationContext(), R.string.set_close);
						}
						// Flips the button: after switching the reminder on it offers close, and
						// after closing it offers save.
						updateSaveBtnState(!isSave);
					}
					Log.i(TAG, "\u4e45\u5750\u91cd\u590dcycle\uff1a" + new Integer(cycle) + " byte:" + cycleIndexs[7]
							+ cycleIndexs[6] + cycleIndexs[5] + cycleIndexs[4] + cycleIndexs[3]
							+ cycleIndexs[2] + cycleIndexs[1] + cycleIndexs[0]);
					Log.i(TAG, "sedentaryEnable=" + sedentaryEnable);

				}

			} else {
				DialogUtils.notNewVersionUpdate(SedentaryReminderActivity.this,
						getString(R.string.Save_submit), getString(R.string.ble_no_connect));
			}

		} else if (v.getId() == R.id.relativelayout_repeat_setting) { // 对话框
			SedentaryReminderActivity.this.dialog();
		}

	}
	/* 处理actionbar的回退事件 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) { // 返回键
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

}
