/*
 * Gesture settings screen for wear hand, raise-to-wake and flip-to-wake, kept in the
 * gestureControl preferences and mirrored to the bracelet. Every change goes through
 * sendCommandToBracelet. It packs all three settings into one byte and sends it as command 23, so
 * each write carries the full state and not just the setting that changed. Fields, icons and
 * preferences are updated only when the send reports success. sendCommandToBracelet reads
 * deviceNameSP, which is assigned in onClick, so onClick must run before any send; the wear-way
 * popup is opened from onClick, which meets this.
 */
package com.pelrinor.fundobracelet.app.more.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrinor.base.BaseActivity;
import com.pelrinor.fundobracelet.BluetoothUartService;
import com.pelrinor.fundobracelet.R;
import com.pelrinor.utils.ToastManage;
import com.pelrinor.utils.WearWayWin;

// 手势
public class GestureControlActivity extends BaseActivity implements OnClickListener {

	public static final String TAG = GestureControlActivity.class.getName();
	private ImageView ii_raise_bright, ii_flip_bright;
	private TextView tv_wear_way;
	private SharedPreferences gestureSP, deviceNameSP;
	private String wearWayStr;
	/**
	 * Toggle states as last accepted by the bracelet; the click handlers send the negated value
	 * and flip these only on success.
	 */
	private boolean raiseBright, flipBraght;
	private boolean isConnDevice;
	private WearWayWin wearWayWin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_control);
		initView();
	}

	@Override
	public void initView() {
		gestureSP = getSharedPreferences("gestureControl", Context.MODE_PRIVATE);

		RelativeLayout rr_wear_way = (RelativeLayout) findViewById(R.id.rr_wear_way);
		rr_wear_way.setOnClickListener(this);
		ii_raise_bright = (ImageView) findViewById(R.id.ii_raise_bright);
		ii_raise_bright.setOnClickListener(this);
		ii_flip_bright = (ImageView) findViewById(R.id.ii_flip_bright);
		ii_flip_bright.setOnClickListener(this);

		tv_wear_way = (TextView) findViewById(R.id.tv_wear_way);
		// Stored as "left" or "right"; anything other than "left" shows the right-hand label.
		wearWayStr = gestureSP.getString("wearWay", "left");
		if (wearWayStr.equals("left")) {
			tv_wear_way.setText(getString(R.string.left_hand));
		} else {
			tv_wear_way.setText(getString(R.string.right_hand));
		}

		// Both toggles default to on, here and in the wear-way confirm handler.
		raiseBright = gestureSP.getBoolean("raiseBright", true);
		flipBraght = gestureSP.getBoolean("flipBraght", true);
		if (raiseBright) {
			ii_raise_bright.setImageResource(R.mipmap.switch_open);
		}else {
			ii_raise_bright.setImageResource(R.mipmap.switch_close);
		}
		if (flipBraght) {
			ii_flip_bright.setImageResource(R.mipmap.switch_open);
		}else {
			ii_flip_bright.setImageResource(R.mipmap.switch_close);
		}

		View report_back_btn = findViewById(R.id.report_back_btn);
		report_back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public String initChild() {
		return TAG;
	}

	@Override
	public void onClick(View v) {
		// Refreshed on every click so the connection flag and the deviceNameSP field are current
		// before any send.
		deviceNameSP = getSharedPreferences("connDevice", Context.MODE_PRIVATE);
		isConnDevice = deviceNameSP.getBoolean("connected", false);
		SharedPreferences.Editor editor = gestureSP.edit();
		boolean ret = false;
		switch (v.getId()) {
			case R.id.rr_wear_way:
				showPopFormBottom(findViewById(R.id.textview_project_name));
				break;
			case R.id.ii_raise_bright:
				// Both branches send the current state with only the raise flag negated and the
				// hand read fresh from preferences. The field, saved flag and icon change only if
				// the send returns true, so a failed write leaves the switch as it was.
				if (raiseBright) {
					wearWayStr = gestureSP.getString("wearWay", "left");
					if (wearWayStr.equals("left")) {
						ret = sendCommandToBracelet(true, !raiseBright, flipBraght);
					}else {
						ret = sendCommandToBracelet(false, !raiseBright, flipBraght);
					}
					if (ret) {
						editor.putBoolean("raiseBright", false).commit();
						raiseBright = !raiseBright;
						ii_raise_bright.setImageResource(R.mipmap.switch_close);
					}
				}else {
					wearWayStr = gestureSP.getString("wearWay", "left");
					if (wearWayStr.equals("left")) {
						ret = sendCommandToBracelet(true, !raiseBright, flipBraght);
					}else {
						ret = sendCommandToBracelet(false, !raiseBright, flipBraght);
					}
					if (ret) {
						editor.putBoolean("raiseBright", true).commit();
						raiseBright = !raiseBright;
						ii_raise_bright.setImageResource(R.mipmap.switch_open);
					}
				}
				break;
			case R.id.ii_flip_bright:
				// Same pattern for the flip flag, with raise sent unchanged.
				if (flipBraght) {
					wearWayStr = gestureSP.getString("wearWay", "left");
					if (wearWayStr.equals("left")) {
						ret = sendCommandToBracelet(true, raiseBright, !flipBraght);
					}else {
						ret = sendCommandToBracelet(false, raiseBright, !flipBraght);
					}
					if (ret) {
						editor.putBoolean("flipBraght", false).commit();
						flipBraght = !flipBraght;
						ii_flip_bright.setImageResource(R.mipmap.switch_close);
					}
				}else {
					wearWayStr = gestureSP.getString("wearWay", "left");
					if (wearWayStr.equals("left")) {
						ret = sendCommandToBracelet(true, raiseBright, !flipBraght);
					}else {
						ret = sendCommandToBracelet(false, raiseBright, !flipBraght);
					}
					if (ret) {
						editor.putBoolean("flipBraght", true).commit();
						flipBraght = !flipBraght;
						ii_flip_bright.setImageResource(R.mipmap.switch_open);
					}
				}
				break;
		}
	}

	// 调用弹框
	public void showPopFormBottom(View view) {
		// A new window is built on each open, and the confirm and cancel handlers set the field to
		// null after dismissing it.
		wearWayWin = new WearWayWin(GestureControlActivity.this, onClickListener);
		// 设置layout在PopupWindow中显示的位置
		wearWayWin.showAtLocation((View) findViewById(R.id.textview_project_name), Gravity.BOTTOM, 0, 0);
	}

	// 为弹出窗口实现监听类
	private OnClickListener onClickListener = new OnClickListener() {
		public void onClick(View v) {
			boolean ret = false;
			switch (v.getId()) {
				case R.id.tv_confirm:
					// The toggles are reloaded from preferences, so the packet keeps their saved
					// values and only the hand changes.
					raiseBright = gestureSP.getBoolean("raiseBright", true);
					flipBraght = gestureSP.getBoolean("flipBraght", true);
					SharedPreferences.Editor editor = gestureSP.edit();
					// Any popup choice other than the right-hand label is treated as left.
					if (wearWayWin.wearWay.equals(getString(R.string.right_hand))) {
						ret = sendCommandToBracelet(false, raiseBright, flipBraght);
						editor.putString("wearWay", "right");
					}else {
						ret = sendCommandToBracelet(true, raiseBright, flipBraght);
						editor.putString("wearWay", "left");
					}
					// The putString above is committed only when the bracelet accepted the
					// command; otherwise it is not committed, and the popup still closes.
					if (ret) {
						tv_wear_way.setText(wearWayWin.wearWay);
						editor.commit();
					}
					wearWayWin.dismiss();
					wearWayWin = null;
					break;
				case R.id.tv_cancel:
					wearWayWin.dismiss();
					wearWayWin = null;
					break;
			}

		}

	};

	// 手势控制设置指令
	private boolean sendCommandToBracelet(boolean wearWay, boolean raiseBright, boolean flipBraght ) {
		// Example: right hand, raise on, flip off gives 0x01 | 0x02 = 0x03. When the service is
		// missing or the connected flag is false, it shows a toast and returns false without
		// sending.
		boolean result = false;
		Log.e(TAG, "||||||||||||| left =" + wearWay + " raise = " + raiseBright + " flipClose =" + flipBraght);
			isConnDevice = deviceNameSP.getBoolean("connected", false);
			if (BluetoothUartService.instance != null && isConnDevice) {
				byte[] value = new byte[1];
				int data = 0;
				if (!wearWay) {// 0为左手，1为右手
					data |= 0x01;
				}
				if (raiseBright) {// 抬腕亮屏:0关闭，1开启
					data |= 0x02;
				}
				if (flipBraght) {// 翻转:0关闭，1开启
					data |= 0x04;
				}
				value[0] = (byte) data;
				result = BluetoothUartService.instance.uart_data_send(
						(byte) 23, value, value.length);
			}else{
				ToastManage.showToast(getApplicationContext(), getString(R.string.ble_no_connect), Toast.LENGTH_LONG);
			}
		return result;
	}
}
