/*
 * Binds a phone number to the signed-in account in three steps. Tapping send posts the full number
 * to a check endpoint. When the server answers code "2", myHandler asks SMSSDK for a verification
 * code and count starts a 60-second countdown. Tapping the bind button checks the fields and
 * submits the code to SMSSDK, whose success callback in eventHandler calls postBandPhone to post
 * the bind request. Both server replies come back through myHandler, keyed by BANDPHONE or
 * CHECKPHONE, and the shared countrynumber prefixes the number in every request.
 */
package com.pelrinor.fundobracelet.app.mine.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.pelrinor.fundobracelet.app.MainActivity;
import com.pelrinor.fundobracelet.app.mine.view.bean.UserBean;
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

public class BandPhoneActivity extends BaseActivity implements View.OnClickListener{
    private final String TAG = BandPhoneActivity.class.getName();
	/**
	 * Length of the resend countdown, in one-second ticks; time equal to this value means no
	 * countdown is running.
	 */
	private final int COUNT_TIME = 60;
	/**
	 * Dialling prefix used in every request; it starts at 86 and is replaced by the country chosen
	 * on the city list screen.
	 */
	Integer countrynumber = 86;
	/**
	 * Progress dialog shown while the check request runs, then dismissed by myHandler or
	 * eventHandler.
	 */
	private SpotsDialog landingLoadDialog = null;
	@InjectView(id = R.id.btn_send_code)
	private AlwaysMarqueeTextView btn_send_code;
	@InjectView(id = R.id.btn_quit_band)
	private Button btn_quit_band;
	@InjectView(id = R.id.img_red_pack)
	private ImageView img_red_pack;
	@InjectView(id = R.id.report_back_btn)
	private ImageView report_back_btn;
	@InjectView(id = R.id.edit_phone)
	private EditText edit_phone;
	@InjectView(id = R.id.edit_code)
	private EditText edit_code;
	@InjectView(id = R.id.edit_pass_set)
	private EditText edit_pass_set;

	@InjectView(id = R.id.txt_area_code)
	private TextView txt_area_code;
	@InjectView(id = R.id.line_tag)
	private LinearLayout line_tag;

	private HTTPController hc;
	/**
	 * The what codes that route the two network replies to the right branch of myHandler.
	 */
	private final int BANDPHONE = 10001;
	private final int CHECKPHONE = 10002;
	Timer mTimer = new Timer();
	/**
	 * Seconds left in the countdown; onClick blocks sending while it differs from COUNT_TIME.
	 */
	int time = COUNT_TIME;
	/**
	 * Account passed in under the "entry" extra; its login way decides whether a new password is
	 * asked for and which password is sent.
	 */
	private UserBean userbean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_band_phone);
        userbean = (UserBean) getIntent().getSerializableExtra("entry");
        try {
			if (hc == null) {
				hc = HTTPController.getInstance();
			}
			if (landingLoadDialog == null) {
				landingLoadDialog = new SpotsDialog(this);
			}

        	// Field injection must run before the listener calls below, which dereference the
        	// injected views.
        	InjectAllFieldUtils.autoInjectAllField(this);
        	line_tag.setOnClickListener(this);
			btn_send_code.setOnClickListener(this);
			btn_quit_band.setOnClickListener(this);
			report_back_btn.setOnClickListener(this);
			//只有中文(大陆、台湾、香港)才显示红包
			if(!(Tools.getLanguage().equals("zh") && Tools.getCountry().equals("CN") || Tools.getLanguage().equals("zh") && (Tools.getCountry().equals("TW") || Tools.getCountry().equals("HK")))) {
				img_red_pack.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(userbean != null){
			// Email accounts reuse their stored password, so the field is hidden; other login ways
			// must set a password here.
			if(userbean.getLogin_way().equals("email")){
				edit_pass_set.setVisibility(View.GONE);
			}else{
				edit_pass_set.setVisibility(View.VISIBLE);
			}
		}
		// Clearing all handlers first leaves eventHandler as the only receiver of SMS events.
		SMSSDK.unregisterAllEventHandler();
		SMSSDK.registerEventHandler(eventHandler);
	}

	@Override
	public void initView() {
		
	}

	@Override
	public String initChild() {
		return null;
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the country picker started from onClick.
        if (requestCode == 0 && resultCode == NewSelectCityListActivity.RESULT_COUNTRY) {
            initcity(data.getStringExtra("key"));
        }
    }

    private void initcity(String key) {
        // An unknown key yields null and falls back to 86, so the prefix used in requests is never
        // null.
        countrynumber = BTNotificationApplication.getInstance().getGlobalRoaming(key);
        if (countrynumber == null) {
            countrynumber = 86;
        }
        txt_area_code.setText("+" + countrynumber);
    }
    /**
     * Receives SMSSDK results; any view or dialog work is posted through runOnUiThread.
     */
    EventHandler eventHandler = new EventHandler(){
		public void afterEvent(final int event, int result, final Object data) {
			Log.e(TAG, "afterEvent: result="+result);
			if (result == SMSSDK.RESULT_COMPLETE) {
				// 根据不同事件通知
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){
					// 验证号码
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A verified code triggers the bind request, passing the trimmed phone
							// text, which postBandPhone uses as the number.
							postBandPhone(edit_phone.getText().toString().trim());
						}
					});

				}else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE){
					// 获取验证码
					android.util.Log.e("hrj", "afterEvent: 获取验证码成功");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (landingLoadDialog != null) {
								landingLoadDialog.dismiss();
							}
						}
					});
				}else if (event ==SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES){
					// 返回支持发送验证码的国家列表
					android.util.Log.e("hrj", "afterEvent: 返回支持发送验证码的国家列表");
				}
			} else {//错误等在此处理
				((Throwable) data).printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (landingLoadDialog != null) {
							landingLoadDialog.dismiss();
						}
						// The error text is matched by substring: a message containing 468 shows
						// ssdk_sms_dialog_error_code, 603 shows phone_is_error, and anything else
						// shows ssdk_sms_dialog_error_desc_106.
						if(((Throwable) data).getMessage().contains("468")){
							Toast.makeText(getApplicationContext(), getString(R.string.ssdk_sms_dialog_error_code), Toast.LENGTH_SHORT).show();
						}else if(((Throwable) data).getMessage().contains("603")){
							Toast.makeText(getApplicationContext(), R.string.phone_is_error, Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(getApplicationContext(), getString(R.string.ssdk_sms_dialog_error_desc_106), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}


		}
	};


	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (landingLoadDialog != null) {
				landingLoadDialog.dismiss();
			}
			String body = null;
			switch (msg.what) {
			case BANDPHONE:
				//绑定手机结果
				body = msg.obj.toString();
				try {
					JSONObject json = new JSONObject(body);
					String code = json.getString("code");
					// Only "0" counts as bound: it opens BandSuccessActivity and closes this
					// screen. "1" and "500" show errors, and any other code shows nothing.
					if(code.equals("0")){
						ToastManage.showToast(BandPhoneActivity.this,getString(R.string.band_success),2);
						startActivity(new Intent(BandPhoneActivity.this, BandSuccessActivity.class));
						finish();
					}else if(code.equals("1")){
						ToastManage.showToast(BandPhoneActivity.this,getString(R.string.params_error), Toast.LENGTH_LONG);
					}else if(code.equals("500")){
						ToastManage.showToast(BandPhoneActivity.this,getString(R.string.server_excaption), Toast.LENGTH_LONG);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case CHECKPHONE:
				//验证手机号是否绑定
				body = msg.obj.toString();
				try {
					JSONObject json = new JSONObject(body);
					String code = json.getString("code");
					// Only "2" moves on to sending the SMS code. "1" and "500" show errors, and
					// any other code is reported as a number already bound.
					if(code.equals("1")){
						ToastManage.showToast(BandPhoneActivity.this,getString(R.string.params_error), Toast.LENGTH_LONG);
					}else if(code.equals("2")){
						postSendCode(BandPhoneActivity.this.edit_phone.getText().toString().trim());
					}else if(code.equals("500")){
						ToastManage.showToast(BandPhoneActivity.this,getString(R.string.server_excaption), Toast.LENGTH_LONG);
					}else{
						ToastManage.showToast(BandPhoneActivity.this,getString(R.string.phone_num_banded), Toast.LENGTH_LONG);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			default:
				break;
			}
			super.handleMessage(msg);

		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.line_tag :
				Intent intent = new Intent(getApplicationContext(), NewSelectCityListActivity.class);
				startActivityForResult(intent, 0);
				break;
			case R.id.btn_send_code:
				if (TextUtils.isEmpty(edit_phone.getText().toString().trim())) {
					ToastManage.showToast(BandPhoneActivity.this,getString(R.string.phone_no_have_null), Toast.LENGTH_LONG);
					return;
				}

				// A running countdown (time below 60) ignores further taps, so a new code cannot
				// be requested until it ends.
				if(time!=COUNT_TIME)
					return;
				checkPhoneBand();

				break;
			case R.id.btn_quit_band:
				if (TextUtils.isEmpty(edit_phone.getText().toString().trim())) {
					ToastManage.showToast(BandPhoneActivity.this,getString(R.string.phone_no_have_null), Toast.LENGTH_LONG);
					return;
				}
				if (TextUtils.isEmpty(edit_code.getText().toString().trim())) {
					ToastManage.showToast(BandPhoneActivity.this,getString(R.string.code_no_have_null), Toast.LENGTH_LONG);
					return;
				}
				// Non-email accounts need a new password of 6 to 16 characters after trimming.
				if(!userbean.getLogin_way().equals("email")){
					if(TextUtils.isEmpty(edit_pass_set.getText().toString().trim())){
						ToastManage.showToast(BandPhoneActivity.this, R.string.input_pass);
						return ;
					}else if (edit_pass_set.getText().toString().trim().length()<6||edit_pass_set.getText().toString().trim().length()>16){
						ToastManage.showToast(getApplicationContext(), R.string.user_pwd_length_6_16, Toast.LENGTH_LONG);
						return ;
					}
				}
				// SMSSDK checks the code; the bind request is sent only from eventHandler once it
				// reports success.
				SMSSDK.submitVerificationCode(countrynumber + "", edit_phone.getText().toString().trim(), edit_code.getText().toString().trim());
				break;
			case R.id.report_back_btn:
				goMainActivity();
				break;
		}
	}
	private void checkPhoneBand(){
		if (hc == null) {
			hc = HTTPController.getInstance();
		}
		if (landingLoadDialog == null) {
			landingLoadDialog = new SpotsDialog(this);
		}
		if (landingLoadDialog != null && !landingLoadDialog.isShowing()) {
			landingLoadDialog.show();
		}
		Map<String, String> bodyMap = new HashMap<String, String>();
		// The phone value is "+", then the prefix, then the trimmed input; prefix 86 and input
		// 12345 give "+8612345".
		bodyMap.put("phone", "+" + countrynumber + edit_phone.getText().toString().trim());
		hc.postNetworkBodyData(Constants.UrlverifyPhone,myHandler,CHECKPHONE,bodyMap);
	}
	private void postBandPhone(String code){
		if (landingLoadDialog == null) {
			landingLoadDialog = new SpotsDialog(this);
		}
		if (hc == null) {
			hc = HTTPController.getInstance();
		}
		// Without an account there is no mid to bind, so nothing is sent.
		if(userbean == null)
			return;
		Map<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("mid", userbean.getMid());
		bodyMap.put("phone", "+" + countrynumber + code);
		// Email accounts send their stored password as is, or none when it is null; other accounts
		// send Utils.MD5PWD of the typed password.
		if(userbean.getLogin_way().equals("email")){
			if(userbean.getPass() != null){
				bodyMap.put("password",userbean.getPass());
			}
		}else{
			bodyMap.put("password", Utils.MD5PWD(edit_pass_set.getText().toString().trim()));
		}
		hc.postNetworkBodyData(Constants.UrlbindMobile,myHandler,BANDPHONE,bodyMap);
	}
	private void postSendCode(String phone_code){
		SMSSDK.getVerificationCode(countrynumber + "", phone_code);
		SMSSDK.setAskPermisionOnReadContact(true);

		// The countdown starts right after the code is requested, not when delivery is reported.
		count();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops SMS results from reaching this destroyed screen.
		SMSSDK.unregisterEventHandler(eventHandler);
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	/**
	 * Ticks every 1000 ms with no delay, posting each tick to the button so time changes on the UI
	 * thread. The first tick fires at once, so 60 becomes 59. After 60 ticks time is 0, and the
	 * 61st tick restores the label, resets time to 60 and drops the timer, so the next count
	 * builds a new one.
	 */
	private void count() {
		// 倒计时结束后计时器已被释放，再次发送时重新创建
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
						}else {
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves through goMainActivity, and super still receives the key event afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goMainActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
	public void goMainActivity(){
		finish();
		// finish runs first; MainActivity is started only when the goMainActivity extra holds that
		// same string.
		if(this.getIntent().getStringExtra("goMainActivity") != null
				&& this.getIntent().getStringExtra("goMainActivity").equals("goMainActivity")){
			startActivity(new Intent(getApplicationContext(), MainActivity.class));
		}
	}
}
