/*
 * Registers a new account by phone number in three network steps that must run in order. Tapping
 * the send-code button posts the full number to the server's phone check, and only a reply code of
 * "2" triggers an SMS code request through SMSSDK and starts a 60-second countdown that blocks
 * further requests. Tapping register validates the fields locally and submits the typed code to
 * SMSSDK. On success, the registered EventHandler calls posPhonetRegister to post the number and
 * hashed password. Both server replies arrive in myHandler, which dismisses the shared loading
 * dialog and, on a registration code of "0", stores the number and moves to LoginActivity. The
 * dialling code in countrynumber is shared by every step and is changed only by the country
 * picker's result.
 */
package com.pelrinor.fundobracelet.app.mine.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.pelrinor.utils.Tools;
import com.pelrinor.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegisterByPhoneActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = RegisterByPhoneActivity.class.getName();

    @InjectView(id = R.id.report_back_btn)
    private ImageView report_back_btn;
    @InjectView(id = R.id.textview_protocol)
    private TextView textview_protocol;
    @InjectView(id = R.id.button_registered_registered)
    private Button button_registered_registered;
    @InjectView(id = R.id.edittext_account)
    private EditText edittext_account;
    @InjectView(id = R.id.edittext_password)
    private EditText edittext_password;
    @InjectView(id = R.id.edittext_password_real)
    private EditText edittext_password_real;
    @InjectView(id = R.id.imageview_registered_protocol)
    private ImageView imageview_registered_protocol;
    @InjectView(id = R.id.textview_registered_protocol)
    private TextView textview_registered_protocol;
    @InjectView(id = R.id.txt_email_register)
    private TextView txt_email_register;
    @InjectView(id = R.id.edit_ver_vode)
    private EditText edit_ver_vode;
    @InjectView(id = R.id.line_tag)
    private LinearLayout line_tag;
    @InjectView(id = R.id.txt_area_code)
    private TextView txt_area_code;

    @InjectView(id = R.id.btn_send_code)
    private AlwaysMarqueeTextView btn_send_code;
    /**
     * Dialling code used in every request. It starts at 86 and is replaced only through initcity,
     * which also falls back to 86.
     */
    Integer countrynumber = 86;

    @InjectView(id = R.id.img_red_pack)
    private ImageView img_red_pack;

    /**
     * Created lazily in onCreate, checkPhoneBand and posPhonetRegister, so each network step can
     * still run if an earlier setup step threw.
     */
    private HTTPController hc;
    /**
     * One loading dialog is shared by both requests and the SMS callback, and whichever reply
     * arrives dismisses it.
     */
    private SpotsDialog landingLoadDialog;


    /**
     * Message what codes that let myHandler tell the registration reply from the phone-check
     * reply, since both requests deliver to the same Handler.
     */
    private final int REGISTER_PHONE = 10001;
    private final int CHECKPHONE = 10002;
    /**
     * Opened on the "regemailfiles" file. After a successful registration the phone number is
     * written under the "haveemail" key.
     */
    SharedPreferences sPreferences;


    /**
     * Kept so onDestroy can unregister exactly this handler from SMSSDK.
     */
    EventHandler eventHandler;

    /**
     * Countdown state: time equals COUNT_TIME only when no countdown is running, and onClick uses
     * that equality to refuse a second SMS code request.
     */
    private final int COUNT_TIME = 60;
    Timer mTimer = new Timer();
    int time = COUNT_TIME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_register);

        // Any exception during view injection or setup is caught and only printed, so the screen
        // still opens.
        try {
            InjectAllFieldUtils.autoInjectAllField(this);
            txt_email_register.setOnClickListener(this);
            imageview_registered_protocol.setOnClickListener(this);
            textview_registered_protocol.setOnClickListener(this);
            btn_send_code.setOnClickListener(this);
            line_tag.setOnClickListener(this);

            button_registered_registered.setOnClickListener(this);
            report_back_btn.setOnClickListener(this);

            textview_protocol.setOnClickListener(this);
            // hc and landingLoadDialog are created here and re-created on demand later if they are
            // still null.
            if (hc == null) {
                hc = HTTPController.getInstance();
                hc.open(this);
            }
            if (landingLoadDialog == null) {
                landingLoadDialog = new SpotsDialog(this);
            }
            sPreferences = this.getSharedPreferences("regemailfiles", Context.MODE_PRIVATE);

            // Keeps img_red_pack visible only for the zh-CN, zh-TW and zh-HK locales. For example,
            // en-US passes both tests and the image is hidden. zh-TW passes the outer test, but
            // the inner test excludes it, so the image stays visible.
            if (!Tools.getLanguage().equals("zh") || !Tools.getCountry().equals("CN")) {
                if (!(Tools.getLanguage().equals("zh") && (Tools.getCountry().equals("TW") || Tools.getCountry().equals("HK")))) {
                    img_red_pack.setVisibility(View.GONE);
                }
            }
            // Removes every SMSSDK handler before registering this one, so handlers left from
            // earlier screens cannot also react to code events.
            SMSSDK.unregisterAllEventHandler();
            /*公共返回事件回调*/
            SMSSDK.registerEventHandler(eventHandler = new EventHandler() {
                @Override
                public void afterEvent(int event, int result, Object data) {
                    Log.e(TAG, "afterEvent: result=" + result);

                    // On success, the event type decides the follow-up. All UI and network work is
                    // posted with runOnUiThread so it runs on the main thread, whatever thread the
                    // SDK calls from.
                    if (result == SMSSDK.RESULT_COMPLETE) {

                        // 如果操作成功
                        if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                            // A verified code is the only path into posPhonetRegister, so the
                            // server registration request is sent only after SMSSDK accepts the
                            // code.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    posPhonetRegister();
                                }
                            });

                        } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                            // 获取验证码成功
                            android.util.Log.e("hrj", "afterEvent: 获取验证码成功");
                            // The code request has finished, so the dialog left open by the phone
                            // check is closed. The countdown was already started by postSendCode.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (landingLoadDialog != null) {
                                        landingLoadDialog.dismiss();
                                    }
                                }
                            });
                        } else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
                            // 返回支持发送验证码的国家列表
                            android.util.Log.e("hrj", "afterEvent: 返回支持发送验证码的国家列表");
                        }
                    } else {
                        // 如果操作失败
                        ((Throwable) data).printStackTrace();
                        // On failure, data is treated as a Throwable. Its message is searched for
                        // the substrings "468" and "603" to pick a specific toast, and any other
                        // failure shows the generic error text.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (landingLoadDialog != null) {
                                    landingLoadDialog.dismiss();
                                }
                                if (((Throwable) data).getMessage().contains("468")) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.ssdk_sms_dialog_error_code), Toast.LENGTH_SHORT).show();
                                } else if (((Throwable) data).getMessage().contains("603")) {
                                    Toast.makeText(getApplicationContext(), R.string.phone_is_error, Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.ssdk_sms_dialog_error_desc_106), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }

                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode 0 matches the startActivityForResult call made for line_tag. The picker
        // returns its chosen key under the "key" extra.
        if (requestCode == 0 && resultCode == NewSelectCityListActivity.RESULT_COUNTRY) {
            initcity(data.getStringExtra("key"));
        }
    }

    private void initcity(String key) {
        // Maps the picker key to a dialling code through the application. The label shows it with
        // a plus sign, so a code of 44 is displayed as "+44".
        countrynumber = BTNotificationApplication.getInstance().getGlobalRoaming(key);
        if (countrynumber == null) {
            countrynumber = 86;//默认区号为86
        }
        txt_area_code.setText("+" + countrynumber);
    }

    /**
     * Returns the class name as this screen's tag for BaseActivity.
     */
    @Override
    public String initChild() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_email_register:
                finish();
                break;
            // Both the protocol text and its checkbox image flip registeredProtocolFlag. The
            // register button is enabled exactly when the flag is true after the flip.
            case R.id.textview_registered_protocol:
                if (registeredProtocolFlag) {
                    imageview_registered_protocol.setImageResource(R.mipmap.user_protocol_no);
                } else {
                    imageview_registered_protocol.setImageResource(R.mipmap.user_protocol_yes);
                }
                registeredProtocolFlag = !registeredProtocolFlag;
                button_registered_registered.setEnabled(registeredProtocolFlag);
                break;
            // Same toggle as the protocol text, so tapping either one keeps image, flag and button
            // state in step.
            case R.id.imageview_registered_protocol:
                if (registeredProtocolFlag) {
                    imageview_registered_protocol.setImageResource(R.mipmap.user_protocol_no);
                } else {
                    imageview_registered_protocol.setImageResource(R.mipmap.user_protocol_yes);
                }
                registeredProtocolFlag = !registeredProtocolFlag;
                button_registered_registered.setEnabled(registeredProtocolFlag);
                break;
            case R.id.button_registered_registered:
                // Checks run in the order account, code, password, confirmation, match, length.
                // The first failure shows its toast and stops, and only when all pass is the code
                // sent to SMSSDK.
                if (TextUtils.isEmpty(edittext_account.getText().toString().trim())) {
                    ToastManage.showToast(this, R.string.user_pwd_not_null, Toast.LENGTH_LONG);
                } else {
                    if (TextUtils.isEmpty(edit_ver_vode.getText().toString().trim())) {
                        ToastManage.showToast(this, R.string.ver_code_not_null, Toast.LENGTH_LONG);
                        return;
                    }
                    if (TextUtils.isEmpty(edittext_password.getText().toString().trim())) {
                        ToastManage.showToast(this, R.string.user_pwd_not_null, Toast.LENGTH_LONG);
                    } else {
                        if (TextUtils.isEmpty(edittext_password_real.getText().toString().trim())) {
                            ToastManage.showToast(this, R.string.user_pwd_not_null, Toast.LENGTH_LONG);
                        } else {
                            if (!edittext_password.getText().toString().trim().equals(edittext_password_real.getText().toString().trim())) {
                                ToastManage.showToast(this, R.string.user_pwd_2_not, Toast.LENGTH_LONG);
                            } else if ((edittext_password.getText().toString().trim().length() < 6) || (edittext_password.getText().toString().trim().length() > 16)) {
                                ToastManage.showToast(getApplicationContext(), R.string.user_pwd_length_6_16, Toast.LENGTH_LONG);
                            } else {
                                // The country code goes without a plus sign, for example "86", and
                                // the number is passed separately. The outcome comes back through
                                // eventHandler.
                                SMSSDK.submitVerificationCode("" + countrynumber, edittext_account.getText().toString().trim(), edit_ver_vode.getText().toString().trim());
                            }
                        }
                    }
                }
                break;
            case R.id.report_back_btn:
                finish();
                break;
            case R.id.textview_protocol:
                startActivity(new Intent(this, RegisterDealDetailActivity.class));
                break;
            case R.id.btn_send_code:
                // A typed number is required. While a countdown runs, time is below COUNT_TIME and
                // the tap is ignored, so a new code cannot be requested until the countdown
                // resets.
                if (TextUtils.isEmpty(edittext_account.getText().toString().trim())) {
                    ToastManage.showToast(this, getString(R.string.phone_no_have_null), Toast.LENGTH_LONG);
                } else {
                    if (time != COUNT_TIME) {
                        return;
                    }
                    checkPhoneBand();
                }
                break;
            case R.id.line_tag:
                // Request code 0 is the value onActivityResult checks when the country picker
                // returns.
                Intent intent = new Intent(getApplicationContext(), NewSelectCityListActivity.class);
                startActivityForResult(intent, 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering keeps eventHandler from calling into this finished activity, and
        // cancelling the timer stops further countdown ticks. mTimer can already be null after a
        // finished countdown, which is why it is checked first.
        super.onDestroy();
        SMSSDK.unregisterEventHandler(eventHandler);
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * 短信 定时
     */
    private void count() {
        // the timer is released when a countdown finishes
        if (mTimer == null) {
            mTimer = new Timer();
        }
        // Ticks every second, starting immediately. Each tick is posted to the button's UI thread,
        // so time is read and changed only on the main thread. Starting at 60, the first tick
        // shows 59 and the sixtieth shows 0. The next tick resets time to 60, re-enables the
        // button and drops the timer.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                btn_send_code.post(new Runnable() {
                    public void run() {
                        if (time != 0) {
                            time--;
                            btn_send_code.setText(time + "");
                        } else {
                            btn_send_code.setEnabled(true);
                            btn_send_code.setText(R.string.send_code);
                            // Restoring time to COUNT_TIME is what lets the send-code button
                            // request a code again.
                            time = COUNT_TIME;
                            mTimer.cancel();
                            mTimer.purge();
                            mTimer = null;
                        }
                    }
                });
            }
        }, 0, 1000);// 0秒后开始执行每1000毫秒（1秒）
    }

    /**
     * Shows the loading dialog and asks the server about the full international number. The reply
     * reaches myHandler as CHECKPHONE, and only code "2" there leads to postSendCode.
     */
    private void checkPhoneBand() {
        if (hc == null) {
            hc = HTTPController.getInstance();
            hc.open(this);
        }
        if (landingLoadDialog == null) {
            landingLoadDialog = new SpotsDialog(this);
        }
        landingLoadDialog.show();
        Map<String, String> paramsMap = new HashMap<String, String>();
        // The number is built from a plus sign, the code and the digits: code 86 and "12345" give
        // "+8612345".
        paramsMap.put("phone", "+" + countrynumber + edittext_account.getText().toString().trim());
        hc.postNetworkBodyData(Constants.UrlverifyPhone, myHandler, CHECKPHONE, paramsMap);
    }

    /**
     * Called only from the SMSSDK success callback on the main thread. It reuses the dialog if it
     * is still showing, so the dialog is not shown twice.
     */
    private void posPhonetRegister() {
        if (landingLoadDialog == null) {
            landingLoadDialog = new SpotsDialog(this);
        }
        if(!landingLoadDialog.isShowing())
            landingLoadDialog.show();
        if (hc == null) {
            hc = HTTPController.getInstance();
            hc.open(this);
        }
        Map<String, String> paramsMap = new HashMap<String, String>();
        // The prefix is taken from txt_area_code's text, which initcity sets to "+" plus
        // countrynumber. Once a country has been picked, this matches the form checkPhoneBand
        // sends.
        paramsMap.put("phone", txt_area_code.getText().toString().trim() + edittext_account.getText().toString().trim());
        // The password is posted as the result of Utils.MD5PWD applied to the trimmed text.
        paramsMap.put("password", Utils.MD5PWD(edittext_password.getText().toString().trim()));
        hc.postNetworkBodyData(Constants.UrlregisterPhone, myHandler, REGISTER_PHONE, paramsMap);
    }

    /**
     * Requests the SMS code and starts the countdown together, so the send button is locked before
     * the SDK answers.
     */
    private void postSendCode(String phone) {
        SMSSDK.getVerificationCode("" + countrynumber, phone);
        SMSSDK.setAskPermisionOnReadContact(true);
        count();
    }

    @Override
    public void initView() {

    }

    /**
     * Starts false, so the protocol must be toggled on before the click handler enables the
     * register button.
     */
    boolean registeredProtocolFlag = false;
    /**
     * Created during activity construction, so it uses the main thread's looper and its reply
     * handling can touch views directly. Every message first dismisses the shared dialog.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (landingLoadDialog != null)
                landingLoadDialog.dismiss();
            switch (msg.what) {
                case REGISTER_PHONE:
                    JSONObject jsonObject;
                    String temp = msg.obj.toString();
                    try {
                        jsonObject = new JSONObject(temp);
                        String codepos = jsonObject.getString("code");

                        // Code "0" is handled as success. The number is saved to preferences,
                        // LoginActivity receives it as the "account" extra with action "1",
                        // RegisteredActivity is passed to finishActivityByClass, and this screen
                        // finishes. Codes 1, 2, 3 and 500 each map to a toast, and any other code
                        // shows nothing.
                        if (codepos.equals("0")) {
                            SharedPreferences.Editor edit = sPreferences.edit();
                            edit.putString("haveemail", edittext_account.getText().toString().trim()
                            );
                            // commit writes the preference synchronously before the login screen
                            // is started.
                            edit.commit();
                            ToastManage.showToast(getApplicationContext(), R.string.user_register_ok, Toast.LENGTH_SHORT);// 注册成功
                            Intent intent = new Intent(RegisterByPhoneActivity.this, LoginActivity.class);
                            intent.putExtra("account", edittext_account.getText().toString().trim());
                            intent.putExtra("action", "1");
                            startActivity(intent);
                            BTNotificationApplication.finishActivityByClass(RegisteredActivity.class);
                            finish();
                        } else if (codepos.equals("1")) {
                            ToastManage.showToast(RegisterByPhoneActivity.this, getString(R.string.params_error), Toast.LENGTH_LONG);
                        } else if (codepos.equals("2")) {
                            ToastManage.showToast(RegisterByPhoneActivity.this, getString(R.string.params_error), Toast.LENGTH_LONG);
                        } else if (codepos.equals("3")) {
                            ToastManage.showToast(RegisterByPhoneActivity.this, getString(R.string.registered_error), Toast.LENGTH_LONG);
                        } else if (codepos.equals("500")) {
                            ToastManage.showToast(RegisterByPhoneActivity.this, getString(R.string.server_excaption), Toast.LENGTH_LONG);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CHECKPHONE:

                    temp = msg.obj.toString();
                    try {
                        jsonObject = new JSONObject(temp);
                        String codepos = jsonObject.getString("code");
                        // Codes are read differently from the registration reply. "2" is the only
                        // reply that continues to the SMS request, and "1" and "500" have their
                        // own toasts. Every other code, including "0", shows the phone_num_banded
                        // message.
                        if (codepos.equals("1")) {
                            ToastManage.showToast(RegisterByPhoneActivity.this, getString(R.string.params_error), Toast.LENGTH_LONG);
                        } else if (codepos.equals("2")) {
                            postSendCode(edittext_account.getText().toString().trim());
                        }else if (codepos.equals("500")) {
                            ToastManage.showToast(RegisterByPhoneActivity.this, getString(R.string.server_excaption), Toast.LENGTH_LONG);
                        }  else {
                            ToastManage.showToast(RegisterByPhoneActivity.this, getString(R.string.phone_num_banded), Toast.LENGTH_LONG);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }

        }
    };


}
