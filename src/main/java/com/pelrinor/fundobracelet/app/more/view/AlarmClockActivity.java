/*
 * Manages up to five alarms for a paired Bluetooth device. The alarms are held in the map list
 * alarmList, which backs a swipe-to-delete list view, and are mirrored as AlarmClockBean rows in
 * the local database, filtered by the login id. Loading runs on a worker thread in getQueryDB,
 * which switches expired one-time alarms off in the database and hands the rows to handlerMain to
 * fill and sort alarmList on the main thread. Adding, deleting, retiming, toggling and choosing
 * repeat days each change alarmList and the database. When an enabled alarm is involved and the
 * device counts as connected, most of them then call sendAlarmCommand, which packs every enabled
 * alarm into one packet for the UART service.
 */
package com.pelrinor.fundobracelet.app.more.view;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.pelrinor.BTNotificationApplication;
import com.pelrinor.base.BaseActivity;
import com.pelrinor.fundobracelet.BluetoothUartService;
import com.pelrinor.fundobracelet.R;
import com.pelrinor.utils.DateUtils;
import com.pelrinor.utils.MyTimePickerDialog;
import com.pelrinor.utils.SMListViewAdapter;
import com.pelrinor.utils.ToastManage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.fundo.bean.AlarmClockBean;
import me.fundo.dao.AlarmClockBeanDao;

/**
 * 闹钟
 */
public class AlarmClockActivity extends BaseActivity {
    /**
     * Used as the log tag throughout and returned by initChild.
     */
    public static final String TAG = AlarmClockActivity.class.getCanonicalName();
    private ImageView iv_add_alarmClock;
    private Context context;
    /**
     * Set to the current time in initView and reset to now by each makeDatabaseAlarmTime call;
     * getQueryDB reads its fields as "now" when deciding which one-time alarms have passed.
     */
    private Calendar mCalendar;
    private TextView textview_no_alarm_clock;
    // datetime, type, timeFormat*,
    List<Map<String, Object>> alarmList = new ArrayList<Map<String, Object>>();
    private SMListViewAdapter smAdapter;
    private SwipeMenuListView lv;
    /**
     * Adjusted on enable, disable and delete of an enabled alarm and written to the log; the
     * five-enabled check in myOnClick counts the type flags in alarmList instead of reading this.
     */
    private int openCount;
    /**
     * Scratch value shared by two paths: sendAlarmCommand overwrites it with each enabled alarm's
     * mask, and dialog resets it to zero and ORs weekday bits into it.
     */
    byte cycle = 0x00;
    /**
     * Eight slots, one per weekday bit; dialog writes slots 0 to 6 only, so slot 7 keeps its
     * initial 0 and only shows up in the log.
     */
    byte cycleIndexs[] = new byte[]{1,1,1,1,1,1,1,0};

    /**
     * Read for "mid"; an empty value is treated as not logged in and blocks adding and loading
     * alarms.
     */
    private SharedPreferences sharedPreferences;//登录
    /**
     * Its "connected" flag, together with a non-null BluetoothUartService.instance, is the
     * connection test used before any change that must reach the device.
     */
    private SharedPreferences bleSP;//连接状态
    private String mid;
    private boolean isConnDevice;

    /**
     * Payload, its size and the command byte, all rebuilt by each sendAlarmCommand call.
     */
    private byte[] buffer;
    private int length;
    private byte command;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_clock);
        initView();
    }

    /**
     * 初始化控件
     */
    @Override
    public void initView() {
        // Stores this activity as the Context used by the dialogs, adapter and date helpers.
        context = AlarmClockActivity.this;
        mCalendar = Calendar.getInstance();
        sharedPreferences = getSharedPreferences("loginbase", Context.MODE_PRIVATE);
        bleSP = getSharedPreferences("connDevice", Context.MODE_PRIVATE);
        mid = sharedPreferences.getString("mid", "");
        lv = findViewById(R.id.listview_alarm_clock);
        // mListener is a field initializer, so it already exists when this runs; the adapter keeps
        // a reference to alarmList and sees later changes to it.
        smAdapter = new SMListViewAdapter(context, alarmList, mListener);
        lv.setAdapter(smAdapter);
        //返回
        findViewById(R.id.report_back_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        iv_add_alarmClock = (ImageView) findViewById(R.id.add_ac);
        iv_add_alarmClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The limit counts every alarm in the list, whether enabled or not.
                if(alarmList.size()>=5) {
                    ToastManage.showToast(AlarmClockActivity.this, getString(R.string.alarm_clock_limited), Toast.LENGTH_SHORT);
                    return;
                }

                if( !"".equals(mid)){
                    isConnDevice = bleSP.getBoolean("connected",false);
                    // A new alarm starts enabled and is sent at once, so adding requires a live
                    // connection.
                    if( (BluetoothUartService.instance != null) && isConnDevice ) {
                        bombBox();//新增闹钟
                    }else{
                        ToastManage.showToast(getApplicationContext(), getString(R.string.ac_ble_close_open_ac), Toast.LENGTH_LONG);
                    }
                }else{
                    ToastManage.showToast(AlarmClockActivity.this, getString(R.string.login_select_add_alarm), Toast.LENGTH_SHORT);
                }
            }
        });

        textview_no_alarm_clock = (TextView) findViewById(R.id.textview_no_alarm_clock);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e(TAG, "_________点击了listview 第" + position + "个item");
                //点击设置闹钟重复周期
                dialog(position);
            }
        });

        // Without a login id nothing is loaded, and handlerMain never runs to toggle the
        // empty-state view.
        if( !"".equals(mid)){
            getQueryDB();//查询闹钟
        }else{
            ToastManage.showToast(AlarmClockActivity.this, getString(R.string.login_select_alarm_data), Toast.LENGTH_SHORT);
        }

        // The menu has exactly one item, so the click listener below treats index 0 as delete.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem openItem = new SwipeMenuItem(AlarmClockActivity.this);
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xF9,0x3F,0x25)));
                // set item width
                openItem.setWidth(dp2px(70));
                // set item title
                openItem.setTitle(getString(R.string.delete));
                // set item title color and fontsize
                openItem.setTitleColor(Color.WHITE);
                openItem.setTitleSize(18);
                // add to menu
                menu.addMenuItem(openItem);

            }
        };
        lv.setMenuCreator(creator);
        lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:

                                // Deleting an enabled alarm changes what the device must hold, so
                                // it needs a connection and a resend. A disabled alarm is already
                                // absent from the packet, so it is removed offline with no send.
                                if ((boolean) alarmList.get(position).get("type")) {//删除已开启的闹钟
                                    //调用删除已开启闹钟指令方法
                                    isConnDevice = bleSP.getBoolean("connected",false);
                                    if( BluetoothUartService.instance != null  && isConnDevice) {
                                        //闹钟开关true时才运行此代码

                                        getAlarmClockDao().deleteByKey((long) alarmList.get(position).get("id"));

                                        // The database row is removed before the list entry so
                                        // that the id is still readable from the map.
                                        openCount--;
                                        alarmList.remove(position);
                                        smAdapter.notifyDataSetChanged();
                                        Log.e(TAG, "删除一个已开启闹钟 openCount= " + openCount);
                                        // Runs after the removal, so the packet already leaves out
                                        // the deleted alarm.
                                        sendAlarmCommand();
                                    }else{
                                        ToastManage.showToast(AlarmClockActivity.this, getString(R.string.ble_no_connect), Toast.LENGTH_LONG);
                                    }
                                } else {
                                    getAlarmClockDao().deleteByKey((long) alarmList.get(position).get("id"));
                                    alarmList.remove(position);
                                    smAdapter.notifyDataSetChanged();
                                    Log.e(TAG, "删除一个已关闭闹钟 openCount= " + openCount);

                                }

                                // When the last alarm is gone, the list is swapped for the
                                // empty-state text.
                                if(alarmList.size() == 0){
                                    textview_no_alarm_clock.setVisibility(View.VISIBLE);
                                    lv.setVisibility(View.GONE);

                                }


                        break;
                }
            }
        });
    }

    @Override
    public String initChild() {
        return TAG;
    }


    /**
     * 新增闹钟
     */
    public void bombBox() {
        // The picker opens at 08:00 in 24-hour mode.
        new MyTimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHout) {
                // Zero padding keeps every time five characters long, e.g. 7 and 5 become "07:05".
                // The duplicate check, the DB content match and compareList all rely on this form.
                String hourOfDay_String = hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay;
                String minuteOfHout_String = minuteOfHout < 10 ? "0" + minuteOfHout : "" + minuteOfHout;
                String time = hourOfDay_String + ":" + minuteOfHout_String;
                // The limit is checked again here, when the time is actually chosen.
                if (alarmList.size() >= 5) {
                    ToastManage.showToast(AlarmClockActivity.this, getString(R.string.alarm_clock_limited), Toast.LENGTH_SHORT);
                    return;
                }
                boolean bl = true;
                // A time that matches any existing alarm, enabled or disabled, is rejected.
                for (int i = 0; i < alarmList.size(); i++) {
                    String string = alarmList.get(i).get("alarm_clock_datetime").toString();
                    if (string.equals(time)) {
                        bl = false;
                        break;
                    }
                }

                if (bl) {
                    Map<String, Object> item = new HashMap<String, Object>();
                    item.put("alarm_clock_datetime", time);
                    item.put("alarm_clock_datetime_format", DateUtils.getTimeFormatOfDay(hourOfDay, context));
                    item.put("alarm_clock_repeat_setting_week", getString(R.string.one_time_alert));
                    item.put("type", true);
                    // A cycle of 0 marks a one-time alarm; its label is the one-time text above.
                    item.put("cycle", (byte)0x00);//新增的闹钟都是默认单次闹钟

                    String alarmTime = makeDatabaseAlarmTime(hourOfDay_String, minuteOfHout_String);
                    Log.e(TAG, "___________________添加闹钟alarmTime = " + alarmTime);
                    // Without a valid 12-character next-occurrence time, nothing is inserted,
                    // listed or sent.
                    if(alarmTime == null){
                        Log.e(TAG, "___________________添加闹钟失败!");
                        return;
                    }

                    AlarmClockBean ac = new AlarmClockBean();
                    ac.setMid(mid);
                    ac.setUpload(false);
                    ac.setContent(time);
                    ac.setType(true);
                    ac.setCycle((byte) 0x00);
                    ac.setAlarm_time(alarmTime);
                    // The id read from ac right after the insert becomes the map's id, which
                    // delete and toggle use as the row key.
                    getAlarmClockDao().insert(ac);

                    item.put("id", ac.getId());
                    alarmList.add(item);

                    // Sorting keeps the list in clock order, so list positions, and the alarm
                    // order in the packet, change after each add.
                    Collections.sort(alarmList, new compareList());
                    if(alarmList.size()>0){
                        smAdapter.notifyDataSetChanged();
                    }

                    // The format gets the raw ints, not the padded strings.
                    String upperString = String.format(getString(R.string.add_alarm_clock_setting), hourOfDay, minuteOfHout);
                    ToastManage.showToast(AlarmClockActivity.this, upperString, Toast.LENGTH_SHORT);

                    sendAlarmCommand();

                } else {
                    ToastManage.showToast(AlarmClockActivity.this, getString(R.string.alarm_clock_already_existing), Toast.LENGTH_SHORT);
                }

                // Also runs on the duplicate branch, where the list already has at least one
                // entry.
                textview_no_alarm_clock.setVisibility(View.GONE);
                lv.setVisibility(View.VISIBLE);

            }
        }, 8, 0, true).show();
    }
    //闹钟开启时，构建存储到数据库的指定格式的闹钟时间
    private String makeDatabaseAlarmTime(String hour_, String minute_){

        // Returns the next occurrence of hour_:minute_ as yyyyMMddHHmm; getQueryDB compares this
        // against the current time to switch one-time alarms off.
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(new Date());
        mCalendar.setTime(dateCalendar.getTime());

        // Today only when the picked time is strictly later than mCalendar's hour and minute,
        // otherwise tomorrow. With mCalendar at 14:30, picking 14:31 gives today, while 14:30 or
        // 09:00 gives tomorrow. mCalendar is set to the current time first.
        if( ( Integer.parseInt(hour_) >= mCalendar.get(Calendar.HOUR_OF_DAY))
                && ( Integer.parseInt(hour_) != mCalendar.get(Calendar.HOUR_OF_DAY)
                || (Integer.parseInt(minute_) > mCalendar.get(Calendar.MINUTE)) ) ){
            // Adding zero days keeps today's date.
            dateCalendar.add(Calendar.DATE,0);
        }else{
            dateCalendar.add(Calendar.DATE,1);
        }

        // Month is zero-based in Calendar, hence +1; both month and day are padded to two digits.
        String month_Data_ = (dateCalendar.get(Calendar.MONTH)+1)<10 ? "0"+(dateCalendar.get(Calendar.MONTH)+1)+"" : (dateCalendar.get(Calendar.MONTH)+1)+"";
        String day_Data_ = dateCalendar.get(Calendar.DATE)<10 ? "0"+dateCalendar.get(Calendar.DATE)+"" : dateCalendar.get(Calendar.DATE)+"";
        //年月日时分，共12位
        String it = dateCalendar.get(Calendar.YEAR)+"" + month_Data_ + day_Data_+hour_ + minute_;
        // A four-digit year plus four two-character fields gives 12. Callers must pass padded hour
        // and minute; an unpadded "7" would give 11 characters and a null result.
        if(it.length() == 12){
            return it;
        }else{
            return null;
        }

    }

    /**
     * 获取几天后的时间，并结构化成蓝牙协议需要的格式
     *
     * @param days 天，前+   /   后-
     * @return 返回年月日字符串
     */
    private String calculateAlarmTime(int days) {
        // Returns today shifted by days as yyyyMMdd, with no time part; a positive value moves
        // forward, e.g. 1 gives tomorrow and -1 gives yesterday.
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(new Date());
        dateCalendar.add(Calendar.DATE, days);
        String month_Data_ = (dateCalendar.get(Calendar.MONTH)+1)<10 ? "0"+(dateCalendar.get(Calendar.MONTH)+1)+"" : (dateCalendar.get(Calendar.MONTH)+1)+"";
        String day_Data_ = dateCalendar.get(Calendar.DATE)<10 ? "0"+dateCalendar.get(Calendar.DATE)+"" : dateCalendar.get(Calendar.DATE)+"";
        String it = dateCalendar.get(Calendar.YEAR)+"" + month_Data_ + day_Data_;
        return it;
    }

    /**
     * 查询数据库中的闹钟，并关闭已过期的单次闹钟
     */
    public void getQueryDB() {
        // The query and any expiry updates run off the main thread; this thread builds its own
        // rows list and does not touch alarmList or the adapter.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Only rows for the current login id are loaded, in ascending time-string order.
                List<AlarmClockBean> acList = getAlarmClockDao().queryBuilder()
                        .where(AlarmClockBeanDao.Properties.Mid.eq(mid))
                        .orderAsc(AlarmClockBeanDao.Properties.Content)
                        .build().list();
                Message message = new Message();
                // the rows reach alarmList and its adapter on the main thread, in handlerMain
                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                if (acList != null && acList.size() > 0) {

                    // These fields come from mCalendar, so "now" is the time stored there, built
                    // in the same yyyyMMddHHmm form as alarm_time so that plain string comparison
                    // is chronological.
                    int mMonth =  mCalendar.get(Calendar.MONTH)+1;
                    int mDay = mCalendar.get(Calendar.DATE);
                    int mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
                    int mMinute = mCalendar.get(Calendar.MINUTE);

                    String mMonth_String = mMonth<10 ? "0"+mMonth+"" : mMonth+"";
                    String mDay_String = mDay<10 ? "0"+mDay+"" : mDay+"";
                    String mHour_String = mHour<10 ? "0"+mHour+"" : mHour+"";
                    String mMinute_String = mMinute<10 ? "0"+mMinute+"" : mMinute+"";

                    String alTime = mCalendar.get(Calendar.YEAR)+"" + mMonth_String + mDay_String + mHour_String + mMinute_String;//年月日时分，共12位
                    Log.e(TAG, "打开闹钟设置页面 alTime = " + alTime);

                    for (int i = 0; i < acList.size(); i++) {
                        AlarmClockBean ac = acList.get(i);
                        Map<String, Object> item = new HashMap<String, Object>();

                        item.put("alarm_clock_datetime", ac.getContent());
                        item.put("alarm_clock_datetime_format", DateUtils.getTimeFormatOfDay(Integer.parseInt(ac.getContent().split(":")[0]), context));
                        item.put("alarm_clock_repeat_setting_week", ac.getCycle().byteValue() == 0x00? getString(R.string.one_time_alert):DateUtils.getRepeatWeekFromByteCycle(ac.getCycle(), context));

                        Log.e(TAG, "+++++++++++ac.getAlarm_time().toString() = " + ac.getAlarm_time());
                        String dbTime = ac.getAlarm_time();
                        // Only enabled, one-time alarms whose stored time is earlier than now are
                        // switched off. For example, a stored ...0730 against a now of ...0800
                        // compares negative and is disabled. Disabled alarms have alarm_time ""
                        // but are skipped by the type check.
                        if((alTime.length() == 12)
                                && ac.getType()
                                && (ac.getCycle().byteValue() == 0x00)
                                && (dbTime!=null && dbTime.compareTo(alTime)<0)){
                            //已开启的单次闹钟时间已过，则切换为关闭
                            Log.e(TAG, "____________________nowTime.compareTo(alTime) = " + dbTime.compareTo(alTime));
                            ac.setId(ac.getId());//设定数据表：id
                            ac.setType(false);
                            // Persists the switch-off so the alarm stays disabled on later loads.
                            getAlarmClockDao().update(ac);
                            item.put("type", false);//显示状态修改为  关闭状态

                        }else{
                            item.put("type", ac.getType());
                        }

                        // Kept as the bean's Byte, which sendAlarmCommand and the toggle code cast
                        // back to byte.
                        item.put("cycle", ac.getCycle());

                        item.put("id", ac.getId());
                        rows.add(item);
                    }

                    // what 1 carries the rows and what 0 means no alarms; handlerMain shows the
                    // empty state for 0.
                    message.obj = rows;
                    message.what = 1;
                } else {
                    message.what = 0;
                }
                // handlerMain was created on the main thread, so the list update happens there.
                handlerMain.sendMessage(message);
            }
        }).start();
    }

    /**
     * 发送闹钟
     */
    public void sendAlarmCommand() {
        // Collects three bytes per enabled alarm, in alarmList order: hour, minute and weekday
        // mask. For example, enabled 07:30 one-time and 21:00 with mask 17 give [7,30,0,21,0,17].
        // With none enabled, an empty payload of length 0 is still sent.
        List<Byte> hourMinutes = new ArrayList<Byte>();
        for (int i = 0; i < alarmList.size(); i++) {

            if ((boolean) alarmList.get(i).get("type")) {
                String datetime = alarmList.get(i).get("alarm_clock_datetime").toString();
                // Overwrites the shared cycle field with this alarm's mask.
                cycle = (Byte) alarmList.get(i).get("cycle");
                try {
                    int hour = Integer.parseInt(datetime.split(":")[0]);
                    int minute = Integer.parseInt(datetime.split(":")[1]);

                    // i + 1 is the position in the whole list, counting disabled alarms.
                    String upperString = String.format(getString(R.string.set_alarm_clock_num), i + 1);
                    Log.e(TAG, upperString + ": " + hour + ":" + minute);

                    hourMinutes.add((byte) hour);
                    hourMinutes.add((byte) minute);
                    hourMinutes.add(cycle);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

        }

        length = hourMinutes.size();
        command = 0x02;
        buffer = new byte[length];

        for (int i = 0; i < length; i++) {
            buffer[i] = hourMinutes.get(i);
        }

        boolean isSend = false;
        if (BluetoothUartService.instance != null) {
            // The result is only logged; a failed send leaves alarmList and the database already
            // changed.
            isSend = BluetoothUartService.instance.uart_data_send(command, buffer, length);
        }
        Log.e(TAG, "闹钟指令发送" + (isSend ? "成功" : "失败"));

    }

    /**
     * Times are zero-padded "HH:mm", so string comparison equals clock order, e.g. "09:05" <
     * "10:00". The padding in bombBox and setAlarmTime is what keeps this true.
     */
    private class compareList implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            Map<String, Object> orderArrayMap1 = (Map<String, Object>) o1;
            Map<String, Object> orderArrayMap2 = (Map<String, Object>) o2;

            return orderArrayMap1.get("alarm_clock_datetime").toString().compareTo(orderArrayMap2.get("alarm_clock_datetime").toString());
        }
    }

    /**
     * Created as a field of the activity, on the main thread, so messages from getQueryDB are
     * handled there. The switch follows super.dispatchMessage, and handleMessage is not
     * overridden.
     */
    public Handler handlerMain = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 0:
                case 1:
                    if (msg.what == 1) {
                        // Appends to whatever alarmList already holds; initView is the only caller
                        // of getQueryDB.
                        alarmList.addAll((List<Map<String, Object>>) msg.obj);
                    }
                    Collections.sort(alarmList, new compareList());
                    smAdapter.notifyDataSetChanged();

                    if (msg.what == 0) {
                        textview_no_alarm_clock.setVisibility(View.VISIBLE);
                        lv.setVisibility(View.GONE);
                    } else {
                        textview_no_alarm_clock.setVisibility(View.GONE);
                        lv.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    /**
     * The adapter reports clicks on an item's time text and on its on/off switch, with the row
     * position.
     */
    private SMListViewAdapter.MyClickListener mListener = new SMListViewAdapter.MyClickListener() {

        @Override
        public void myOnClick(int position, View v) {
            // The alarm's current enabled state, read before any change; it decides between
            // switching off and switching on.
            boolean b = (Boolean) alarmList.get(position).get("type");
            bleSP = getSharedPreferences("connDevice", Context.MODE_PRIVATE);
            isConnDevice = bleSP.getBoolean("connected",false);

            switch (v.getId()) {
                // Reopens the picker preset to this alarm's current time.
                case R.id.alarm_clock_datetime://响应【点击时间】

                        String old_Item_ = alarmList.get(position).get("alarm_clock_datetime").toString();
                        setAlarmTime(Integer.parseInt(old_Item_.split(":")[0]), Integer.parseInt(old_Item_.split(":")[1]), position);

                    break;
                case R.id.imageview_setting_datetime_sys: //响应【响应状态切换】

                    // Both turning on and turning off need a live connection, because each ends in
                    // a send.
                    if( (BluetoothUartService.instance != null) && isConnDevice) {
                        // Rebuilt from the map with the same id, so update overwrites that row
                        // with these values rather than reading it first.
                        AlarmClockBean ac = new AlarmClockBean();

                        long id1 = (Long) alarmList.get(position).get("id");
                        ac.setId(id1);//设定数据表：id
                        ac.setContent(alarmList.get(position).get("alarm_clock_datetime").toString());//CONTENT
                        ac.setCycle((byte) alarmList.get(position).get("cycle"));
                        ac.setMid(mid);
                        ac.setUpload(false);

                        if (b) {
                            alarmList.get(position).put("type", false);//闹钟开关关掉
                            openCount--;

                            Log.e(TAG, "关闭一个闹钟 openCount= " + openCount);

                            ac.setType(false);
                            // A disabled alarm keeps no next-occurrence time.
                            ac.setAlarm_time("");
                            // The map flag is already false, so the packet leaves this alarm out.
                            sendAlarmCommand();

                        } else {//闹钟开关false时开启闹钟
                            // Counts the enabled alarms in the list; this alarm is disabled, so it
                            // is not included.
                            int count=0;
                            for (int i = 0; i < alarmList.size(); i++) {
                                if ((boolean) alarmList.get(i).get("type")){
                                    count++;
                                }
                            }

                            Log.e(TAG, "查询数据库开启闹钟个数 openCount= " + openCount);
                            Log.e(TAG, "查询数据库开启闹钟个数 count=     " + count);

                            if(count < 5){
                                alarmList.get(position).put("type", true);//切换为打开状态
                                ac.setType(true);
                                openCount++;
                                Log.e(TAG, "开启一个闹钟 openCount= " + openCount);

                                // Only one-time alarms get a next-occurrence time, which
                                // getQueryDB later uses to switch them off once it has passed.
                                if(ac.getCycle() == 0x00){//仅对单次闹钟记录闹钟时间
                                    try {
                                        String[] old_Strings = ac.getContent().toString().split(":");//15:29
                                        if(old_Strings.length == 2){
                                            String hour_ = old_Strings[0];
                                            String minute_ = old_Strings[1];
                                            String it = makeDatabaseAlarmTime(hour_, minute_);
                                            // A null result is stored as "".
                                            ac.setAlarm_time(it==null?"":it);
                                            Log.e(TAG, "_____________开启闹钟at = " + it);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }


                                sendAlarmCommand();
                                ToastManage.showToast(getApplicationContext(), getString(R.string.open_alarm_clock_success), Toast.LENGTH_SHORT);

                            }else{
                               ToastManage.showToast(getApplicationContext(), getString(R.string.alarm_clock_upper_limit_5), Toast.LENGTH_LONG);
                               // Returning here skips the update and refresh, so the map and the
                               // row stay disabled.
                               return;
                            }

                        }

                        // Reached after either branch, so the database matches the new switch
                        // state.
                        getAlarmClockDao().update(ac);//更新此条记录
                        smAdapter.notifyDataSetChanged();//该闹钟开关状态修改完毕

                    }else{//发出蓝牙未连接提示
                        // The message depends on whether the user was trying to turn the alarm off
                        // or on.
                        if (b) {
                            ToastManage.showToast(getApplicationContext(), getString(R.string.ac_ble_close_close_ac), Toast.LENGTH_LONG);
                        } else {
                            ToastManage.showToast(getApplicationContext(), getString(R.string.ac_ble_close_open_ac), Toast.LENGTH_LONG);
                        }
                    }

                    break;
                default:
                    break;
            }
        }

        //注意事件开启或关闭应该记录次数，或者事先查询已开启的闹钟数量
        /**
         * 设置时间闹钟
         *
         * @param hour
         * @param minute
         */
        private void setAlarmTime(final int hour, final int minute, final int position) {
            // Opens the picker at the alarm's current time. Choosing the same time again matches
            // this alarm in the duplicate loop and is rejected.
            new MyTimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay_, int minuteOfHout_) {
                    String hourOfDay = hourOfDay_ < 10 ? "0" + hourOfDay_ : "" + hourOfDay_;
                    String minuteOfHout = minuteOfHout_ < 10 ? "0" + minuteOfHout_ : "" + minuteOfHout_;
                    String time = hourOfDay + ":" + minuteOfHout;

                    for (int i = 0; i < alarmList.size(); i++) {
                        if (time.equals((alarmList.get(i)).get("alarm_clock_datetime").toString())) {
                            boolean b = (Boolean) alarmList.get(i).get("type");
                            ToastManage.showToast(context, getString(R.string.alarm_clock_already_existing)+ (b ?  getString(R.string.open) : getString(R.string.close))
                                    + getString(R.string.status_alarm), Toast.LENGTH_SHORT);
                            return;
                        }
                    }

                    // The row is found by login id and the old time text, not by the map id. If
                    // several rows match, the lowest id wins, and an empty result makes get(0)
                    // throw.
                    AlarmClockBean ac = getAlarmClockDao().queryBuilder()
                            .where(AlarmClockBeanDao.Properties.Mid.eq(mid))
                            .where(AlarmClockBeanDao.Properties.Content.eq(alarmList.get(position).get("alarm_clock_datetime").toString()))
                            .orderAsc(AlarmClockBeanDao.Properties.Id)
                            .build().list().get(0);

                    isConnDevice = bleSP.getBoolean("connected",false);
                        // Blocks only when the alarm is enabled and the device is not connected; a
                        // disabled alarm can be retimed offline.
                        if(!( ac.getType() && ((!isConnDevice) || (BluetoothUartService.instance == null)) )){//非（开启状态且蓝牙未连接）时

                        Map<String, Object> item = alarmList.get(position);
                        item.put("alarm_clock_datetime", time);
                        item.put("alarm_clock_datetime_format", DateUtils.getTimeFormatOfDay(Integer.parseInt(time.split(":")[0]), context));

                        //闹钟时间转换为数据库格式
                        String existing_Time = makeDatabaseAlarmTime(hourOfDay,minuteOfHout);
                        ac.setContent(time);//设置 闹钟时间：时分字符串 【19:33】
                        ac.setAlarm_time(existing_Time==null?"":existing_Time);

                        getAlarmClockDao().update(ac);
                        // alarmList is not re-sorted here, so the retimed alarm keeps its
                        // position, and the packet follows that order.
                        smAdapter.notifyDataSetChanged();

                        // Only an enabled alarm needs a resend; a disabled one changes only the
                        // database.
                        if (ac.getType()) {//蓝牙已连接进入开启状态下

                            if( BluetoothUartService.instance!=null &&  isConnDevice ){
                                sendAlarmCommand();
                                ToastManage.showToast(context, getString(R.string.set_success), Toast.LENGTH_SHORT);
                            }
                        }
                    }else {//开启状态且蓝牙未连接
                       ToastManage.showToast(context, getString(R.string.bluetooth_disconnected), Toast.LENGTH_LONG);
                    }

                }
            }, hour, minute, true).show();
        }
    };

    /**
     * Every database access in this screen goes through the application's DAO session, including
     * the calls made from getQueryDB's worker thread.
     */
    private AlarmClockBeanDao getAlarmClockDao() {
        return ((BTNotificationApplication) getApplicationContext()).getDaoSession().getAlarmClockBeanDao();
    }

    /**
     * dp转像素
     *
     * @param dp
     * @return
     */
    private int dp2px(int dp) {
        // Converts density-independent pixels to pixels using the screen metrics, truncating
        // toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press closes the screen, not only back.
        finish();

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Index 0 is Monday through index 6 for Sunday. It is also handed to the dialog as its checked
     * state and kept in step by the choice listener.
     */
    boolean[] weekSelectedBooleanArr;
    public void dialog(final int position) {
        weekSelectedBooleanArr = new boolean[]{false, false, false, false, false, false, false};
        // Reset so the OR in the OK handler starts from an empty mask.
        cycle = 0x00;

        // The array order sets the bits: index j becomes bit j. For example, Monday and Friday
        // give bits 0 and 4, so 0x11, which is 17.
        final String[] WEEKDAY_NAMES = new String[] {getString(R.string.week_text_monday),
                getString(R.string.week_text_tuesday),getString(R.string.week_text_wednesday),
                getString(R.string.week_text_thursday),getString(R.string.week_text_friday),
                getString(R.string.week_text_saturday),getString(R.string.week_text_sunday)};

        // The checkbox state is rebuilt from the display label, not from the stored cycle byte.
        String repeatWeekString_ = alarmList.get(position).get("alarm_clock_repeat_setting_week").toString();
        //位解析-----put
        if(!repeatWeekString_.equals(getString(R.string.one_time_alert)) && !repeatWeekString_.equals("")){
            // Rebuilds the checkbox state by matching each "、"-separated name against the
            // localized weekday names. This depends on the label having the same shape as the one
            // that the dialog's OK button builds below.
            String[] itemStrings = repeatWeekString_.split("\\、");
            for (int i = 0; i < itemStrings.length; i++) {
                for(int j = 0;j<WEEKDAY_NAMES.length;j++){
                    if(WEEKDAY_NAMES[j].equals(itemStrings[i])){
                        weekSelectedBooleanArr[j] = true;
                    }
                }
            }

        }
        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.reinvent))
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Builds the new label, e.g. "Monday、Friday", in the same shape that the parser
                // above expects.
                StringBuffer string = new StringBuffer("");
                for (int j = 0; j < weekSelectedBooleanArr.length; j++) {
                    //位解析-----get
                    if (weekSelectedBooleanArr[j]) {
                        cycleIndexs[j] = 1;

                        if (string.length() < 1){
                            string.append(WEEKDAY_NAMES[j]);
                        }else{
                            string.append("、" + WEEKDAY_NAMES[j]);
                        }

                    } else {
                        cycleIndexs[j] = 0;
                    }
                    // The byte is promoted to int for the shift, and j stays at most 6, so the
                    // result fits back into the byte cycle.
                    cycle |= cycleIndexs[j] << j;
                }

                // Prints slots 7 down to 0, so the output reads like the binary form of the mask.
                Log.e(TAG, "========= cycleIndexs :"+cycleIndexs[7]+cycleIndexs[6]+cycleIndexs[5]+cycleIndexs[4]+cycleIndexs[3]+cycleIndexs[2]+cycleIndexs[1]+cycleIndexs[0]);
                Log.e(TAG, "--------- cycle = "+cycle);

                // Looked up by login id and the alarm's time text; every match shares that text,
                // so the ordering does not prefer any particular row.
                AlarmClockBean ac = getAlarmClockDao().queryBuilder()
                        .where(AlarmClockBeanDao.Properties.Mid.eq(mid))
                        .where(AlarmClockBeanDao.Properties.Content.eq(alarmList.get(position).get("alarm_clock_datetime").toString()))
                        .orderAsc(AlarmClockBeanDao.Properties.Content)
                        .build().list().get(0);

                // No days checked means a one-time alarm, with its label and a mask of 0.
                String string1 = string.length() < 1 ? getString(R.string.one_time_alert) : string.toString();
                // These map writes happen before the connection check, so they apply even on the
                // branch that skips the database update.
                alarmList.get(position).put("alarm_clock_repeat_setting_week",  string1);
                alarmList.get(position).put("cycle",  cycle);
                ac.setCycle(cycle);//设定数据表：需要重复格式的星期列表

                isConnDevice = bleSP.getBoolean("connected",false);
                // Same rule as in setAlarmTime: only an enabled alarm with no connection is
                // blocked.
                if( !(ac.getType() && (!isConnDevice
                        ||  (BluetoothUartService.instance == null)))    ){

                    getAlarmClockDao().update(ac);
                    smAdapter.notifyDataSetChanged();

                    if (ac.getType()) {

                        // When the alarm is enabled, the outer check has already ensured a
                        // non-null service instance, so only the flag is tested here.
                        if(isConnDevice) {
                            sendAlarmCommand();
                            ToastManage.showToast(getApplicationContext(), getString(R.string.set_success), Toast.LENGTH_SHORT);
                        }

                    }

                }else {
                    // Shown when an enabled alarm cannot be updated because the device is not
                    // connected.
                    ToastManage.showToast(getApplicationContext(), getString(R.string.ac_ble_close_open_ac), Toast.LENGTH_LONG);
                }
            }
        }).setMultiChoiceItems(WEEKDAY_NAMES, weekSelectedBooleanArr, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which, boolean b) {
                // Records each tick so that the OK handler reads the final selection.
                weekSelectedBooleanArr[which] = b;
            }
        })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            // Cancel changes nothing; weekSelectedBooleanArr and cycle are rebuilt the next time
            // dialog opens.
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();
    }

}
