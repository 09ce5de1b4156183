/*
 * Lets the user save a daily step goal that is shown as low, common or high intensity. A broadcast
 * carries the chosen step count into the static stepcount and redraws the level shown. Save sends
 * that count to the server as a GET request when it differs from the "goal" stored in "loginbase"
 * preferences. The handler then stores it, sends it to the bracelet and notifies the static
 * listener. onCreate registers the receiver and onDestroy unregisters it.
 */
package com.pelrinor.fundobracelet.app.mine.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrinor.base.BaseActivity;
import com.pelrinor.dialog.SpotsDialog;
import com.pelrinor.fundobracelet.R;
import com.pelrinor.utils.Constants;
import com.pelrinor.utils.HTTPController;
import com.pelrinor.utils.NetWorkUtils;
import com.pelrinor.utils.ToastManage;
import com.pelrinor.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SetGoalStepActivity extends BaseActivity implements View.OnClickListener{
    private TextView lowintensitytv;
    private TextView commonintensitytv;
    private TextView highintensitytv;
    private float angle;
    /**
     * Static, so the value lasts across instances; until a broadcast arrives it keeps the last
     * value, or 0 if none.
     */
    public static int stepcount;
    /**
     * Listener registered through setUpdateGoalInterface and told the new goal only after a
     * successful save.
     */
    public static UpdateGoalInterface updateGoalInterface;
    private String mid;
    private ImageView go_back;
    private ImageView save_step;
    private SpotsDialog landingLoadDialog = null;
    private HTTPController hc;
    private String url;
    private SharedPreferences usersp;
    private ImageView lowimg;
    private ImageView commonimg;
    private ImageView highimg;
    private MsgReceiver msgReceiver;
    public String TAG = SetGoalStepActivity.class.getName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_user_goalstep);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        usersp = this.getSharedPreferences("loginbase", Context.MODE_PRIVATE);
        // Empty when no user id is stored, and then the save button does nothing.
        mid = usersp.getString("mid", "");

        init();

        //第一次初始化当前运动档位
        firstSetSelect();

        msgReceiver = new MsgReceiver();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("broadcast_action");
        // The receiver only gets broadcasts with action "broadcast_action"; the pairing unregister
        // is in onDestroy.
        registerReceiver(msgReceiver, iFilter);
    }

    @Override
    public void initView() {

    }

    @Override
    public String initChild() {
        return TAG;
    }

    //第一次初始化当前运动档位
    private void firstSetSelect() {
        SharedPreferences usersp = getSharedPreferences("loginbase", Context.MODE_PRIVATE);
        // With no stored goal the default 10000 falls in the common band, since 9200 < 10000 <=
        // 14600.
        int goal = usersp.getInt("goal", 10000);
        if (goal <= 9200) {
            lowimg.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.settings_goal_low_pressed));
            commonintensitytv.setVisibility(View.GONE);
            highintensitytv.setVisibility(View.GONE);
        } else if (goal > 9200 && goal <= 14600) {
            commonimg.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.settings_goal_common_pressed));
            lowintensitytv.setVisibility(View.GONE);
            highintensitytv.setVisibility(View.GONE);
        } else {
            highimg.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.settings_goal_high_pressed));
            lowintensitytv.setVisibility(View.GONE);
            commonintensitytv.setVisibility(View.GONE);
        }
    }

    private void init() {
        lowintensitytv = (TextView) findViewById(R.id.low_intensity_tv);
        commonintensitytv = (TextView) findViewById(R.id.common_intensity_tv);
        highintensitytv = (TextView) findViewById(R.id.high_intensity_tv);
        go_back = (ImageView) findViewById(R.id.back_btn);
        save_step = (ImageView) findViewById(R.id.save_goalstep);
        go_back.setOnClickListener(this);
        save_step.setOnClickListener(this);
        lowimg = (ImageView) findViewById(R.id.intensity_img);
        // All three fields look up the same view id, so each branch draws its pressed image into
        // one shared ImageView.
        commonimg = (ImageView) findViewById(R.id.intensity_img);
        highimg = (ImageView) findViewById(R.id.intensity_img);

    }

    private void threeImgShow(int stepcount) {

        // Bands are: up to 9200 is low, 9201 to 14600 is common, and anything above is high, so
        // 14600 shows common and 14601 shows high. Only the matching label stays visible.
        if (stepcount <= 9200) {
            lowimg.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.settings_goal_low_pressed));
            commonintensitytv.setVisibility(View.GONE);
            highintensitytv.setVisibility(View.GONE);
            lowintensitytv.setVisibility(View.VISIBLE);
        } else if (stepcount > 9200 && stepcount <= 14600) {
            commonintensitytv.setVisibility(View.VISIBLE);
            lowintensitytv.setVisibility(View.GONE);
            highintensitytv.setVisibility(View.GONE);
            commonimg.setImageBitmap(BitmapFactory.decodeResource(getResources(),  R.mipmap.settings_goal_common_pressed));
        } else {
            highintensitytv.setVisibility(View.VISIBLE);
            lowintensitytv.setVisibility(View.GONE);
            commonintensitytv.setVisibility(View.GONE);
            highimg.setImageBitmap(BitmapFactory.decodeResource(getResources(),  R.mipmap.settings_goal_high_pressed));
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.save_goalstep:
                // Reads the stored goal with a default of 0, so with nothing stored any non-zero
                // stepcount counts as a change.
                int oldgoalstep = usersp.getInt("goal", 0);
                if (!mid.equals("")) {
                    // An unchanged goal closes the screen without a request.
                    if (stepcount != oldgoalstep) {
                        String msg = "" + "需要保存数据:" + stepcount;
                        android.util.Log.e(TAG, msg);

                        if (NetWorkUtils.isConnect(getApplicationContext())) {
                            // Integer.parseInt(mid) throws NumberFormatException if the stored id
                            // is not numeric.
                            url = Constants.STRDOMAIN + "index.php?s=Api/User/user_modify/mid/" + Integer.parseInt(mid) + "/goal/" + stepcount;

                            hc = HTTPController.getInstance();
                            hc.open(getApplicationContext());
                            hc.getNetworkJsonData(url, handler, 10002);
                        }else{
                            ToastManage.showToast(SetGoalStepActivity.this, R.string.network_connection_no);
                        }
                    } else {
                        finish();
                    }

                }
                break;
        }
    }


    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // The default dispatch runs first; this override then handles what 10002, the code
            // passed to getNetworkJsonData.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 10002:
                    try {
                        String result = msg.obj.toString();
                        android.util.Log.e(TAG, "__________result: " + result);

                        JSONObject json = new JSONObject(result);
                        String flag = json.getString("flag");
                        String message = json.getString("msg");
                        Log.e("SetGoalStepActivity()", result);

                        // Any of these markers shows the save error, but the screen still closes
                        // below.
                        if(result.equals("-1")||flag.equals("Error") || message.equals("1")) {
                            ToastManage.showToast(SetGoalStepActivity.this, R.string.save_error_goal, Toast.LENGTH_LONG);

                        }else{
                            // The goal is stored, sent to the bracelet and reported only when flag
                            // is "Success" and msg is "0"; a zero stepcount is never stored.
                            if (flag.equals("Success") && "0".equals(message)) {

                                if (stepcount != 0) {
                                    SharedPreferences.Editor editor = usersp.edit();
                                    editor.putInt("goal", stepcount);
                                    editor.commit();
                                    Utils.setUserGoalToBracelet(getContext());
                                    if (updateGoalInterface != null) {
                                        updateGoalInterface.updateGoal(stepcount);
                                    }

                                }
                                android.util.Log.e(TAG, "保存目标步数到共享参数");

                            }
                        }
                        // Reached for every reply that parsed, successful or not.
                        finish();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastManage.showToast(SetGoalStepActivity.this, R.string.save_error_goal, Toast.LENGTH_LONG);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(msgReceiver);
    }

    /**
     * 返回刷新目标步数
     */
    public interface UpdateGoalInterface {
        void updateGoal(int goalstep);
    }

    /**
     * Replaces any earlier listener; the field is static, so it outlives any one instance of this
     * screen.
     */
    public static void setUpdateGoalInterface(UpdateGoalInterface updateGoalInterface) {
        SetGoalStepActivity.updateGoalInterface = updateGoalInterface;
    }

    public class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The count arrives as a string and is parsed to int, so a missing or non-numeric
            // extra throws. The angle defaults to 360 when absent.
            String temp = intent.getStringExtra("stepcount");
            angle = intent.getFloatExtra("stepangle", 360);
            stepcount = Integer.parseInt(temp);
            threeImgShow(stepcount);
        }
    }

}
