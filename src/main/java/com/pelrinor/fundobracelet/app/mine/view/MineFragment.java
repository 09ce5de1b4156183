/*
 * Backs the "mine" screen of the bracelet app: it shows the daily step goal, the bound device's
 * name and firmware version, and the phone-binding status, and it handles logout, reconnecting,
 * unbinding and firmware upgrades. onCreateView wires the views, seeds the goal in the "loginbase"
 * preferences, and registers the callbacks and a progress receiver. onResume rereads connection
 * state from the "connDevice" preferences and enables or greys out rows to match. Network replies
 * arrive on mHandler (goal save, binding check) or mainHandler (version check, download finished),
 * keyed by the same what codes the requests were sent with. An upgrade runs hardwareUpgrade, then
 * the version reply, showUpdateDialog and downFile on a worker thread, and ends in either the DFU
 * activity or a UART transfer whose progress comes back as broadcasts.
 */
package com.pelrinor.fundobracelet.app.mine.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrinor.BTNotificationApplication;
import com.pelrinor.custom.PickerView;
import com.pelrinor.dialog.LoadProgress;
import com.pelrinor.dialog.SpotsDialog;
import com.pelrinor.fundobracelet.BluetoothUartService;
import com.pelrinor.fundobracelet.R;
import com.pelrinor.fundobracelet.app.MainActivity;
import com.pelrinor.fundobracelet.app.mine.view.bean.UserBean;
import com.pelrinor.fundobracelet.fu.main.DfuActivity;
import com.pelrinor.inteface.RefreshMineBLEStateInterface;
import com.pelrinor.inteface.UnbundingInterface;
import com.pelrinor.shared.CommonPreferences;
import com.pelrinor.utils.Constants;
import com.pelrinor.utils.DateUtils;
import com.pelrinor.utils.DialogUtils;
import com.pelrinor.utils.FileUtils;
import com.pelrinor.utils.HTTPController;
import com.pelrinor.utils.NetWorkUtils;
import com.pelrinor.utils.PreferencesUtils;
import com.pelrinor.utils.ThreadBraceletFunctionSync;
import com.pelrinor.utils.ToastManage;
import com.pelrinor.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every click goes through onClick, so each clickable view registered in onCreateView needs a
 * matching case there, keyed by its id.
 */
public class MineFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = MineFragment.class.getName();

    /**
     * The what code for the firmware version check. mainHandler also handles 123, which downFile
     * posts when a download ends.
     */
    private static final int FIRMWARE_UPGRADE = 0;

    private ImageView ivConnDevice;
    /**
     * The "connDevice" preferences hold the connection flag, device name, firmware version,
     * platform code and bracelet type; they are read again here on every resume.
     */
    private SharedPreferences bleSP;
    private LinearLayout llSettingGoal;
    private Button btOutLogin;
    private ImageView ivSettingGoal, iv_to_setting_goal_1;
    private ImageView img_red_point;
    private TextView tvGoalCount;
    /**
     * Goal text shared between the picker dialog and the 10002 reply. The picker writes it, and
     * the reply stores it as an int only once the server accepts it.
     */
    private String goalStr;
    /**
     * The "loginbase" preferences hold the member id and the saved goal; logout clears them
     * entirely.
     */
    private SharedPreferences mPreferences;
    private LinearLayout llConnDevice;
    /**
     * Member id, read once in onCreateView. An empty string means nobody is logged in, and it then
     * blocks goal editing, connecting and upgrading.
     */
    private String mid;
    /**
     * Login type from "user_info", defaulting to 1. onClick maps 1 and 2 to the "email" and
     * "phone" entries passed to BandPhoneActivity, and any other value to "three".
     */
    private int loginWay;
    private LinearLayout llupdade;
    private ImageView ivHardwareUpgrade;
    private TextView tvHardwareUpgrade;
    /**
     * Read from "connDevice". A value of 0 selects the zip and DFU-activity route in downFile and
     * mainHandler; any other value selects the .img file sent over UART.
     */
    private int platform_code;
    private int bracelet_type;
    private Boolean isConnDevice;
    private HTTPController httpController;
    private TextView deviceName, tvFirmwareVersion;
    private String mDeviceName, firmwareVersion;
    private LinearLayout llUnbindDevice;
    private ImageView ivBindDevice;
    private TextView tvDeviceName, tv_band_desc;
    private CommonPreferences commonPreferences;
    private LinearLayout llabout, line_band_phone;
    private ImageView ivAbout;
    private ProgressDialog pBar;
    /**
     * Firmware file written by the download thread and read back on the main thread by
     * mainHandler, sendBracelet and startFirmwareUpdate.
     */
    File file;
    private LoadProgress fileProgress;
    private View progressview;
    private View mView;
    /**
     * Static, so it outlives fragment instances. It is set true after any parseable binding-check
     * reply.
     */
    public static boolean isCheckBandPhone = false;
    /**
     * Wait dialog created on first use and shared by showWaitDialog, hideWaitDialog and
     * CheckBandPhone.
     */
    private SpotsDialog landingLoadDialog = null;
    /**
     * Value stored under the DFU-failure preference. When it has two or more characters, the
     * version reply offers the update even if the versions match.
     */
    private String failAddr = "";
    /**
     * isBandPhone decides whether the binding row opens BandPhoneActivity; isAlert is true only
     * while the goal picker dialog is open.
     */
    private boolean isBandPhone = false, isAlert = false;
    /**
     * The goal picker dialog. The OK and Cancel buttons inside its custom view dismiss it through
     * this field, because the builder is given no buttons of its own.
     */
    android.app.AlertDialog dialog = null;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            switch (msg.what) {
                // Goal save reply. The goal is saved only on flag "Success" with msg "0", so until
                // then the picker's choice lives only in goalStr; parse errors are logged and
                // dropped.
                case 10002:
                    try {
                        hideWaitDialog();
                        String result = msg.obj.toString();
                        Log.e(TAG, "__________result: " + result);

                        JSONObject jsonObject = new JSONObject(result);
                        String flag = jsonObject.getString("flag");
                        String msgString = jsonObject.getString("msg");

                        Log.e("SetGoalStepActivity()", result);
                        // A result of "-1", a flag of "Error" or a msg of "1" each count as
                        // failure, and the stored and shown goal stay unchanged.
                        if (result.equals("-1") || flag.equals("Error") || msgString.equals("1")) {
                            ToastManage.showToast(getContext(), R.string.save_error_goal, Toast.LENGTH_LONG);
                        } else if (flag.equals("Success")) {
                            if ("0".equals(msgString)) {
                                if (null != goalStr) {
                                    SharedPreferences.Editor editor = mPreferences.edit();
                                    // The goal is written to the preferences before
                                    // Utils.setUserGoalToBracelet is called with only a context,
                                    // so the new value is already saved when it runs.
                                    editor.putInt("goal", Integer.parseInt(goalStr));
                                    editor.commit();
                                    Utils.setUserGoalToBracelet(getContext());
                                    tvGoalCount.setText(goalStr);
                                }
                                Log.e(TAG, "保存目标步数到共享参数");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Binding check reply. A "-1" result is reported as a request failure before any
                // JSON parsing; otherwise the "code" field decides the outcome.
                case 10004:
                    hideWaitDialog();
                    String result = msg.obj.toString();
                    if (result == null) {
                        Log.i(TAG, "result back null");
                        return;
                    }
                    if (result.equals("-1")) {
                        ToastManage.showToast(getContext(), getString(R.string.request_long), Toast.LENGTH_LONG);
                        return;
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.getString("code");
                        // Code "0" marks the phone as bound: the row is disabled and the red dot
                        // and arrow are hidden. Code "3" reverses all of these so the row can be
                        // tapped to bind; code "2" changes nothing.
                        if (code.equals("0")) {// 已成功绑定手机用户
                            tv_band_desc.setText(getString(R.string.band_success));
                            img_red_point.setVisibility(View.GONE);
                            line_band_phone.setEnabled(false);
                            isBandPhone = true;
                            iv_to_setting_goal_1.setVisibility(View.GONE);
                        } else if (code.equals("1")) {// 接口参数错误
                            ToastManage.showToast(getContext(), getString(R.string.params_error), Toast.LENGTH_LONG);
                        } else if (code.equals("2")) {
                        } else if (code.equals("3")) {// 该用户未绑定用户
                            isBandPhone = false;
                            tv_band_desc.setText(getString(R.string.have_no_band));
                            img_red_point.setVisibility(View.VISIBLE);
                            line_band_phone.setEnabled(true);
                            iv_to_setting_goal_1.setVisibility(View.VISIBLE);
                        } else if (code.equals("500")) {// 服务端处理错误
                            ToastManage.showToast(getContext(), getString(R.string.server_excaption), Toast.LENGTH_LONG);
                        }

                        // Set after every reply that parses, including error codes, so it records
                        // that a check ran, not its outcome.
                        isCheckBandPhone = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }

    };

    /**
     * Takes no arguments; all state is read from preferences when the view is created.
     */
    public static MineFragment newInstance() {
        MineFragment fragment = new MineFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the root's layout params are not resolved against the
        // container.
        mView = inflater.inflate(R.layout.fragment_mine, null);

        // Shared HTTP controller. CheckBandPhone opens one again only if this field is still null.
        httpController = HTTPController.getInstance();
        httpController.open(getContext());

        mPreferences = getActivity().getSharedPreferences("loginbase", Context.MODE_PRIVATE);
        bleSP = getActivity().getSharedPreferences("connDevice", Context.MODE_PRIVATE);

        commonPreferences = new CommonPreferences(getActivity(), "user_info");
        if (commonPreferences != null) {
            // "LoginTagWay" falls back to 1 when it was never stored.
            loginWay = commonPreferences.getValue("LoginTagWay", 1);
        }
        llConnDevice = (LinearLayout) mView.findViewById(R.id.ll_conn_device);
        llConnDevice.setOnClickListener(this);

        iv_to_setting_goal_1 = (ImageView) mView.findViewById(R.id.iv_to_setting_goal_1);

        ivConnDevice = (ImageView) mView.findViewById(R.id.iv_to_conn_device);
        ivConnDevice.setOnClickListener(this);

        btOutLogin = (Button) mView.findViewById(R.id.btn_exit_login);
        line_band_phone = (LinearLayout) mView.findViewById(R.id.line_band_phone);
        tv_band_desc = (TextView) mView.findViewById(R.id.tv_band_desc);// 手机绑定描述
        img_red_point = (ImageView) mView.findViewById(R.id.img_red_point);
        line_band_phone.setOnClickListener(this);

        llabout = (LinearLayout) mView.findViewById(R.id.ll_about);
        llabout.setOnClickListener(this);
        ivAbout = (ImageView) mView.findViewById(R.id.iv_to_about);
        ivAbout.setOnClickListener(this);

        llSettingGoal = (LinearLayout) mView.findViewById(R.id.ll_setting_goal);
        llSettingGoal.setOnClickListener(this);
        ivSettingGoal = (ImageView) mView.findViewById(R.id.iv_to_setting_goal);
        ivSettingGoal.setOnClickListener(this);
        tvGoalCount = (TextView) mView.findViewById(R.id.mine_goal);
        // mid is assigned only here, so a login made after this view was built is not seen until
        // the view is rebuilt.
        mid = mPreferences.getString("mid", "");
        //固件升级
        llupdade = (LinearLayout) mView.findViewById(R.id.linearLayout_hardware_upgrade);
        llupdade.setOnClickListener(this);
        ivHardwareUpgrade = (ImageView) mView.findViewById(R.id.iv_hardware_upgrade);
        tvHardwareUpgrade = (TextView) mView.findViewById(R.id.tv_hardware_upgrade);
        //解绑设备
        llUnbindDevice = (LinearLayout) mView.findViewById(R.id.ll_unbind_device);
        llUnbindDevice.setOnClickListener(this);
        deviceName = (TextView) mView.findViewById(R.id.mine_device_name);
        tvFirmwareVersion = (TextView) mView.findViewById(R.id.tv_firmware_version);
        ivBindDevice = (ImageView) mView.findViewById(R.id.iv_mine_bind);
        tvDeviceName = (TextView) mView.findViewById(R.id.tv_bind);


        int goal;
        // Logged in: use the saved goal, falling back to 10000 when it is absent or not positive,
        // so a stored -5 becomes 10000. Logged out: hide the goal and the logout button and use
        // 10000.
        if (!"".equals(mid)) {
            btOutLogin.setOnClickListener(this);
            goal = mPreferences.getInt("goal", 10000);
            if (goal <= 0)
                goal = 10000;
        } else {
            tvGoalCount.setVisibility(View.GONE);
            btOutLogin.setVisibility(View.GONE);
            btOutLogin.setEnabled(false);
            goal = 10000;
        }

        tvGoalCount.setText("" + goal);
        // The corrected goal is written back, so after this view is created the preferences never
        // keep a non-positive goal.
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putInt("goal", goal);
        edit.commit();

        // Static callback registration, which lets the goal settings screen refresh the shown goal
        // directly, without going through mHandler.
        SetGoalStepActivity.setUpdateGoalInterface(new SetGoalStepActivity.UpdateGoalInterface() {
            @Override
            public void updateGoal(int goal) {
                tvGoalCount.setText("" + goal);
                Log.e(TAG, "--------目标设置接口回调");
            }
        });


        // The service calls this when BLE state changes. onResume is run again to redraw the rows,
        // and any exception, such as one raised while the fragment is detached, is caught and
        // logged.
        BluetoothUartService.refreshMineBLEState(new RefreshMineBLEStateInterface() {
            @Override
            public void refreshBLEState() {
                try {
                    onResume();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "+++++++++++++++++++++++++回调接口 onResume ___________ 空指针异常");
                }
            }
        });
        // Paired with unregisterReceiver in onDestroy.
        registerBroadcast();

        return mView;
    }


    /**
     * Unit values 0 and 1 both push one payload to the bracelet, either sendAltitudeTemp or
     * sendWeather depending on the WEATHER_TYPE flag; other values send nothing.
     */
    private void notifyUnitType(int unit) {
        switch (unit) {
            case 0:
            case 1:
                if (ThreadBraceletFunctionSync.WEATHER_TYPE)
                    BluetoothUartService.instance.sendAltitudeTemp();
                else BluetoothUartService.instance.sendWeather();
                break;
            default:
                //NOOP
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.e(TAG, "____________________MineFragment onResume");
        MobclickAgent.onPageStart(TAG);
        // The DFU-failure value is reread on every resume so that the version reply in mainHandler
        // sees the current state.
        failAddr = PreferencesUtils.getString(getContext(), "nordic_dfu_failure", "");

        // Read fresh each time because this state can change while the fragment is not showing;
        // the logout and reconnect actions below write to the same preferences.
        bleSP = getActivity().getSharedPreferences("connDevice", Context.MODE_PRIVATE);
        platform_code = bleSP.getInt("PLATFORM_CODE",0);
        firmwareVersion = bleSP.getString("application_version","");    //获取固件版本信息
        Log.e(TAG,"固件版本信息：firmwareVersion = "+firmwareVersion);
        isConnDevice = bleSP.getBoolean("connected", false);
        mDeviceName = bleSP.getString("deviceName", "");
        Log.e(TAG, "____________________________蓝牙连接共享参数：" + isConnDevice);
        Log.e(TAG, "____________________________绑定共享参数：" + PreferencesUtils.getBoolean(getContext(), "bleBindSuccess", false));
        Log.e(TAG, "____________________________蓝牙服务：" + BluetoothUartService.instance);
        // Name and version are shown only for a bound bracelet with a known version; otherwise
        // both are blanked, and the connection check below may fill the name in again.
        if (PreferencesUtils.getBoolean(getContext(), "bleBindSuccess", false)) {
            if (firmwareVersion != null && firmwareVersion.length() > 0){
                deviceName.setText(mDeviceName);
                // A version not starting with "V" has every "D" replaced, so "D1.0.2" becomes
                // "V1.0.2". The length check above keeps substring from throwing on an empty
                // string.
                if (firmwareVersion.substring(0,1).equals("V")){
                    tvFirmwareVersion.setText(firmwareVersion);
                }else {
                    String FW = firmwareVersion.replace("D","V");
                    tvFirmwareVersion.setText(FW);
                }
                // Sends the unit-dependent weather or altitude payload again each time this screen
                // is shown for a bound bracelet.
                notifyUnitType(BTNotificationApplication.getInstance().getConfigShared().getUnitType());
            } else {
                deviceName.setText("");
                tvFirmwareVersion.setText("");
            }
        } else {
            deviceName.setText("");
            tvFirmwareVersion.setText("");
        }
        // Needs both the stored flag and a live service instance; a stored "connected" flag with
        // no service is treated as disconnected.
        if (isConnDevice && BluetoothUartService.instance != null) {
            if (mDeviceName.equals("")) {
                deviceName.setText(R.string.unkonw_device);
            } else {
                deviceName.setText(mDeviceName);
            }
            llUnbindDevice.setEnabled(true);
            ivBindDevice.setImageResource(R.mipmap.user_equipment_solution);
            tvDeviceName.setTextColor(getResources().getColor(R.color.textColor_default));
            deviceName.setTextColor(getResources().getColor(R.color.textColor_default));
            llupdade.setEnabled(true);
            ivHardwareUpgrade.setImageResource(R.mipmap.user_firmware_upgrade);
            tvHardwareUpgrade.setTextColor(getResources().getColor(R.color.textColor_default));
            tvFirmwareVersion.setTextColor(getResources().getColor(R.color.textColor_default));
        } else {
            llUnbindDevice.setEnabled(false);
            ivBindDevice.setImageResource(R.mipmap.user_equipment_solution_no);
            tvDeviceName.setTextColor(getResources().getColor(R.color.not_available_text_color));
            deviceName.setTextColor(getResources().getColor(R.color.not_available_text_color));
            // Even with no connection, the upgrade row stays enabled when a DFU failure was
            // recorded and the platform code is 0, so that update can be retried. This is the same
            // test as the first branch of hardwareUpgrade.
            if (PreferencesUtils.getString(getContext(), "nordic_dfu_failure",null) != null && platform_code == 0){
                llupdade.setEnabled(true);
                ivHardwareUpgrade.setImageResource(R.mipmap.user_firmware_upgrade);
                tvHardwareUpgrade.setTextColor(getResources().getColor(R.color.textColor_default));
                tvFirmwareVersion.setTextColor(getResources().getColor(R.color.textColor_default));
            }else {
                llupdade.setEnabled(false);
                ivHardwareUpgrade.setImageResource(R.mipmap.user_firmware_upgrade_no);
                tvHardwareUpgrade.setTextColor(getResources().getColor(R.color.not_available_text_color));
                tvFirmwareVersion.setTextColor(getResources().getColor(R.color.not_available_text_color));
            }
            // A disconnect means the UART transfer cannot go on, so its progress dialog is closed.
            if (sendFileDialog != null && sendFileDialog.isShowing())
                sendFileDialog.dismiss();
        }

        // The binding row and its network check appear only for a non-empty id other than the
        // literal "123456", and the check runs again on every resume.
        if (!mid.equals("") && !mid.equals("123456")) {
            line_band_phone.setVisibility(View.VISIBLE);
            CheckBandPhone(mid);
        } else {
            line_band_phone.setVisibility(View.GONE);
        }

        // Shows the last known result; the arrow is updated again when the new 10004 reply
        // arrives.
        if (isBandPhone) {
            iv_to_setting_goal_1.setVisibility(View.GONE);
        } else {
            iv_to_setting_goal_1.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sends the member id to the bind-check endpoint; the reply comes back on mHandler as what
     * 10004.
     */
    private void CheckBandPhone(String mid) {

        if (httpController == null) {
            httpController = HTTPController.getInstance();
            httpController.open(getActivity());
        }

        if (landingLoadDialog == null) {
            landingLoadDialog = new SpotsDialog(getActivity());
        }

        landingLoadDialog.isShowing();

        Map<String, String> map = new HashMap<String, String>();
        map.put("mid", mid);

        httpController.getNetworkStringData_Alan(Constants.UrlcheckIsBindMobile, mHandler,
                10004, map);
    }

    /**
     * Unregisters the receiver created in registerBroadcast; the activity must still be attached
     * at this point.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Logout: once confirmed, it wipes the login, shared, connection and gesture
            // preferences, stops the BLE service, then starts MainActivity and finishes the
            // current activity.
            case R.id.btn_exit_login:
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
                builder.setTitle(R.string.more_bind_tip);
                builder.setMessage(getString(R.string.sign_out));
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //清空共享参数
                        mPreferences.edit().clear().commit();
                        Log.e(TAG, "清空保存用户信息的SharedPreferences共享参数!");
                        PreferencesUtils.delete(getContext());
                        //先断开连接
                        BluetoothUartService mService = BluetoothUartService.instance;
                        if (mService != null) {
                            mService.disconnect();
                            mService.close();
                        }
                        bleSP.edit().clear().commit();
                        //退出登录 清空手势操作
                        getContext().getSharedPreferences("gestureControl", Context.MODE_PRIVATE).edit().clear().commit();

                        ToastManage.showToast(getContext(), getString(R.string.sign_out_success), Toast.LENGTH_SHORT);

                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                });
                builder.create().show();

                break;

            case R.id.ll_about:
            case R.id.iv_to_about:
                Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
                startActivity(aboutIntent);
                break;

            case R.id.ll_conn_device:
            case R.id.iv_to_conn_device:
                // Connecting requires a login; without one, only a toast is shown.
                if ("".equals(mid)) {
                    ToastManage.showToast(getContext(), getString(R.string.please_login_first), Toast.LENGTH_LONG);
                    return;
                }
                BluetoothUartService mService = BluetoothUartService.instance;
                // Not connected, or no service: close any half-open service, force the stored flag
                // to false and open the scan screen at once. Connected: ask first, since scanning
                // replaces the current link.
                if (!isConnDevice || mService == null) {
                    if (mService != null) {
                        mService.disconnect();
                        mService.close();
                    }
                    getActivity().getSharedPreferences("connDevice", Context.MODE_PRIVATE).edit().putBoolean("connected", false).commit();
                    Intent intent3 = new Intent(getContext(), BluetoothScanActivity.class);
                    startActivity(intent3);
                } else {
                    android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(getContext());
                    builder1.setTitle(R.string.ble_connected_tip);
                    builder1.setMessage(R.string.ble_disconnecting);
                    builder1.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder1.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            BluetoothUartService mService1 = BluetoothUartService.instance;
                            if (mService1 != null) {
                                mService1.disconnect();
                                mService1.close();
                            }
                            bleSP.edit().putBoolean("connected", false).commit();
                            // For an unbound device, the whole "connDevice" store is dropped, name
                            // and version included; a bound device keeps them and only loses the
                            // connected flag.
                            if (!PreferencesUtils.getBoolean(getContext(), "bleBindSuccess", false)) {
                                bleSP.edit().clear().commit();
                            }
                            Intent intent = new Intent(getContext(),
                                    BluetoothScanActivity.class);
                            startActivity(intent);
                        }
                    });
                    builder1.create().show();
                }
                break;

            case R.id.iv_to_setting_goal:
            case R.id.ll_setting_goal:
                if (!mid.equals(""))
                    setGoalValue(getContext());
                else
                    ToastManage.showToast(getContext(), getString(R.string.please_login_first),
                            Toast.LENGTH_LONG);
                break;

            case R.id.line_band_phone:
                // Users already bound get no action here; the 10004 reply also disables the row in
                // that case.
                if (!isBandPhone) {
                    Intent intent_band = new Intent(getActivity(), BandPhoneActivity.class);
                    // The stored login password is sent to BandPhoneActivity inside the UserBean,
                    // together with the id and the login type.
                    String password = commonPreferences.getValue("login_pass", "");

                    if (1 == loginWay)
                        intent_band.putExtra("entry", new UserBean(mid, password, "email"));
                    else if (2 == loginWay)
                        intent_band.putExtra("entry", new UserBean(mid, password, "phone"));
                    else
                        intent_band.putExtra("entry", new UserBean(mid, password, "three"));
                    startActivity(intent_band);
                }
                break;


            case R.id.linearLayout_hardware_upgrade:
                // Platform code and bracelet type are read again just before the upgrade, because
                // hardwareUpgrade builds the version query from bracelet_type and downFile names
                // the file from both.
                platform_code = bleSP.getInt("PLATFORM_CODE", 0);
                bracelet_type = bleSP.getInt("BRACELET_TYPE", 0);
                if (!"".equals(mid)) {
                    hardwareUpgrade();
                } else {
                    ToastManage.showToast(getContext(), getString(R.string.login_select_firmware_update), Toast.LENGTH_SHORT);
                }
                break;
            case R.id.ll_unbind_device:
                // unBindDevice itself checks the stored connection flag and shows a notice when
                // there is no connection.
                unBindDevice();
                break;
            default:
                break;
        }
    }

    // 选择运动目标值
    private void setGoalValue(final Context context) {

        // Builds a goal picker running from 1000 to 50000 in steps of 100, preselects the current
        // goal, and on OK sends a changed value to the server.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View textEntryView = inflater.inflate(R.layout.dialog_custom_layout, null);

        PickerView myPickerView2 = (PickerView) textEntryView.findViewById(R.id.id_picker_body);
        final Button btnOk = (Button) textEntryView.findViewById(R.id.btn_ok);
        final Button btnCancel = (Button) textEntryView.findViewById(R.id.btn_cancel);

        final List<String> str = new ArrayList<>();

        // 491 entries, each value being 1000 + i*100; i = 90 gives "10000" and i = 490 gives
        // "50000".
        for (int i = 0; i <= 490; i += 1) {
            str.add((1000 + i * 100) + "");
        }

        // The current goal comes from the shown text, which onCreateView and the 10002 reply keep
        // in step with the preferences.
        goalStr = tvGoalCount.getText().toString();

        if (null == goalStr) {
            Log.e(TAG, "______________________获取目标设置值为 null");
            return;
        }

        // Starts at index 0 ("1000"). If the shown goal is not an exact list entry, such as
        // "10050", the picker stays there while goalStr still holds "10050" until the user
        // scrolls.
        myPickerView2.setData(str, 0);

        for (int i = 0; i < str.size(); i++) {
            if (goalStr.equals(str.get(i))) {
                // 设置当前值
                myPickerView2.setData(str, i);
            }
        }
        myPickerView2.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                if (null != text || text.length() > 0) {
                    goalStr = text;
                }
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog closes before any network call; the result only appears later through
                // mHandler.
                isAlert = false;
                dialog.dismiss();

                int goal = mPreferences.getInt("goal", 0);

                // Compared as text against the stored int, so goalStr "12000" against a stored
                // 12000 sends nothing. A request is made only when the value changed and a network
                // is available.
                if (!goalStr.equals(goal + "")) {
                    if (NetWorkUtils.isConnect(getContext())) {
                        // The request URL carries mid as an int and the goal text, and the reply
                        // is handled by mHandler as what 10002. The home fragment is started
                        // whatever the outcome.
                        int mumId = Integer.parseInt(mid);
                        String stringURL = Constants.STRDOMAIN
                                + "index.php?s=Api/User/user_modify/mid/" + mumId + "/goal/"
                                + goalStr;
                        HTTPController httpController = HTTPController.getInstance();
                        httpController.open(getContext());
                        httpController.getNetworkJsonData(stringURL, mHandler, 10002);
                    } else {
                        ToastManage.showToast(getContext(), R.string.network_connection_no);
                    }
                }
                ((MainActivity) getActivity()).onStartmHomeFragment();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAlert = false;
                dialog.dismiss();
            }
        });

        // Not cancelable, so the custom OK and Cancel buttons are the only way out, and both reset
        // isAlert.
        builder.setView(textEntryView);
        builder.setCancelable(false);
        isAlert = true;
        dialog = builder.show();
    }

    /**
     * Creates the shared wait dialog on first use and shows it only when it is not already
     * visible, so repeated calls do not stack dialogs.
     */
    private void showWaitDialog() {
        if (landingLoadDialog == null) {
            landingLoadDialog = new SpotsDialog(getContext());
        }

        if (!landingLoadDialog.isShowing()) {
            landingLoadDialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never created, which is why both handlers can call it for
     * every reply.
     */
    private void hideWaitDialog() {
        if (landingLoadDialog != null) {
            landingLoadDialog.dismiss();
        }
    }


    /**
     * Needs a connection recorded in "connDevice"; otherwise it only shows an information dialog.
     */
    private void unBindDevice() {
        if (bleSP.getBoolean("connected", false)) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
            builder.setTitle(R.string.more_bind_tip);
            builder.setMessage(R.string.more_unbinding_device);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final BluetoothUartService mService = BluetoothUartService.instance;
                    boolean isSetDefaultKey = false;
                    if (mService != null) {
                        // Sends command 12 with an empty payload; the returned flag is only
                        // logged.
                        isSetDefaultKey = mService.uart_data_send((byte) 12, new byte[0], 0);
                    }
                    Log.e(TAG, "已发出解绑指令！status = " + isSetDefaultKey);
                    // Registered before the delayed disconnect. The callback returns to the home
                    // fragment and redraws this screen, ignoring errors raised while the fragment
                    // is detached.
                    BluetoothUartService.registerUnbundingInterface(new UnbundingInterface() {
                        @Override
                        public void unbunding() {
                            try {
                                ((MainActivity) getActivity()).onStartmHomeFragment();
                                onResume();
                            } catch (Exception e) {
                            }
                        }
                    });

                    // The 1000 ms delay lets the command go out before the link is disconnected
                    // and closed; after that, uart_data_unbind_parse(0) is called directly on the
                    // same service.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // without a service there is no link to close
                            if (mService == null) {
                                return;
                            }
                            mService.disconnect();
                            mService.close();
                            mService.uart_data_unbind_parse(0);//模拟服务断开蓝牙，判断是否解绑成功
                        }
                    }, 1000);
                }
            });
            builder.create().show();
        } else {

            DialogUtils.notNewVersionUpdate(getContext(), getString(R.string.user_equipment_solution), getString(R.string.more_unlasing_failure));
        }
    }

    //固件升级
    public void hardwareUpgrade() {
        // Picks which version query to make. A recorded DFU failure on platform 0 queries even
        // without a connection; otherwise a live connection with a known bracelet version is
        // required.
        SharedPreferences preferences = getActivity().getSharedPreferences("connDevice", Context.MODE_PRIVATE);
        isConnDevice = preferences.getBoolean("connected", false);
        application_version = preferences.getString("application_version", null);
        // The model parameter comes from the bracelet_type field, so callers must refresh that
        // field first, as onClick does.
        String version_check_url ="http://update-server.example:8001/version/api/version.php?type=fota&flag=2&model="+bracelet_type;

        if (PreferencesUtils.getString(getContext(), "nordic_dfu_failure",null) != null && platform_code == 0){
            showWaitDialog();
            Log.e(TAG,"____________固件升级url = "+version_check_url);
            httpController.getNetworkJsonData(version_check_url, mainHandler, FIRMWARE_UPGRADE);
        } else if (isConnDevice && BluetoothUartService.instance != null) {
            if (application_version != null){
                showWaitDialog();
                // One exact stored combination of device name, version and bracelet type is
                // queried as model 17 instead of its own type.
                if (isX9MINI_V031_Sequence7()){
                    Log.e(TAG, "_________X9MINI生产问题固件____________");
                    version_check_url = "http://update-server.example:8001/version/api/version.php?type=fota&flag=2&model=17";
                }

                Log.e(TAG, "____________固件升级url = " + version_check_url);
                httpController.getNetworkJsonData(version_check_url, mainHandler, FIRMWARE_UPGRADE);
            } else {
                ToastManage.showToast(getContext(), getString(R.string.get_bracelet_fi_error),Toast.LENGTH_LONG);
            }
        } else {
            DialogUtils.notNewVersionUpdate(getContext(), getString(R.string.user_hardware_upgrade), getString(R.string.ble_no_connect));
        }
    }

    /**
     * The bracelet's version. It is replaced by the server version once an update is offered, so
     * the title in showUpdateDialog shows the new version.
     */
    private String application_version = "";
    /**
     * Download URL and size in bytes from the last version reply, used by showUpdateDialog and
     * downFile.
     */
    private String filePath = "";
    private double file_size = 0;

    /**
     * Receives the version reply and the download-finished message; every message hides the wait
     * dialog first.
     */
    public Handler mainHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            hideWaitDialog();
            switch (msg.what) {
                case FIRMWARE_UPGRADE://检测固件版本信息
                    try {
                        // The string "-1" marks a failed request and gets the same toast as "no
                        // update needed".
                        if (msg.obj.toString().equals("-1")) {
                            Log.e(TAG, "___________固件升级：服务器数据请求失败 msg.obj = -1");
                            //连接不到在线升级服务器的设防toast
                            ToastManage.showToast(getContext(), getString(R.string.app_no_need_to_update), Toast.LENGTH_SHORT);
                            return;
                        }
                        Log.e(TAG, msg.obj.toString());

                        // Any other reply is cast straight to JSONObject. A missing field throws
                        // JSONException, which the catch below logs.
                        JSONObject JSONObject = (JSONObject) msg.obj;
                        Log.e(TAG, "版本更新JSONObject【" + JSONObject.toString() + "】");
                        filePath = JSONObject.getString("file");
                        // Held as a double so the divisions in showUpdateDialog keep their
                        // fractions.
                        file_size = Integer.parseInt(JSONObject.getString("file_size"));
                        String application_version2 = JSONObject.getString("application_version");
                        Log.e(TAG, "手环服务器版本:" + application_version2 + "，手环版本:" + application_version);
                        Log.e(TAG, "升级失败的设置地址:" + failAddr);
                        // An update is offered when a DFU-failure value is recorded or when
                        // DateUtils.versionCompare returns true for the local and server versions;
                        // otherwise the user is told no update is needed.
                        if (failAddr.length() >= 2 || DateUtils.versionCompare(application_version, application_version2)) {
                            //更新应用的提示
                            application_version = application_version2;
                            showUpdateDialog();

                        } else {
                            ToastManage.showToast(getContext(), getString(R.string.app_no_need_to_update), Toast.LENGTH_SHORT);
                        }

                    } catch (JSONException e) {
                        Log.e(TAG, "版本更新JSONObject出错!!");
                        e.printStackTrace();
                    }
                    break;
                // Download finished: obj is null on success and "-1" after an IOException in
                // downFile.
                case 123:
                    pBar.cancel();
                    if(msg.obj!=null) {
                        ToastManage.showToast(getActivity(), getString(R.string.firwareupdate_file_load_fail), Toast.LENGTH_LONG);
                    } else {
                        // Platform 0 hands the zip to DfuActivity, but a file under 2000 bytes is
                        // treated as a bad package and the download dialog is shown again. Other
                        // platforms send the .img over UART.
                        if (platform_code == 0) {
                            Log.e(TAG, "升级包大小：" + file.length());
                            if (file != null && file.length() < 2000) {
                                Toast.makeText(getContext(), "数据包异常，请重新下载!", Toast.LENGTH_LONG).show();
                                showUpdateDialog();
                            } else {
                                sendBracelet();
                            }
                        } else {
                            startFirmwareUpdate(file);
                        }
                    }
                    break;
            }
        }

    };

    private AlertDialog sendFileDialog;
    private DecimalFormat df;

    /** 提示版本信息 */
    private void showUpdateDialog() {
        df = new DecimalFormat("#.#");

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(getString(R.string.plase_upgrade_bracelet) + application_version);

        //file_size 转化为KB或MB
        double size = file_size / 1024;
        String fileSize = null;

        if (size < 1024) {
            fileSize = (int) size + "KB";
        } else {
            size = size / 1024;
            fileSize = df.format(size) + "M";
        }
        builder.setMessage(getString(R.string.upgrade_size) + fileSize);
        builder.setCancelable(false);

        builder.setPositiveButton(getString(R.string.download), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 检查sd卡是否存在
                    downFile(filePath);
                } else {
                    ToastManage.showToast(getContext(), getString(R.string.sd_error), Toast.LENGTH_SHORT);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    /**
     * Shows a horizontal progress dialog and downloads url on a new thread into the app's files
     * directory, then posts what 123 to mainHandler, with obj null on success or "-1" on
     * IOException.
     */
    public void downFile(final String url) {
        pBar = new ProgressDialog(getContext());
        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pBar.setTitle(getString(R.string.downloading));
        pBar.setMessage(getString(R.string.plase_later));
        pBar.setProgress(0);
        pBar.show();

        new Thread() {
            @Override
            public void run() {
                super.run();
                InputStream is = null;
                FileOutputStream fileOutputStream = null;
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpGet get = new HttpGet(url);
                    HttpResponse response = client.execute(get);
                    HttpEntity entity = response.getEntity();

                    // The entity's content length is negative when the server does not report one,
                    // and that value becomes the progress maximum.
                    int length = (int) entity.getContentLength();   //获取文件大小
                    pBar.setMax(length);
                    is = entity.getContent();
                    if (is != null) {
                        // Platform 0 gets "bracelet.zip" and others get "<bracelet_type>.img". Any
                        // old file of that name is deleted first, and the path is saved under
                        // "firmware_filePath".
                        if (platform_code == 0){
                            file = new File(getContext().getFilesDir(), "bracelet.zip");
                        } else {
                            file = new File(getContext().getFilesDir(), bracelet_type + ".img");
                        }
                        if (file.exists()) {
                            file.delete();
                        }
                        bleSP.edit().putString("firmware_filePath",file.getPath()).commit();
                        fileOutputStream = new FileOutputStream(file);
                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int count = 0;
                        // Reads in 1 KB chunks and sets progress to the running byte total, so
                        // after three full reads progress is 3072.
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            count += ch;
                            pBar.setProgress(count);
                        }
                    }
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();

                    }
                    // The success message carries no obj; mainHandler uses that null to tell it
                    // apart from the failure case.
                    Message message = new Message();
                    message.what = 123;
                    mainHandler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 123;
                    message.obj = "-1" ;
                    mainHandler.sendMessage(message);
                    Log.e(TAG,"+++++++++++++固件文件下载失败");
                } finally {
                    // Closes both streams again on every path; closing an already closed
                    // FileOutputStream has no effect.
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Passes the downloaded zip's path to DfuActivity in the "filePath" extra.
     */
    public void sendBracelet() {
        ToastManage.showToast(getContext(), getString(R.string.upgrade_zip_sd_path), Toast.LENGTH_SHORT);

        Intent intent = new Intent(getActivity(), DfuActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("filePath", file.getPath());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /** 开始升级，发送固件*/
    private void startFirmwareUpdate(File updateFile) {

        byte[] data = new byte[64];
        byte[] file = FileUtils.readFile(updateFile.getPath());
        if (file == null) {
            return;
        }

        byte checkSum = 0;

        // XOR over index 64 to the end, so body bytes 0x01, 0x02 and 0x04 give 0x07; a file of
        // exactly 64 bytes leaves the checksum at 0.
        for (int i = 64; i < file.length; i++) {
            checkSum ^= file[i];
        }

        // The checksum goes into the file buffer before the copy, so byte 33 of the sent header
        // carries it.
        file[33] = checkSum;
        System.arraycopy(file, 0, data, 0, 64);
        boolean isSetDefaultKey = false;
        BluetoothUartService mService = BluetoothUartService.instance;
        if (mService != null) {
            isSetDefaultKey = mService.uart_data_send((byte) 29, data, data.length);//发送固件升级指令
        }

        if (isSetDefaultKey) {
            showSendFilePrompt();
            ToastManage.showToast(getContext(), getString(R.string.dialog_update_firmware_command_ok), Toast.LENGTH_SHORT);
        } else {
            ToastManage.showToast(getContext(), getString(R.string.dialog_update_firmware_command_error), Toast.LENGTH_LONG);
        }
    }

    /**
     * Progress dialog for the UART transfer. Its bar is driven by the "file_send_progress"
     * broadcasts handled in BroadcastReceiverData.
     */
    private void showSendFilePrompt() {
        getActivity().getLayoutInflater();
        progressview = LayoutInflater.from(getContext()).inflate(R.layout.dialog_view_load_progress, null);
        fileProgress = (LoadProgress) progressview.findViewById(R.id.myprogress_main_send_file);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.dialog_update_firmware_ongoing));
        builder.setView(progressview);
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //固件升级操作----向手环发送取消发送文件的指令
                BTNotificationApplication.isSendFile = false;
                // The payload is the single byte 0x01, and the dialog closes whether or not a
                // service instance exists.
                byte[] data = new byte[1];
                byte cmd = 0x01;
                data[0] = cmd;
                BluetoothUartService mService = BluetoothUartService.instance;
                if (mService != null) {
                    mService.uart_data_send((byte) 0x1f, data, data.length);
                }
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.create();
        sendFileDialog = builder.show();
    }

    /**
     * Updates the transfer bar from the "data" extra, which is 0 when missing. At 100, the dialog
     * closes and the .img file for the current bracelet_type is deleted from the files directory.
     */
    class BroadcastReceiverData extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("file_send_progress")) {
                Log.e(TAG, "222222222222222222222222");
                if (fileProgress != null) {
                    fileProgress.setProgress(intent.getIntExtra("data", 0));
                    if (100 == intent.getIntExtra("data", 0)) {
                        // showSendFilePrompt sets sendFileDialog right after fileProgress, so once
                        // a prompt has been shown both are non-null here.
                        sendFileDialog.dismiss();
                        //发送完成删除固件文件
                        FileUtils.deleteFile(context.getFilesDir().getPath(), bracelet_type + ".img");
                    }
                }
            }
        }
    }

    private BroadcastReceiver receiver;

    /**
     * Creates a new receiver on each call and keeps it in the field that onDestroy unregisters;
     * only the "file_send_progress" action is accepted.
     */
    public void registerBroadcast() {
        receiver = new BroadcastReceiverData();
        IntentFilter filterData = new IntentFilter();
        filterData.addAction("file_send_progress");
        getActivity().registerReceiver(receiver, filterData);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page tracking that onResume starts under the same TAG.
        MobclickAgent.onPageEnd(TAG);
    }

    //检测是否为X9MINI问题手环
    public boolean isX9MINI_V031_Sequence7() {
        SharedPreferences preferences = getActivity().getSharedPreferences("connDevice", Context.MODE_PRIVATE);
        String device_name = preferences.getString("deviceName", null);
        int bracelet_type = preferences.getInt("BRACELET_TYPE", 0);
        String app_version = preferences.getString("application_version", null);
        if (device_name != null && app_version != null &&device_name.equals("X9MINI") && app_version.equals("v0.3.1") && bracelet_type == 7)
            return true;
        return false;
    }
}
