/*
 * Screen for setting the bracelet's automatic heart-rate checks: a daily start and stop time, and
 * an interval in minutes. onCreate restores the saved window and interval from settingNotice,
 * fills the three pickers and wires listeners that keep startStr, stopStr and frequencyStr
 * current. On confirm, onClick checks that the stop time is later than the start and sends the
 * six-byte command 44. Only after the send succeeds does it save the settings and close.
 */
package com.pelrinor.fundobracelet.app.more.view;

import android.content.Context;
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
import com.pelrinor.utils.ToastManage;

import java.util.ArrayList;
import java.util.List;

public class HeartAutoCheckActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = HeartAutoCheckActivity.class.getName();
    private PickerView startPV, stopPV, frequencyPV;
    private ImageView btnBack, btnCommit;
    private SharedPreferences noticeSP;
    private String startStr, stopStr, frequencyStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_auto_check);

        startPV = (PickerView) findViewById(R.id.start_time_pv);
        stopPV = (PickerView) findViewById(R.id.stop_time_pv);
        frequencyPV = (PickerView) findViewById(R.id.frequency_pv);
        btnBack = (ImageView) findViewById(R.id.id_btn_back);
        btnBack.setOnClickListener(this);
        btnCommit = (ImageView) findViewById(R.id.id_btn_commit);
        btnCommit.setOnClickListener(this);

        List<String> listTime = new ArrayList<>();
        List<String> listFrequency = new ArrayList<>();
        noticeSP = getSharedPreferences("settingNotice", Context.MODE_PRIVATE);
        frequencyStr = noticeSP.getString("heart_auto_frequency", "20");
        // Stored as "HH:MM-HH:MM"; an empty string falls back to 08:00-20:00.
        String time = noticeSP.getString("heart_auto_time", "08:00-20:00");
        if (time.equals("") || time.split("-").length <= 0) {
            startStr = "08:00";
            stopStr = "20:00";
        } else {
            startStr = time.split("-")[0].toString();
            stopStr = time.split("-")[1].toString();
        }

        // 48 half-hour entries from 00:00 to 23:30, zero-padded so that string order matches time
        // order, which the check in onClick relies on.
        for (int i = 0; i < 24; i++) {
            listTime.add((i < 10 ? "0" : "") + i + ":00");
            listTime.add((i < 10 ? "0" : "") + i + ":30");
        }
        // Intervals 10 to 60 in steps of 10; the value 10*i sits at index i-1.
        for (int i = 1; i <= 6; i++) {
            listFrequency.add(10 * i + "");
        }


        // If the saved time is not one of the half-hour entries, setData is not called for this
        // picker.
        for (int i = 0; i < listTime.size(); i++) {
            String strChecked = listTime.get(i).toString();
            if (startStr.equals(strChecked)) {
                startPV.setData(listTime, i);
            }
        }
        startPV.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Null or empty selections are ignored and the previous value is kept.
                if (text != null && text.length() > 0) {
                    startStr = text;
                }
            }
        });
        for (int i = 0; i < listTime.size(); i++) {
            String strChecked = listTime.get(i).toString();
            if (stopStr.equals(strChecked)) {
                stopPV.setData(listTime, i);
            }
        }
        stopPV.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                if (text != null && text.length() > 0) {
                    stopStr = text;
                }
            }
        });
        for (int i = 1; i <= 6; i++) {
            if (frequencyStr.equals(10 * i + "")) {
                frequencyPV.setData(listFrequency, i - 1);
            }
        }
        frequencyPV.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                if (text != null && text.length() > 0) {
                    frequencyStr = text;
                }
            }
        });

    }

    @Override
    public void initView() {

    }

    @Override
    public String initChild() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_btn_back:
                finish();
                break;
            case R.id.id_btn_commit:
                // Plain string comparison works because both values are fixed-width HH:MM; equal
                // times are rejected too, and "20:00" against "08:00" compares positive.
                if (startStr.compareTo(stopStr) >= 0) {//结束时间应晚于开始时间;
                    ToastManage.showToast(getApplicationContext(), getString(R.string.end_start_time_title), Toast.LENGTH_SHORT);
                    return;
                }

                SharedPreferences sp = getSharedPreferences("connDevice", Context.MODE_PRIVATE);
                if (BluetoothUartService.instance != null && sp.getBoolean("connected", false)) {
                    // Payload layout: 1, start hour, start minute, stop hour, stop minute,
                    // interval; for 08:00-20:00 every 20 minutes it is {1, 8, 0, 20, 0, 20}.
                    byte[] value = new byte[6];
                    value[0] = 1;
                    value[1] = (byte)Integer.parseInt(startStr.split(":")[0]);//hour
                    value[2] = (byte)Integer.parseInt(startStr.split(":")[1]);//min
                    value[3] = (byte)Integer.parseInt(stopStr.split(":")[0]);//hour
                    value[4] = (byte)Integer.parseInt(stopStr.split(":")[1]);//min
                    value[5] = (byte)Integer.parseInt(frequencyStr);//10-60分钟
                    Boolean result = false;
                    if (BluetoothUartService.instance != null) {
                        result = BluetoothUartService.instance.uart_data_send((byte) 44, value, value.length);
                    }
                    // A failed send saves nothing and keeps the screen open without a message.
                    if (result) {
                        //将设置结果写入本地
                        noticeSP.edit().putBoolean("heart_auto_open", true).putString("heart_auto_time", startStr + "-" + stopStr).putString("heart_auto_frequency", frequencyStr).commit();
                        ToastManage.showToast(getApplicationContext(), getString(R.string.set_success), Toast.LENGTH_SHORT);
                        finish();
                        Log.e(TAG, "_______________自动监测心率设置成功！");
                    }
                } else {
                    ToastManage.showToast(getApplicationContext(), getString(R.string.ble_no_connect), Toast.LENGTH_SHORT);
                }
                break;
        }
    }
}
