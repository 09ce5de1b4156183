/*
 * Lets the user choose between the horizontal and vertical screen option and sends the choice to
 * the bracelet through the Bluetooth UART service. onCreate takes the current option from the
 * launching intent, initView preselects it in the picker, and the picker listener keeps screenMode
 * in step with the user's choice. On confirm, onClick compares screenMode with the code saved in
 * the settingNotice preferences ("1" horizontal, "2" vertical). It sends a command and saves the
 * new code only when the two differ.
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
import com.pelrinor.utils.ToastManage;

import java.util.ArrayList;
import java.util.List;

public class SwitchScreenActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = SwitchScreenActivity.class.getName();
    /**
     * Holds the localized label of the selected option, not a code; onClick compares it against
     * the option strings to decide what to send and save.
     */
    private String screenMode;
    private ImageView ivBack;
    private TextView textview_project_name;
    private ImageView ivSelected;
    private PickerView alarm_mode_setting;

    @Override
    public String initChild() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_setting);
        // Falls back to the horizontal label when the intent carries no screen_mode value.
        screenMode = getIntent().getExtras().getString("screen_mode", getString(R.string.switch_screen_horizontal));
        initView();
    }

    @Override
    public void initView() {
        textview_project_name = (TextView) findViewById(R.id.textview_project_name);
        textview_project_name.setText(R.string.screen_setting);
        alarm_mode_setting = (PickerView) findViewById(R.id.alarm_mode_setting);
        ivSelected = (ImageView) findViewById(R.id.add_ac);
        ivSelected.setImageResource(R.mipmap.goalstep_sure_normal);
        ivSelected.setOnClickListener(this);
        ivBack = (ImageView) findViewById(R.id.report_back_btn);
        ivBack.setOnClickListener(this);

        List<String> data = new ArrayList<String>();
        String horizontal = getString(R.string.switch_screen_horizontal);
        String vertical = getString(R.string.switch_screen_vertical);
        data.add(horizontal);
        data.add(vertical);

            // Preselects the option whose label is contained in screenMode. If screenMode contains
            // neither label, setData is not called here and the picker gets no data from this
            // method.
            for (int j = 0; j < data.size(); j++) {
                if (screenMode.contains(data.get(j))) {
                    alarm_mode_setting.setData(data, j);
                }
            }
        alarm_mode_setting.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                screenMode = text;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.report_back_btn:{
                finish();
            }
            break;
            case R.id.add_ac:{
                //发送蓝牙指令
                SharedPreferences modeSp = getSharedPreferences("settingNotice", Context.MODE_PRIVATE);
                // The default "1" treats a missing value as horizontal. A stored value other than
                // "1" or "2" leaves sScreenMode null, so the comparison below fails and a send is
                // attempted.
                String read = modeSp.getString("screen_mode", "1");
                String sScreenMode = null;
                if (read.equals("1")) {
                    sScreenMode = getString(R.string.switch_screen_horizontal);
                } else if (read.equals("2")) {
                    sScreenMode = getString(R.string.switch_screen_vertical);
                }
                // An unchanged selection closes the screen without any Bluetooth traffic.
                if(screenMode.equals(sScreenMode)) {
                    Log.e(TAG, "___________提醒模式没变化");
                    finish();
                } else {
                    SharedPreferences sharedPre = getSharedPreferences("connDevice", Context.MODE_PRIVATE);
                    boolean connected = sharedPre.getBoolean("connected", false);
                    // Sending needs both the saved connected flag and a live service instance;
                    // otherwise a not-connected toast is shown and the screen stays open.
                    if (BluetoothUartService.instance != null && connected) {
                        // One-byte payload for command 0x39: 0 for the horizontal label, 1 for any
                        // other label.
                        byte[] data = new byte[1];
                        if (screenMode.equals(getString(R.string.switch_screen_horizontal))) {
                            data[0] = 0;
                        } else {
                            data[0] = 1;
                        }
                        Boolean result = false;
                        BluetoothUartService instance = BluetoothUartService.instance;
                        if (instance != null) {
                            result = instance.uart_data_send((byte) 0x39, data, data.length);
                        }
                        // The new code is saved only after a successful send, so the stored value
                        // keeps matching the device; on failure the screen stays open so the user
                        // can retry.
                        if (result) {
                            if (screenMode.equals(getString(R.string.switch_screen_horizontal))) {
                                modeSp.edit().putString("screen_mode", "1").commit();
                            } else if (screenMode.equals(getString(R.string.switch_screen_vertical))) {
                                modeSp.edit().putString("screen_mode", "2").commit();
                            }
                            Log.e(TAG, "___________________设置手环成功！");
                            finish();
                        } else {
                            Log.e(TAG, "___________________设置手环失败！");
                        }
                    } else {
                        ToastManage.showToast(getApplicationContext(), getString(R.string.ble_no_connect), Toast.LENGTH_LONG);
                    }
                    Log.e(TAG, "__________________选择了 = " + screenMode);
                }
            }
            break;
        }
    }
}
