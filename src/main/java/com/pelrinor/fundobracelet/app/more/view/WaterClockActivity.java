/*
 * Edits a timed reminder schedule and sends it to the bracelet over the Bluetooth UART service.
 * onCreate loads the start time, stop time, frequency, weekdays and on/off flag from the
 * settingNotice preferences, fills three pickers and a weekday label, and wires listeners that
 * write each choice back into the string fields. The commit button doubles as a save/close toggle
 * tracked by beStatus through updateSaveBtnState. On submit, onClick checks that start is before
 * stop, packs the fields into an 8-byte payload for command 0x3a, and persists them only if the
 * send succeeds.
 */
package com.pelrinor.fundobracelet.app.more.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrinor.base.BaseActivity;
import com.pelrinor.custom.PickerView;
import com.pelrinor.fundobracelet.BluetoothUartService;
import com.pelrinor.fundobracelet.R;
import com.pelrinor.utils.ToastManage;

import java.util.ArrayList;
import java.util.List;

public class WaterClockActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = WaterClockActivity.class.getName();

    private PickerView startPV;
    private PickerView stopPV;
    private PickerView frequencyPV;
    private String startStr;
    private String stopStr;
    private String frequencyStr;
    private SharedPreferences noticeSP;
    private boolean status;
    private TextView tvWeeks;
    private Button btnCommit;

    private List<String> dataWeek;
    private String[] WEEKDAY_NAMES;
    /**
     * True means the commit button is in save mode and a submit sends enable flag 1; false means
     * close mode and a submit sends 0.
     */
    private boolean beStatus;
    private ImageView btnBack;
    private RelativeLayout relReinvent;

    /**
     * Bit i is set when weekday i is selected, with bit 0 as Monday. For example, Monday and
     * Wednesday give 1 + 4 = 5.
     */
    byte  cycle = 0;        //重复周期
    /**
     * Only indexes 0 to 6 are written by onClick, because weekdaySelectedBooleans has seven
     * entries, so index 7 stays 0.
     */
    byte[] cycleIndexs = {0,0,0,0,0,0,0,0};   //周期对应数组
    /**
     * Index 0 is Monday and index 6 is Sunday, matching the order of WEEKDAY_NAMES.
     */
    boolean weekdaySelectedBooleans[] = {false, false, false, false, false, false, false,};
    /**
     * Snapshot of weekdaySelectedBooleans taken in onCreate and on dialog OK; cancelling the
     * dialog restores from it.
     */
    boolean weekdaySelectedBooleansBackup[];
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_clock);

        WEEKDAY_NAMES = new String[]{getResources().getString(R.string.week_text_monday), getResources().getString(R.string.week_text_tuesday), getResources().getString(R.string.week_text_wednesday), getResources().getString(R.string.week_text_thursday),
                getResources().getString(R.string.week_text_friday), getResources().getString(R.string.week_text_saturday), getResources().getString(R.string.week_text_sunday)};
        startPV = (PickerView) findViewById(R.id.start_time_pv);
        stopPV = (PickerView) findViewById(R.id.stop_time_pv);
        frequencyPV = (PickerView) findViewById(R.id.frequency_pv);
        btnBack = (ImageView) findViewById(R.id.id_btn_back);
        btnBack.setOnClickListener(this);
        tvWeeks = (TextView) findViewById(R.id.tv_setting_week);
        btnCommit = (Button) findViewById(R.id.button_submit);
        btnCommit.setOnClickListener(this);
        relReinvent = (RelativeLayout) findViewById(R.id.rel_repeat_setting);
        relReinvent.setOnClickListener(this);

        noticeSP = getSharedPreferences("settingNotice", Context.MODE_PRIVATE);
        frequencyStr = noticeSP.getString("water_clock_frequency", "60");
        String read = noticeSP.getString("water_clock_time", "08:00-22:00");
        status = noticeSP.getBoolean("water_clock_notice", false);
        // A stored value such as "08:00-22:00" is split on "-" into "08:00" and "22:00"; an empty
        // value falls back to those same defaults.
        if (read.equals("") || read.split("-").length <= 0) {
            startStr = "08:00";
            stopStr = "22:00";
        } else {
            startStr = read.split("-")[0].toString();
            stopStr = read.split("-")[1].toString();
        }
        List<String> listTime = new ArrayList<>();
        List<String> listFrequency = new ArrayList<>();
        // Builds 48 zero-padded half-hour entries, "00:00" to "23:30". Index 2i is "HH:00" and
        // 2i+1 is "HH:30", so "08:00" sits at index 16.
        for (int i = 0; i < 24; i++) {
            listTime.add((i < 10 ? "0" : "") + i + ":" + "00");
            listTime.add((i < 10 ? "0" : "") + i + ":" + 30);
        }
        // Frequency choices are "30", "60", up to "180".
        for (int i = 1; i <= 6; i++) {
            listFrequency.add(30 * i + "");
        }
        // Positions the picker on the stored start time. If the stored string matches no entry,
        // setData is not called for this picker here.
        for (int i = 0; i < listTime.size(); i++) {
            if(startStr.equals(listTime.get(i).toString())){
                startPV.setData(listTime, i);
            }
        }
        // Moving to a value different from the current one switches the button into save mode, so
        // edits made while the reminder is on can be resubmitted.
        startPV.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                if(text != null && text.length() > 0) {
                    if(!text.equals(startStr)) {
                        updateSaveBtnState(true);
                    }
                    startStr = text;
                }
            }
        });
        for (int i = 0; i < listTime.size(); i++) {
            if(stopStr.equals(listTime.get(i).toString())){
                stopPV.setData(listTime, i);
            }
        }
        stopPV.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                if(text != null && text.length() > 0) {
                    if(!text.equals(stopStr)) {
                        updateSaveBtnState(true);
                    }
                    stopStr = text;
                }
            }
        });
        // The index is i - 1 because the list starts at 30. For example, "60" matches at i = 2 and
        // selects index 1.
        for (int i = 1; i <= 6; i++) {
            if(frequencyStr.equals(30 * i + "")){
                frequencyPV.setData(listFrequency, i - 1);
            }
        }
        frequencyPV.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                if(text != null && text.length() > 0) {
                    if(!text.equals(frequencyStr)) {
                        updateSaveBtnState(true);
                    }
                    frequencyStr = text;
                }
            }
        });
        // Weekdays are stored as 1-based numbers joined by "、". For example, "1、3" marks Monday
        // and Wednesday and builds the label from their names.
        String read_week = noticeSP.getString("water_clock_weeks", "");
        String[] weeks = null;
        if(!read_week.equals("")) {
            weeks = read_week.split("、");
        } else {
            weeks = new String[0];
        }
        StringBuffer tt = new StringBuffer();
        int i = 0;
        for(String s : weeks) {
            // Subtracting 1 converts the stored 1-based day number into the 0-based index used by
            // WEEKDAY_NAMES and the selection array.
            int f = Integer.parseInt(s) - 1;
            weekdaySelectedBooleans[f] = true;
            if (i == 0) {
                tt.append(WEEKDAY_NAMES[Integer.parseInt(s) - 1]);
            } else {
                tt.append("、" + WEEKDAY_NAMES[Integer.parseInt(s) - 1]);
            }
            i++;
        }

        //保存弹窗之前的选择的内容，避免取消时weekdaySelectedBooleans已经更新
        weekdaySelectedBooleansBackup = weekdaySelectedBooleans.clone();

        // With no stored weekdays, the label shows the one-time alert text instead of day names.
        if(read_week.length() == 0) {
            tvWeeks.setText(getString(R.string.one_time_alert));
        } else {
            tvWeeks.setText(tt.toString());
        }
        // A reminder stored as on starts the button in close mode; one stored as off starts it in
        // save mode.
        updateSaveBtnState(!status);
    }

    @Override
    public String initChild() {
        return TAG;
    }

    /**
     * Sets beStatus together with the button text and background so that the flag sent on submit
     * always matches what the button shows.
     */
    public void updateSaveBtnState(boolean state) {
        if(state) {
            beStatus = true;
            btnCommit.setText(R.string.Save_submit);
            btnCommit.setBackgroundResource(R.drawable.button_border);
        } else {
            beStatus = false;
            btnCommit.setText(R.string.Close_remind);
            btnCommit.setBackgroundResource(R.drawable.button_out_border);
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_btn_back: {
                finish();
            }
            break;
            case R.id.rel_repeat_setting: {
                dialog();
            }
            break;
            case R.id.button_submit: {
                // A plain string comparison orders the times correctly because every entry is
                // zero-padded "HH:MM"; for example, "08:00" is less than "22:00". An equal or
                // later start shows an error and sends nothing.
                if(startStr.compareTo(stopStr) >= 0){
                    ToastManage.showToast(getApplicationContext(), getString(R.string.water_tip_set_error), Toast.LENGTH_SHORT);
                    break;
                }
                //发送蓝牙指令
                SharedPreferences sharedPre = getSharedPreferences("connDevice", Context.MODE_PRIVATE);
                boolean connected = sharedPre.getBoolean("connected", false);
                if (BluetoothUartService.instance != null && connected) {
                    //clear
                    cycle = 0;
                    //get value
                    for (int i = 0; i < weekdaySelectedBooleans.length; i++) {
                        if (weekdaySelectedBooleans[i]) {
                            cycleIndexs[i] = 1;
                        } else {
                            cycleIndexs[i] = 0;
                        }
                        // Builds the weekday mask bit by bit; the compound assignment narrows the
                        // int result back to a byte.
                        cycle |= (cycleIndexs[i]) << i;
                    }
                    Log.e(TAG, "========= cycleIndexs :" + cycleIndexs[7] + cycleIndexs[6] + cycleIndexs[5] + cycleIndexs[4] + cycleIndexs[3] + cycleIndexs[2] + cycleIndexs[1] + cycleIndexs[0]);
                    Log.e(TAG, "--------- cycle = " + cycle);

                    // Payload layout: [0] on/off flag, [1] and [2] start hour and minute, [3] and
                    // [4] stop hour and minute, [5] weekday mask, [6] and [7] frequency low and
                    // high byte. For example, "120" gives 0x78 and 0x00.
                    int freq = Integer.parseInt(frequencyStr);
                    byte[] data = new byte[8];
                    data[0] = beStatus ? (byte) 1 : (byte) 0;
                    data[1] = (byte) Integer.parseInt(startStr.split(":")[0]);
                    data[2] = (byte) Integer.parseInt(startStr.split(":")[1]);
                    data[3] = (byte) Integer.parseInt(stopStr.split(":")[0]);
                    data[4] = (byte) Integer.parseInt(stopStr.split(":")[1]);
                    data[5] = cycle;
                    data[6] = (byte) (freq & 0xff);
                    data[7] = (byte) (freq >> 8);
                    Boolean result = false;
                    BluetoothUartService instance = BluetoothUartService.instance;
                    if (instance != null) {
                        result = instance.uart_data_send((byte) 0x3a, data, data.length);
                    }
                    if (result) {
                        // Rebuilds the weekdays in the same 1-based "、"-joined format that
                        // onCreate parses.
                        StringBuffer sb = new StringBuffer("");
                        for (int i = 0; i < weekdaySelectedBooleans.length; i++) {
                            if (weekdaySelectedBooleans[i]) {
                                if (sb.length() == 0) {
                                    sb.append("" + (i + 1));
                                } else {
                                    sb.append("、" + (i + 1));
                                }
                            }
                        }
                        // Saves all fields together, and only after a successful send, so the
                        // stored schedule matches what the device received.
                        noticeSP.edit().putBoolean("water_clock_notice", beStatus)
                                .putString("water_clock_time", startStr + "-" + stopStr)
                                .putString("water_clock_frequency", frequencyStr)
                                .putString("water_clock_weeks", sb.toString()).commit();
                        if (beStatus) {
                            Log.e(TAG, "_______________喝水提醒设置成功！(开启)");
                            ToastManage.showToast(getApplicationContext(), getString(R.string.set_success), Toast.LENGTH_SHORT);
                        } else {
                            Log.e(TAG, "_______________喝水提醒设置成功！(关闭)");
                            ToastManage.showToast(getApplicationContext(), R.string.set_close);
                        }
                        // Flips the button after a successful send: after turning the reminder on,
                        // the next press turns it off, and after turning it off, the next press
                        // saves again.
                        beStatus = !beStatus;
                        updateSaveBtnState(beStatus);
                        return;
                    } else {
                        // A failed send shows no message and leaves the fields and button
                        // unchanged.
                        return;
                    }
                } else {
                    ToastManage.showToast(getApplicationContext(), getString(R.string.ble_no_connect), Toast.LENGTH_SHORT);
                }
            }
            break;
        }
    }

    /**
     * The dialog edits weekdaySelectedBooleans in place as boxes are ticked. OK takes a new
     * snapshot, and cancel restores the last snapshot.
     */
    public void dialog() {
        // The dialog receives the live weekdaySelectedBooleans array as its checked state. OK also
        // switches the button to save mode and rebuilds the label, showing the one-time alert text
        // when no day is ticked.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.reinvent))
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //保存弹窗之前的选择的内容，避免取消时weekdaySelectedBooleans已经更新
                        weekdaySelectedBooleansBackup = weekdaySelectedBooleans.clone();

                        updateSaveBtnState(true);
                        dataWeek = new ArrayList<>();
                        for (int i = 0; i < weekdaySelectedBooleans.length; i++) {
                            if (weekdaySelectedBooleans[i]) {
                                dataWeek.add(WEEKDAY_NAMES[i]);
                            }
                        }
                        StringBuffer tt = new StringBuffer();
                        if(dataWeek.size() == 0) {
                            tt.append(getString(R.string.one_time_alert));
                        }
                        for (int i = 0; i < dataWeek.size(); i++) {
                            if (i == 0) {
                                tt.append(dataWeek.get(0));
                            } else {
                                tt.append("、" + dataWeek.get(i));
                            }
                        }
                        tvWeeks.setText(tt.toString());
                    }
                })
                .setMultiChoiceItems(WEEKDAY_NAMES, weekdaySelectedBooleans, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        weekdaySelectedBooleans[which] = isChecked;
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener(){

                    @Override
                    public void onCancel(DialogInterface arg0) {
                        // Replaces the array reference with a fresh copy of the snapshot, so the
                        // next dialog() call starts from the pre-dialog selection.
                        weekdaySelectedBooleans = weekdaySelectedBooleansBackup.clone();
                    }

                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel() fires the OnCancelListener, so the Cancel button and a back or
                        // outside dismissal both restore the snapshot.
                        dialog.cancel();
                    }
                }).create().show();
    }
}
