/*
 * Runs the phone-based password reset: it checks the number with the server, gets an SMS code
 * through SMSSDK, confirms that code with SMSSDK and then posts the new password. Send-code taps
 * go to checkPhoneBand, whose CHECKPHONE reply in myHandler requests the SMS and starts the
 * countdown in count(). Submit taps validate the form and call submitVerificationCode, and
 * eventHandler then runs postChangePass on the UI thread. Its RESETPASS reply finishes the screen
 * on success. countrynumber is shared by every request, and the country picker can change it.
 */
package com.pelrinor.fundobracelet.app.mine.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.pelrinor.BTNotificationApplication;
import com.pelrinor.base.BaseActivity;
import com.pelrinor.custom.AlwaysMarqueeTextView;
import com.pelrinor.dialog.SpotsDialog;
import com.pelrinor.fundobracelet.R;
import com.pelrinor.inject.InjectView;
import com.pelrinor.notification.data.Log;
import com.pelrinor.utils.Constants;
import com.pelrinor.utils.HTTPController;
import com.pelrinor.utils.InjectAllFieldUtils;
import com.pelrinor.utils.ToastManage;
import com.pelrinor.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ResetPassActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(id = R.id.line_tag)
    private LinearLayout line_tag;
    @InjectView(id = R.id.btn_send_code)
    private AlwaysMarqueeTextView btn_send_code;
    @InjectView(id = R.id.button_registered_registered)
    private Button button_registered_registered;
    @InjectView(id = R.id.report_back_btn)
    private ImageView report_back_btn;
    private final String TAG = ResetPassActivity.class.getName();
    //区号
    @InjectView(id = R.id.txt_area_code)
    private TextView txt_area_code;
    @InjectView(id = R.id.edittext_account)
    private EditText edittext_account;
    @InjectView(id = R.id.edittext_password)
    private EditText edittext_password;
    @InjectView(id = R.id.edittext_password_real)
    private EditText edittext_password_real;
    @InjectView(id = R.id.edit_code)
    private EditText edit_code;

    private SpotsDialog landingLoadDialog;
    private HTTPController hc;

    /**
     * Set only from the "phone" extra of the launching Intent; when present and non-empty it
     * pre-fills and locks the account field.
     */
    private String phone;//上一页面传入的手机号

    /**
     * Country calling code used as the SMSSDK zone and in the check request, and changed only by
     * initcity; it stays 86 until the country picker returns a code.
     */
    Integer countrynumber = 86;
    /**
     * Values for Message.what that route server replies through myHandler to the matching branch.
     */
    private final int CHECKPHONE = 10002;
    private final int RESETPASS = 10001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pass);
        phone = getIntent().getStringExtra("phone");
        try {
            InjectAllFieldUtils.autoInjectAllField(this);
            line_tag.setOnClickListener(this);
            btn_send_code.setOnClickListener(this);
            button_registered_registered.setOnClickListener(this);
            report_back_btn.setOnClickListener(this);
            if(phone!=null&&!phone.equals("")){
                edittext_account.setText(phone);
                edittext_account.setEnabled(false);
            }
            // Clears every registered SMSSDK handler before adding this one, so only this screen's
            // eventHandler gets the callbacks; onDestroy removes it again.
            SMSSDK.unregisterAllEventHandler();
            SMSSDK.registerEventHandler(eventHandler);
            if (landingLoadDialog == null) {
                landingLoadDialog = new SpotsDialog(ResetPassActivity.this);
            }
            if (hc == null) {
                hc = HTTPController.getInstance();
                hc.open(ResetPassActivity.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void initView() {

    }

    @Override
    public String initChild() {
        return null;
    }


    /**
     * time counts down from COUNT_TIME once a second while a code is pending; btn_send_code is
     * ignored until it is back at COUNT_TIME.
     */
    private final int COUNT_TIME = 60;
    Timer mTimer = new Timer();
    int time = COUNT_TIME;

    /**
     * SMSSDK callback for both the code request and the code check; it posts its UI work to the
     * main thread because it touches views and shows toasts.
     */
    EventHandler eventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {

            Log.e(TAG, "afterEvent: result="+result);

            // Any result other than RESULT_COMPLETE is treated as an error, and data is cast to
            // Throwable in that branch.
            if (result == SMSSDK.RESULT_COMPLETE) {
                //回调完成
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    // The password is only sent to the server after SMSSDK has accepted the code
                    // the user typed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            postChangePass();
                        }
                    });
                    //提交验证码成功
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    //获取验证码成功
                    android.util.Log.e("hrj", "afterEvent: 获取验证码成功");
                    // Closes the dialog opened by checkPhoneBand once the SMS has been requested.
                    if (landingLoadDialog != null) {
                        landingLoadDialog.dismiss();
                    }
                } else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
                    //返回支持发送验证码的国家列表
                    android.util.Log.e("hrj", "afterEvent: 返回支持发送验证码的国家列表");
                }
            } else {
                ((Throwable) data).printStackTrace();
                txt_area_code.post(new Runnable() {
                    @Override
                    public void run() {
                        // Chooses the toast by searching the error message for these substrings;
                        // any other failure shows the generic description.
                        if (((Throwable) data).getMessage().contains("468")) {
                            Toast.makeText(getApplicationContext(), getString(R.string.ssdk_sms_dialog_error_code), Toast.LENGTH_SHORT).show();
                        } else if (((Throwable) data).getMessage().contains("603")) {
                            Toast.makeText(getApplicationContext(), R.string.phone_is_error, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.ssdk_sms_dialog_error_desc_106), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                if (landingLoadDialog != null) {
                    landingLoadDialog.dismiss();
                }

            }
        }
    };


    /**
     * Creates the HTTP controller and dialog lazily if onCreate failed to, then shows the dialog
     * until myHandler dismisses it on the reply.
     */
    private void postChangePass() {
        if (hc == null) {
            hc = HTTPController.getInstance();
            hc.open(ResetPassActivity.this);
        }
        if (landingLoadDialog == null) {
            landingLoadDialog = new SpotsDialog(ResetPassActivity.this);
        }
        landingLoadDialog.show();
        Map<String, String> map = new HashMap<String, String>();
        // The phone value is the area-code label text plus the account digits, for example "+44"
        // and "7700" give "+447700" after initcity, while zone carries the bare code separately.
        map.put("phone", txt_area_code.getText().toString().trim() + edittext_account.getText().toString().trim());
        // The password is sent after passing through Utils.MD5PWD, not as typed; the confirmation
        // field is only compared on the client.
        map.put("password", Utils.MD5PWD(edittext_password.getText().toString().trim()));
        // the server checks the SMS code as well
        map.put("zone", countrynumber + "");
        map.put("code", edit_code.getText().toString().trim());
        hc.postNetworkBodyData(Constants.UrleditPasswordByPhone, myHandler, RESETPASS, map);
    }

    /**
     * Created with the no-argument Handler constructor while the activity is built, so it handles
     * replies on the main thread. Every reply closes the loading dialog first.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (landingLoadDialog != null) {
                landingLoadDialog.dismiss();
            }
            switch (msg.what) {
                case RESETPASS: {
                    String result = msg.obj.toString();
                    try {
                        JSONObject responseObj = new JSONObject(result);
                        String code = responseObj.getString("code");
                        // Only code "0" finishes the screen; codes 1, 2 and 500 show a toast and
                        // keep the form. Any other code does nothing, and a parse failure is only
                        // printed.
                        if (code.equals("0")) {//修改成功
                            ToastManage.showToast(ResetPassActivity.this, R.string.reset_success, 2);
                            finish();
                        } else if (code.equals("1")) {//参数错误
                            ToastManage.showToast(ResetPassActivity.this, R.string.params_error, Toast.LENGTH_LONG);
                        } else if (code.equals("2")) {//手机号不存在
                            ToastManage.showToast(ResetPassActivity.this, R.string.the_number_no_exit, Toast.LENGTH_LONG);
                        } else if (code.equals("500")) {//服务器异常
                            ToastManage.showToast(ResetPassActivity.this, R.string.server_excaption, Toast.LENGTH_LONG);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                case CHECKPHONE: {
                    String result = msg.obj.toString();
                    try {
                        JSONObject responseObj = new JSONObject(result);
                        String code = responseObj.getString("code");
                        // Code "0" means the number may continue, so the SMS is requested with the
                        // bare code and digits, and the send button starts its countdown.
                        if (code.equals("0")) {//该手机号可用
                            //需要发送验证码
                            SMSSDK.getVerificationCode(countrynumber + "", edittext_account.getText().toString().trim());
                            count();
                        } else if (code.equals("1")) {//参数错误
                            ToastManage.showToast(ResetPassActivity.this, getString(R.string.params_error), Toast.LENGTH_LONG);
                        } else if (code.equals("2")) {//手机号不存在
                            ToastManage.showToast(ResetPassActivity.this, getString(R.string.the_number_no_exit), Toast.LENGTH_LONG);
                        } else if (code.equals("500")) {//服务器异常
                            ToastManage.showToast(ResetPassActivity.this, getString(R.string.server_excaption), Toast.LENGTH_LONG);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the country picker started from line_tag; other results are ignored.
        switch (requestCode) {
            case 0:
                if (resultCode == NewSelectCityListActivity.RESULT_COUNTRY) {
                    initcity(data.getStringExtra("key"));
                }
                break;
        }
    }

    /**
     * Looks up the calling code for the picked key, for example a key with no mapping gives null
     * and so "+86". It then updates the label that postChangePass also reads.
     */
    private void initcity(String data) {
        countrynumber = BTNotificationApplication.getInstance().getGlobalRoaming(data);
        if (countrynumber == null) {
            countrynumber = 86;
        }
        txt_area_code.setText("+" + countrynumber);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.line_tag:
                Intent intent = new Intent(getApplicationContext(), NewSelectCityListActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.btn_send_code:
                if (TextUtils.isEmpty(edittext_account.getText().toString().trim())) {
                    ToastManage.showToast(ResetPassActivity.this, R.string.phone_no_have_null, Toast.LENGTH_LONG);
                    return;
                }
                // Skips repeat sends while the countdown runs, because count() restores time to
                // COUNT_TIME only when it reaches 0.
                if (time != COUNT_TIME) {
                    return;
                }
                //检测手机号是否可用
                checkPhoneBand();
                break;
            // Checks run in order: account, code, both passwords, that they match, then a length
            // of 6 to 16 after trimming. The first failure shows its toast and stops.
            case R.id.button_registered_registered:
                if (TextUtils.isEmpty(edittext_account.getText().toString().trim())) {
                    ToastManage.showToast(ResetPassActivity.this, R.string.phone_no_have_null, Toast.LENGTH_LONG);
                    return;
                }
                if (TextUtils.isEmpty(edit_code.getText().toString().trim())) {
                    ToastManage.showToast(ResetPassActivity.this, R.string.ver_code_not_null, Toast.LENGTH_LONG);
                    return;
                }
                if (TextUtils.isEmpty(edittext_password.getText().toString().trim())) {
                    ToastManage.showToast(ResetPassActivity.this, R.string.user_pwd_not_null, Toast.LENGTH_LONG);
                    return;
                }
                if (TextUtils.isEmpty(edittext_password_real.getText().toString().trim())) {
                    ToastManage.showToast(ResetPassActivity.this, R.string.user_pwd_not_null, Toast.LENGTH_LONG);
                    return;
                }
                if (!edittext_password.getText().toString().trim().equals(edittext_password_real.getText().toString().trim())) {
                    ToastManage.showToast(ResetPassActivity.this, R.string.user_pwd_2_not, Toast.LENGTH_LONG);
                    return;
                }
                // The bounds are inclusive, so a 5-character password is rejected and 6 or 16
                // characters pass.
                if (edittext_password.getText().toString().trim().length() < 6 || edittext_password.getText().toString().trim().length() > 16) {
                    ToastManage.showToast(getApplicationContext(), R.string.user_pwd_length_6_16, Toast.LENGTH_LONG);
                    return;
                }
                //提交验证码
                SMSSDK.submitVerificationCode(countrynumber+"", edittext_account.getText().toString().trim(), edit_code.getText().toString().trim());
                break;
            case R.id.report_back_btn:
                finish();
                break;
        }
    }

    //检测手机号是否可用
    private void checkPhoneBand() {
        if (hc == null) {
            hc = HTTPController.getInstance();
            hc.open(ResetPassActivity.this);
        }
        if (landingLoadDialog == null) {
            landingLoadDialog = new SpotsDialog(ResetPassActivity.this);
        }
        landingLoadDialog.show();
        Map<String, String> map = new HashMap<String, String>();
        // The number is built from "+" and countrynumber instead of the label text, for example 86
        // and "13800000000" give "+8613800000000".
        map.put("phone", "+"+countrynumber + edittext_account.getText().toString().trim());
        hc.postNetworkBodyData(Constants.UrlverifyPhone, myHandler, CHECKPHONE, map);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate; cancelling the timer stops countdown ticks from
        // posting to a closed screen.
        SMSSDK.unregisterEventHandler(eventHandler);
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Ticks every 1000 ms starting at once, each tick posting to the button's thread. From 60 the
     * button shows 59, 58 and so on down to 0, and the next tick resets it.
     */
    private void count() {
        // the previous countdown cancels and drops its timer
        if (mTimer == null) {
            mTimer = new Timer();
        }
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                btn_send_code.post(new Runnable() {
                    @Override
                    public void run() {
                        if (time != 0) {
                            time--;
                            btn_send_code.setText(time + "");
                        } else {
                            btn_send_code.setEnabled(true);
                            btn_send_code.setText(R.string.send_code);
                            time = COUNT_TIME;
                            mTimer.cancel();
                            mTimer.purge();
                            mTimer = null;
                        }
                    }
                });
            }
        }, 0, 1000);
    }


}
