/*
 * Lets the user pick a do-not-disturb window in half-hour steps and sends it to the connected
 * bracelet. onCreate splits the incoming "start-stop" extra into startStr and stopStr. initView
 * fills both pickers from a 48-entry list, and each picker keeps its field in step with the latest
 * selection. The confirm icon turns the two fields into a five-byte UART packet. Only after a
 * successful send is the window saved to preferences and reported through the static
 * noFazeInterface, which callers register with updateNoFazeModeTime beforehand.
 */
package com.pelrinor.fundobracelet.app.more.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelrinor.base.BaseActivity;
import com.pelrinor.custom.PickerView;
import com.pelrinor.fundobracelet.BluetoothUartService;
import com.pelrinor.fundobracelet.R;
import com.pelrinor.inteface.NoFazeModeInterface;
import com.pelrinor.utils.ToastManage;

import java.util.ArrayList;
import java.util.List;

public class NoFazeModeActivity extends BaseActivity{
	public static final String TAG = NoFazeModeActivity.class.getName();
	private PickerView start_minute_pv;
	private PickerView stop_minute_pv;
	private SharedPreferences noFazeSP;
	private SharedPreferences bleSP;
	private boolean isConnDevice;
	private ImageView add_no_faze;
	private String startStr = "";  //记录用户选择的开始时间
	private String stopStr = "";   //记录用户选择的结束时间
	/**
	 * Static so a caller can register it before this screen starts; it is read only when a send
	 * succeeds.
	 */
	public static NoFazeModeInterface noFazeInterface;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_faze);
		Bundle bundle = getIntent().getExtras();
		// Falls back to a default both when the key is absent and, by the next check, when the
		// stored value is empty, so the split below always gets a "HH:MM-HH:MM" string;
		// "23:00-07:00" gives "23:00" and "07:00".
		String strNoDisturbTime = bundle.getString("no_disturb", "23:00-07:00");
		if(strNoDisturbTime == null || strNoDisturbTime.equals("")){
			strNoDisturbTime = "23:00-07:00";
		}
		Log.e(TAG, "________strNoDisturbTime = " + strNoDisturbTime);
		
		startStr = strNoDisturbTime.split("-")[0].toString();
		stopStr = strNoDisturbTime.split("-")[1].toString();     //记录用户选择的时间
		initView();
	}

	@Override
	public void initView() {
		noFazeSP = getSharedPreferences("settingNotice", MODE_PRIVATE); //存放勿扰模式的提醒信息
		//返回
		findViewById(R.id.report_back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		start_minute_pv = (PickerView) findViewById(R.id.start_minute_pv);
		stop_minute_pv = (PickerView) findViewById(R.id.stop_minute_pv);
		add_no_faze = (ImageView) findViewById(R.id.add_no_faze);
		add_no_faze.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e(TAG, "________\u5f00\u59cb\u65f6\u95f4\uff1a" + startStr + "  \u7ed3\u675f\u65f6\u95f4\uff1a" + stopStr);
				
				// A window whose start equals its end is rejected before the connection is even
				// checked.
				if(startStr.equals(stopStr)){
					ToastManage.showToast(getApplicationContext(),getString(R.string.please_tip_settime),Toast.LENGTH_SHORT);
					return;
				}
				 // The connection state is read again on each tap instead of once in onCreate.
				 bleSP = getSharedPreferences("connDevice",MODE_PRIVATE); 
				 isConnDevice = bleSP.getBoolean("connected", false);
				noFazeSP.getString("NoFazeMode_time", null);
				
				
				String strTimeCache = startStr + "-" + stopStr;
				if(isConnDevice && BluetoothUartService.instance != null){
					// Payload layout is a leading 1, then start hour, start minute, stop hour and
					// stop minute; 23:00-07:00 becomes {1, 23, 0, 7, 0}, sent with command 0x15.
					byte[] time = new byte[5];
					time[0] = 1;
					time[1] = (byte) Integer.parseInt(startStr.split(":")[0].toString());	
					time[2] = (byte) Integer.parseInt(startStr.split(":")[1].toString());	
					time[3] = (byte) Integer.parseInt(stopStr.split(":")[0].toString());	
					time[4] = (byte) Integer.parseInt(stopStr.split(":")[1].toString());
					
						
					boolean bo = false;
					BluetoothUartService instance = BluetoothUartService.instance;
					if (instance != null) {
						bo = instance.uart_data_send((byte) 0x15, time,
								time.length);
					}
					
						if(bo){
							Log.e(TAG, "___________\u8bbe\u7f6e\u52ff\u6270\u6a21\u5f0f\u6210\u529f\uff01");
							// Saving, setting the flag, calling back and closing happen only when
							// uart_data_send reports success; on failure the screen stays open and
							// nothing is stored.
							noFazeSP.edit().putString("NoFazeMode_time", strTimeCache).commit();
							ToastManage.showToast(getApplicationContext(),getString(R.string.set_success),Toast.LENGTH_SHORT);	
							noFazeSP.edit().putBoolean("no_disturb_notice", true).commit();
							noFazeInterface.updateNoFazeModeTime(strTimeCache);
							finish();
						}else{
							Log.e(TAG, "___________\u8bbe\u7f6e\u52ff\u6270\u6a21\u5f0f\u5931\u8d25\uff01");
						}
					
				}else{
					ToastManage.showToast(getApplicationContext(),getString(R.string.ble_no_connect),Toast.LENGTH_LONG);
				}
				
			}
		});
		
		
		// Builds 48 labels, "00:00", "00:30" up to "23:30", zero-padded so they compare equal to
		// the stored times.
		List<String> list = new ArrayList<String>();
		for(int i=0; i< 24; i++){  //一个循环填充24小时的方法
			list.add((i < 10 ? "0" : "") + i +":00");
			list.add((i < 10 ? "0" : "") + i +":30");
			
		}
	
		// A picker gets its data only when its stored time matches one label exactly; a value such
		// as "07:15" leaves that picker without data.
		for(int i=0;i<48;i++){
			if(startStr.equals(list.get(i).toString())){
				start_minute_pv.setData(list, i);	
			}
			if(stopStr.equals(list.get(i).toString())){
				stop_minute_pv.setData(list, i);	
			}
		}
	
		
		
		
		// Each selection overwrites the field the confirm handler reads, so the packet always uses
		// the latest picked labels.
		start_minute_pv.setOnSelectListener(new PickerView.onSelectListener() {
			
			@Override
			public void onSelect(String text) {
				if(text !=null || text.length()>0){					
					startStr = text;
				}
			}
		});
		
	
		stop_minute_pv.setOnSelectListener(new PickerView.onSelectListener() {
			
			@Override
			public void onSelect(String text) {
				if(text !=null || text.length()>0){
					stopStr = text;
				}
			}
		});
		
		
	}

	
	

	@Override
	public String initChild() {
		return TAG;
	}
	/**
	 * 更新勿扰时间提醒
	 * @param noFazeUpdate
	 */
	public static void updateNoFazeModeTime(NoFazeModeInterface noFazeUpdate) {
		// Stores the listener in a static field, so one listener is shared by every instance and
		// kept after this screen closes.
		noFazeInterface = noFazeUpdate;
	}

}
