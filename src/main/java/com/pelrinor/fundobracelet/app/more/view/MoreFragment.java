/*
 * Shows the bracelet settings page and turns taps into Bluetooth commands or saved preferences.
 * onCreateView binds every row and switch icon to this fragment as the single click listener.
 * onResume loads the switch states from the "settingNotice" preferences into boolean fields, shows
 * only the rows the bracelet supports, and registers callbacks so other screens and the function
 * sync can refresh the page. onClick drops rapid repeat taps, refreshes the connection flag, and
 * then does one of three things: opens another screen, flips a local-only preference, or builds a
 * payload and sends it through BluetoothUartService.instance. For a send, the field, icon and
 * stored value flip only when the send reports success. The on-screen labels are what the command
 * builders parse, so a range such as "22:00-07:30" goes from preferences to a TextView and back
 * into bytes.
 */
package com.pelrinor.fundobracelet.app.more.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrinor.dialog.SpotsDialog;
import com.pelrinor.fundobracelet.BluetoothUartService;
import com.pelrinor.fundobracelet.R;
import com.pelrinor.inteface.AlarmModeInterface;
import com.pelrinor.inteface.NoFazeModeInterface;
import com.pelrinor.utils.FullMutualToHalf;
import com.pelrinor.utils.HTTPController;
import com.pelrinor.utils.ThreadBraceletFunctionSync;
import com.pelrinor.utils.ToastManage;
import com.pelrinor.utils.Tools;
import com.umeng.analytics.MobclickAgent;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance is the click listener for every row and switch bound in onCreateView, so onClick
 * dispatches on the view id rather than on separate listener objects.
 */
public class MoreFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = MoreFragment.class.getCanonicalName();
    private static final Intent ACCESSIBILITY_INTENT = new Intent("android.settings.ACCESSIBILITY_SETTINGS");

    private View view;
    private LinearLayout llSearchBracelet, llAlarmClockSetting,llNewsPushSettings,llTelNotification, llSMSNotification,llReminderMode,llGestureControl,llRemoteCamera,llSwitchScreen,llQRCode;
    private ImageView switchTel, switchSMS, switchNoDisturb,switchWaterClock,switchLostSetting,switchSedentary,switchHeartAuto,switchWetChat,switchQQ,switchRaiseBright;
    private RelativeLayout llSedentaryReminder, llHeartAutoCheck,llNoDisturbMode,rlWaterClock,rlRaiseBright;
    private RelativeLayout rlLostSetting;
    private TextView tv_title, tvNoDisturbTime,tvReminderMode,tvHeartAutoCheck,tvAsyTime,tvSedentaryTime,tvWaterClock,deviceName;
    private TextView unbindText;
    private boolean switchSR = false;
    private boolean switchWP = false;
    private boolean switchNEP = false;
    private byte command;
    private int length;
    private byte[] buffer;
    private int openID;
    List<Integer> bfList = new ArrayList<Integer>();
    private SpotsDialog landingLoadDialog = null;
    private String mDeviceName;
    /**
     * noticeSP is assigned only in onResume, yet onClick, setSedentaryCommand and switchOnClickID
     * write through it, so they rely on onResume having run before the first tap.
     */
    private SharedPreferences bleSp, deviceNameSP, userSp,noticeSP;
    /**
     * In-memory copies of the "settingNotice" switches, reloaded on every onResume. The
     * Bluetooth-backed ones flip only after a successful send, while the phone, SMS and
     * lost-setting switches flip on every tap.
     */
    boolean telOpen,smsOpen,qqOpen,wechatOpen,noDisturbOpen,sedentaryOpen,heartAutoOpen,waterClockOpen,lostSettingOpen,raiseBrightOpen;
    /**
     * mid holds the "mid" value from the "loginbase" preferences; an empty string makes
     * switchOnClickID stop with a login prompt.
     */
    private String hourStr,minuteStr, mid,monthStr,dayStr;
    private HTTPController httpController;
    /**
     * Re-read from the "connected" flag of the "connDevice" preferences at the start of each
     * onClick, so it is only current while a tap is handled; setSedentaryCommand and
     * switchOnClickID check it together with BluetoothUartService.instance.
     */
    private boolean isConnDevice;
    /**
     * Request code for the scan screen. onActivityResult handles only results carrying this code,
     * so a result for the gesture control screen's code 3 is ignored.
     */
    private static final int REQUEST_CODE = 111;
    /**
     * Time of the previous tap in milliseconds. Its start value of zero lets the first tap pass
     * isFastDoubleClick, because the gap is then the whole current time.
     */
    private long mLastClickTime=0;

    /**
     * Takes no arguments, so the fragment carries no bundle and reads everything it needs from
     * shared preferences when its view is created and resumed.
     */
    public static MoreFragment newInstance() {
        MoreFragment fragment = new MoreFragment();
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent, so the layout's root gets no layout params from the
        // container; every findViewById below depends on the ids in fragment_more.
        view = inflater.inflate(R.layout.fragment_more,null);
        httpController = HTTPController.getInstance();
        httpController.open(getContext());
        bleSp = getActivity().getSharedPreferences("sle", Context.MODE_PRIVATE);
        userSp = getActivity().getSharedPreferences("loginbase", Context.MODE_PRIVATE);
        mid = userSp.getString("mid", "");
        llSearchBracelet = (LinearLayout) view.findViewById(R.id.ll_search_bracelet);
        llAlarmClockSetting = (LinearLayout) view.findViewById(R.id.linearLayout_alarm_clock_setting);
        llNewsPushSettings = (LinearLayout) view.findViewById(R.id.ll_news_push_settings);
        llSedentaryReminder = (RelativeLayout) view.findViewById(R.id.linearLayout_more_sedentary_reminder);
        llHeartAutoCheck = (RelativeLayout) view.findViewById(R.id.ll_heart_auto_check);
        llTelNotification = (LinearLayout) view.findViewById(R.id.ll_tel_notice);
        llSMSNotification = (LinearLayout) view.findViewById(R.id.ll_sms_notice);
        llNoDisturbMode = (RelativeLayout) view.findViewById(R.id.ll_no_disturb_mode);
        llReminderMode = (LinearLayout) view.findViewById(R.id.ll_reminder_mode);
        llGestureControl = (LinearLayout) view.findViewById(R.id.ll_gesture_control);
        llRemoteCamera = (LinearLayout) view.findViewById(R.id.id_remote_camera);
        llSwitchScreen = (LinearLayout) view.findViewById(R.id.ll_switch_screen);
        rlWaterClock = (RelativeLayout) view.findViewById(R.id.rl_water_clock);
        rlRaiseBright = (RelativeLayout) view.findViewById(R.id.rl_raise_bright);
        llQRCode = (LinearLayout) view.findViewById(R.id.id_ll_QRCode);
        rlLostSetting = (RelativeLayout) view.findViewById(R.id.rl_lost_Settings);
        switchTel = (ImageView) view.findViewById(R.id.tel_switch);
        switchTel.setOnClickListener(this);
        switchSMS = (ImageView) view.findViewById(R.id.sms_switch);
        switchSMS.setOnClickListener(this);
        switchNoDisturb = (ImageView) view.findViewById(R.id.no_disturb_switch);
        switchNoDisturb.setOnClickListener(this);
        switchLostSetting = (ImageView)view.findViewById(R.id.lost_Settings_switch);
        switchLostSetting.setOnClickListener(this);
        switchSedentary = (ImageView) view.findViewById(R.id.sedentary_switch);
        switchSedentary.setOnClickListener(this);
        switchHeartAuto = (ImageView) view.findViewById(R.id.heart_auto_check_switch);
        switchHeartAuto.setOnClickListener(this);
        switchWaterClock = (ImageView) view.findViewById(R.id.water_clock_switch);
        switchWaterClock.setOnClickListener(this);
        switchRaiseBright = (ImageView) view.findViewById(R.id.raise_bright_switch);
        switchRaiseBright.setOnClickListener(this);
        tvNoDisturbTime = (TextView) view.findViewById(R.id.tv_no_disturb_time);
        tvReminderMode = (TextView)view.findViewById(R.id.textView_reminder_mode);
        tvHeartAutoCheck = (TextView)view.findViewById(R.id.tv_heart_auto_check_time);
        tvSedentaryTime = (TextView) view.findViewById(R.id.textview_sedentary_reminder_time);
        tvWaterClock = (TextView) view.findViewById(R.id.tv_water_clock_time);

        llSearchBracelet.setOnClickListener(this);
        llAlarmClockSetting.setOnClickListener(this);
        llNewsPushSettings.setOnClickListener(this);
        llSedentaryReminder.setOnClickListener(this);
        llHeartAutoCheck.setOnClickListener(this);
        llTelNotification.setOnClickListener(this);
        llSMSNotification.setOnClickListener(this);
        llNoDisturbMode.setOnClickListener(this);
        llReminderMode.setOnClickListener(this);
        llGestureControl.setOnClickListener(this);
        llRemoteCamera.setOnClickListener(this);
        llSwitchScreen.setOnClickListener(this);
        llSwitchScreen.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press opens the screen-mode page instead of sending a command. A stored
                // "screen_mode" of "2" selects the vertical label; any other value, including the
                // default "1", selects the horizontal one.
                boolean vertical = "2".equals(getActivity().getSharedPreferences("settingNotice", Context.MODE_PRIVATE).getString("screen_mode", "1"));
                startActivity(new Intent(getActivity(), SwitchScreenActivity.class).putExtra("screen_mode",
                        getString(vertical ? R.string.switch_screen_vertical : R.string.switch_screen_horizontal)));
                // Returning true consumes the long press, so the short-click handler for this row
                // does not run as well.
                return true;
            }
        });
        rlWaterClock.setOnClickListener(this);
        rlRaiseBright.setOnClickListener(this);
        llQRCode.setOnClickListener(this);
        rlLostSetting.setOnClickListener(this);

        return view;
    }

    /**
     * Runs on every return to the page, so changes saved by the detail screens are picked up here;
     * it also registers the three callbacks at the end again each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "_______________onResume()");
        // Paired with onPageEnd in onPause, so the analytics page time covers only the period the
        // page is resumed.
        MobclickAgent.onPageStart(TAG);

        // Runs before the switch states are read, so rows for features the bracelet lacks are
        // hidden first; the sync callback below reruns the same method.
        showBraceletFunction();

        // Defaults differ per key: phone notices and raise-to-wake read as on when never stored,
        // and every other switch reads as off.
        noticeSP = getActivity().getSharedPreferences("settingNotice", Context.MODE_PRIVATE);
        telOpen = noticeSP.getBoolean("tel_notice", true);
        smsOpen = noticeSP.getBoolean("sms_notice", false);
        qqOpen = noticeSP.getBoolean("qq_notice", false);
        wechatOpen = noticeSP.getBoolean("wechat_notice", false);
        noDisturbOpen = noticeSP.getBoolean("no_disturb_notice", false);
        sedentaryOpen = noticeSP.getBoolean("sedentary_notice", false);
        heartAutoOpen = noticeSP.getBoolean("heart_auto_open", false);
        waterClockOpen = noticeSP.getBoolean("water_clock_notice", false);
        raiseBrightOpen = noticeSP.getBoolean("raise_bright_notice", true);
        lostSettingOpen = noticeSP.getBoolean("lost_settings_notice", false);
        // 心率自动检测
        String heartAutoTime = noticeSP.getString("heart_auto_time", "");
        if (telOpen) {
            switchTel.setImageResource(R.mipmap.switch_open);
        } else {
            switchTel.setImageResource(R.mipmap.switch_close);
        }
        if (smsOpen) {
            switchSMS.setImageResource(R.mipmap.switch_open);
        } else {
            switchSMS.setImageResource(R.mipmap.switch_close);
        }
        if (noDisturbOpen) {
            switchNoDisturb.setImageResource(R.mipmap.switch_open);
        } else {
            switchNoDisturb.setImageResource(R.mipmap.switch_close);
        }
        //久坐提醒
        if (sedentaryOpen) {
            switchSedentary.setImageResource(R.mipmap.switch_open);
        } else {
            switchSedentary.setImageResource(R.mipmap.switch_close);
        }
        String srDateTime = noticeSP.getString("srdatetime", null);
        // A missing value becomes an empty label. The sedentary switch handler treats an empty
        // label as not configured and opens the settings page instead of sending.
        if (srDateTime == null) srDateTime = "";
        tvSedentaryTime.setText(srDateTime);

        //心率自动检测
        if (heartAutoOpen) {
            switchHeartAuto.setImageResource(R.mipmap.switch_open);
        } else {
            switchHeartAuto.setImageResource(R.mipmap.switch_close);
        }
        tvHeartAutoCheck.setText(heartAutoTime);
        //勿扰模式时间
        String noDisturb = noticeSP.getString("NoFazeMode_time","");
        tvNoDisturbTime.setText(noDisturb);

        //提醒模式
        String alarmModeStr = "";
        // The stored mode is a digit string with "3" as default. A value other than "1", "2" or
        // "3" leaves the label empty, and the reminder-mode row then falls back to the
        // screen-and-vibrate text when opening AlarmModeActivity.
        String alarmModeSourse = noticeSP.getString("alarm_mode","3");
        if (alarmModeSourse.equals("3")){//屏闪和震动
            alarmModeStr = getString(R.string.alarm_mode_screen_shake);
        }else if (alarmModeSourse.equals("2")){//震动
            alarmModeStr = getString(R.string.alarm_mode_shake);
        }else if (alarmModeSourse.equals("1")){//屏闪
            alarmModeStr = getString(R.string.alarm_mode_splash_screen);
        }
        // For the listed bracelet type codes the same three modes are shown with other strings.
        // The default -1, used when no type is stored, matches none of them, so the generic text
        // stays.
        int braceletType = getActivity().getSharedPreferences("connDevice", Context.MODE_PRIVATE).getInt("BRACELET_TYPE", -1);
        if (braceletType == 9 || braceletType == 36
                || braceletType == 46 || braceletType == 48
                || braceletType == 51) {
            if (alarmModeSourse.equals("3")) {
                alarmModeStr = getString(R.string.twinkle_buzz);
            } else if (alarmModeSourse.equals("2")) {
                alarmModeStr = getString(R.string.buzz);
            } else if (alarmModeSourse.equals("1")) {
                alarmModeStr = getString(R.string.twinkle);
            }
        }
        tvReminderMode.setText(alarmModeStr);

        //喝水提醒
        if (waterClockOpen) {
            switchWaterClock.setImageResource(R.mipmap.switch_open);
        } else {
            switchWaterClock.setImageResource(R.mipmap.switch_close);
        }
        String waterClockTime = noticeSP.getString("water_clock_time","");
        tvWaterClock.setText(waterClockTime);

        //抬腕亮屏开关
        if (raiseBrightOpen) {
            switchRaiseBright.setImageResource(R.mipmap.switch_open);
        } else {
            switchRaiseBright.setImageResource(R.mipmap.switch_close);
        }

        //丢失设置开关
        if (lostSettingOpen){
            switchLostSetting.setImageResource(R.mipmap.switch_open);
        }else {
            switchLostSetting.setImageResource(R.mipmap.switch_close);
        }

        // Lets AlarmModeActivity push a new label straight into this page after a mode is picked
        // there.
        AlarmModeActivity.updateSettingPageAlarmMode(new AlarmModeInterface() {
            @Override
            public void updateAlarmModeText(String alarmMode) {
                tvReminderMode.setText(alarmMode);
            }
        });

        // When the do-not-disturb screen reports a time, the label, icon and field are set to open
        // here. This callback writes nothing to "no_disturb_notice", so the next onResume shows
        // the stored value again.
        NoFazeModeActivity.updateNoFazeModeTime(new NoFazeModeInterface() {
            @Override
            public void updateNoFazeModeTime(String time) {
                tvNoDisturbTime.setText(time);
                switchNoDisturb.setImageResource(R.mipmap.switch_open);
                noDisturbOpen = true;
            }
        });

        // The sync class calls back when the bracelet's feature flags change; the flag passed in
        // is not read, and the whole visibility pass reruns.
        ThreadBraceletFunctionSync.registerMoreFragUpdate(new ThreadBraceletFunctionSync.UpdateMoreFlag() {
            @Override
            public void moreFragmentUpdate(int isReceive) {
                // Skips the call when the view fields were never set or when the fragment is no
                // longer attached, where getActivity() returns null and the visibility pass could
                // not run.
                if (llHeartAutoCheck == null || getActivity() == null){
                    return;
                }
                // Hands the work to the UI thread, so the visibility changes happen there whatever
                // thread the sync class calls from.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showBraceletFunction();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Repeat taps are dropped before any state is read, which keeps a double tap from toggling
        // a switch twice or sending the same command twice.
        if(isFastDoubleClick()){
            return;
        }
        // Connection state is refreshed on every tap because the flag in "connDevice" can change
        // while the page stays open.
        deviceNameSP = getActivity().getSharedPreferences("connDevice", Context.MODE_PRIVATE);
        isConnDevice = deviceNameSP.getBoolean("connected", false);
        switch (v.getId()) {
            case R.id.ll_reminder_mode://提醒模式
                Intent intent = new Intent(getActivity(), AlarmModeActivity.class);
                // Passes the current label to AlarmModeActivity so it can start from it; an empty
                // label, which appears for an unknown stored mode, falls back to the
                // screen-and-vibrate text.
                String alarmModeText = tvReminderMode.getText().toString();
                if (alarmModeText.equals("") || alarmModeText == null){
                    intent.putExtra("alarm_mode", getString(R.string.alarm_mode_screen_shake));
                }else {
                    intent.putExtra("alarm_mode", tvReminderMode.getText().toString());
                }
                startActivity(intent);
                break;
            case R.id.ll_search_bracelet://寻找手环
            case R.id.im_search_bracelet:
                // openID only carries the action number into switchOnClickID, where 1 is the
                // find-bracelet command.
                openID = 1;
                switchOnClickID(openID);
                break;
            case R.id.linearLayout_alarm_clock_setting://闹钟设置
                Intent it = new Intent(getActivity(), AlarmClockActivity.class);
                startActivity(it);
                break;
            case R.id.ll_news_push_settings://消息通知设置
            case R.id.im_news_push_settings:
                startActivity(new Intent(getContext(),NotificationAppListActivity.class));
                break;
            case R.id.linearLayout_more_sedentary_reminder://久坐提醒
                startActivity(new Intent(getActivity(), SedentaryReminderActivity.class));
                break;
            case R.id.ll_heart_auto_check://自动测量心率
                startActivity(new Intent(getActivity().getApplicationContext(), HeartAutoCheckActivity.class));
                break;
            case R.id.ll_tel_notice://电话通知
            case R.id.tel_switch:
                // The phone and SMS switches are local only. They flip the field and store the
                // preference without talking to the bracelet, so they work while disconnected.
                telOpen = !telOpen;
                if (telOpen) {
                    switchTel.setImageResource(R.mipmap.switch_open);
                } else {
                    switchTel.setImageResource(R.mipmap.switch_close);
                }
                noticeSP.edit().putBoolean("tel_notice", telOpen).commit();
                break;
            case R.id.ll_sms_notice://短信通知
            case R.id.sms_switch:
                smsOpen = !smsOpen;
                if (smsOpen) {
                    switchSMS.setImageResource(R.mipmap.switch_open);
                } else {
                    switchSMS.setImageResource(R.mipmap.switch_close);
                }
                noticeSP.edit().putBoolean("sms_notice", smsOpen).commit();
                break;
            case R.id.ll_no_disturb_mode://勿扰模式
                toNoFazeModePage();
                break;
            // Tapping the icon toggles the mode on the bracelet, while tapping the
            // ll_no_disturb_mode row only opens the editing screen.
            case R.id.no_disturb_switch:
                openID = 2;
                switchOnClickID(openID);
                break;
            case R.id.id_ll_QRCode:/*扫一扫*/
                // Camera permission is checked before the scanner opens. When it is denied, a
                // settings dialog is shown and onClick returns without scanning.
                boolean deniedCamera = Tools.getPermissionDenied(getContext(),Manifest.permission.CAMERA);
                if(deniedCamera){
                    Tools.showSettingsDialog(getContext(),getString(R.string.permission_camera),null);
                    return;
                }
                Intent intentQR = new Intent(getContext(), CaptureActivity.class);
                // Started for a result, so the decoded text comes back to onActivityResult under
                // REQUEST_CODE.
                startActivityForResult(intentQR, REQUEST_CODE);
                break;
            case R.id.heart_auto_check_switch:
                openID = 3;
                switchOnClickID(openID);
                break;
            case R.id.id_remote_camera:/*遥控拍照*/
                boolean deniedCamera2 = Tools.getPermissionDenied(getContext(),Manifest.permission.CAMERA);
                if(deniedCamera2){
                    Tools.showSettingsDialog(getContext(),getString(R.string.permission_camera),null);
                    return;
                }
                openID = 4;
                switchOnClickID(openID);
                break;
            case R.id.ll_switch_screen://切换屏幕
                if (isConnDevice) {
                    // Sends command 0x39 with an empty payload. A null service instance counts as
                    // a failed send, so the error toast appears instead of a crash.
                    boolean status = (BluetoothUartService.instance != null)
                            ? BluetoothUartService.instance.uart_data_send((byte) 0x39, new byte[0], 0) : false;
                    if (status) {
                        ToastManage.showToast(getContext(), getString(R.string.switch_screen_ok), Toast.LENGTH_SHORT);
                    } else {
                        ToastManage.showToast(getContext(), getString(R.string.switch_screen_error), Toast.LENGTH_LONG);
                    }
                } else {
                    ToastManage.showToast(getContext(), getString(R.string.ble_no_connect), Toast.LENGTH_LONG);
                }
                break;
            case R.id.ll_gesture_control://手势控制
                Intent intentGesture = new Intent(getActivity(), GestureControlActivity.class);
                // Its request code 3 is not among the codes onActivityResult handles.
                startActivityForResult(intentGesture,3);
                break;
            case R.id.rl_raise_bright://抬腕亮屏
            case R.id.raise_bright_switch:
                // The single payload byte describes the requested state, which is the opposite of
                // the current one: 2 when turning on, 0 when turning off.
                byte[] byBright = new byte[1];
                byBright[0] = 0x00;
                if (!raiseBrightOpen) byBright[0] |= 2;
                if (BluetoothUartService.instance != null && isConnDevice) {
                    // The field, preference and icon flip only when uart_data_send reports
                    // success; a failed send leaves everything unchanged and shows no message.
                    if (BluetoothUartService.instance.uart_data_send((byte) 0x17, byBright, byBright.length)){
                        raiseBrightOpen = !raiseBrightOpen;
                        noticeSP.edit().putBoolean("raise_bright_notice", raiseBrightOpen).commit();
                        if (raiseBrightOpen){
                            switchRaiseBright.setImageResource(R.mipmap.switch_open);
                        }else {
                            switchRaiseBright.setImageResource(R.mipmap.switch_close);
                        }
                    }
                }else {
                    ToastManage.showToast(getActivity(), getString(R.string.ble_no_connect), Toast.LENGTH_LONG);
                }
                break;
            case R.id.sedentary_switch:
                String st = tvSedentaryTime.getText().toString();
                String setWeek = noticeSP.getString("repeat_setting_week","");
                // A configured range in the label sends the command at once. An empty label means
                // the reminder was never set up, so its settings page opens instead. The week
                // string comes from "repeat_setting_week" and may be empty.
                if (st == null || st.equals("")){
                    startActivity(new Intent(getActivity(),SedentaryReminderActivity.class));
                }else {
                    setSedentaryCommand(st,setWeek);
                }
                break;
            case R.id.water_clock_switch:
                String time = tvWaterClock.getText().toString();
                // An empty range opens the setup page; otherwise action 5 builds the water
                // reminder command from the label.
                if (time.equals("")){
                    startActivity(new Intent(getContext(), WaterClockActivity.class));
                }else {
                    openID = 5;
                    switchOnClickID(openID);
                }
                break;
            case R.id.rl_water_clock:
                startActivity(new Intent(getContext(), WaterClockActivity.class));
                break;
            case R.id.lost_Settings_switch:
            case R.id.rl_lost_Settings:
                // Like the phone and SMS switches, the lost setting is stored locally only and
                // flips even with no bracelet connected.
                lostSettingOpen = !lostSettingOpen;
                if (lostSettingOpen) {
                    switchLostSetting.setImageResource(R.mipmap.switch_open);
                } else {
                    switchLostSetting.setImageResource(R.mipmap.switch_close);
                }
                noticeSP.edit().putBoolean("lost_settings_notice",lostSettingOpen).commit();
                break;
            default:
                break;
        }
    }

    /**
     * Sends scanned text to the bracelet with command 0x41. Text over 128 characters is cut to its
     * first 128 and gets "..." appended, so at most 131 characters go on. FullMutualToHalf then
     * converts full-width characters before the text is encoded as GB2312, which uses two bytes
     * for each Chinese character, so the byte count can exceed the character count.
     */
    private void sendQRCode(String resultStr) {

        int len = resultStr.length();
        if (len > 128) {
            resultStr = resultStr.substring(0, 128) + "...";
        }

        Log.e(TAG,"处理前的二维码结果 =" + resultStr);
        resultStr = FullMutualToHalf.fullToHalf(resultStr);
        Log.e(TAG,"处理后的二维码结果 =" + resultStr);

        // Starts as an empty payload, so an empty string, or a platform without GB2312, still
        // sends command 0x41 with length zero.
        byte[] qrCodeContentBytes = new byte[0];
        int qrCodeContentBytesLen = 0;
        if (!resultStr.equals("")){
            try {
                qrCodeContentBytes = resultStr.getBytes("gb2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            qrCodeContentBytesLen = qrCodeContentBytes.length;
        }
        // The outcome is only logged; the user gets no message about success or failure.
        boolean status = (BluetoothUartService.instance != null)
                ? BluetoothUartService.instance.uart_data_send((byte) 0x41, qrCodeContentBytes, qrCodeContentBytesLen) : false;
        Log.e(TAG, "__________发送二维码数据 status = " + status);
    }

    /**
     * 处理扫码页面返回的二维码结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the scanner's REQUEST_CODE is handled, and a null Intent or a missing extras bundle
        // is ignored.
        if (requestCode == REQUEST_CODE) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                // CodeUtils reports success or failure through the RESULT_TYPE extra; any other
                // value does nothing.
                if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
                    final String result = bundle.getString(CodeUtils.RESULT_STRING);
                    Toast.makeText(getContext(), "解析结果:" + result, Toast.LENGTH_LONG).show();
                    // The decoded text is shown before it is checked, so an empty result shows
                    // both toasts and sends nothing.
                    if (TextUtils.isEmpty(result)){
                        Toast.makeText(getContext(), "您的二维码为空!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Bitmap mBitmap = CodeUtils.createImage(result, 400, 400, null);
                    if (mBitmap != null) {
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                    }
                    if (BluetoothUartService.instance != null) {
                        // The send is posted with a 200 ms delay on a Handler bound to the current
                        // thread's looper; result is final so the Runnable can capture it.
                        // sendQRCode checks the service instance again when it runs.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendQRCode(result);
                            }
                        },200);
                    }
                } else if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_FAILED) {
                    Toast.makeText(getContext(), "解析二维码失败", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * 设置久坐提醒
     * @param timeStr 时间
     * @param weekStr 周期
     */
    private void setSedentaryCommand(String timeStr,String weekStr){
        // Builds an 8-byte payload for command 0x06. For "09:00-18:00", week "1、3、7", srTimesDate
        // "60" and srThresholdDate "300", the bytes are [flag, 9, 18, 0x45, 60, 0, 0x2C, 0x01].
        // Only hours are sent and minutes are dropped; the two numbers go as little-endian 16-bit
        // values.
        if (BluetoothUartService.instance != null && isConnDevice) {
            byte[] bt = new byte[8];
            byte weekByte = 0x00;

            // Both numbers come from string preferences with defaults 60 and 100. A non-numeric
            // stored value makes parseInt throw NumberFormatException, which this method does not
            // catch.
            int stepsTimesForDate = Integer.parseInt(noticeSP.getString("srTimesDate","60"));//步数时间
            int stepsThresholdForDate = Integer.parseInt(noticeSP.getString("srThresholdDate","100"));//步数阈值

            String st_arr[] = timeStr.split("-");
            // The label must split on '-' into exactly two parts, or nothing is sent and no
            // message appears. The text before the first ':' in each part is parsed as the hour.
            if (st_arr.length > 0 && st_arr.length == 2){
                int sHourTmp = Integer.parseInt(st_arr[0].split(":")[0]);
                int eHourTmp = Integer.parseInt(st_arr[1].split(":")[0]);
                if (weekStr != null && !weekStr.equals("")){
                    // Days are separated by the ideographic comma '、'. Each day from 1 to 7 sets
                    // bit day-1, so day 1 is bit 0 and day 7 is bit 6. Values outside that range
                    // are skipped, and duplicates set the same bit again.
                    String[] week = weekStr.split("、");
                    if (week != null) {
                        for (int j = 0; j < week.length; j++) {
                            int dayOfWeek = Integer.parseInt(week[j]);
                            if (dayOfWeek > 0 && dayOfWeek < 8){
                                weekByte |= (1<<(dayOfWeek-1));
                            }
                        }
                    }
                }
                bt[0] = 0x00;
                // The first byte carries the requested state. It is 0x01, asking to turn the
                // reminder on, when the field still holds off; it stays 0x00, asking to turn it
                // off, when the field holds on.
                if(!sedentaryOpen){
                    bt[0] |= 0x01;
                }
                bt[1] = (byte)sHourTmp;
                bt[2] = (byte)eHourTmp;
                bt[3] = weekByte;
                bt[4] = (byte) (stepsTimesForDate & 0xff);
                // The right shift keeps bits 8 to 15 and the byte cast drops the rest, so values
                // above 65535 lose their high bits.
                bt[5] = (byte) (stepsTimesForDate >> 8);
                bt[6] = (byte) (stepsThresholdForDate & 0xff);
                bt[7] = (byte) (stepsThresholdForDate >> 8);
                for (int i = 0; i < bt.length; i++) {
                    Log.e(TAG, "__________更多页面设置久坐：buffer["+i+"] = " + bt[i]);
                }
                boolean status = (BluetoothUartService.instance != null && isConnDevice)
                        ? BluetoothUartService.instance.uart_data_send((byte) 0x06, bt, bt.length) : false;
                // On success the field, preference, toast and icon all move to the new state; on
                // failure the switch stays as it was and an error toast is shown.
                if (status) {
                    sedentaryOpen = !sedentaryOpen;
                    noticeSP.edit().putBoolean("sedentary_notice", sedentaryOpen).commit();
                    ToastManage.showToast(getContext(), sedentaryOpen ? R.string.set_success : R.string.set_close);
                    if (sedentaryOpen) {
                        switchSedentary.setImageResource(R.mipmap.switch_open);
                    } else {
                        switchSedentary.setImageResource(R.mipmap.switch_close);
                    }
                } else {
                    ToastManage.showToast(getContext(), R.string.set_bluetooth_error);
                }
            }
        }else {
            ToastManage.showToast(getContext(), getString(R.string.ble_no_connect), Toast.LENGTH_LONG);
        }
    }

    /**
     * Opens the do-not-disturb editor with the range currently shown as the "no_disturb" extra, so
     * the editor can start from it; an empty label is passed as an empty string.
     */
    private void toNoFazeModePage(){
        Intent intent = new Intent(getActivity(),NoFazeModeActivity.class);
        String noFaze = tvNoDisturbTime.getText().toString();
        if (noFaze.equals("") || noFaze == null){
            intent.putExtra("no_disturb","");
        }else {
            intent.putExtra("no_disturb",tvNoDisturbTime.getText().toString());
        }
        startActivity(intent);
    }

    /**
     * Runs the bracelet actions numbered 1 to 5 by onClick. It stops with a login prompt when mid
     * is empty, and with a not-connected toast when the service instance is null or isConnDevice
     * is false. Toggling actions read their range from the on-screen label, send a command, and
     * change the field, icon and stored flag only after the send succeeds. A failed send for
     * actions 2, 3 and 5 shows no message.
     */
    private void switchOnClickID(int ID) {
        if ("".equals(mid)) {
            ToastManage.showToast(getContext(), getString(R.string.please_login_first), Toast.LENGTH_SHORT);
            return;
        }
        if (BluetoothUartService.instance != null && isConnDevice) {
            // One editor serves all cases; each toggling case commits its own change right after a
            // successful send.
            SharedPreferences.Editor edit = noticeSP.edit();
            switch (ID) {
                case 1://寻找手环
                    // Command 0x0E with no payload; success and failure each get their own toast.
                    boolean status1 = (BluetoothUartService.instance != null)
                            ? BluetoothUartService.instance.uart_data_send((byte) 0x0E, new byte[0], 0) : false;
                    if (status1) {
                        ToastManage.showToast(getContext(), getString(R.string.send_select_bracelet), Toast.LENGTH_SHORT);
                    } else {
                        ToastManage.showToast(getContext(), getString(R.string.find_bracelet_failure), Toast.LENGTH_LONG);
                    }
                    break;
                case 2://勿扰模式
                    String text = tvNoDisturbTime.getText().toString();
                    // With no stored range there is nothing to send, so the editor opens instead.
                    if (text.equals("") || text == null){
                        toNoFazeModePage();
                        break;
                    }
                    String arr[] = text.split("-");
                    if (arr.length > 0 && arr.length == 2){
                        // For "22:00-07:30" the parts are "22:00" and "07:30", giving start 22:00
                        // and end 7:30. A part without ':' makes index 1 throw
                        // ArrayIndexOutOfBoundsException.
                        int sHourTmp = Integer.parseInt(arr[0].split(":")[0]);
                        int sMinuteTmp = Integer.parseInt(arr[0].split(":")[1]);
                        int eHourTmp = Integer.parseInt(arr[1].split(":")[0]);
                        int eMinuteTmp = Integer.parseInt(arr[1].split(":")[1]);
                        // The payload for command 0x15 is five bytes: the requested state (1 to
                        // enable, 0 to disable), then start hour, start minute, end hour and end
                        // minute. The example above becomes [1, 22, 0, 7, 30] when turning on.
                        byte[] bt = new byte[1 + 4];
                        if (!noDisturbOpen/*勿扰模式未开启状态*/){
                            bt[0] = 1;
                            bt[1] = (byte)sHourTmp;
                            bt[2] = (byte)sMinuteTmp;
                            bt[3] = (byte)eHourTmp;
                            bt[4] = (byte)eMinuteTmp;
                            boolean result1 = (BluetoothUartService.instance != null)
                                    ? BluetoothUartService.instance.uart_data_send((byte) 0x15, bt, bt.length) : false;
                            if (result1) {
                                noDisturbOpen = !noDisturbOpen;
                                switchNoDisturb.setImageResource(R.mipmap.switch_open);
                                edit.putBoolean("no_disturb_notice", true).commit();
                            }
                        }else {//取消勿扰模式
                            bt[0] = 0;
                            bt[1] = (byte)sHourTmp;
                            bt[2] = (byte)sMinuteTmp;
                            bt[3] = (byte)eHourTmp;
                            bt[4] = (byte)eMinuteTmp;
                            boolean result1 = (BluetoothUartService.instance != null)
                                    ? BluetoothUartService.instance.uart_data_send((byte) 0x15, bt, bt.length) : false;
                            if (result1) {
                                noDisturbOpen = !noDisturbOpen;
                                switchNoDisturb.setImageResource(R.mipmap.switch_close);
                                edit.putBoolean("no_disturb_notice", false).commit();
                            }
                        }
                    }else {
                        // A label that does not split into exactly two parts opens the editor, so
                        // a valid range can be set there.
                        toNoFazeModePage();
                        return;
                    }
                    break;
                case 3://心率自动检测
                    String heart = tvHeartAutoCheck.getText().toString();
                    // An empty heart-check range opens its settings screen instead of sending.
                    if (heart.equals("") || heart == null){
                        startActivity(new Intent(getActivity().getApplicationContext(), HeartAutoCheckActivity.class));
                        break;
                    }
                    String heart_arr[] = heart.split("-");
                    // A label that does not split into two parts sends nothing and opens no
                    // screen, unlike action 2.
                    if (heart_arr.length > 0 && heart_arr.length == 2){
                        int sHourTmp = Integer.parseInt(heart_arr[0].split(":")[0]);
                        int sMinuteTmp = Integer.parseInt(heart_arr[0].split(":")[1]);
                        int eHourTmp = Integer.parseInt(heart_arr[1].split(":")[0]);
                        int eMinuteTmp = Integer.parseInt(heart_arr[1].split(":")[1]);
                        // The payload for command 44 (decimal) is six bytes: state, start hour,
                        // start minute, end hour, end minute, and the interval from
                        // "heart_auto_frequency" (default "10"). Turning on with "08:00-20:00"
                        // sends [1, 8, 0, 20, 0, 10]. The interval is cast to one byte, so values
                        // above 255 keep only their low eight bits.
                        byte[] by = new byte[1 + 4 + 1];
                        if (!heartAutoOpen/*心率自动检测未开启状态*/) {

                            by[0] = 1;
                            by[1] = (byte)sHourTmp;
                            by[2] = (byte)sMinuteTmp;
                            by[3] = (byte)eHourTmp;
                            by[4] = (byte)eMinuteTmp;
                            by[5] = (byte)Integer.parseInt(noticeSP.getString("heart_auto_frequency", "10"));
                            boolean res = (BluetoothUartService.instance != null)
                                    ? BluetoothUartService.instance.uart_data_send((byte) 44, by, by.length) : false;
                            if (res){
                                heartAutoOpen = !heartAutoOpen;
                                switchHeartAuto.setImageResource(R.mipmap.switch_open);
                                edit.putBoolean("heart_auto_open", true).commit();
                            }
                        }else {//取消心率自动检测
                            by[0] = 0;
                            by[1] = (byte)sHourTmp;
                            by[2] = (byte)sMinuteTmp;
                            by[3] = (byte)eHourTmp;
                            by[4] = (byte)eMinuteTmp;
                            by[5] = (byte)Integer.parseInt(noticeSP.getString("heart_auto_frequency", "10"));
                            Log.e(TAG,"心率自动检测时间：" + (int)by[5]);
                            boolean res = (BluetoothUartService.instance != null) ? BluetoothUartService.instance.uart_data_send((byte) 44, by, by.length) : false;
                            if (res){
                                heartAutoOpen = !heartAutoOpen;
                                switchHeartAuto.setImageResource(R.mipmap.switch_close);
                                edit.putBoolean("heart_auto_open", false).commit();
                            }
                        }
                    }
                    break;
                case 4://遥控拍照
                    // Command 0x1c with the single byte 0x01 is sent before the camera screen
                    // opens; only a successful send opens CameraActivity, and a failed one shows
                    // the disconnected toast.
                    boolean status2 = (BluetoothUartService.instance != null)
                            ? BluetoothUartService.instance.uart_data_send((byte) 0x1c,new byte[] {0x01},1) : false;
                    if (status2) {
                        Intent intent1 = new Intent(getContext(), CameraActivity.class);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent1);
                    } else {
                        ToastManage.showToast(getContext(), getString(R.string.bluetooth_disconnected), Toast.LENGTH_LONG);
                    }
                    break;
                case 5://喝水提醒
                    String time = tvWaterClock.getText().toString();
                    if (time != null && !time.equals("")){
                        String[] st_arr = time.split("-");
                        if (st_arr.length > 0 && st_arr.length == 2){
                            // The week list comes from "water_clock_weeks" in the same
                            // '、'-separated 1-to-7 format as the sedentary reminder; a missing
                            // value leaves the week byte at 0.
                            String week = noticeSP.getString("water_clock_weeks", null);
                            // The interval defaults to "60" minutes. A non-numeric value throws
                            // NumberFormatException before any byte is built.
                            int frequency = Integer.parseInt(noticeSP.getString("water_clock_frequency","60"));
                            int sHourTmp = Integer.parseInt(st_arr[0].split(":")[0]);
                            int sMinuteTmp = Integer.parseInt(st_arr[0].split(":")[1]);
                            int eHourTmp = Integer.parseInt(st_arr[1].split(":")[0]);
                            int eMinuteTmp = Integer.parseInt(st_arr[1].split(":")[1]);
                            byte weekByte = 0x00;
                            if(week != null && !week.equals("")){
                                String[] weekArr = week.split("、");
                                if (weekArr != null){
                                    for(int j = 0; j < weekArr.length; j++){
                                        int dayOfWeek = Integer.parseInt(weekArr[j]);
                                        if(dayOfWeek > 0 && dayOfWeek < 8){
                                            weekByte |= (1<<(dayOfWeek-1));
                                        }
                                    }
                                }
                            }
                            // The payload for command 0x3a is eight bytes: state (1 to turn on, 0
                            // to turn off), start hour, start minute, end hour, end minute, week
                            // mask, then the interval in minutes as a little-endian 16-bit value.
                            // Turning on with "08:00-22:00", days "1、2" and the default 60 sends
                            // [1, 8, 0, 22, 0, 0x03, 60, 0].
                            byte[] addr = new byte[8];
                            addr[0] = (byte)(!waterClockOpen ? 1 : 0);
                            addr[1] = (byte)sHourTmp;//开始时Hour(时)
                            addr[2] = (byte)sMinuteTmp;//开始时Minute(分)
                            addr[3] = (byte)eHourTmp;//结束时Hour(时)
                            addr[4] = (byte)eMinuteTmp;//结束时Minute(分)
                            addr[5] = weekByte;//按周几置位，置1有效
                            addr[6] = (byte)(frequency&0xff);//频率，单位分钟
                            addr[7] = (byte)(frequency>>8);
                            boolean result2 = (BluetoothUartService.instance != null)
                                    ? BluetoothUartService.instance.uart_data_send((byte) 0x3a, addr, addr.length) : false;
                            // Only a successful send flips waterClockOpen and stores it; the two
                            // log lines record which way it went.
                            if (result2) {
                                waterClockOpen = !waterClockOpen;
                                edit.putBoolean("water_clock_notice", waterClockOpen).commit();
                                if (waterClockOpen) {
                                    switchWaterClock.setImageResource(R.mipmap.switch_open);
                                } else {
                                    switchWaterClock.setImageResource(R.mipmap.switch_close);
                                }
                                if (waterClockOpen){
                                    Log.e(TAG,"___________________ 喝水提醒 开启成功！");
                                }else {
                                    Log.e(TAG,"___________________ 喝水提醒 关闭成功！");
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            ToastManage.showToast(getContext(), getString(R.string.ble_no_connect), Toast.LENGTH_LONG);
        }
    }

    /**
     * Ends the analytics page started in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause()");
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "onStop()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy()");
    }

    /**
     * Shows or hides each optional row from the static feature flags in
     * ThreadBraceletFunctionSync, touching only visibility and never switch states or preferences.
     * The search, notification, phone and SMS rows are not touched here, so they stay as laid out.
     */
    private void showBraceletFunction() {
        deviceNameSP = getActivity().getSharedPreferences("connDevice", Context.MODE_PRIVATE);
        deviceNameSP.getInt("BRACELET_TYPE", 0);

        if (ThreadBraceletFunctionSync.AUTO_HEART) llHeartAutoCheck.setVisibility(View.VISIBLE);
        else llHeartAutoCheck.setVisibility(View.GONE);
        // Raise-to-wake and gesture control share a slot. While MORE_RAISE_BRIGHT is set, the
        // gesture row is hidden whatever GESTURES_CTRL says; the gesture row shows only when
        // raise-to-wake is off and GESTURES_CTRL is on.
        if (ThreadBraceletFunctionSync.MORE_RAISE_BRIGHT){
            rlRaiseBright.setVisibility(View.VISIBLE);
            llGestureControl.setVisibility(View.GONE);
        }else{
            rlRaiseBright.setVisibility(View.GONE);
            if (ThreadBraceletFunctionSync.GESTURES_CTRL) {
                llGestureControl.setVisibility(View.VISIBLE);
            }else {
                llGestureControl.setVisibility(View.GONE);
            }
        }
        if (ThreadBraceletFunctionSync.REMOTE_CAMERA) {
            llRemoteCamera.setVisibility(View.VISIBLE);/*遥控拍照*/
        } else {
            llRemoteCamera.setVisibility(View.GONE);
        }
        if (ThreadBraceletFunctionSync.SWITCH_SCREEN) llSwitchScreen.setVisibility(View.VISIBLE);
        else llSwitchScreen.setVisibility(View.GONE);

        if (ThreadBraceletFunctionSync.WATER_ALERT) rlWaterClock.setVisibility(View.VISIBLE);
        else rlWaterClock.setVisibility(View.GONE);

        if (!ThreadBraceletFunctionSync.ALARM_MODE) llAlarmClockSetting.setVisibility(View.GONE);
        else llAlarmClockSetting.setVisibility(View.VISIBLE);

        if (!ThreadBraceletFunctionSync.REMIND_MODEL) llReminderMode.setVisibility(View.GONE);
        else llReminderMode.setVisibility(View.VISIBLE);

        if (!ThreadBraceletFunctionSync.SEDENTARY_CLOCK) llSedentaryReminder.setVisibility(View.GONE);
        else llSedentaryReminder.setVisibility(View.VISIBLE);

        if (!ThreadBraceletFunctionSync.NODISTURB_MODE) llNoDisturbMode.setVisibility(View.GONE);
        else llNoDisturbMode.setVisibility(View.VISIBLE);

        if (!ThreadBraceletFunctionSync.LOST_SETTING) rlLostSetting.setVisibility(View.GONE);
        else rlLostSetting.setVisibility(View.VISIBLE);

        if (!ThreadBraceletFunctionSync.QR_CODE) llQRCode.setVisibility(View.GONE);
        else llQRCode.setVisibility(View.VISIBLE);
    }

    /**
     * Reports a tap as a repeat when it comes more than 0 and less than 500 ms after the previous
     * one. A gap of zero, or a negative gap after a clock change, counts as a fresh tap.
     */
    private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - mLastClickTime;
        // The stored time is updated even for a rejected tap. So taps at 0, 400 and 800 ms past a
        // fresh tap are all rejected, because each gap is 400 ms, and a steady stream of quick
        // taps is never let through.
        mLastClickTime = time;
        if ( 0 < timeD && timeD < 500) {
            return true;
        }
        return false;
    }
}
