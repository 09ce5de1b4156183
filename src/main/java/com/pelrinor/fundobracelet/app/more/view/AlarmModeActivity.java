/*
 * Screen for choosing how the bracelet alerts the wearer, and for writing that choice to the
 * device. onCreate takes the label now shown from the intent. initView fills the picker with one
 * of two three-label sets, chosen by the stored bracelet type, and the picker listener keeps
 * alarmMode in step with the selection. On confirm, onClick compares the choice with the code
 * saved in settingNotice. If it differs, onClick sends a one-byte command through
 * BluetoothUartService; on success it saves the new code and passes the label to the static
 * modeInterface.
 */
package com.pelrinor.fundobracelet.app.more.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrinor.base.BaseActivity;
import com.pelrinor.custom.PickerView;
import com.pelrinor.fundobracelet.BluetoothUartService;
import com.pelrinor.fundobracelet.R;
import com.pelrinor.inteface.AlarmModeInterface;
import com.pelrinor.utils.ToastManage;

import java.util.ArrayList;
import java.util.List;

public class AlarmModeActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = AlarmModeActivity.class.getName();
    private PickerView alarm_mode;
    private ImageView ivBack, ivSelected;
    private TextView toolbarText;
    /**
     * Selected label; starts as the label passed in and is replaced on every picker selection.
     */
    private String alarmMode;
    /**
     * Static callback shared by all instances; set only through updateSettingPageAlarmMode and
     * called after the bracelet accepts a new mode.
     */
    public static AlarmModeInterface modeInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_mode);
        // The launching intent must carry an extras bundle; its alarm_mode string is the label
        // shown on the settings page and picks the picker's starting row.
        Bundle extras = getIntent().getExtras();
        alarmMode = extras.getString("alarm_mode", getString(R.string.alarm_mode_screen_shake));
        initView();
    }

    @Override
    public void initView() {
        alarm_mode = (PickerView) findViewById(R.id.alarm_mode_setting);
        ivBack = (ImageView) findViewById(R.id.report_back_btn);
        ivBack.setOnClickListener(this);
        toolbarText = (TextView) findViewById(R.id.textview_project_name);
        toolbarText.setText(getString(R.string.user_alarm_mode_setting));
        ivSelected = (ImageView) findViewById(R.id.add_ac);
        ivSelected.setImageResource(R.mipmap.goalstep_sure_normal);
        ivSelected.setOnClickListener(this);
        List<String> data = new ArrayList<>();

        SharedPreferences sp = getSharedPreferences("connDevice", Context.MODE_PRIVATE);
        // -1 when no type has been stored, which selects the screen/shake label set below.
        int deviceType = sp.getInt("BRACELET_TYPE", -1);
        // 这些手环类型使用闪烁/震动的提醒模式名称
        if (deviceType == 9 || deviceType == 36 || deviceType == 46 || deviceType == 48 || deviceType == 51) {

            data.add(getString(R.string.twinkle));
            data.add(getString(R.string.buzz));
            data.add(getString(R.string.twinkle_buzz));

        }else {
            data.add(getString(R.string.alarm_mode_splash_screen));
            data.add(getString(R.string.alarm_mode_shake));
            data.add(getString(R.string.alarm_mode_screen_shake));
        }

        // Matching uses contains, so a label that contains several entries calls setData more than
        // once and the last matching index wins; if no entry matches, setData is never called.
        for (int i = 0; i < data.size(); i++) {
            if (alarmMode.contains(data.get(i))) {
                alarm_mode.setData(data, i);
            }
        }
        alarm_mode.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                alarmMode = text;
            }
        });
    }

    @Override
    public String initChild() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.report_back_btn:
                finish();
                break;
            case R.id.add_ac:
                SharedPreferences spfs = getSharedPreferences("settingNotice", Context.MODE_PRIVATE);
                // Stored codes are "1", "2" or "3", defaulting to "3"; only the screen/shake
                // labels are mapped back here, so any other code leaves strAlarmMode null and the
                // comparison below is false.
                String alarmModeCode = spfs.getString("alarm_mode", "3");
                String strAlarmMode = null;
                if (alarmModeCode.equals("3")) {
                    strAlarmMode = getString(R.string.alarm_mode_screen_shake);
                } else if (alarmModeCode.equals("2")) {
                    strAlarmMode = getString(R.string.alarm_mode_shake);
                } else if (alarmModeCode.equals("1")) {
                    strAlarmMode = getString(R.string.alarm_mode_splash_screen);
                }
                // Nothing is sent when the selection equals the saved mode.
                if (alarmMode.equals(strAlarmMode)) {
                    Log.e(TAG, "___________提醒模式没变化");
                    finish();
                    return;
                }

                //将提醒模式写到手环
                SharedPreferences sp = getSharedPreferences("connDevice", Context.MODE_PRIVATE);
                if (BluetoothUartService.instance != null && sp.getBoolean("connected", false)) {
                    // Both label families share codes 1, 2 and 3, and the byte stays 0 if
                    // alarmMode matches no label; picking the shake label, for example, sends 0x02
                    // with command 22.
                    byte[] value = new byte[1];
                    if (alarmMode.equals(getString(R.string.alarm_mode_splash_screen))) {    //闪屏提醒
                        value[0] = 0x01;
                    } else if (alarmMode.equals(getString(R.string.alarm_mode_shake))) { //震动提醒
                        value[0] = 0x02;
                    } else if (alarmMode.equals(getString(R.string.alarm_mode_screen_shake))) {//闪屏震动提醒
                        value[0] = 0x03;
                    }
                    if(alarmMode.equals(getString(R.string.twinkle))) {
                        value[0] = 0x01;
                    } else if(alarmMode.equals(getString(R.string.buzz))) {
                        value[0] = 0x02;
                    } else if(alarmMode.equals(getString(R.string.twinkle_buzz))) {
                        value[0] = 0x03;
                    }
                    Boolean result = false;
                    if (BluetoothUartService.instance != null) {
                        result = BluetoothUartService.instance.uart_data_send((byte) 22, value, value.length);
                    }
                    // On failure the page stays open so the user can retry, and nothing is saved.
                    if (result) {
                        // modeInterface must be non-null here, so the page that opens this screen
                        // has to register itself first.
                        modeInterface.updateAlarmModeText(alarmMode);

                        //将提醒模式到本地
                        if (alarmMode.equals(getString(R.string.alarm_mode_screen_shake))||alarmMode.equals(getString(R.string.twinkle_buzz))) {
                            spfs.edit().putString("alarm_mode", "3").commit();
                        } else if (alarmMode.equals(getString(R.string.alarm_mode_shake))||alarmMode.equals(getString(R.string.buzz))) {
                            spfs.edit().putString("alarm_mode", "2").commit();
                        } else if (alarmMode.equals(getString(R.string.alarm_mode_splash_screen))||alarmMode.equals(getString(R.string.twinkle))) {
                            spfs.edit().putString("alarm_mode", "1").commit();
                        }

                        Log.e(TAG, "___________________设置手环成功！");
                        finish();
                    } else {
                        Log.e(TAG, "___________________设置手环失败！");
                    }
                } else {
                    ToastManage.showToast(getApplicationContext(), getString(R.string.ble_no_connect), Toast.LENGTH_LONG);
                }
                // Logged on every confirm path except the unchanged-mode early return.
                Log.e(TAG, "__________________选择了 = " + alarmMode);
                break;
        }
    }

    /**
     * Registers the callback that receives the label after a successful write, replacing any
     * earlier one.
     */
    public static void updateSettingPageAlarmMode(AlarmModeInterface inter) {
        modeInterface = inter;
    }
}
