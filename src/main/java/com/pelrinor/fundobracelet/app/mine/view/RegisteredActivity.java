/*
 * Runs an email sign-up screen. onCreate injects the views and wires the click listeners. Ticking
 * the protocol box toggles the register button. A register click copies the three fields and calls
 * eMaileJudge, which checks them in a fixed order and posts the form through HTTPController. The
 * reply comes back to handler under code RegisteredWhat. handler parses the server's "msg" code,
 * and on success it saves the email to preferences and opens LoginActivity. account, password and
 * sPreferences are set during the click, and handler reads them later, so a reply always depends
 * on that earlier click.
 */
package com.pelrinor.fundobracelet.app.mine.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrinor.base.BaseActivity;
import com.pelrinor.dialog.SpotsDialog;
import com.pelrinor.fundobracelet.R;
import com.pelrinor.inject.InjectView;
import com.pelrinor.utils.Constants;
import com.pelrinor.utils.HTTPController;
import com.pelrinor.utils.InjectAllFieldUtils;
import com.pelrinor.utils.ToastManage;
import com.pelrinor.utils.Tools;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisteredActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = RegisteredActivity.class.getName();
	private final static int REGISTEROK = 1;
	/**
	 * Tags the registration request when it is handed to HTTPController, and handler acts only on
	 * messages with this what value, so both uses must keep the same number.
	 */
	private final int RegisteredWhat = 50;
	/**
	 * Created on the first send that has a working network, then reused. handler dismisses it when
	 * any message arrives.
	 */
	private SpotsDialog landingLoadDialog = null;
	private ConnectivityManager manager;

	@InjectView(id = R.id.textview_protocol)
	private TextView tvProtocol;
	@InjectView(id = R.id.button_registered_registered)
	private Button btRegistered;
	@InjectView(id = R.id.edittext_registered_user_account)
	private EditText etAccount;
	@InjectView(id = R.id.edittext_registered_user_password)
	private EditText etPassword;
	@InjectView(id = R.id.edittext_registered_user_password_again)
	private EditText etConfirmPassword;

	/**
	 * Copied from the three fields on each register click. handler reads account again when the
	 * reply arrives, so it uses whatever the latest click stored.
	 */
	String account;
	String password;
	String confirmPassword;
	String uriApi;
	@InjectView(id = R.id.imageview_registered_protocol)
	private ImageView ivRegisteredProtocol;
	@InjectView(id = R.id.textview_registered_protocol)
	private TextView tvRegisteredProtocol;
	/**
	 * Starts false. Each tap on the protocol image or text flips it, and the register button's
	 * enabled state is set to match.
	 */
	boolean registeredProtocolFlag = false;
	@InjectView(id = R.id.txt_phone_register)
	private TextView txt_phone_register;
	@InjectView(id = R.id.img_red_pack)
	private ImageView img_red_pack;

	/**
	 * Assigned only in eMaileJudge. handler's success branch writes to it, which works because
	 * requests are only sent from there.
	 */
	SharedPreferences sPreferences;

	/**
	 * Logs the text length before, during and after each edit of the account and password fields.
	 * It changes nothing.
	 */
	public TextWatcher editTextWatcher = new TextWatcher() {
		/**
		 *
		 * @param s 改变前的内容
		 * @param start 改变的字符起始位置
		 * @param count 将被替换的字符数量
		 * @param after 替换后新字符的数量
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			Log.e("账号密码框监听", "输入前:" + s.length());
		}

		/**
		 * 监听的内容有变化时执行，包括按一下删除
		 *
		 * @param s 改变后的内容
		 * @param start 改变的字符起始位置
		 * @param before 被替换的字符数量
		 * @param count 新字符的数量
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Log.e("账号密码框监听", "输入时:" + s.length());
		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.e("账号密码框监听", "输入后:" + s.length());
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registered);
		try {
			// Fills the @InjectView fields, so it must come before the listener calls below. If it
			// throws IllegalAccessException, the rest of this block is skipped and no listeners
			// are attached.
			InjectAllFieldUtils.autoInjectAllField(this);
			etAccount.addTextChangedListener(editTextWatcher);
			etPassword.addTextChangedListener(editTextWatcher);
			etConfirmPassword.addTextChangedListener(editTextWatcher);
			ivRegisteredProtocol.setOnClickListener(this);
			tvRegisteredProtocol.setOnClickListener(this);
			tvProtocol.setOnClickListener(this);
			btRegistered.setOnClickListener(this);
			txt_phone_register.setOnClickListener(this);
			// Keeps the red-pack image only for zh-CN, zh-TW and zh-HK. For example, en-US or
			// zh-SG hides it, while zh-HK shows it.
			if(!(Tools.getLanguage().equals("zh") && Tools.getCountry().equals("CN"))
					&& !(Tools.getLanguage().equals("zh") && (Tools.getCountry().equals("TW") || Tools.getCountry().equals("HK")))){
				//国际版不显示
				img_red_pack.setVisibility(View.GONE);
			}

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// Translucent status and navigation bars are requested only on API 19 and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	@Override
	public String initChild() {
		return TAG;
	}

	@Override
	public void initView() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Location is checked before storage, so at most one settings dialog opens per resume.
		if (Tools.getPermissionDenied(RegisteredActivity.this, "android.permission.ACCESS_COARSE_LOCATION")) {
			Tools.showSettingsDialog(RegisteredActivity.this, getApplicationContext().getString(R.string.permission_location), this);
		} else if (Tools.getPermissionDenied(RegisteredActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
			Tools.showSettingsDialog(RegisteredActivity.this, getApplicationContext().getString(R.string.permission_storage), this);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_protocol:
			startActivity(new Intent(RegisteredActivity.this, RegisterDealDetailActivity.class));
			break;
		case R.id.textview_registered_protocol:
		case R.id.imageview_registered_protocol:
			// The image is set to the state the flag is about to take. With the flag false, it
			// shows the "yes" image, then the flag becomes true and the button is enabled.
			if(registeredProtocolFlag){
				ivRegisteredProtocol.setImageResource(R.mipmap.user_protocol_no);
			} else {
				ivRegisteredProtocol.setImageResource(R.mipmap.user_protocol_yes);
			}
			registeredProtocolFlag =!registeredProtocolFlag;
			btRegistered.setEnabled(registeredProtocolFlag);
			break;
		case R.id.button_registered_registered:
			account = etAccount.getText().toString();
			password = etPassword.getText().toString();
			confirmPassword = etConfirmPassword.getText().toString();
			eMaileJudge();
			break;
		case R.id.txt_phone_register:
			startActivity(new Intent(getApplicationContext(),RegisterByPhoneActivity.class));
			break;
		}

	}

	private String getStringData(int strId) {
		return this.getResources().getString(strId);
	}

	/**
	 * Runs the checks in order: empty account, email format, already registered address, password
	 * length, matching confirmation, protocol accepted, then network. The first failure shows its
	 * toast and returns without sending anything.
	 */
	private void eMaileJudge() {
		// The stored address is read into haveemail and then the file is cleared. The check below
		// uses the copy, and the file holds an address again only after a success reply writes
		// one.
		sPreferences = getSharedPreferences("regemailfiles",MODE_PRIVATE);
		String haveemail = sPreferences.getString("haveemail", null);
		sPreferences.edit().clear().commit();
		if (account == null || "".equals(account)) {
			ToastManage.showToast(getApplicationContext(), R.string.user_pwd_not_null, Toast.LENGTH_LONG);
			return;
		}
		if (!mailboxIsLegitimate(account)) {
			ToastManage.showToast(getApplicationContext(), R.string.user_emial_format_error2, Toast.LENGTH_LONG);
			return;
		}
		if (account.equals(haveemail)) {
			ToastManage.showToast(getApplicationContext(), R.string.user_regis_yes, Toast.LENGTH_LONG);
			return;
		}

		if (password == null) {
			ToastManage.showToast(getApplicationContext(), R.string.user_pwd_not_null, Toast.LENGTH_LONG);
			return;
		}
		// Accepts lengths 6 to 16 inclusive. "12345" is rejected and "123456" passes.
		if (password.length() < 6 || password.length() > 16) {
			ToastManage.showToast(getApplicationContext(), R.string.user_pwd_length_6_16, Toast.LENGTH_LONG);
			return;
		}
		if (!password.equals(confirmPassword)) {
			ToastManage.showToast(getApplicationContext(), R.string.user_pwd_2_not, Toast.LENGTH_LONG);
			return;
		}
		// Returns without a message, since the button is disabled whenever this flag is false.
		if (!registeredProtocolFlag) {
			return;
		}
		// When there is no network, checkNetworkState has already opened the settings dialog, and
		// this branch also shows a toast.
		if (checkNetworkState()) {
			if (landingLoadDialog == null) {
				landingLoadDialog = new SpotsDialog(RegisteredActivity.this);
			}
			landingLoadDialog.show();
			String langu = Tools.getLanguage();
			// The current language code is appended as the "/l/" path segment.
			String url = Constants.STRDOMAIN + "index.php?s=Api/Login/MeailRegister" +"/l/"+langu;
			// the email and the passwords go in the form body, not in the URL
			Map<String, String> body = new HashMap<String, String>();
			body.put("email", account);
			body.put("pwd", password);
			body.put("repwd", confirmPassword);
			Log.e(RegisteredActivity.class.getName(), "RegisteredActivity注册Url=" + url);
			HTTPController httpController = HTTPController.getInstance();
			httpController.open(RegisteredActivity.this);
			// HTTPController delivers the reply to handler with what set to RegisteredWhat.
			httpController.postNetworkBodyData(url, handler, RegisteredWhat, body);
		} else {
			ToastManage.showToast(getApplicationContext(), R.string.network_not_registered_error, Toast.LENGTH_LONG);
		}

	}
	/**
	 * The dialog is dismissed before msg.what is checked, so any message clears the spinner.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (null != RegisteredActivity.this.landingLoadDialog) {
				RegisteredActivity.this.landingLoadDialog.dismiss();
			}
			if (msg.what == RegisteredWhat) {
				String rpData = (String) msg.obj;
				// Stays null if the reply is not valid JSON or is an empty object. Both cases fall
				// through to the generic registered_error toast.
				String msgStr = null;
				try {
					JSONObject json = new JSONObject(rpData);
					if (json != null && json.length() > 0) {
						msgStr = json.getString("msg");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.e("**********", "返回数据：" + rpData);
				// Code "0" means success. Codes "1" to "5" each have their own toast, and anything
				// else gets the generic one.
				if ("0".equals(msgStr)) {
					SharedPreferences.Editor editor = sPreferences.edit();
					// Remembers this address so that submitting it again is rejected locally with
					// user_regis_yes.
					editor.putString("haveemail", account);
					editor.commit();
					ToastManage.showToast(getApplicationContext(), R.string.user_register_ok, Toast.LENGTH_SHORT);
					Intent intent = new Intent(RegisteredActivity.this, LoginActivity.class);
					// LoginActivity receives the address under the "account" extra. finish()
					// removes this screen from the back stack.
					intent.putExtra("account",account);
					startActivity(intent);
					finish();
				} else if ("1".equals(msgStr)) {
					Log.i(TAG, "参数为空");
					ToastManage.showToast(getApplicationContext(), R.string.user_pwd_not_null, Toast.LENGTH_LONG);
				} else if ("2".equals(msgStr)) {
					ToastManage.showToast(getApplicationContext(), R.string.user_regis_yes, Toast.LENGTH_LONG);
				} else if ("3".equals(msgStr)) {
					ToastManage.showToast(getApplicationContext(), getString(R.string.email_format_error), Toast.LENGTH_LONG);
				} else if ("4".equals(msgStr)) {
					ToastManage.showToast(getApplicationContext(), R.string.user_pwd_2_not, Toast.LENGTH_LONG);
				} else if ("5".equals(msgStr)) {
					ToastManage.showToast(getApplicationContext(), R.string.send_emial_error, Toast.LENGTH_LONG);
				} else {
					ToastManage.showToast(getApplicationContext(), getString(R.string.registered_error), Toast.LENGTH_LONG);
				}
			}
		}
	};

	/**
	 * 过滤器，只能输入 login_only_can_input 中定义的字符
	 */
	public DigitsKeyListener digitsKeyListener = new DigitsKeyListener() {
		@Override
		public int getInputType() {
			return InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}
		@Override
		protected char[] getAcceptedChars() {

			return getStringData(R.string.login_only_can_input)
					.toCharArray();
		}

	};

	public boolean mailboxIsLegitimate(String email) {
		String regEx1 = "^([a-zA-Z0-9_\\-\\.]+)@([0-9a-zA-Z]+[-0-9a-zA-Z]*)(\\.[0-9a-zA-Z]+[-0-9a-zA-Z]*)+";
		Matcher m = getMatcher(regEx1, email);
		if (!m.matches()) {
			return false;
		}
		return true;
	}

	/**
	 * The pattern is compiled again on every call.
	 */
	private Matcher getMatcher(String regEx1, String email2) {
		Pattern p;
		p = Pattern.compile(regEx1);
		Matcher m = p.matcher(email2);
		return m;
	}

	/**
	 * Returns the MD5 digest as 32 lowercase hex characters. b & 0xFF turns a signed byte such as
	 * -1 into 255, which gives "ff". Values below 16 get a leading zero, so 0x0a becomes "0a".
	 */
	private String MD5PWD(String pwd) {
		byte[] code2;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			code2 = md.digest(pwd.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		final int base = 0xFF;
		int a;
		StringBuilder pwd2 = new StringBuilder(code2.length * 2);
		for (byte b : code2) {
			a = b & base;
			if (a < 16) {
				pwd2.append("0");
			}
			pwd2.append(Integer.toHexString(a));
		}
		return pwd2.toString();
	}

	/**
	 * Returns true as soon as any element of s1 contains s2 as a substring, and false for an empty
	 * array.
	 */
	private boolean isEmailTrue(String[] s1, String s2) {
		System.out.println("s1=" + s1);
		System.out.println("s2=" + s2);
		for (int i = 0; i < s1.length; i++) {
			if (s1[i].indexOf(s2) != -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断网络
	 */
	private boolean checkNetworkState() {
		// Reports true only when an active network exists and is available. Otherwise it opens the
		// settings prompt before returning false.
		boolean flag = false;
		manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager.getActiveNetworkInfo() != null) {
			flag = manager.getActiveNetworkInfo().isAvailable();
		}
		if (!flag) {
			setNetwork();
		}
		return flag;
	}

	private void setNetwork() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getString(R.string.network_prompt));
		builder.setMessage(this.getString(R.string.network_error));
		builder.setPositiveButton(this.getString(R.string.nav_string),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent;
						// Above API 10 it opens the Wi-Fi settings action. Older versions start
						// the WirelessSettings component directly with a VIEW action.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							intent = new Intent(
									Settings.ACTION_WIFI_SETTINGS);
						} else {
							intent = new Intent();
							ComponentName comp = new ComponentName(
									"com.android.settings",
									"com.android.settings.WirelessSettings");
							intent.setComponent(comp);
							intent.setAction("android.intent.action.VIEW");
						}
						startActivity(intent);
					}
				})
				.setNegativeButton(this.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							// Does nothing, so the dialog just closes.
							public void onClick(DialogInterface dialog, int id) {

							}
						});
		builder.create();
		builder.show();
	}
}
