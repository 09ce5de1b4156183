/*
 * Decides at launch whether the splash leads to the guide or to the main screen. A stored version
 * code is compared with the installed one. A higher installed code saves the new value and opens
 * GuideActivity after the delay. Otherwise, with a network, it requests banner data, which is
 * handled on mHandler, and arms a timer that opens MainActivity if no answer has come. Without a
 * network it simply closes to MainActivity after the delay. The flg field is shared by the timer
 * task and mHandler so that a late response is ignored, and onDestroy drops pending timer and
 * handler work.
 */
package com.pelrinor.fundobracelet.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelrinor.BTNotificationApplication;
import com.pelrinor.fundobracelet.R;
import com.pelrinor.fundobracelet.app.guide.view.GuideActivity;
import com.pelrinor.notification.data.Log;
import com.pelrinor.utils.Constants;
import com.pelrinor.utils.HTTPController;
import com.pelrinor.utils.NetWorkUtils;
import com.pelrinor.utils.PreferencesUtils;
import com.pelrinor.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Splash screen: opens the guide after an app update, otherwise shows the
 * advertisement image and then opens MainActivity.
 */
public class StartActivity extends Activity {
	private final String TAG = "StartActivity";


	/**
	 * Milliseconds the splash waits before switching screens. It is also the message code mHandler
	 * uses for the timeout, and the timeout itself waits twice this value, 4000 ms.
	 */
	private final int DELAY = 2000;
	
	/* key of the last launched version code in SharedPreferences */
 	private String VERSION_KEY = "VERSION";
 	
 	
 	private HTTPController hc = null;
 	/**
 	 * Message code for the banner response. It must stay different from DELAY (2000), because both
 	 * codes share mHandler's switch.
 	 */
 	private final int WHAT_ADVERTISEMENT_URL = 0;
 	private ImageView imgSrc;
 	private String url;
 	private Timer mTimer = null;
 	
 	/**
 	 * Set true only when the timeout case has opened MainActivity. The timer task and the response
 	 * case both read it, so work is not done twice.
 	 */
 	private boolean flg;
 	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);   
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
                 WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.activity_start);
		
		imgSrc = (ImageView) findViewById(R.id.img_start_src);
		
		BTNotificationApplication.setActivity(this);
		
		initGuideActivity();
	}
	
	private void initGuideActivity() {
		PackageManager pm = getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		int versionCode = packageInfo.versionCode;
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// With no stored key the default 0 is used, so a first install with a positive version
		// code takes the guide branch.
		int oldVersionCode = mPrefs.getInt(VERSION_KEY, 0);
		
		if (versionCode > oldVersionCode) {// first launch of a newer version: show the guide
			// Written with commit before the delayed start, so the next launch of the same version
			// skips the guide.
			mPrefs.edit().putInt(VERSION_KEY, versionCode).commit();
			closeHandler.postDelayed(new Runnable() {
				public void run() {
					startActivity(new Intent(StartActivity.this, GuideActivity.class));
					finish();
				}
			}, DELAY);
		} else {
			if(NetWorkUtils.isConnect(getApplicationContext())){
				if(hc == null){
					hc = HTTPController.getInstance();
				}
				String language = Tools.getLanguage();
				// Any language other than zh, including null, falls back to en in the banner URL.
				if (language == null || !language.equals("zh")) {
					language = "en";
				}
				url = Constants.STRDOMAIN + "index.php?s=Api/Index/app_banner/language/" + language;
				
				
				hc.open(getApplicationContext());
				// The answer comes back to mHandler under WHAT_ADVERTISEMENT_URL, and the handler
				// reads msg.obj as the response text.
				hc.getNetworkStringData(url, mHandler, WHAT_ADVERTISEMENT_URL);
				
				// Reset before arming a new timer so the timeout can fire.
				flg = false;
				
				/**
				 * Fall back to MainActivity if the server does not answer in time
				 */
				if (mTimer != null) {
					mTimer.cancel();
				}
				mTimer = new Timer();
				// Runs on the Timer's own thread after 4000 ms. It only posts a message, so the
				// screen switch itself happens in mHandler on the main thread.
				mTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (!flg) {
							Log.e(TAG, "___________________________\u4e24\u79d2\u4e4b\u540e\u540e\u53f0\u6ca1\u6709\u53cd\u5e94\uff0c\u5219\u8df3\u8f6c");
							Message msg = new Message();
							// A what of DELAY (2000) routes to the case that opens MainActivity at
							// once, without closeStartActivity's extra delay.
							msg.what = DELAY;
							mHandler.sendMessage(msg);
							mTimer = null;
						}
					}
				}, DELAY*2);
			}else{
				Log.e(TAG, "_____________________________________\u6ca1\u6709\u7f51\u7edccloseStartActivity();//\u56fe\u7247\u4e0b\u8f7d\u6210\u529f\uff0c\u4e24\u79d2\u540e\u8df3\u51fa");
				closeStartActivity();
			}
		}
	}
	
	
	private void closeStartActivity(){
		// Posting on closeHandler lets onDestroy remove this runnable before it starts
		// MainActivity.
		closeHandler.postDelayed(new Runnable() {
			public void run() {
				Log.e(TAG, "_____________________________________closeStartActivity startActivity");
				startActivity(new Intent(StartActivity.this, MainActivity.class));
				finish();
			}
		}, DELAY);
	}
	
	
	
	/** Opens the guide or MainActivity after the splash's delay. */
	private final Handler closeHandler = new Handler();

	/**
	 * Handles the advertisement response and the timeout message
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case WHAT_ADVERTISEMENT_URL:
				
				// A response that arrives after the timeout has already opened MainActivity is
				// dropped.
				if(flg){
					Log.e(TAG, "_________________________mHandler flg = true");
					return;
				}
				
				// The response beat the timeout, so the timer is cancelled and flg stays false.
				if (mTimer != null) {
					mTimer.cancel();
				}
				
				String adcertisement = msg.obj.toString();
				try {
					JSONObject json = new JSONObject(adcertisement);
					String flag = json.getString("flag");
					String falg_msg = json.getString("msg");
					// Only a flag of Success with msg 0 leads to the image. Any other answer, or a
					// parse exception, falls through to closeStartActivity below.
					if (flag.equals("Success") && falg_msg.equals("0")) {
						JSONObject jsonAD = json.getJSONObject("data");
						final String ADImgUrl = jsonAD.getString("cover");
						
						Log.e(TAG, "-------------------ADImgUrl = "+ADImgUrl);

						
						// use the cached image if the advertisement URL has not changed
						String adcertisementUrl = PreferencesUtils.getString(getApplicationContext(), "adcertisementUrl");
						String adcertisementPath = PreferencesUtils.getString(getApplicationContext(), "adcertisementPath");
						Log.e(TAG, "adcertisementUrl:"+adcertisementUrl);
						Log.e(TAG, "adcertisementPath:"+adcertisementPath);
						// A cache hit needs the same URL, a stored path, and that file still on
						// disk. The cached bitmap is then shown and the close is scheduled here,
						// returning so the shared close below does not run a second time.
						if(adcertisementUrl!=null&&ADImgUrl.equals(adcertisementUrl)&&adcertisementPath!=null && (new File(adcertisementPath).exists())){
							Bitmap bm = BitmapFactory.decodeFile(adcertisementPath);
							if(imgSrc!=null){
								imgSrc.setImageBitmap(bm);
							}
							Log.e(TAG, "_____________________________________closeStartActivity();//\u83b7\u53d6\u672c\u5730\u7f13\u5b58\u56fe\u7247");
							closeStartActivity();
							return;
						}
						// The new URL is stored before the download starts, under the same key
						// that was read above; the old image's path goes until the new one is saved.
						PreferencesUtils.putString(getApplicationContext(), "adcertisementUrl", ADImgUrl);
						PreferencesUtils.putString(getApplicationContext(), "adcertisementPath", null);
						
						Log.e(TAG, "_____________________________________closeStartActivity();//\u4ece\u7f51\u7edc\u8bf7\u6c42\u56fe\u7247");
						
						/**
						 * Download the new advertisement image in the background
						 */
						new Thread(new Runnable() {
							@Override
							public void run() {
								// The key adcertisementPath passed to downloadImage is the same
								// preference key the cache check above reads.
								if(hc == null){
									hc = HTTPController.getInstance();
								}
								
								hc.open(getApplicationContext());
								hc.downloadImage(StartActivity.this, ADImgUrl,
										"adcertisementPath", "advertisement");
							}
						}).start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.e(TAG, "_____________________________________mHandler \u89e3\u6790\u51fa\u9519 startActivity");
				// Reached after a download has been started, after a non-success answer, or after
				// an exception. In each case the splash still closes after DELAY, while any
				// download goes on in the background.
				closeStartActivity();
				break;
			case DELAY:
				// Marks the timeout as taken, so a response that comes later is ignored.
				flg = true;
				startActivity(new Intent(StartActivity.this, MainActivity.class));
				finish();
				break;
			default:
				break;
			}
		};
	};

	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a pending timeout or close so it cannot start MainActivity after this activity is
		// destroyed.
		if (mTimer != null) {
			mTimer.cancel();
		}
		mHandler.removeMessages(DELAY);
		closeHandler.removeCallbacksAndMessages(null);
	}

}
