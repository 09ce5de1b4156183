/*
 * Shows the app's about screen and runs an in-app update. A tap on the update row shows a loading
 * dialog and asks HTTPController for version JSON, and the reply comes back to mainHandler as
 * UPDATE_FLAG. If the server's versionCode is higher than the installed one, showUpdateDialog
 * offers a download. downFile then streams the APK to external storage on a worker thread, moves
 * pBar forward, and posts DOWNLOAD_OK or DOWNLOAD_FAILED back to mainHandler. On success the
 * archive's package and signatures are checked, the sport, sleep and heart history tables are
 * cleared, and installApp opens the system installer.
 */
package com.pelrinor.fundobracelet.app.mine.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrinor.BTNotificationApplication;
import com.pelrinor.base.BaseActivity;
import com.pelrinor.dialog.SpotsDialog;
import com.pelrinor.fundobracelet.R;
import com.pelrinor.notification.data.Log;
import com.pelrinor.takephoto.uitl.TUriParse;
import com.pelrinor.utils.DialogUtils;
import com.pelrinor.utils.HTTPController;
import com.pelrinor.utils.ToastManage;
import com.pelrinor.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import me.fundo.dao.HeartHistoryBeanDao;
import me.fundo.dao.SleepHistoryBeanDao;
import me.fundo.dao.SportHistoryBeanDao;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity {
	private static final String TAG = AboutActivity.class.getName();
	private HTTPController httpController;
	private SpotsDialog landingLoadDialog = null;
	/**
	 * Filled from the update JSON in mainHandler, then read by showUpdateDialog and the download
	 * button, so they hold meaningful values only after a successful check.
	 */
	private int versionCode = 0;
	private String versionName = "";
	private String filePath = "";
	/**
	 * Size in bytes. The dialog shows it as file_size / 1024 / 1024 with integer division, so
	 * 5,767,168 shows as 5M and anything under 1,048,576 shows as 0M.
	 */
	private int file_size = 0;
	private String context = "";
	/**
	 * The what codes handled by mainHandler's switch. UPDATE_FLAG is handed to getNetworkJsonData
	 * together with mainHandler for the version reply.
	 */
	private static final int UPDATE_FLAG = 0;
	private static final int DOWNLOAD_OK = 1;
	private static final int DOWNLOAD_FAILED = 2;
	/**
	 * Created anew in downFile. The DOWNLOAD_OK and DOWNLOAD_FAILED branches cancel it, so those
	 * messages rely on downFile having run first.
	 */
	private ProgressDialog pBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		this.initView();
	}

	@Override
	public void initView() {
		httpController = HTTPController.getInstance();
		httpController.open(this);
		String version = Tools.getVerName(this);
		TextView version_code = (TextView) findViewById(R.id.version_code);
		// An empty version name leaves the layout's own text in place.
		if (!"".equals(version)) {
			version_code.setText("V " + version);
		}
		SharedPreferences preferences = getSharedPreferences("connDevice", Context.MODE_PRIVATE);
		// The tm_updata marker shows only when the stored "versionCode" preference is above the
		// installed code. For example, stored 30 against installed 28 shows it; a missing key
		// reads as 0 and hides it.
		if (Tools.getVerCode(this) < preferences.getInt("versionCode", 0)) {
			findViewById(R.id.tm_updata).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.tm_updata).setVisibility(View.GONE);
		}
		findViewById(R.id.imageview_app_icon)
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						Intent intent = new Intent(AboutActivity.this,
								AppVersionDetailsActivity.class);
						startActivity(intent);
						// Returning false leaves the long press unconsumed.
						return false;
					}
				});
		this.findViewById(R.id.textview_about_instructions)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AboutActivity.this,
								UserInstructionActivity.class);
						startActivity(intent);
					}
				});
		this.findViewById(R.id.feedback_tv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AboutActivity.this,
								FeedbackActivity.class);
						startActivity(intent);

					}
				});
		this.findViewById(R.id.watch_mall_tv).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reuses the no-update dialog helper to show the privacy title and text.
						DialogUtils.notNewVersionUpdate(AboutActivity.this, getString(R.string.privacy_title),
								AboutActivity.this.getString(R.string.about_privacy));
					}
				});
		this.findViewById(R.id.report_back_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AboutActivity.this.finish();
					}
				});
		this.findViewById(R.id.rl_app_update).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The loading dialog is created once and reused for every check;
						// mainHandler dismisses it at the start of each message.
						if (landingLoadDialog == null) {
							landingLoadDialog = new SpotsDialog(AboutActivity.this);
						}
						landingLoadDialog.show();
						httpController.getNetworkJsonData(
								"http://app.vendor.example:8001/version/api/version.php?type=apk&flag=2",
								mainHandler, UPDATE_FLAG);
					}
				});
	}

	@Override
	public String initChild() {
		return TAG;
	}

	/**
	 * Each call fetches the DAO from the application's DaoSession. The cast requires the
	 * application object to be a BTNotificationApplication.
	 */
	private SportHistoryBeanDao getSportHistoryBeanDao() {
		return ((BTNotificationApplication) getApplicationContext()).getDaoSession().getSportHistoryBeanDao();
	}
	private HeartHistoryBeanDao getHeartHistoryBeanDao() {
		return ((BTNotificationApplication) getApplicationContext()).getDaoSession().getHeartHistoryBeanDao();
	}
	private SleepHistoryBeanDao getSleepHistoryBeanDao() {
		return ((BTNotificationApplication) getApplicationContext()).getDaoSession().getSleepHistoryBeanDao();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes the screen on any key, not only back, and then still passes the event to the
		// base class.
		this.finish();
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Built as a field during construction on the main thread, so messages posted from the
	 * download thread are handled on the UI thread.
	 */
	public Handler mainHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);

			if (landingLoadDialog != null) {
				landingLoadDialog.dismiss();
			}

			switch (msg.what) {
			case UPDATE_FLAG: // 此处为检测版本更新
				// A reply whose text is "-1" means there is no update; any other reply is cast to
				// JSONObject.
				if (msg.obj.toString().equals("-1")) {
					DialogUtils.notNewVersionUpdate(AboutActivity.this, getString(R.string.ver_update_title),
							getString(R.string.ver_update_no));
				} else {
					try {
						JSONObject jsonObject = (JSONObject) msg.obj;
						Log.e(TAG, "版本更新JSONObject【"
								+ jsonObject.toString() + "】");
						// The JSON carries versionCode and file_size as strings, so they are
						// parsed to int here.
						versionCode = Integer.parseInt(jsonObject
								.getString("versionCode"));
						versionName = jsonObject.getString("versionName");
						filePath = jsonObject.getString("file");
						file_size = Integer.parseInt(jsonObject
								.getString("file_size"));
						context = jsonObject.getString("context");
						int curVerCode = Tools
								.getVerCode(AboutActivity.this);
						// -1 means the installed version could not be read; the method returns
						// without showing any dialog.
						if (curVerCode == -1) {
							Log.e(TAG,
									"__________APP版本更新，获取App版本号失败！");
							return;
						}
						// With installed 28, server 28 gives the no-update dialog and server 29
						// gives the download prompt.
						if (curVerCode >= versionCode) {
							DialogUtils.notNewVersionUpdate(AboutActivity.this, getString(R.string.ver_update_title),
									getString(R.string.ver_update_no));
						} else {
							showUpdateDialog();
						}
					} catch (JSONException exception) {
						Log.e(TAG,
								"版本更新JSONObject出错!!");
						exception.printStackTrace();
					}
				}
				break;
			case DOWNLOAD_OK:
				pBar.cancel();
				// The same file name is used by downFile for writing and by installApp for
				// installing.
				File apkFile = new File(Environment.getExternalStorageDirectory(),
						"FunDoBracelet.apk");
				// A mismatched archive is deleted and nothing is installed; the history tables
				// stay untouched.
				if (!isSignedLikeThisApp(apkFile)) {
					Log.e(TAG, "APK signature does not match the installed app");
					apkFile.delete();
					break;
				}
				// History is cleared only after the signature check passes and before the
				// installer opens.
				getSportHistoryBeanDao().deleteAll();
				getSleepHistoryBeanDao().deleteAll();
				getHeartHistoryBeanDao().deleteAll();
				installApp();
				break;
			case DOWNLOAD_FAILED:
				pBar.cancel();
				ToastManage.showToast(AboutActivity.this, getString(R.string.data_request_timeout), Toast.LENGTH_LONG);
				break;
			}
		}
	};

	/**
	 * Returns true only when the archive can be parsed, carries at least one signature, and has
	 * this app's package name. Its signature array must also equal the installed one element by
	 * element and in the same order.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(getString(R.string.upgrade_app) + versionName);
		builder.setMessage(
				getString(R.string.upgrade_size) + file_size / 1024 / 1024 + "M");
		// Cannot be cancelled, so the user must pick download or cancel; cancel only closes the
		// dialog.
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.download),
				new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Downloads only when external storage is mounted; otherwise the user sees
						// a toast and nothing is fetched.
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							downFile(filePath);
						} else {
							ToastManage.showToast(AboutActivity.this, getString(R.string.sd_error),
									Toast.LENGTH_LONG);
						}
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		Dialog updateDialog = builder.create();
		updateDialog.show();
	}

	public void downFile(final String url) {
		pBar = new ProgressDialog(this);
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pBar.setTitle(getString(R.string.downloading));
		pBar.setMessage(getString(R.string.plase_later));
		pBar.setCancelable(false);
		pBar.setProgress(0);
		pBar.show();
		new Thread() {
			@Override
			public void run() {
				super.run();
				InputStream is = null;
				FileOutputStream fileOutputStream = null;
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				try {
					HttpResponse response = httpClient.execute(get);
					HttpEntity entity = response.getEntity();
					// The content length is cast to int and used as the progress maximum in bytes,
					// the same unit as pos.
					int length = (int) entity.getContentLength();
					pBar.setMax(length);
					is = entity.getContent();
					if (null != is) {
						File file = new File(
								Environment.getExternalStorageDirectory(),
								"FunDoBracelet.apk");
						fileOutputStream = new FileOutputStream(file);
						byte[] info = new byte[1024];
						int count = 0;
						int pos = 0;
						// Each pass reads up to 1024 bytes and writes exactly the count read.
						// After three full reads pos is 3072.
						while ((count = is.read(info)) != -1) {
							fileOutputStream.write(info, 0, count);
							pos = pos + count;
							pBar.setProgress(pos);
						}
					}
					fileOutputStream.flush();
					if (null != fileOutputStream) {
						fileOutputStream.close();
					}
					// DOWNLOAD_OK is sent only after the stream has been flushed and closed, so
					// the file is complete when mainHandler reads it.
					Message msg = new Message();
					msg.what = DOWNLOAD_OK;
					mainHandler.sendMessage(msg);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					mainHandler.sendEmptyMessage(DOWNLOAD_FAILED);
				} catch (IOException e) {
					e.printStackTrace();
					mainHandler.sendEmptyMessage(DOWNLOAD_FAILED);
				} finally {
					try {
						if (null != fileOutputStream) {
							fileOutputStream.close();
						}
						if (null != is) {
							is.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	public void installApp() {
		Intent install = new Intent(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT>Build.VERSION_CODES.M){
			Uri mUri= TUriParse.getUriForFile(AboutActivity.this, new File(Environment
					.getExternalStorageDirectory(), "FunDoBracelet.apk"));
			install.setDataAndType(mUri, "application/vnd.android.package-archive");
		}else {
			install.setDataAndType(Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), "FunDoBracelet.apk")),
					"application/vnd.android.package-archive");
		}
		startActivity(install);
		Log.e(TAG, "++++++++++++++++进入安装apk页面");
	}
}
