/*
 * Collects a feedback text and a contact email and submits them with one HTTP request. Submission
 * needs a logged-in user (a non-empty "mid" in the "loginbase" preferences), both fields filled
 * and an email that matches a pattern. Before sending, the device name, bracelet type and app
 * version are put ahead of the text. The reply comes back to mainHandler tagged FeedBackWhat,
 * which dismisses the loading dialog and reads the JSON "msg" field. onCreate opens the HTTP
 * controller and reads mid, and the click handler relies on both.
 */
package com.pelrinor.fundobracelet.app.mine.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelrinor.base.BaseActivity;
import com.pelrinor.dialog.SpotsDialog;
import com.pelrinor.fundobracelet.R;
import com.pelrinor.notification.data.Log;
import com.pelrinor.utils.Constants;
import com.pelrinor.utils.HTTPController;
import com.pelrinor.utils.ToastManage;
import com.pelrinor.utils.Tools;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈意见
 * 
 */
public class FeedbackActivity extends BaseActivity {

	private EditText mContactEdit = null;
	private EditText mContextEdit = null;
	private Button mSubmitBtn = null;
	private HTTPController httpController = null;
	/**
	 * Tag given to the HTTP request; mainHandler's switch picks out the reply by this value.
	 */
	private static final int FeedBackWhat = 0;
	private SharedPreferences loginbaseSp;
	/**
	 * Member id, read once in onCreate; an empty value means logged out and blocks submission.
	 */
	private String mid;

	public static final String TAG = FeedbackActivity.class.getName();

	/** 加载自定义对话框 */
	private SpotsDialog landingLoadDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		httpController = HTTPController.getInstance();
		httpController.open(this);
		loginbaseSp = getSharedPreferences("loginbase", MODE_PRIVATE);
		mid = loginbaseSp.getString("mid", "");

		mContactEdit = (EditText) findViewById(R.id.feedback_contact_edit);
		mContextEdit = (EditText) findViewById(R.id.feedback_content_edit);
		mSubmitBtn = (Button) findViewById(R.id.submit_button);
		mSubmitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Checks run in this order: login, content, contact, then email format. The first
				// one that fails shows a toast and stops the submit.
				if ("".equals(mid)) {
					ToastManage.showToast(
							FeedbackActivity.this,
							FeedbackActivity.this
									.getString(R.string.login_use_feedback), Toast.LENGTH_SHORT);
					return;
				}
				String context = mContextEdit.getText().toString().trim();
				String contact = mContactEdit.getText().toString().trim();
				if (context.equals("")) {
					ToastManage.showToast(FeedbackActivity.this,
							getString(R.string.plase_feedback), Toast.LENGTH_LONG);
					return;
				}

				if (contact.equals("")) {
					ToastManage.showToast(FeedbackActivity.this,
							getString(R.string.plase_email), Toast.LENGTH_LONG);
					return;
				}

				// Only a valid email shows the dialog and sends the request; the dialog is created
				// on the first send and reused after that.
				if (mailboxIsLegitimate(contact)) {

					if (landingLoadDialog == null) {
						landingLoadDialog = new SpotsDialog(
								FeedbackActivity.this);
					}
					landingLoadDialog.show();

					StringBuffer contents = new StringBuffer("");
					SharedPreferences sharedPreferences = getSharedPreferences(
							"connDevice", MODE_PRIVATE);

					// For example, device "B1", type 2 and version "1.0" give "（手环名称：B1 手环mode：2
					// verName=1.0）", then a newline, then the user's text. Missing entries in
					// "connDevice" give an empty name and type 0.
					contents.append("（手环名称："
							+ sharedPreferences.getString("deviceName", "")
							+ " ");
					contents.append("手环mode："
							+ sharedPreferences.getInt("BRACELET_TYPE", 0) + " ");
					contents.append("verName=" + Tools.getVerName(getContext()) + "）");
					contents.append("\n");
					contents.append(context);
					String content = contents.toString();
					// The combined text is URL-encoded because it is placed as a path segment of
					// the URL; mid and contact are added as they were typed.
					String enCoding = toURLEncoded(content);
					// application/x-www-form-urlencoded
					String url = Constants.STRDOMAIN
							+ "index.php?s=Api/User/sys_suggest/mid/" + mid
							+ "/context/" + enCoding + "/contact/" + contact;
					Log.e(TAG, "意见反馈URL:" + contact);
					Log.e(TAG, "意见反馈URL-POST:context=" + URLDecoder.decode(enCoding), "UTF-8"
							+ "& contact=" + contact);
					httpController.getNetworkStringData(url, mainHandler,FeedBackWhat);

				} else {
					ToastManage.showToast(getApplicationContext(),R.string.user_emial_format_error2,Toast.LENGTH_LONG);
				}

			}
		});

		findViewById(R.id.report_back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);  
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  

	}

	@Override
	public void initView() {
	}

	/**
	 * Returns "" for null or empty input and on any encoding exception, so callers never get null.
	 * On Android the default charset is UTF-8, so the byte round trip leaves the text as it was.
	 * URLEncoder then turns spaces into "+" and a newline into "%0A".
	 */
	public static String toURLEncoded(String text) {
		if (text == null || text.equals("")) {
			Log.e(TAG, "toURLEncoded error:" + text);
			return "";
		}

		try {
			String str = new String(text.getBytes(), "UTF-8");
			str = URLEncoder.encode(str, "UTF-8");
			return str;
		} catch (Exception e) {
			Log.e(TAG, "toURLEncoded error:" + text, e);
		}

		return "";
	}

	/**
	 * dispatchMessage is overridden, so the dialog is dismissed for every message this handler
	 * receives, after the normal dispatch.
	 */
	public Handler mainHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {

			super.dispatchMessage(msg);
			if (landingLoadDialog != null) {
				landingLoadDialog.dismiss();
			}
			switch (msg.what) {
			case FeedBackWhat:
				try {
					String json = msg.obj.toString();
					Log.e(TAG,json);
					JSONObject object = new JSONObject(json);
					Log.e(TAG, "意见反馈反馈JSONObject=" + json);
					// "msg" of "0" means success: toast and close. Codes 1 to 3 get the generic
					// error toast below. Any other code shows nothing. A reply that is not JSON or
					// has no "msg" gets the error toast too.
					if (object.getString("msg").equals("0")) {
						ToastManage.showToast(FeedbackActivity.this,
								getString(R.string.submit_feedback), Toast.LENGTH_SHORT);
						finish();
					} else {

						if (object.getString("msg").equals("1")) {
							Log.e(TAG, "意见反馈提交失败,提交URL某参数为空!");
						} else if (object.getString("msg").equals("2")) {
							Log.e(TAG, "意见反馈提交失败,Openid条件不成立!");
						} else if (object.getString("msg").equals("3")) {
							Log.e(TAG, "意见反馈提交失败,意见内容为空!");
						}
					}
					// The if-chain above only logs codes 1 to 3; the error toast comes from this
					// separate check.
					if (object.getString("msg").equals("1")
							|| object.getString("msg").equals("2")
							|| object.getString("msg").equals("3")) {
						ToastManage.showToast(FeedbackActivity.this,
								getString(R.string.submit_feedback_error), Toast.LENGTH_SHORT);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					ToastManage.showToast(FeedbackActivity.this,
							getString(R.string.submit_feedback_error), Toast.LENGTH_SHORT);
				}
				break;

			}

		};
	};

	/**
	 * 判断邮箱是否符合规范的正则表达式
	 */
	public boolean mailboxIsLegitimate(String mailbox) {
		String regex = "^([a-zA-Z0-9_\\-\\.]+)@([0-9a-zA-Z]+[-0-9a-zA-Z]*)(\\.[0-9a-zA-Z]+[-0-9a-zA-Z]*)+";
		Matcher m = getMatcher(regex, mailbox);
		return m.matches();
	}

	// 判断数组中是否有元素包含指定字符串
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

	// 获取Matcher
	private Matcher getMatcher(String regex, String mailbox) {
		// The pattern is compiled again on every call.
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(mailbox); // 指定Pattern引擎
		return m;
	}


	@Override
	public String initChild() {
		return TAG;
	}

}
