/*
 * Runs the login screen and drives six sign-in paths to one end: email with password, phone with
 * password, QQ, WeChat, Facebook or Twitter through ShareSDK, and a visitor login. Each path sends
 * its request through the HTTPController singleton with a Handler and an int what code. The
 * matching Handler case parses the JSON reply, records the login way in commonPreferences, copies
 * the profile into the "loginbase" preferences and calls loginSuccess. CheckBandPhone then asks
 * whether a phone is bound, and most paths end by downloading the avatar, whose reply stores the
 * local path and finishes the activity. All paths share the one lazily created landingLoadDialog,
 * which every reply and error branch dismisses.
 */
package com.pelrinor.fundobracelet.app.mine.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelrinor.BTNotificationApplication;
import com.pelrinor.base.BaseActivity;
import com.pelrinor.dialog.SpotsDialog;
import com.pelrinor.fundobracelet.R;
import com.pelrinor.fundobracelet.app.MainActivity;
import com.pelrinor.fundobracelet.app.mine.view.bean.UserBean;
import com.pelrinor.inject.InjectView;
import com.pelrinor.shared.CommonPreferences;
import com.pelrinor.utils.Constants;
import com.pelrinor.utils.HTTPController;
import com.pelrinor.utils.InjectAllFieldUtils;
import com.pelrinor.utils.NetWorkUtils;
import com.pelrinor.utils.PreferencesUtils;
import com.pelrinor.utils.ToastManage;
import com.pelrinor.utils.Tools;
import com.pelrinor.utils.Utils;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own OnClickListener, so every view registered in init reaches onClick, which
 * switches on the view id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Also returned from initChild and used as the tag for most log lines.
	 */
	private final String TAG = LoginActivity.class.getName();
	static final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE"};
	@InjectView(id = R.id.txt_area_code)
	private TextView txt_area_code;
	@InjectView(id = R.id.exchange_login)
	private TextView exchange_login;
	@InjectView(id = R.id.line_tag)
	private LinearLayout line_tag;
	// 输入邮箱地址
	@InjectView(id = R.id.edittext_account)
	private EditText etAccount;
	// 输入密码
	@InjectView(id = R.id.edittext_password)
	private EditText etPassword;
	// 登录按钮
	@InjectView(id = R.id.button_login)
	private Button btLogin;
	// 忘记密码
	@InjectView(id = R.id.textview_login_forget_pwd)
	private TextView tvFindPassword;
	// 游客登录
	@InjectView(id = R.id.textview_visitors_login)
	private TextView tvVisitorsLogin;
	//QQ登录
	@InjectView(id = R.id.imageview_qq_login)
	private ImageView ivQQ;
	//微信登录
	@InjectView(id = R.id.imageview_wechat_login)
	private ImageView ivWeChat;
	//facebook登录
	@InjectView(id = R.id.iv_facebook_login)
	private ImageView ivFacebook;
	//twitter登录
	@InjectView(id = R.id.iv_twitter_login)
	private ImageView ivTwitter;
	// 是否已绑定手机
	private boolean is_band = true;
	/**
	 * Intent extra "action"; any non-null value makes init open the screen in phone-login mode.
	 */
	private String action;
	/**
	 * Intent extra "account"; when present, init puts it into the account field with the cursor at
	 * its end.
	 */
	private String account;
	/**
	 * Server avatar file name, set only by saveUserMessage; the QQ, WeChat and Twitter/Facebook
	 * paths read it right afterwards to choose between the server avatar and the platform's own
	 * icon.
	 */
	private String face;
	/**
	 * True while the screen is in phone-login mode and false in email mode; emailLogin and the
	 * forgot-password branch both switch on it.
	 */
	private boolean exchange_login_action = false;
	/**
	 * Backed by the "loginbase" file, the same file that emailLoginMessage, visitorsLoginMessage
	 * and saveUserMessage write the profile into.
	 */
	public SharedPreferences mPreferences; 	// 获取共享参数实例
	// 只允许输入指定字符的密码输入监听
	public DigitsKeyListener digitsKeyListener = new DigitsKeyListener() {
		@Override
		protected char[] getAcceptedChars() {
			// Only characters that appear in this string resource are accepted by the listener.
			return getStringData(R.string.login_only_can_input).toCharArray();
		}

		@Override
		public int getInputType() {
			return InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}
	};
	/**
	 * HTTPController singleton, opened in init; every request here passes mHandler, mWeChatHandler
	 * or thirdHandler plus a what code that picks the case handling the reply.
	 */
	private HTTPController hc ;		//	获取http访问控制
	private SharedPreferences.Editor fileEdit;
	private SharedPreferences weatherSp;
	private double latitude;
	private double longitude;
	Integer countrynumber;
	private SharedPreferences fileRight;
	private ConnectivityManager manager;
	// 找回密码
	private final int EmailFindPwd = 95;
	// 网络图标下载到本地
	private final int NETWORK_ICON_DOWNLOAD_TO_LOCAL = 158;

	private final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 0;
	
	private LocationClientOption mOption = null;
	
	private LocationClient locationClient;
	
	private final boolean PERMISSION = false;
	
	/** QQ登录 */
	//QQ登录第三方
	private Tencent mTencent;
	
	private String qq_openid;
	
	private String qq_expires;
	
	private String qq_accessToken;
	
	/**
	 * Posted by the Facebook and Twitter listeners once the platform has authorized; thirdHandler
	 * then sends the server login.
	 */
	private final static int WHAT_THIRD_OK = 61;
	
	/**
	 * what code under which the server's reply to the Facebook/Twitter login comes back to
	 * thirdHandler.
	 */
	private final static int WHAT_THIRD_LOGIN = 62;
	
	private Context mContext;
	
	/**
	 * Created in onCreate before initView, so it exists before any reply handler writes LOGIN_WAY
	 * or LOGIN_PASS.
	 */
	private CommonPreferences commonPreferences;
	
	private static final String SCOPE = "all";

	private static final int REQUEST_CODE = 1;
	//登录方式
	private int LoginTagWay = 1;
	// 用户登录后,数据保存到共享参数
	public static final String LOGIN_WAY = "LoginTagWay";	// 警告：登录类型。
	public static final String LOGIN_PASS = "login_pass";	// 警告：登录密码的MD5。
	public static final String USERINFOMATION = "user_info";// 警告：用户信息。
	private String emailName = "";
	private String emailPwd = "";
	/**
	 * One progress dialog shared by every login path; each path creates it on first use and shows
	 * it, and reply handlers dismiss it.
	 */
	private SpotsDialog landingLoadDialog = null;

	/** 微信 */
	private boolean wechatReturn = false;
    
    private Platform mWeChat;
    
    /**
     * what codes that wechatLogin's listener posts to mWeChatHandler for success, error, cancel
     * and a missing WeChat app.
     */
    private final int MSG_AUTH_COMPLETE = 51;
    
    private final int MSG_AUTH_ERROR = 50;
    
    private final int MSG_AUTH_CANCEL = 52;
    
    private final int NO_INSALL_WEIXIN = 53;
    
    public String weChat_Name;
    
    public String weChat_icon;
    
    public String weChat_openId;
    
    public String weChat_token;
    
    /**
     * Server user id from the latest successful login; CheckBandPhone sends it, and the 10004 case
     * puts it into the UserBean for BandPhoneActivity.
     */
    private String mid;


	/**
     * 微信登录处理
     */
	String iconPath = "";
	/**
	 * Becomes true once the WeChat server request is sent; onResume then leaves the dialog open.
	 */
	boolean mWeFlage = false;
	/**
	 * Receives both the WeChat SDK outcome (codes 50–53) and the server's reply (5859); it
	 * overrides dispatchMessage and calls super first, so handleMessage still runs before this
	 * switch.
	 */
	private Handler mWeChatHandler = new Handler() {
		public void dispatchMessage(Message msg2) {
			super.dispatchMessage(msg2);
			switch (msg2.what) {
			case MSG_AUTH_COMPLETE:
				if (landingLoadDialog == null) {
					landingLoadDialog = new SpotsDialog(LoginActivity.this);
				}
				landingLoadDialog.show();
				// Builds the server login request for WeChat with type 2 and the stored
				// coordinates, for example ".../type/2/lat/22.5/lon/113.9" for latitude 22.5 and
				// longitude 113.9.
				String url = Constants.STRDOMAIN + "index.php?s=Api/Login/login/openid/" + weChat_openId + "/acces_token/" + weChat_token +
						"/type/2" + "/lat/" + latitude + "/lon/" + longitude;
				Log.e(TAG, "微信登录,使用OpenId查询手环服务端, openid:" + weChat_openId);
				// Posts the reply back to this same handler under 5859, the case below.
				hc.getNetworkStringData(url, mWeChatHandler, 5859);
				mWeFlage = true;
				break;
			case MSG_AUTH_ERROR:
				if (landingLoadDialog != null) {
					landingLoadDialog.dismiss();
				}
				ToastManage.showToast(LoginActivity.this, getString(R.string.wechat_error2), Toast.LENGTH_LONG);
				break;
			case MSG_AUTH_CANCEL:
				if (landingLoadDialog != null) {
					landingLoadDialog.dismiss();
				}
				ToastManage.showToast(LoginActivity.this, getString(R.string.wechat_error3), Toast.LENGTH_SHORT);
				break;
			case NO_INSALL_WEIXIN:
				if (landingLoadDialog != null) {
					landingLoadDialog.dismiss();
				}
				ToastManage.showToast(LoginActivity.this, getString(R.string.wechat_error1), Toast.LENGTH_LONG);
				break;
			case 5859: // 微信登录结果反馈
				String result;
				try {
					result = msg2.obj.toString();
					Log.e(TAG, "__________result: " + result);
					JSONObject json = new JSONObject(result);
					String flag = json.getString("flag");
					String msg = json.getString("msg");
					Log.e("LoginActivity()", "微信登录手环服务端返回Message=" + result);
					// The server reports failure as flag "Error" or msg "1"; any other
					// combination, such as Success with a msg other than "0", falls through with
					// the dialog still showing and no toast.
					if (result.equals("-1")
							|| flag.equals("Error") || msg.equals("1")) {
						if (landingLoadDialog != null) {
							landingLoadDialog.dismiss();
						}
						ToastManage.showToast(LoginActivity.this, R.string.user_login_error,
								Toast.LENGTH_LONG);
					} else if (flag.equals("Success")
							&& "0".equals(msg)) {
						// 记录已经成功登陆了一次，往后才可以自动登陆。
						commonPreferences.setValue(LoginActivity.LOGIN_WAY, LoginTagWay);
						// loginSuccess runs before the profile is saved; the profile is written by
						// saveUserMessage a few lines later.
						loginSuccess();
						String data = json.getString("data");
						JSONObject dataJson = new JSONObject(data);
						mid = dataJson.getString("mid");
						CheckBandPhone(mid);
						// saveUserMessage must run before the avatar check below, because it sets
						// the face field that the check reads.
						saveUserMessage(json.getString("data"));
						String faceTemp;
						// A server face other than "__default.png" wins; with face "a.png" the URL
						// becomes STRDOMAIN + "Public/face/big/a.png", otherwise the WeChat icon
						// URL is used.
						if (face != null && !"__default.png".equals(face)) {
							faceTemp = Constants.STRDOMAIN
									+ "Public/face/big/" + face;
						} else {
							faceTemp = weChat_icon;
						}
						// The avatar download replies with NETWORK_ICON_DOWNLOAD_TO_LOCAL, and
						// that case finishes the activity.
						setNetWorkIconDownloadToLocal(faceTemp);
					}
				} catch (Exception e) {
					// "-1" (the request failed) or a malformed reply
					e.printStackTrace();
					if (landingLoadDialog != null) {
						landingLoadDialog.dismiss();
					}
					ToastManage.showToast(LoginActivity.this, R.string.user_login_error, Toast.LENGTH_LONG);
				}
				break;
			default:
				break;
			}
		}
	};
	/** 微信 */

	/**  QQ登录授权回调 */
	private IUiListener iUiListener = new IUiListener() {
		@Override
		public void onComplete(Object o) {
			try {
				// The Tencent SDK returns a JSONObject; if a key is missing, getString throws and
				// the catch below closes the dialog and shows login_error.
				JSONObject json = ((JSONObject) o);
				Log.e(TAG, "QQ登录返回数据, openid:" + json.optString("openid"));
				qq_openid = json.getString("openid");
				qq_accessToken = json.getString("access_token");
				qq_expires = json.getString("expires_in");
				// Storing the openid and token on mTencent lets the later UserInfo request in the
				// 5858 case authenticate with mTencent.getQQToken().
				mTencent.setOpenId(qq_openid);
				mTencent.setAccessToken(qq_accessToken, qq_expires);
				// QQ logins go to the same login endpoint as WeChat but with type 1, and the reply
				// arrives in mHandler case 5858.
				String url = Constants.STRDOMAIN + "index.php?s=Api/Login/login/openid/" + qq_openid + "/acces_token/" + qq_accessToken +
						"/oauth_consumer_key/YOUR_QQ_APP_ID/type/1" + "/lat/" + latitude + "/lon/" + longitude;
				Log.e(TAG, "QQ登录返回OpenID,使用OpenId查询手环服务端, openid:" + qq_openid);
				hc.getNetworkStringData(url, mHandler, 5858);
			} catch (Exception e) {
				e.printStackTrace();
				if (landingLoadDialog != null) {
					landingLoadDialog.dismiss();
				}
				ToastManage.showToast(getApplicationContext(), getString(R.string.login_error), Toast.LENGTH_LONG);
			}
		}

		@Override
		public void onError(UiError uiError) {
			if (landingLoadDialog != null) {
				landingLoadDialog.dismiss();
			}
			ToastManage.showToast(mContext, R.string.user_qq_login_error);
		}

		@Override
		public void onCancel() {
			if (landingLoadDialog != null) {
				landingLoadDialog.dismiss();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 其它消息：网络延迟
			default:
				ToastManage.showToast(LoginActivity.this,
						getString(R.string.network_delay),
						Toast.LENGTH_SHORT);
				break;
			// 网络图标下载至本地后处理
			case (NETWORK_ICON_DOWNLOAD_TO_LOCAL):
				if (landingLoadDialog != null) {
					landingLoadDialog.dismiss();
				}
				//图标下载到本地后，把Face保存到共享参数然后关闭页面
				String path = Constants.SDPATH + "head.JPEG";
				PreferencesUtils.putString(getApplicationContext(), "loginbase", "face",path);
				Log.e(TAG, "保存网络头像到本地OK~");
				// Closing the activity here ends every flow that downloads an avatar; a flow whose
				// avatar URL is empty never gets this message.
				finish();
				break;
			case 10004: // 检查是否绑定手机
				if (landingLoadDialog != null) {
					landingLoadDialog.dismiss();
				}
				String result;
				String results = msg.obj.toString();
				if (results == null) {
					Log.i(TAG, "result back null");
					return;
				}
				// A reply of "-1" means the request itself failed, so the request_long toast is
				// shown and parsing is skipped.
				if (results.equals("-1")) {
					ToastManage.showToast(getContext(), getString(R.string.request_long), Toast.LENGTH_LONG);
					return;
				}
				try {
					JSONObject jsons = new JSONObject(results);
					result = jsons.getString("code");
					// code "0" means a phone is already bound; loginSuccess starts MainActivity
					// only if it isn't running yet, so calling it again after the earlier call
					// does not open a second copy.
					if (result.equals("0")) {
						// 手机已经绑定
						loginSuccess();
					} else if (result.equals("1")) {
						ToastManage.showToast(getContext(), getString(R.string.params_error), Toast.LENGTH_LONG);
					} else if (result.equals("2")) {
						// 不做处理
					} else if (result.equals("3")) {
						// 手机还未绑定
						is_band = false;
						Intent intent_band = new Intent(LoginActivity.this, BandPhoneActivity.class);
						if (LoginTagWay == 1) {
							intent_band.putExtra("entry", new UserBean(mid, MD5PWD(etPassword.getText().toString().trim()), "email"));
						} else if (LoginTagWay == 3) {
							intent_band.putExtra("entry", new UserBean(mid, etPassword.getText().toString().trim(), "three"));
						}
						// This extra is set on every bind request; what BandPhoneActivity does
						// with it is decided there.
						intent_band.putExtra("goMainActivity", "goMainActivity");

						startActivity(intent_band);
					} else if (result.equals("500")) {
						ToastManage.showToast(getContext(), getString(R.string.server_excaption), Toast.LENGTH_LONG);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 邮箱登录
			case 10001:
				// 10001 is shared by email and phone logins; LoginTagWay, set in emailLogin just
				// before the request, selects which reply format is parsed.
				if (LoginTagWay == 1) {
					if (landingLoadDialog != null) {
						landingLoadDialog.dismiss();
					}
					result = msg.obj.toString();
					Log.e("LoginActivity", "resultStr:" + result);
					if (result.equals("-1")) {
						ToastManage.showToast(getContext(), getString(R.string.request_long), Toast.LENGTH_LONG);
					} else {
						try {
							JSONObject jsons = new JSONObject(result);
							String flag = jsons.getString("flag");
							String msg_str = jsons.getString("msg");

							// In the email reply, msg "1" and "2" both show
							// user_login_fail_no_email, "3" shows the wrong-password toast, and
							// any other msg with flag Error returns without a toast.
							if (flag.equals("Error")) {
								if ("1".equals(msg_str)) {
									ToastManage.showToast(getApplicationContext(), R.string.user_login_fail_no_email, Toast.LENGTH_LONG);
								} else if ("2".equals(msg_str)) {
									ToastManage.showToast(getApplicationContext(), R.string.user_login_fail_no_email, Toast.LENGTH_LONG);
								} else if ("3".equals(msg_str)) {
									ToastManage.showToast(getApplicationContext(), R.string.user_password_error, Toast.LENGTH_LONG);
								}
								return;
							} else if (flag.equals("Success") && msg_str.equals("0")) {
								// 字符串不为空
								if (jsons.length() > 0 && jsons != null) {

									JSONObject data = (JSONObject) jsons.get("data");
									Log.e(TAG, "_____________邮箱登录(JSONObject) jsons.get(\"data\") :" + data.toString());
									// JSONObject用户信息不为空
									if (data != null && data.length() > 0) {
										mid = data.getString("mid");
										// The mid is written to "loginbase" at once, ahead of
										// emailLoginMessage, which writes it again along with the
										// rest of the profile.
										mPreferences.edit().putString("mid", mid).commit();
										Log.e("dev_login", "===================mid===" + mid);
										// 记录已经成功登陆了一次，往后才可以自动登陆。
										commonPreferences.setValue(LoginActivity.LOGIN_WAY, LoginTagWay);
										// 记录下邮箱登录密码的MD5，手机绑定用它
										commonPreferences.setValue(LoginActivity.LOGIN_PASS, MD5PWD(etPassword.getText().toString().trim()));
										loginSuccess();
										// Steps run in this order: record login way and password
										// hash, loginSuccess, bind check, then save the profile
										// and download the avatar through emailLoginMessage.
										CheckBandPhone(mid);

										emailLoginMessage(data);
									} else {
										Log.e("LoginActivity", "后台返回Data数据为空!");
									}
								} else {
									Log.e("LoginActivity", "后台返回result数据为空!");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastManage.showToast(getContext(), getString(R.string.login_error), Toast.LENGTH_LONG);
						}
					}
				} else {// 手机登录
					if (landingLoadDialog != null) {
						landingLoadDialog.dismiss();
					}
					result = msg.obj.toString();
					Log.e("dev_login", "phone_login==================start");
					Log.e("LoginActivity", "resultStr:" + result);
					if (result.equals("-1")) {
						ToastManage.showToast(getContext(), getString(R.string.request_long), Toast.LENGTH_LONG);
					} else {
						try {
							JSONObject jsons = new JSONObject(result);
							// 字符串不为空
							if (jsons.length() > 0 && jsons != null) {
								// Phone login replies use a "code" field instead of flag/msg: 0
								// success, 1 bad parameters, 2 unknown number, 3 wrong password, 4
								// login error, 500 server error; any other code changes nothing.
								String codes = jsons.getString("code");

								if (codes.equals("0")) {
									// 记录已经成功登陆了一次，往后才可以自动登陆。
									commonPreferences.setValue(LoginActivity.LOGIN_WAY, LoginTagWay);
									JSONObject data = (JSONObject) jsons.get("data");
									// The profile is saved before loginSuccess here, the reverse
									// of the email order, and no bind-phone check is made for
									// phone logins.
									emailLoginMessage(data);
									loginSuccess();
								} else if (codes.equals("1")) {
									ToastManage.showToast(getContext(), getString(R.string.params_error), Toast.LENGTH_LONG);
								} else if (codes.equals("2")) {
									ToastManage.showToast(getContext(), getString(R.string.the_number_no_exit), Toast.LENGTH_LONG);
								} else if (codes.equals("3")) {
									ToastManage.showToast(getContext(), getString(R.string.user_password_error), Toast.LENGTH_LONG);
								} else if (codes.equals("4")) {
									ToastManage.showToast(getContext(), getString(R.string.user_login_error), Toast.LENGTH_LONG);
								} else if (codes.equals("500")) {
									ToastManage.showToast(getContext(), getString(R.string.server_excaption), Toast.LENGTH_LONG);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastManage.showToast(getContext(), getString(R.string.login_error), Toast.LENGTH_LONG);
						}
						Log.e("dev_login", "phone_login==================end");
					}
				}
				break;
			case 5858: // qq登录回调
				// String.valueOf turns a null obj into "null", which then fails JSON parsing and
				// ends in the catch below.
				result = String.valueOf(msg.obj);
				Log.e("LoginActivity()", "QQ登录手环服务端返回Message=" + result);
				if (result.equals("-1")) {
					if (landingLoadDialog != null) {
						landingLoadDialog.dismiss();
					}
					ToastManage.showToast(getContext(), getString(R.string.request_long), Toast.LENGTH_LONG);
				} else {
					try {
						JSONObject jsons = new JSONObject(result);
						String flag = jsons.getString("flag");
						String msg_str = jsons.getString("msg");
						String data = jsons.getString("data");
						if (flag.equals("Success") && msg_str.equals("0")) {
							// 记录已经成功登陆了一次，往后才可以自动登陆。
							commonPreferences.setValue(LoginActivity.LOGIN_WAY, LoginTagWay);
							JSONObject dataJson = new JSONObject(data);
							mid = dataJson.getString("mid");
							// The bind check and the profile save both start before the QQ profile
							// is fetched; saveUserMessage sets face, which UserInfoListener reads.
							CheckBandPhone(mid);
							saveUserMessage(data);
							UserInfo info = new UserInfo(getApplicationContext(), mTencent.getQQToken());
							// Asks QQ for the user's profile; UserInfoListener receives it and
							// starts the avatar download.
							info.getUserInfo(new UserInfoListener());
						} else {
							if (landingLoadDialog != null) {
								landingLoadDialog.dismiss();
							}
							ToastManage.showToast(getContext(), getString(R.string.user_qq_login_error), Toast.LENGTH_LONG);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (landingLoadDialog != null) {
							landingLoadDialog.dismiss();
						}
						ToastManage.showToast(getContext(), getString(R.string.user_qq_login_error), Toast.LENGTH_LONG);
					}
				}
				break;
			case 5860:  //游客登录服务器回调

				// Read but not parsed; the JSON below comes from the literal in the code.
				String resultStr = String.valueOf(msg.obj);
				if (landingLoadDialog != null) {
					landingLoadDialog.dismiss();
				}

				try {
					JSONObject json = new JSONObject("{\"flag\":\"Success\",\"msg\":0,\"data\":{\"mid\":\"123456\",\"name\":\"Tourist\",\"sex\":\"0\",\"birth\":\"1990-01-01\",\"email\":\"\",\"mobile\":\"\",\"experience\":\"24\",\"face\":\"default.jpg\",\"weight\":\"60\",\"height\":\"175\",\"goal\":\"10000\",\"feet_run\":\"80\",\"feet_walk\":\"60\",\"activate_flag\":\"1\",\"addrss\":\"深圳\"}}");
					String flag = json.getString("flag");
					String msg_str = json.getString("msg");
					if (flag.equals("Success") && msg_str.equals("0")) {
						if (json.length() > 0 && json != null) {

							JSONObject data = (JSONObject) json.get("data");
							Log.e(TAG, "_____________游客登录(JSONObject) jsons.get(\"data\") :" + data.toString());
							// JSONObject用户信息不为空
							if (data != null && data.length() > 0) {
								// visitorsLoginMessage saves the profile, starts the avatar
								// download and calls loginSuccess.
								visitorsLoginMessage(data);
							} else {
								Log.e("LoginActivity", "后台返回Data数据为空!");
							}
						} else {
							Log.e("LoginActivity", "后台返回Result数据为空!");
						}
					} else {
						Log.e("LoginActivity", "后台返回Result数据为空!");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case EmailFindPwd:
				// 隐藏进度条
				if (landingLoadDialog != null) {
					landingLoadDialog.dismiss();
				}
				try {
					Log.e(TAG, "找回密码服务器返回:" + msg.obj.toString());
					JSONObject jsons = new JSONObject(msg.obj.toString());
					// msg "0" means the reset mail was sent, "2" to "4" pick specific error
					// toasts, and anything else or a parse failure shows user_back_pwd_error.
					if (jsons.get("msg").toString().equals("0")) {
						ToastManage.showToast(getApplicationContext(), getString(R.string.reset_email_password), Toast.LENGTH_SHORT);
					} else if (jsons.get("msg").toString().equals("2")) {
						ToastManage.showToast(getApplicationContext(), getString(R.string.user_email_error), Toast.LENGTH_LONG);
					} else if (jsons.get("msg").toString().equals("3")) {
						ToastManage.showToast(getApplicationContext(), getString(R.string.user_emali_error2), Toast.LENGTH_LONG);
					} else if (jsons.get("msg").toString().equals("4")) {
						ToastManage.showToast(getApplicationContext(), getString(R.string.user_email_error3), Toast.LENGTH_LONG);
					} else {
						ToastManage.showToast(getApplicationContext(), getString(R.string.user_back_pwd_error), Toast.LENGTH_LONG);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastManage.showToast(getApplicationContext(), getString(R.string.user_back_pwd_error), Toast.LENGTH_LONG);
				}
				break;
			}
		}
	};
	
	/**
	 * Receives the QQ profile requested in the 5858 case and chooses the avatar: the server face
	 * unless it is missing or "__default.png", otherwise the QQ field "figureurl_qq_2".
	 */
	public class UserInfoListener implements IUiListener {
		@Override
		public void onComplete(Object o) {
			// A null result does nothing, so the dialog stays open.
			if (o == null) return;
			try {
				final JSONObject json = (JSONObject) o;
				Log.e(TAG, "获取用户信息:" + json.toString());
				String faceTemp;
				if (face != null && !face.equals("__default.png")) {
					faceTemp = Constants.STRDOMAIN + "Public/face/big/" + face;
				} else {
					faceTemp = json.getString("figureurl_qq_2");
				}
				setNetWorkIconDownloadToLocal(faceTemp);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("LoginActivity", "QQ获取用户信息失败!");
				if (landingLoadDialog != null) {
					landingLoadDialog.dismiss();
					ToastManage.showToast(getContext(), getString(R.string.user_qq_login_error), Toast.LENGTH_LONG);
				}
			}
		}

		@Override
		public void onError(UiError uiError) {

		}

		@Override
		public void onCancel() {

		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Both extras are read before initView, because init uses them to prefill the account and
		// choose the login mode.
		action = getIntent().getStringExtra("action");
		mContext = this;
		account = getIntent().getStringExtra("account");
		weatherSp = getSharedPreferences("weatherShared", Context.MODE_PRIVATE);
		// Coordinates are stored as strings under "weatherShared" and parsed here; the defaults in
		// the code are used when nothing is stored, and a stored value that isn't a number makes
		// Double.valueOf throw.
		latitude = Double.valueOf(weatherSp.getString("latitude", "22.560194"));
		longitude = Double.valueOf(weatherSp.getString("longitude", "113.958318"));
		Log.e(TAG, "登陆时所带的经纬度" + latitude + "**************"
				+ longitude);

		commonPreferences = new CommonPreferences(this, LoginActivity.USERINFOMATION);
		initView();
	}

	@Override
	public void initView() {

		init();
	}

	@Override
	public String initChild() {

		return TAG;
	}

	public void init() {
		try {
			// The SDK objects and the HTTP controller are set up before field injection, and the
			// injected views are used only after autoInjectAllField has filled them.
			mWeChat = ShareSDK.getPlatform(Wechat.NAME);
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
			mPreferences = getSharedPreferences("loginbase", Context.MODE_PRIVATE);
			hc = HTTPController.getInstance();
			hc.open(this);
			// Fills the @InjectView fields from their ids; every view access below depends on this
			// call having run.
			InjectAllFieldUtils.autoInjectAllField(this);
			if (account != null) {
				etAccount.setText(account);
				etAccount.setSelection(account.length());
			}
			tvFindPassword.setOnClickListener(this);
			btLogin.setOnClickListener(this);
			tvVisitorsLogin.setOnClickListener(this);
			ivQQ.setOnClickListener(this);
			ivWeChat.setOnClickListener(this);
			ivFacebook.setOnClickListener(this);
			ivTwitter.setOnClickListener(this);
			exchange_login.setOnClickListener(this);
			line_tag.setOnClickListener(this);

			// Starting in phone mode gives the same view state as tapping exchange_login once: the
			// area-code row is shown, the hint changes and the toggle text reads email login.
			if (action != null) {
				line_tag.setVisibility(View.VISIBLE);
				etAccount.setHint(R.string.phone_num);
				exchange_login.setText(getString(R.string.email_login));
				exchange_login_action = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "错误!错误!错误!");
			e.printStackTrace();
		}
		// zh-CN hides Facebook and Twitter, zh-TW and zh-HK keep all four buttons, and every other
		// locale hides QQ and WeChat.
		if (Tools.getLanguage().equals("zh") && Tools.getCountry().equals("CN")) {
			ivFacebook.setVisibility(View.GONE);
			ivTwitter.setVisibility(View.GONE);
		} else if (Tools.getLanguage().equals("zh") && (Tools.getCountry().equals("TW") || Tools.getCountry().equals("HK"))) {
			// 繁体中文地区全部显示
		} else {
			ivQQ.setVisibility(View.GONE);
			ivWeChat.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_login:
			// 权限检测
			int checkWriteStorage
					= ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// Storage permission is checked before login because the avatar is saved to local
			// storage; without it the flow stops at a toast.
			if (checkWriteStorage != PackageManager.PERMISSION_GRANTED) {
				ToastManage.showToast(LoginActivity.this, R.string.file_right);
				return;
			}
			Log.i("dev_login", "emailLogin==========================start");
			emailLogin();
			Log.i("dev_login", "emailLogin==========================end");
			break;
		case R.id.exchange_login:
			// Toggles between email mode (false) and phone mode (true), changing the hint, the
			// area-code row and the toggle label together.
			if (!exchange_login_action) {
				etAccount.setHint(getString(R.string.phone_num));
				line_tag.setVisibility(View.VISIBLE);
				exchange_login.setText(getString(R.string.email_login));
				exchange_login_action = true;
			} else {
				etAccount.setHint(getString(R.string.user_account));
				line_tag.setVisibility(View.GONE);
				exchange_login.setText(getString(R.string.phone_login));
				exchange_login_action = false;
			}
			break;
		case R.id.imageview_qq_login://QQ登录
			// LoginTagWay is set before the permission and network checks, so it stays 3 even when
			// the login stops at a toast.
			LoginTagWay = 3;
			checkWriteStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (checkWriteStorage != PackageManager.PERMISSION_GRANTED) {
				ToastManage.showToast(LoginActivity.this, R.string.file_right);
				return;
			}
			if (hasInternetConnected()) {
				if (landingLoadDialog == null) {
					landingLoadDialog = new SpotsDialog(this);
				}
				landingLoadDialog.show();
				// The result comes back through iUiListener; onActivityResult also passes results
				// to mTencent.handleLoginData.
				mTencent.login(LoginActivity.this, SCOPE, iUiListener);
			} else ToastManage.showToast(LoginActivity.this, R.string.network_connection_no);
			break;
		case R.id.imageview_wechat_login://微信登陆
			LoginTagWay = 3;
			checkWriteStorage
					= ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (checkWriteStorage != PackageManager.PERMISSION_GRANTED) {
				ToastManage.showToast(LoginActivity.this, R.string.file_right);
				return;
			}
            // Marks that WeChat is being opened so onResume can close the dialog if the user
            // returns without finishing.
            wechatReturn = true;
			wechatLogin();
			break;
		case R.id.iv_facebook_login://FaceBook登录
			LoginTagWay = 3;
			thirdPartyLogin(getContext(), 3);
			break;
		case R.id.iv_twitter_login://twitter登录
			LoginTagWay = 3;
			if (!hasInternetConnected()) {
				ToastManage.showToast(LoginActivity.this, R.string.network_connection_no,
						Toast.LENGTH_LONG);
				return;
			}
			if (landingLoadDialog == null) {
				landingLoadDialog = new SpotsDialog(this);
			}
			landingLoadDialog.show();
			// Twitter is wired up inline here with the same listener logic as thirdPartyLogin uses
			// for Facebook.
			final Platform plat = ShareSDK.getPlatform(Twitter.NAME);
			plat.setPlatformActionListener(new PlatformActionListener() {
				@Override
				public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
					// The platform's stored credentials are copied into fields before thirdHandler
					// builds the server request from them.
					third_name = platform.getDb().getUserName();
					third_icon = platform.getDb().getUserIcon();
					third_openID = platform.getDb().getUserId();
					third_token = platform.getDb().getToken();
					// The request is started through thirdHandler, which was created with the
					// activity's looper, not from inside the SDK callback.
					Message message = new Message();
					message.what = WHAT_THIRD_OK ;
					thirdHandler.sendMessage(message);
					plat.removeAccount(true);
				}
				@Override
				public void onError(Platform platform, int action, Throwable throwable) {
					Log.e(TAG,"_______________thirdPartyLogin回调失败action = "+action);
					throwable.printStackTrace();
					if (landingLoadDialog != null && landingLoadDialog.isShowing()) {
						landingLoadDialog.dismiss();
					}
					ToastManage.showToast(LoginActivity.this, R.string.user_login_error, Toast.LENGTH_LONG);
				}
				@Override
				public void onCancel(Platform platform, int action) {
					Log.e(TAG,"_______________thirdPartyLogin操作取消 action = "+action);
					if (landingLoadDialog != null && landingLoadDialog.isShowing()) {
						landingLoadDialog.dismiss();
					}
					ToastManage.showToast(LoginActivity.this, R.string.user_login_error, Toast.LENGTH_LONG);
				}
			});
			plat.authorize();
			plat.SSOSetting(false);
			break;
		case R.id.line_tag:
			// Opens the country list with request code 0; onActivityResult takes the "key" extra
			// and sets the area-code label.
			startActivityForResult(new Intent(getApplicationContext(), NewSelectCityListActivity.class), 0);
			break;
		case R.id.textview_login_forget_pwd:
			// In phone mode the reset screen gets the typed number as the "phone" extra.
			if (exchange_login_action){
				Intent intent = new Intent(LoginActivity.this,
						ResetPassActivity.class);
				intent.putExtra("phone",etAccount.getText().toString().trim());
				startActivity(intent);
				return;
			}
			emailName = etAccount.getText().toString();
			if(emailName ==null || "".equals(emailName)){
				ToastManage.showToast(LoginActivity.this,getString(R.string.account_null), Toast.LENGTH_LONG);
				return;
			}
			// A non-empty account that fails the email pattern opens ResetPassActivity without any
			// extra.
			if (!mailboxIsLegitimate(emailName)) {
				// 用户名格式不正确。
				Intent intent = new Intent(getApplicationContext(),
						ResetPassActivity.class);
				startActivity(intent);
				return;
			}
			//弹出进度对话框。
			if (landingLoadDialog == null) {
				landingLoadDialog= new SpotsDialog(LoginActivity.this);
			}
			landingLoadDialog.show();
			String result_ = Constants.STRDOMAIN + "index.php?s=Api/User/rpwd_email"
					+ "/email/" + emailName;
			// The language suffix picks the mail language: zh-CN and the Chinese regions tested
			// next send zh-cn, all others en-us.
			if (Tools.getLanguage().equals("zh")&&Tools.getCountry().equals("CN")) {
				String findPwd = result_ + "/l/zh-cn";
				Log.e(TAG, "找回密码：" + findPwd);
				hc.getNetworkStringData(findPwd, mHandler, EmailFindPwd);
			} else if (Tools.getLanguage().equals("zh")&&Tools.getCountry().equals("TW")||Tools.getCountry().equals("HK")) {
				// 找回密码
				String findPwd = result_ + "/l/zh-cn";
				hc.getNetworkStringData(findPwd, mHandler, EmailFindPwd);
			} else {
				// 找回密码
				String findPwd = result_ + "/l/en-us";
				hc.getNetworkStringData(findPwd, mHandler, EmailFindPwd);
			}
			break;
		case R.id.textview_visitors_login:
			//用户点击游客登录
			if (landingLoadDialog == null) {
				landingLoadDialog = new SpotsDialog(this);
			}
			//弹出进度对话框。
			landingLoadDialog.show();

			// Fallback visitor id if Tools.getPhoneOnly throws: a random int in [0, 1e9), which
			// fits in an int, e.g. 0.25 gives "phone250000000".
			String mphoneOnly = "phone" + (int) (Math.random() * 1E09);
			try {
				mphoneOnly = Tools.getPhoneOnly(this);
			} catch (Exception e) {
				e.printStackTrace();
			}

			checkWriteStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// Unlike the other login buttons, a missing storage permission only shows the toast
			// here and the visitor flow goes on.
			if (checkWriteStorage != PackageManager.PERMISSION_GRANTED) {
				ToastManage.showToast(LoginActivity.this, R.string.file_right);
			}

			// Copied into a final local so the dialog's anonymous listener can use it.
			final String phoneOnly = mphoneOnly;
			// The request is sent only after the user confirms; the dialog can't be cancelled, so
			// the only way out is the positive button.
			new AlertDialog.Builder(this)
					.setMessage(R.string.youkedenglu_tishi)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String url = Constants.STRDOMAIN + "index.php?" +
											"s=Api/Login/login/touristId/" + phoneOnly +
											"/lat/" + latitude + "/lon/" + longitude + "/type/3";
									Log.i(TAG, "LoginActivity-->游客登录请求服务端URL:" + url);
									hc.getNetworkStringData(url, mHandler, 5860);
									Log.e(TAG, "游客登录点击!");
								}
							}).setCancelable(false).show();
			break;
		default:
			break;
		}
	}

	/** 第三方登录 */
	private String third_name;
	private String third_icon;
	private String third_openID;
	private String third_token;
	@SuppressLint("HandlerLeak")
	private Handler thirdHandler = new Handler(){
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case WHAT_THIRD_OK://用户授权认证成功
				// Uses type 1, the same type as the QQ request.
				String url = Constants.STRDOMAIN + "index.php?s=Api/Login/login/openid/" + third_openID + "/acces_token/" + third_token +
						 "/type/1" + "/lat/" + latitude + "/lon/" + longitude;
				Log.e(TAG, "third登录,使用OpenId查询手环服务端, openid:" + third_openID);
				hc.getNetworkStringData(url, thirdHandler, WHAT_THIRD_LOGIN);
				break;
			case WHAT_THIRD_LOGIN://登录成功回调
				try {
					String result = String.valueOf(msg.obj);
					Log.e(TAG, "third 登录返回__________result: " + result);
					JSONObject json = new JSONObject(result);
					String flag = json.getString("flag");
					String msg2 = json.getString("msg");
					Log.e(TAG, "third 登录手环服务端返回Message=" + result);
					if (flag.equals("Success") && "0".equals(msg2)) {
						// 记录已经成功登陆了一次，往后才可以自动登陆。
						commonPreferences.setValue(LoginActivity.LOGIN_WAY, LoginTagWay);
						// saveUserMessage runs before the face check below because it sets the
						// face field.
						saveUserMessage(json.getString("data"));
						String data = json.getString("data");
						JSONObject dataJson = new JSONObject(data);
						mid = dataJson.getString("mid");
						CheckBandPhone(mid);
						String faceTemp;
						if (face != null && !"__default.png".equals(face)) {
							faceTemp = Constants.STRDOMAIN + "Public/face/big/" + face;
						} else {
							faceTemp = third_icon;
						}
						setNetWorkIconDownloadToLocal(faceTemp);
						// Only the success path returns here; a parse error or any non-success
						// reply falls through to dismiss the dialog and show user_login_error.
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (landingLoadDialog != null) {
					landingLoadDialog.dismiss();
				}
				ToastManage.showToast(LoginActivity.this, R.string.user_login_error, Toast.LENGTH_LONG);
				break;
			}
		}
	};


	/** facebook、twitter 授权登录 */
	private void thirdPartyLogin(Context context, int code) {
		if (!hasInternetConnected()) {
			ToastManage.showToast(LoginActivity.this, R.string.network_connection_no,
					Toast.LENGTH_LONG);
			return;
		}
		if (landingLoadDialog == null) {
			landingLoadDialog = new SpotsDialog(this);
		}
		landingLoadDialog.show();
		Platform p = null;
		if (code == 3) {
			p = ShareSDK.getPlatform(Facebook.NAME);
		} else if (code == 4) {
			p = ShareSDK.getPlatform(Twitter.NAME);
		} else {
			return;
		}
		final Platform finalPlat = p;
		p.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				Log.e(TAG, "thirdPartyLogin 授权成功!");
				Log.e(TAG, "thirdPartyLogin 头像" + platform.getDb().getUserIcon());
				Log.e(TAG, "thirdPartyLogin openId" + platform.getDb().getUserId());
				Log.e(TAG, "thirdPartyLogin 网名" + platform.getDb().getUserName());

				third_name = platform.getDb().getUserName();
				third_icon = platform.getDb().getUserIcon();
				third_openID = platform.getDb().getUserId();
				third_token = platform.getDb().getToken();
				Message message = new Message();
				message.what = WHAT_THIRD_OK ;
				thirdHandler.sendMessage(message);
				finalPlat.removeAccount(true);
			}
			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				Log.e(TAG,"_______________thirdPartyLogin回调失败action = "+action);
				throwable.printStackTrace();
				if (landingLoadDialog != null && landingLoadDialog.isShowing()) {
					landingLoadDialog.dismiss();
				}
				ToastManage.showToast(LoginActivity.this, R.string.user_login_error, Toast.LENGTH_LONG);
			}
			@Override
			public void onCancel(Platform platform, int action) {
				Log.e(TAG,"_______________thirdPartyLogin操作取消 action = "+action);
				if (landingLoadDialog != null && landingLoadDialog.isShowing()) {
					landingLoadDialog.dismiss();
				}
				ToastManage.showToast(LoginActivity.this, R.string.user_login_error, Toast.LENGTH_LONG);
			}
		});
		if (code == 3) {
			// Facebook is started with showUser(null) and Twitter with authorize(); both report to
			// the same listener.
			p.showUser(null);
		} else if (code == 4) {
			p.authorize();
		}
		p.SSOSetting(false);
	}


	/** 邮箱/手机登录 */
	private void emailLogin() {
		// 开始登录请求。
		emailName = etAccount.getText().toString();
		emailPwd = etPassword.getText().toString();
		// Both fields must be non-empty before either mode continues.
		if (emailName == null || "".equals(emailName) || emailPwd == null || "".equals(emailPwd)) {
			ToastManage.showToast(this, R.string.email_password_null, Toast.LENGTH_LONG);
			return;
		}
		if (exchange_login_action) {
			// In phone mode the account must fail the email pattern; any string without "@" and a
			// dotted host, such as a plain number, is accepted as a phone number.
			if (!mailboxIsLegitimate(emailName)) {
				LoginTagWay = 2;
				if (landingLoadDialog == null) {
					landingLoadDialog= new SpotsDialog(LoginActivity.this);
				}
				// 显示进度条。
				landingLoadDialog.show();
				String URLphoneLogin = Constants.URLphoneLogin;
				Map<String, String> map = new HashMap<String, String>();
				// The number sent is the area-code label followed by the field, e.g. "+86" and
				// "12345" give "+8612345"; the password is sent as its MD5 hex.
				map.put("phone", txt_area_code.getText().toString().trim()+emailName);
				map.put("password", MD5PWD(emailPwd));
				hc.postNetworkBodyData(URLphoneLogin, mHandler, 10001, map);
				return;
			}else {
				ToastManage.showToast(LoginActivity.this, R.string.phone_is_error);
			}

		}else {
			if (!mailboxIsLegitimate(emailName)) {
				ToastManage.showToast(getApplicationContext(), R.string.email_error, Toast.LENGTH_LONG);
				return;
			}
			LoginTagWay = 1;
			// Password length must be 6 to 16 inclusive: 5 characters are rejected, 16 accepted,
			// 17 rejected.
			if (emailPwd.length() < 6 || emailPwd.length() > 16) {
				ToastManage.showToast(getApplicationContext(), R.string.user_pwd_length_6_16, Toast.LENGTH_LONG);
				return;
			}
			if (NetWorkUtils.isConnect(this)) {
				if (landingLoadDialog == null) {
					landingLoadDialog= new SpotsDialog(LoginActivity.this);
				}
				// 显示进度条。
				landingLoadDialog.show();
				// Email logins use type 0; both email and phone replies arrive at mHandler under
				// 10001, told apart by LoginTagWay.
				String url = Constants.STRDOMAIN + "index.php?"
						+ "s=Api/Login/login"
						+ "/type/0" + "/lat/" + latitude
						+ "/lon/" + longitude;
				// the account and the password go in the form body, not in the URL
				Map<String, String> body = new HashMap<String, String>();
				body.put("username", emailName);
				body.put("pwd", emailPwd);
				hc.postNetworkBodyData(url, mHandler, 10001, body);
			} else {
				ToastManage.showToast(getApplicationContext(), R.string.network_not_registered_error, Toast.LENGTH_LONG);
			}

		}


	}

	/** 微信登录 */
	private void wechatLogin() {
		if (landingLoadDialog == null) {
			landingLoadDialog = new SpotsDialog(this);
		}
		landingLoadDialog.show();
		if (mWeChat == null) {
			mWeChat = ShareSDK.getPlatform(Wechat.NAME);
		}
		mWeChat.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				// The dialog is created and shown here only when it is still null; an existing
				// dialog is left as it is.
				if (landingLoadDialog == null) {
					landingLoadDialog = new SpotsDialog(LoginActivity.this);
					if(!landingLoadDialog.isShowing()){
						landingLoadDialog.show();
					}
				}
				Log.e(TAG, "授权成功!");
				Log.e("微信头像", platform.getDb().getUserIcon());
				Log.e("微信openId", platform.getDb().getUserId());
				Log.e("微信网名", platform.getDb().getUserName());

				weChat_Name = platform.getDb().getUserName();
				weChat_icon = platform.getDb().getUserIcon();
				weChat_openId = platform.getDb().getUserId();
				weChat_token = platform.getDb().getToken();
				Message message = new Message();
				message.what = MSG_AUTH_COMPLETE ;
				mWeChatHandler.sendMessage(message);
				// Stored credentials are cleared only after they are copied into the weChat_
				// fields and the message has been posted.
				mWeChat.removeAccount(true);
			}
			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				Log.e("微信登录异常onError",throwable.toString());
				// Only an exact toString match with this class name gives NO_INSALL_WEIXIN; every
				// other error becomes MSG_AUTH_ERROR.
				if(throwable.toString().equals("cn.sharesdk.wechat.utils.WechatClientNotExistException")){
					mWeChatHandler.sendEmptyMessage(NO_INSALL_WEIXIN);
				}else{
					mWeChatHandler.sendEmptyMessage(MSG_AUTH_ERROR);
				}
				Log.e(TAG,"授权登录返回错误码 throwable ="+throwable.toString());

			}
			@Override
			public void onCancel(Platform platform, int action) {
				Log.e("onCancel", "onCancel");
				Message message = new Message();
				message.what = MSG_AUTH_CANCEL ;
				mWeChatHandler.sendMessage(message);
			}
		});
		mWeChat.authorize();
	}

	/* ====================================================================== */
	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "oResume()");
		// 权限被拒绝时提示去设置页开启
		if (Tools.getPermissionDenied(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
			Tools.showSettingsDialog(getContext(), getContext().getString(R.string.permission_location), this);
		} else if (Tools.getPermissionDenied(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			Tools.showSettingsDialog(getContext(), getContext().getString(R.string.permission_storage), this);
		}
		// Coming back from WeChat before mWeFlage is set means no server request is running, so
		// the dialog is closed; once the request has started, its reply closes it.
		if (wechatReturn && landingLoadDialog != null && !mWeFlage) {
			wechatReturn = false;
			landingLoadDialog.dismiss();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * 邮箱是否合法
	 * @param emailStr 邮箱
	 * @return true：合法  false不合法
	 */
	public boolean mailboxIsLegitimate(String emailStr) {
		// Requires a local part of letters, digits, "_", "-" or ".", then "@", a label starting
		// with a letter or digit, and one or more ".label" groups; matches() checks the whole
		// string, so anything without a dot after the "@" fails.
		String pattern="^([a-zA-Z0-9_\\-\\.]+)@([0-9a-zA-Z]+[-0-9a-zA-Z]*)(\\.[0-9a-zA-Z]+[-0-9a-zA-Z]*)+";
		Matcher mc = getMatcher(pattern,emailStr);
		if(mc.matches()) {

		}else {
			return false;
		}
		return true;
	}
	private Matcher getMatcher(String strPatt, String emailStr) {
		Pattern pt = Pattern.compile(strPatt);
		Matcher mc = pt.matcher(emailStr);
		return mc;
	}

	/**  
	 * 密码的MD5十六进制摘要
	 */ 
	private String MD5PWD(String pwd ) {
		String result = "";
		byte[] b;
		try { 
			// MD5 always gives 16 bytes, so the result is always 32 hex digits.
			b = MessageDigest.getInstance("MD5").digest(pwd.getBytes("UTF-8")); 
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e); 
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
		StringBuilder hs = new StringBuilder(b.length *2);
		for (byte b1 : b){ 
			// Masking with 0xff turns a signed byte into 0–255, e.g. -1 becomes 255 and gives
			// "ff"; values under 16 get a leading zero, so 10 gives "0a" and not "a".
			int i = b1 & 0xff;
			if (i < 0x10)
				hs.append('0');
			hs.append(Integer.toHexString(i));
		}
		result = hs.toString();
		return result;
	}

	/**  
	 * @param  mid 用户id
	 */ 
	private void CheckBandPhone(String  mid) {
		// Creates the controller lazily in case this runs before init has set hc.
		if (hc == null) {
			hc= HTTPController.getInstance();
			hc.open(this);
		}
		if (landingLoadDialog == null) {
			landingLoadDialog = new SpotsDialog(this);
		}
		landingLoadDialog.show();

		Map<String, String> map= new HashMap<String, String>();
		map.put("mid", mid);
		// The reply comes back to mHandler as 10004, which may call loginSuccess or open
		// BandPhoneActivity.
		hc.getNetworkStringData_Alan(Constants.UrlcheckIsBindMobile, mHandler,
				10004, map);

	}

	// 邮箱登录用户信息保存到共享参数
	public void emailLoginMessage(JSONObject data) {
		try {
			String mid = data.getString("mid");
			String userName = data.getString("name");
			String weight = data.getString("weight");
			String height = data.getString("height");
			String birth = data.getString("birth");
			String goal = data.getString("goal");
			// addrss and email go through the local getString helper, which gives "" when the key
			// is missing; every other field is required, and a missing one throws before commit,
			// so nothing is saved.
			String addrss = getString(data, "addrss");
			String email = getString(data, "email");
			String headName = data.getString("face");
			String sex = data.getString("sex");
			String experience = data.getString("experience");
			String feet_run = data.getString("feet_run");
			String feet_walk = data.getString("feet_walk");
			String activate_flag = data.getString("activate_flag");


			fileEdit = getSharedPreferences("loginbase", Context.MODE_PRIVATE).edit();
			fileEdit.putString("mid", mid);
			fileEdit.putString("userName", userName);
			fileEdit.putInt(
					"weight", 			(weight == null || weight.equals(""))? 0 : Integer.parseInt(weight));
			fileEdit.putInt(
					"height", 			(height == null || height.equals(""))? 0 : Integer.parseInt(height));
			fileEdit.putString("birth", birth);
			fileEdit.putInt(
					"goal", 			(goal == null || goal.equals(""))? 0 : Integer.parseInt(goal));
			fileEdit.putString("email", email);
			fileEdit.putString("headName", headName);
			fileEdit.putInt(
					"sex", 				(sex == null || sex.equals(""))? -1 : Integer.parseInt(sex));
			fileEdit.putString("addrss", addrss);
			fileEdit.putString("experience", experience);
			fileEdit.putString("feet_run", feet_run);
			fileEdit.putString("feet_walk", feet_walk);
			fileEdit.putString("activate_flag", activate_flag);
			fileEdit.putBoolean("isLogin", true);
			Log.e("LoginActivity", "邮箱登录，用户信息保存到共享参数OK~");

			fileEdit.commit();

			// 拼接头像网络链接地址，并下载到本地。
			String face = Constants.STRDOMAIN + "Public/face/big/"
					+ headName;

			// Starts the avatar download, whose reply finishes the activity.
			setNetWorkIconDownloadToLocal(face);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns "" when the key is missing, so optional fields never abort the whole save.
	 */
	private String getString(JSONObject json, String name) {
		String back = "";
		try {
			back = json.getString(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return back;
	}

	// 游客模式数据保存到共享参数
	public void visitorsLoginMessage(JSONObject data) {
		try {
			String mid = data.getString("mid");
			String userName = data.getString("name");
			String weight = data.getString("weight");
			String height = data.getString("height");
			String birth = data.getString("birth");
			String goal = data.getString("goal");
			String addrss = getString(data, "addrss");
			String email = getString(data, "email");

			String headName = data.getString("face");
			String sex = data.getString("sex");
			String experience = data.getString("experience");
			String feet_run = data.getString("feet_run");
			String feet_walk = data.getString("feet_walk");
			String activate_flag = data.getString("activate_flag");


			fileEdit = getSharedPreferences("loginbase", Context.MODE_PRIVATE).edit();
			fileEdit.putString("mid", mid);
			fileEdit.putString("userName", userName);
			fileEdit.putInt(
					"weight", 			(weight == null || weight.equals(""))? 0 : Integer.parseInt(weight));
			fileEdit.putInt(
					"height", 			(height == null || height.equals(""))? 0 : Integer.parseInt(height));
			fileEdit.putString("birth", birth);
			fileEdit.putInt(
					"goal", 			(goal == null || goal.equals(""))? 0 : Integer.parseInt(goal));
			fileEdit.putString("email", email);
			fileEdit.putString("headName", headName);
			fileEdit.putInt(
					"sex", 				(sex == null || sex.equals(""))? -1 : Integer.parseInt(sex));
			fileEdit.putString("addrss", addrss);
			fileEdit.putString("experience", experience);
			fileEdit.putString("feet_run", feet_run);
			fileEdit.putString("feet_walk", feet_walk);
			fileEdit.putString("activate_flag", activate_flag);
			// 登陆身份为游客
			fileEdit.putString("loginIdentity", "3");
			fileEdit.putBoolean("isLogin", true);
			Log.e("LoginActivity", "邮箱登录，用户信息保存到共享参数OK~");

			fileEdit.commit();

			// 拼接头像网络链接地址，并下载到本地。
			String face = Constants.STRDOMAIN + "Public/face/big/"
					+ headName;

			setNetWorkIconDownloadToLocal(face);
			// Unlike emailLoginMessage, this one calls loginSuccess itself, because the 5860 case
			// never does.
			loginSuccess();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 用户登录用户信息保存到共享参数
	public void saveUserMessage(String msg) {
		try {
			Log.e(TAG, "___________saveUserMessage:ms = " + msg);
			JSONObject jsons = new JSONObject(msg);

			String userMid = jsons.getString("mid");
			String userName = jsons.getString("name");
			String sex = jsons.getString("sex");
			String birth = jsons.getString("birth");
			String mobile = jsons.getString("mobile");
			String experience = jsons.getString("experience");
			String headName = jsons.getString("face");
			String weight = jsons.getString("weight");
			String height = jsons.getString("height");
			String goal = jsons.getString("goal");
			String feetRun = jsons.getString("feet_run");
			String feetWalk = jsons.getString("feet_walk");
			String activateFlag = jsons.getString("activate_flag");
			String addrss = getString(jsons, "addrss");

			// Set before any preference write, so face is updated even if a later parse error
			// stops the commit.
			face = headName;

			fileEdit = getSharedPreferences("loginbase", Context.MODE_PRIVATE).edit();
			fileEdit.putString("mid", userMid);
			fileEdit.putString("userName", userName);
			fileEdit.putString("headName", headName);
			fileEdit.putString("birth", birth);
			// Unlike the other save routines, there is no null check here; the values come from
			// getString, and empty strings map to -1 for sex and 0 for the rest.
			fileEdit.putInt("sex", sex.equals("")? -1 : Integer.parseInt(sex));
			fileEdit.putInt(
					"weight", 			(weight.equals(""))? 0 : Integer.parseInt(weight));
			fileEdit.putInt(
					"height", 			(height.equals(""))? 0 : Integer.parseInt(height));
			fileEdit.putInt(
					"goal", 			(goal.equals(""))? 0 : Integer.parseInt(goal));
			fileEdit.putString("feet_walk", feetWalk);
			fileEdit.putString("activate_flag", activateFlag);
			fileEdit.putString("feet_run", feetRun);
			fileEdit.putString("addrss", addrss);
			fileEdit.putString("experience", experience);
			fileEdit.putString("mobile", mobile);
			fileEdit.putBoolean("isLogin", true);
			fileEdit.commit();
			Log.e("LoginActivity", "登录，用户信息保存到共享参数OK~" +
					"==" + userMid);

		} catch (Exception e) {
			// Any failure, including a missing field or a non-numeric number, is only logged;
			// nothing is committed and the caller is not told.
			Log.e(TAG, "LoginActivity,saveUserMessage()方法出错!");
		}
	}

	// 判断邮件是否存在。
	private boolean isEmailTrue(String[] emailArray, String myEmail) {
		System.out.println("s1=" + emailArray);
		System.out.println("s2=" + myEmail);
		// Linear case-insensitive search; an empty array gives false.
		for (int i = 0; i < emailArray.length; i++) {
			if (emailArray[i].equalsIgnoreCase(myEmail)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) 
	{
		// Request code 0 with RESULT_COUNTRY is the country picker from line_tag; every other
		// result is passed to the Tencent SDK so the QQ login can complete through iUiListener.
		if(requestCode==0&& resultCode==NewSelectCityListActivity.RESULT_COUNTRY){
			String key = data.getStringExtra("key");
			initcity(key);
		}else{
			mTencent.handleLoginData(data,iUiListener);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initcity(String key) {
		// Looks up the dialing code for the picked key; if none is found it uses 86, so the label
		// reads "+86".
		countrynumber=BTNotificationApplication.getInstance().getGlobalRoaming(key);
		if(countrynumber==null){
			countrynumber=86;
		}
		String contry = String.valueOf(countrynumber);
		txt_area_code.setText("+"+contry);
	}

	/**
	 * 图片网络链接下载到本地。
	 * 
	 * @param iconFace
	 *            图标链接地址。
	 */
	public void setNetWorkIconDownloadToLocal(String iconFace) {
		// A null or empty URL returns at once, so no download reply arrives and the activity is
		// not finished by this path.
		if (iconFace == null || "".equals(iconFace)) {
			return;
		}
		HTTPController hc_face = HTTPController.getInstance();
		hc_face.open(this);
		// 下载到本地。
		hc_face.downloadImage(iconFace, mHandler,
				NETWORK_ICON_DOWNLOAD_TO_LOCAL, "head");
	}

	private String getStringData(int resId) {
		return getResources().getString(resId);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		Log.e("注销监听", "..........");
		super.onStop();
	}

	public void loginSuccess() {
		ToastManage.showToast(getApplicationContext(), getString(R.string.user_login_success),
				Toast.LENGTH_SHORT);
		// MainActivity is started only when it is not already running, so the several loginSuccess
		// calls in one flow do not stack up extra copies.
		if (!Utils.isActivityRunning(BTNotificationApplication.getInstance(), MainActivity.class.getName()))startActivity(new Intent(getApplicationContext(), MainActivity.class));
	}



}
