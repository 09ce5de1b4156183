/*
 * Edits the signed-in user's profile (name, sex, height, weight, birthday, avatar) and the
 * metric/imperial display unit. onResume either reloads everything from the "loginbase"
 * preferences through getUserData, or, after a pause, puts back the values held in fields so
 * unsaved edits survive. Seek bars, dialogs and the radio group write into hValue, wValue, sexId,
 * birthDate and the name label, and set hasChange. Save validates these and sends them to the
 * server; the shared handler commits them to preferences only on a success reply and then pushes
 * an 8-byte profile packet to the bracelet. Avatar images come from the TakePhoto helper or crop
 * intents, are framed to 480x480 and uploaded, and the same handler records the path on success.
 */
package com.pelrinor.fundobracelet.app.mine.view;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrinor.BTNotificationApplication;
import com.pelrinor.base.BaseActivity;
import com.pelrinor.custom.ContainsEmojiEditText;
import com.pelrinor.dialog.SpotsDialog;
import com.pelrinor.fundobracelet.BluetoothUartService;
import com.pelrinor.fundobracelet.R;
import com.pelrinor.fundobracelet.fu.main.widget.ItemWithSwitch;
import com.pelrinor.takephoto.app.TakePhoto;
import com.pelrinor.takephoto.app.TakePhoto.TakeResultListener;
import com.pelrinor.takephoto.app.TakePhotoImpl;
import com.pelrinor.takephoto.model.CropOptions;
import com.pelrinor.takephoto.model.InvokeParam;
import com.pelrinor.takephoto.model.TContextWrap;
import com.pelrinor.takephoto.model.TResult;
import com.pelrinor.takephoto.permission.InvokeListener;
import com.pelrinor.takephoto.permission.PermissionManager;
import com.pelrinor.takephoto.permission.TakePhotoInvocationHandler;
import com.pelrinor.takephoto.uitl.TUriParse;
import com.pelrinor.utils.Constants;
import com.pelrinor.utils.DateUtils;
import com.pelrinor.utils.DialogUtils;
import com.pelrinor.utils.FileUtils;
import com.pelrinor.utils.HTTPController;
import com.pelrinor.utils.ImageCacheUtils;
import com.pelrinor.utils.NetWorkUtils;
import com.pelrinor.utils.PreferencesUtils;
import com.pelrinor.utils.ThreadBraceletFunctionSync;
import com.pelrinor.utils.ToastManage;
import com.pelrinor.utils.Tools;
import com.pelrinor.utils.UnitConvert;
import com.pelrinor.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for its own views, as the TakePhoto result listener, and as the
 * InvokeListener that takes part in permission checks for photo actions.
 */
public class PersonalSettingActivity extends BaseActivity implements OnClickListener, TakeResultListener, InvokeListener {
	/**
	 * Used as the log tag and returned by initChild.
	 */
	private static final String TAG = PersonalSettingActivity.class.getName();

	/**
	 * Editor on the "loginbase" preferences; the save click creates one, and the server success
	 * reply creates another before committing.
	 */
	private SharedPreferences.Editor editor;
	private TextView heightValue, weight_values, dateText;
	private TextView projectName_textview, tvUserName;
	private ImageView user_save;
	private ImageView ivUserIcon;
	private String birthDate;
	private ItemWithSwitch itemUnitType;
	/**
	 * 0 means metric (cm/kg) and 1 means imperial (ft/lb); read from the app config in initView
	 * and onResume, changed only by notifyUnitType.
	 */
	private int currentUnitType;
	private TextView tv_heght_unit;
	private TextView tv_statrt_heght;
	private TextView tv_stop_heght;
	private TextView tv_weight_unit;
	private TextView tv_start_weight;
	private TextView tv_stop_weight;
	private SeekBar sb_weight;
	/**
	 * Progress dialog created on first use and shared by the profile request and the avatar
	 * upload; the handler dismisses it on every message it gets.
	 */
	private SpotsDialog landingLoadDialog = null;
	private View view;
	private TextView loginOut;
	public SharedPreferences loginPreferences;
	private View menu_unit_type;

	/**
	 * Request codes that onActivityResult matches after the TakePhoto helper has seen the result.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int RESULT_LOAD_IMAGE = 1;
	private static final int CUT_PHOTO_REQUEST_CODE = 1001;
	private SharedPreferences bleSP;
	private boolean isConnDevice;

	/**
	 * Set by photo() to the camera output file; photoUri is what the TAKE_PICTURE result passes on
	 * to cropping.
	 */
	private String path = null;
	private Uri photoUri = null;

	private ImageView userImg;// 显示本地图片 or 更新到服务器的图片
	private RadioGroup radioGroup;
	private LinearLayout ll_birthday;

	private SeekBar sb_height;
	private RadioButton radioMale, radioFemale;
	private TextView tvPSUserName;

	private String mName;
	private String mid;
	private String thisName;

	/**
	 * Height in cm and weight in kg; these stay metric in both unit modes and are only converted
	 * for display.
	 */
	private int hValue;
	private int wValue;
	/**
	 * Read once in onCreate and sent back unchanged in the profile request and the bracelet
	 * packet.
	 */
	private int goal;
	/**
	 * 0 selects female and 1 male; any other value leaves the radio group as it is.
	 */
	private int sexId;
	/**
	 * Set by every edit path, checked by the save button, cleared once the request is sent, and
	 * set again after a successful avatar upload.
	 */
	private boolean hasChange = false;// 标志位，用于判断输入内容是否改变。
	/**
	 * Rounded avatar prepared before upload; the views only show it after the server accepts the
	 * file.
	 */
	private Bitmap newBitmap;
	/**
	 * Set in onPause so the next onResume restores from fields instead of reloading preferences,
	 * which would overwrite unsaved edits.
	 */
	boolean onPauseFlag=false;
	/**
	 * Timestamp base name, with no extension, for the framed avatar JPEG saved under
	 * Constants.SDPATH.
	 */
	private String picName;
	private Toolbar toolbar;
	private TakePhoto takePhoto;
	/**
	 * Ratio used by getWeightFromHeight for heights up to 170; for example height 150 gives
	 * (int)(150 * ratio) = 52.
	 */
	private static final double w_chu_h = 0.3529411764705882;
	/**
	 * Full path of the expected output JPEG, set by getPhotoUri and startPhotoZoom; on upload
	 * success it is stored as "face".
	 */
	private String imageUrl;
	private float dp;
	/**
	 * Kept when a permission check returns WAIT so onRequestPermissionsResult can hand it back to
	 * PermissionManager.
	 */
	private InvokeParam invokeParam;
	private Uri uritempFile;
	private Calendar calendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The photo helper gets the saved bundle before anything else; onSaveInstanceState writes
		// into the same bundle through the helper.
		getTakePhoto().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_setting_layout);

		// goal is read only here; later saves send back this value.
		goal = getSharedPreferences("loginbase", Context.MODE_PRIVATE).getInt("goal", 0);
		userImg = (ImageView) findViewById(R.id.imageView_menu_user_icon);
		tvPSUserName = (TextView) findViewById(R.id.textview_menu_user_name);
		// Tapping the name opens an edit dialog prefilled with the current label text.
		tvPSUserName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tvPSUserName.getText() != null) {
					showUpdateName(tvPSUserName.getText().toString());
				}
			}
		});
		BTNotificationApplication.setActivity(this);
		// initView must run after userImg is found above, because it attaches the click listener
		// to userImg.
		initView();
		Log.e(TAG,"onCreateView()");

	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		getTakePhoto().onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	public TakePhoto getTakePhoto() {
		// Created once and reused, so onCreate, onSaveInstanceState, onActivityResult and the
		// chooser dialog all work on the same helper instance.
		if (takePhoto == null) {
			takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
		}
		return takePhoto;
	}


	@Override
	public void initView() {

		radioGroup = (RadioGroup) findViewById(R.id.rg_user_sex);
		radioMale = (RadioButton) findViewById(R.id.radio_male);
		radioFemale = (RadioButton) findViewById(R.id.radio_female);
		sb_height = (SeekBar) findViewById(R.id.seekbar_height);
		heightValue = (TextView) findViewById(R.id.height_values);
		sb_weight = (SeekBar) findViewById(R.id.seekbar_weight);
		weight_values = (TextView) findViewById(R.id.weight_values);
		ll_birthday = (LinearLayout) findViewById(R.id.ll_set_birthday);
		dateText = (TextView) findViewById(R.id.tv_date);
		user_save = (ImageView) findViewById(R.id.save_personal_info);
		user_save.setOnClickListener(this);

		userImg.setOnClickListener(this);
		ll_birthday.setOnClickListener(this);
		projectName_textview = (TextView) findViewById(R.id.textview_project_name);
		tvUserName = (TextView) findViewById(R.id.textview_menu_user_name);
		ivUserIcon = (ImageView) findViewById(R.id.imageView_menu_user_icon);
		// 根据型号是否显示单位切换
		menu_unit_type = findViewById(R.id.menu_unit_type);
		itemUnitType = new ItemWithSwitch(menu_unit_type, true);
		
        // The unit switch row is hidden when the NOT_IMPERIAL_SYSTEM flag is set.
        menu_unit_type.setVisibility( ThreadBraceletFunctionSync.NOT_IMPERIAL_SYSTEM ? View.GONE : View.VISIBLE);
		itemUnitType.setBtnText(R.string.unit_metric, R.string.unit_Inch);
		currentUnitType = BTNotificationApplication.getInstance().getConfigShared().getUnitType();
		// A stored unit of 0 checks the metric side; any other value checks the imperial side.
		if(currentUnitType == 0){
			itemUnitType.setLeftChecked();
		}else{
			itemUnitType.setRightChecked();
		}
		// Each side calls notifyUnitType, which relabels the bars, reformats the shown values and
		// saves the choice.
		itemUnitType.setOnCheckedChange(new ItemWithSwitch.OnCheckedChange() {
			@Override
			public void onLeftCheck() {
				Log.e(TAG, "onLeftCheck");
				notifyUnitType(0);
				Toast.makeText(PersonalSettingActivity.this, R.string.toggle_success, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onRightCheck() {
				Log.e(TAG, "onRightCheck");
				notifyUnitType(1);
				Toast.makeText(PersonalSettingActivity.this, R.string.toggle_success, Toast.LENGTH_SHORT).show();
			}
		});
		tv_heght_unit = (TextView) findViewById(R.id.tv_heght_unit);
		tv_statrt_heght = (TextView) findViewById(R.id.tv_statrt_heght);
		tv_stop_heght = (TextView) findViewById(R.id.tv_stop_heght);
		tv_weight_unit = (TextView) findViewById(R.id.tv_weight_unit);
		tv_start_weight = (TextView) findViewById(R.id.tv_start_weight);
		tv_stop_weight = (TextView) findViewById(R.id.tv_stop_weight);
		// In imperial mode the range labels switch to ft/lb and interim bar listeners are
		// attached; getUserData replaces both listeners for a logged-in user, since a SeekBar
		// keeps only one change listener.
		if(currentUnitType == 1) {
			validateUnit(1);
			sb_height.setOnSeekBarChangeListener(seekListenerH);
			sb_weight.setOnSeekBarChangeListener(seekListenerW);
		}

		findViewById(R.id.report_back_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				PersonalSettingActivity.this.finish();
			}
		});
	}
	/**
	 * 验证当前单位 并且显示正确的范围
	 */
	private void validateUnit(int currentUnitTypes) {
		// Value 1 writes imperial labels and any other value writes metric labels; only the text
		// changes, the bars keep their metric scale.
		if (currentUnitTypes == 1) {
			tv_heght_unit.setText("ft");
			tv_statrt_heght.setText("0ft");
			tv_stop_heght.setText("7'10''ft");
			tv_weight_unit.setText("lb");
			tv_start_weight.setText("0lb");
			tv_stop_weight.setText("440lb");
		} else {
			tv_heght_unit.setText("cm");
			tv_statrt_heght.setText("0cm");
			tv_stop_heght.setText("240cm");
			tv_weight_unit.setText("kg");
			tv_start_weight.setText("0kg");
			tv_stop_weight.setText("200kg");
		}
	}

	@Override
	public String initChild() {
		return TAG;
	}
	/**
	 * 通知当前单位
	 */
	private void notifyUnitType(int notify) {
		// Values other than 0 or 1 are ignored, so nothing is relabeled or saved for them.
		if (notify != 0 && notify != 1) {
			return;
		}

		// Metric shows the raw cm and kg; imperial converts hValue and wValue for display only, so
		// both fields stay metric.
		if(notify == 0) {
			tv_heght_unit.setText("cm");
			tv_weight_unit.setText("kg");
			heightValue.setText(hValue + "");
			weight_values.setText(wValue + "");
		} else {
			// 身高
			tv_heght_unit.setText("ft");
			tv_weight_unit.setText("lb");
			String valueConvert = UnitConvert.metricToInch(hValue, true);
			heightValue.setText(valueConvert);

			// 体重
			String weightInch = DateUtils.getTwoPoint((float)UnitConvert.kgTolb(wValue));
			weight_values.setText(weightInch);


		}
		// Labels are updated first, then the unit is recorded in the field and persisted to the
		// app config.
		validateUnit(notify);
		currentUnitType = notify;
		BTNotificationApplication.getInstance().getConfigShared().setUnitType(notify);
		// When the Bluetooth service is running, it sends altitude/temperature data if
		// WEATHER_TYPE is set and weather data otherwise.
		if (BluetoothUartService.instance != null) {
			if(ThreadBraceletFunctionSync.WEATHER_TYPE){
				BluetoothUartService.instance.sendAltitudeTemp();
			}else {
				BluetoothUartService.instance.sendWeather();
			}
		}
	}
	/**
	 * Height listener for imperial mode until getHeightValues replaces it; it only fixes the bar
	 * maximum at 240 and records hValue when the touch ends.
	 */
	private SeekBar.OnSeekBarChangeListener seekListenerH = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			Log.i(TAG, "onStopTrackingTouch");
			hValue = seekBar.getProgress();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			Log.i(TAG, "onStartTrackingTouch");
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			Log.i(TAG, "onProgressChanged");
			seekBar.setMax(240);
		}
	};
	/**
	 * Weight maximum follows hValue; for example hValue 180 gives getWeightFromHeight 72 and a
	 * maximum of 72*8/3 = 192.
	 */
	private SeekBar.OnSeekBarChangeListener seekListenerW = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			Log.i(TAG, "onStopTrackingTouch");
			wValue = seekBar.getProgress();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			Log.i(TAG, "onStartTrackingTouch");
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			Log.i(TAG, "onProgressChanged");
			int weight = getWeightFromHeight(hValue);
			seekBar.setMax(weight*8/3);
		}
	};
	/**
	 * Piecewise: above 170 it returns (height - 100) * 0.9 truncated, so 180 gives 72; at 170 or
	 * below it uses the ratio, so 150 gives 52.
	 */
	public static int getWeightFromHeight(int height) {
		if(height>170){
			return (int)((height-100)*0.9);
		}else {
			return (int)(height * w_chu_h);
		}
	}
	/**
	 * 当界面出现的时候被调用。 恢复Seekbar 已掉的数据
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG,"onResume()");
		// Preferences are reopened on every resume; getUserData and the save path both read from
		// this object.
		loginPreferences = getSharedPreferences("loginbase", Context.MODE_PRIVATE);

			currentUnitType = BTNotificationApplication.getInstance().getConfigShared().getUnitType();
			// After a pause, the name, unit, birthday and sex are restored from fields; the early
			// return skips getUserData so stored values do not replace unsaved edits.
			if (onPauseFlag == true) {
				Log.e(TAG,"onResume(),处理默认选中信息!");
				tvPSUserName.setText(thisName);
				// Also saves the unit again and may resend weather data, because notifyUnitType
				// always does both.
				notifyUnitType(currentUnitType);
				dateText.setText(birthDate);
				if (sexId != -1) {
					switch (sexId) {
						case 0:
							radioGroup.check(R.id.radio_female);
							break;
						case 1:
							radioGroup.check(R.id.radio_male);
							break;
						default:
							break;
					}
				}
				onPauseFlag = false;
				return;
			}
		// First showing, or any resume not preceded by onPause: load everything from preferences.
		getUserData();
	}

	private void getUserData() {
		// Only a non-empty "mid" (logged in) fills the views and attaches listeners; otherwise the
		// screen keeps its layout defaults. Missing sex defaults to 1 (male) and missing height or
		// weight to 0.
		mid = loginPreferences.getString("mid", "");
		if (!"".equals(mid)) {
			String userName = loginPreferences.getString("userName", "");
			sexId = loginPreferences.getInt("sex", 1);
			hValue = loginPreferences.getInt("height", 0);
			wValue = loginPreferences.getInt("weight", 0);
			birthDate = loginPreferences.getString("birth", "");
			String uface = loginPreferences.getString("face", null);
			if (!"".equals(userName)) {
				tvPSUserName.setText(userName);
			}
			Bitmap bigUserface;
			// A missing "face" entry, or a path that fails to decode, shows the default icon; a
			// decoded image is framed to 480x480 and then rounded.
			if (uface != null) {
				Log.e("====获取本地图片=== ", uface);
				bigUserface = ImageCacheUtils.getLoacalBitmap(uface);

				if (bigUserface != null) {
					bigUserface=ImageCacheUtils.createFramedPhoto(480,480,bigUserface,(int)(1.6f*dp));
					Bitmap roundUserIcon = ImageCacheUtils.toRoundBitmap(bigUserface);
					userImg.setImageBitmap(roundUserIcon);
				} else {
					userImg.setImageResource(R.mipmap.user_icon);
				}
			} else {
				Log.e("====获取默认头像=== ", "" + uface);
				userImg.setImageResource(R.mipmap.user_icon);
			}

			switch (sexId) {
				case 0:
					radioGroup.check(R.id.radio_female);
					break;
				case 1:
					radioGroup.check(R.id.radio_male);
					break;
				default:
					break;
			}

			// Values of 0 or less leave the label and bar unchanged; in metric mode a stored
			// height of exactly 244 is shown and set as 240, the top of the cm range.
			if(currentUnitType == 0) {
				if (hValue > 0) {
					if (hValue == 244) {
						hValue = 240;
					}
					heightValue.setText(hValue + "");
					sb_height.setProgress(hValue);
				}
				if (wValue > 0) {
					weight_values.setText(wValue + "");
					sb_weight.setProgress(wValue);
				}
			} else {
				// 身高
				if (hValue > 0) {
					String valueConvert = UnitConvert.metricToInch(hValue, true);
					heightValue.setText(valueConvert);
					Log.e(TAG, "------------------------------" + valueConvert);
					sb_height.setProgress(hValue);
				}

				// 体重
				if (wValue > 0) {
					String weightInch = DateUtils.getTwoPoint((float)UnitConvert.kgTolb(wValue));
					weight_values.setText(weightInch);
					sb_weight.setProgress(wValue);
				}
			}

			// The maximum is set after the progress, so a stored weight above the height-based
			// limit is pulled down to it; for example height 150 gives limit 52*8/3 = 138.
			int weight = getWeightFromHeight(hValue);
			sb_weight.setMax(weight*8/3);
			if (birthDate != null) {
				dateText.setText(birthDate);
			}
			// Listeners are attached only after the bars have their stored progress, so loading
			// does not pass through them.
			getHeightValues();
			getWeightValues();
			// Attached after the stored sex is checked, so that initial check does not mark the
			// form as changed.
			radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					hasChange = true;
					switch (checkedId) {
						case R.id.radio_female:
							sexId = 0;
							break;
						case R.id.radio_male:
							sexId = 1;
							break;
						default:
							break;
					}
				}
			});

		}
	}


	private void getWeightValues() {
		// Every progress change, including one caused by setMax, updates the label in the current
		// unit and sets hasChange; wValue is only updated when a touch ends.
		sb_weight.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int valuesW = seekBar.getProgress();
				if(currentUnitType == 0) {
					weight_values.setText(valuesW + "");
				} else {
					String valueConvert = DateUtils.getTwoPoint((float)UnitConvert.kgTolb(valuesW));
					weight_values.setText(valueConvert);
				}
				hasChange = true;
				Log.e(TAG, "getWeightValues 当前单位制式："+currentUnitType+"值："+progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				wValue = seekBar.getProgress();
			}
		});
	}

	private void getHeightValues() {
		// Labels the height in the current unit, sets hasChange and records hValue when a touch
		// ends.
		sb_height.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int value = seekBar.getProgress();
				Log.e(TAG, "getHeightValues 当前单位制式："+currentUnitType+"值："+progress);
				if(currentUnitType == 0) {
					heightValue.setText(value + "");
				} else {
					// 公制 转 英制 cm -->  cm inch
					String valueConvert = UnitConvert.metricToInch(progress, true);
					heightValue.setText(valueConvert);
				}
				hasChange = true;
				// The weight maximum is reset only while the current weight progress is below the
				// new height-based limit, with a floor of 8; for example progress 5 gives limit
				// (int)(5 * ratio) = 1, so 1*8/3 = 2 and the maximum becomes 8.
				int weight = getWeightFromHeight(progress);
				int weightValues = sb_weight.getProgress();
				if(weightValues < (weight*8/3)) {
					sb_weight.setMax((weight * 8) / 3);
					if (sb_weight.getMax() < 8) {
						sb_weight.setMax(8);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				hValue = seekBar.getProgress();
			}
		});
	}

	public void showUpdateName(String name) {
		// The field takes one line of at most 16 characters; OK stores the trimmed text in the
		// label, which save and onPause later read back into thisName.
		final ContainsEmojiEditText ed = new ContainsEmojiEditText(getContext());
		ed.setMaxLines(1);
		ed.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
		ed.setText(name);

		new android.support.v7.app.AlertDialog.Builder(getContext()).setTitle(getString(R.string.update_name)).setView(ed)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// hasChange is set even when an empty name is rejected; the save button
						// then stops at its own empty-name check.
						hasChange = true;
						String nameStr = ed.getText().toString();
						if (nameStr.isEmpty() || nameStr.trim().isEmpty()) {
							ToastManage.showToast(getContext(), getString(R.string.name_null), Toast.LENGTH_SHORT);
						} else {
							tvPSUserName.setText(saveStrInnerSpace(nameStr));
						}

					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
		// Run 100 ms later, after show() has been called, so the field takes focus with the cursor
		// after the existing text.
		ed.postDelayed(new Runnable() {

			@Override
			public void run() {
				ed.requestFocus();
				ed.setSelection(ed.getText().length());
			}
		}, 100);
	}

	/**
	 * 立即替换空格符方法
	 */
	public String saveStrInnerSpace(String str) {
		// Empty or null input is returned as is; otherwise outer whitespace is trimmed and each
		// newline becomes a space, so " a\nb " becomes "a b" while inner spaces are kept.
		if (TextUtils.isEmpty(str))
			return str;

		str = str.trim().replace("\n", " ");

		while (str.startsWith(" ")) {
			str = str.substring(1, str.length()).trim();
		}

		while (str.endsWith(" ")) {
			str = str.substring(0, str.length() - 1).trim();
		}

		return str;
	}

	private void showChooseDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getString(R.string.choice_head_portrait));
		// Item 0 captures with the camera and item 1 picks from the gallery; both crop with
		// getBuilder into the file from getPhotoUri.
		builder.setItems(new String[] { getString(R.string.photograph), getString(R.string.album) }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					getTakePhoto().onPickFromCaptureWithCrop(getPhotoUri(), getBuilder());
				}
				if (which == 1) {
					getTakePhoto().onPickFromGalleryWithCrop(getPhotoUri(), getBuilder());
				}
			}
		});
		builder.show();
	}

	/**
	 * Side effects: imageUrl and picName are set from the current time, and the SD directory is
	 * created if missing. The returned file URI points at SDPATH plus picName plus ".JPEG".
	 */
	private Uri getPhotoUri() {
		File file = null;

		String state = Environment.getExternalStorageState();
		String path=Constants.SDPATH;
		SimpleDateFormat format = Utils.setSimpleDateFormat("yyyyMMddhhmmss");
		String name = format.format(new Date());
		if(!FileUtils.isFileExist("")){
			try {
				FileUtils.createSDDir("");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		imageUrl = Constants.SDPATH+name+".JPEG";
		picName=format.format(new Date());

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File tempPath = new File(path);
			if (!tempPath.exists()) {
				tempPath.mkdirs();
			}
			file = new File(path + picName + ".JPEG");
		}
		return Uri.fromFile(file);
	}

	@NonNull
	private CropOptions getBuilder() {
		CropOptions.Builder builder=new CropOptions.Builder();
		builder.setOutputX(480).setOutputY(480);
		builder.setAspectX(480).setAspectY(480);
		builder.setWithOwnCrop(false);
		return builder.create();
	}

	private CropOptions getCropOptions() {
		CropOptions.Builder builder=new CropOptions.Builder();
		builder.setAspectX(480).setAspectY(480);
		builder.setWithOwnCrop(false);
		return builder.create();
	}

	/**
	 * Camera capture into external storage /tempImage/ under a millisecond name; SDK M and below
	 * pass a file URI, newer SDKs a URI from TUriParse. The result returns as TAKE_PICTURE.
	 */
	public void photo() {
		try {
			// 拍照
			Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			// 获取SD卡可用状态
			String state = Environment.getExternalStorageState();
			// 临时图片目录
			String path = Environment.getExternalStorageDirectory().getPath() + "/tempImage/";
			File file = null;
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				File tempPath = new File(path);
				// 如果文件存储的路径不存在则创建
				if (!tempPath.exists()) {
					tempPath.mkdirs();
				}
				// 拍照第三个参数格式为当前路径+当前时间的字符串（精确到毫秒）
				file = new File(path + System.currentTimeMillis() + ".JPEG");
			}
			if (file != null) {
				this.path = file.getPath();
				//获取7.0 适配的 拍完图片返回路径
				if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.M){
					photoUri = Uri.fromFile(file);
				}else{
					photoUri = TUriParse.getUriForFile(this, file);
				}

				Log.e("=====","获取到的图片地址 ："+photoUri);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intent, TAKE_PICTURE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 通过图片选择库区分两个返回值
		getTakePhoto().onActivityResult(requestCode, resultCode, data);
		// Request codes used by the helper fall through this switch unless they equal one of the
		// three codes below.
		switch (requestCode) {
		case TAKE_PICTURE:
			// The captured photo is sent straight to cropping, and the returned timestamp becomes
			// picName.
			picName = startPhotoZoom(photoUri,1);
			break;
		
		case RESULT_LOAD_IMAGE:
			// An intent whose toString is exactly "Intent {  }" is treated as carrying no picked
			// image.
			if (data != null && !data.toString().equals("Intent {  }")) {
				// 获得图片的uri
				Uri uri = data.getData();
				if (uri != null) {
					picName = startPhotoZoom(uri,2);
				}
			}
			break;
		case CUT_PHOTO_REQUEST_CODE:
			// The crop app wrote its output to imageUrl, set by startPhotoZoom; it is framed,
			// saved as picName, and uploaded only when online and the file exists.
			if (data != null) {
				if(imageUrl!=null){
					Bitmap framedPhoto=ImageCacheUtils.createFramedPhoto(480,480,ImageCacheUtils.getLoacalBitmap(imageUrl),(int)(1.6f*dp));
					FileUtils.saveBitmap(framedPhoto,picName);
					File file = new File(Constants.SDPATH, picName+".JPEG");
					Log.e(TAG, "图片------------" + file);
					if(NetWorkUtils.isConnect(getContext())){
						if(file.exists()){
							newBitmap = ImageCacheUtils.toRoundBitmap(framedPhoto);
							Log.e(TAG,"上传头像至服务器!"+file);
							uploadUserIcon(file);
						}
					}else {
						ToastManage.showToast(getContext(), R.string.network_errors, Toast.LENGTH_LONG);
					}
				}else {
					Log.e(TAG,"返回裁剪图片URl出错....");
				}
			}
			break;
		}
	}

	@Override
	public void takeSuccess(TResult result) {
		Log.e(TAG, "takeSuccess: " + result + "  :"+result.getImages().size());
		Log.i(TAG,"takeSuccess："+result.getImage().getCompressPath());

		Bitmap framedPhoto=ImageCacheUtils.createFramedPhoto(480,480,ImageCacheUtils.getLoacalBitmap(result.getImage().getOriginalPath()),(int)(1.6f*dp));
		FileUtils.saveBitmap(framedPhoto,picName);
		File file = new File(Constants.SDPATH, picName+".JPEG");
		Log.e(TAG, "图片------------" + file);
		if(NetWorkUtils.isConnect(getContext())){
			if(file.exists()){
				newBitmap = ImageCacheUtils.toRoundBitmap(framedPhoto);
				Log.e(TAG,"上传头像至服务器!"+file);
				uploadUserIcon(file);
			}
		}else {
			ToastManage.showToast(getContext(), R.string.network_errors, Toast.LENGTH_LONG);
		}
	}

	@Override
	public void takeFail(TResult result, String msg) {
		Log.e(TAG, "takeFail: " + result + "  msg=" + msg);
	}

	@Override
	public void takeCancel() {
		Log.e(TAG, "takeCancel: ");
	}

	/**
	 * Builds a system crop intent for a 1:1, 480x480 JPEG written to a new timestamped file at
	 * imageUrl. It returns that timestamp for the caller to keep as picName, or null if creating
	 * the directory throws.
	 */
	private String startPhotoZoom(Uri uri,int caseid) {
		Log.e(TAG, "startPhotoZoom():uri:" + uri);
		Uri uritempFile;
		try {
			String name = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
			if(!FileUtils.isFileExist("")){
				FileUtils.createSDDir("");
			}
			imageUrl=Constants.SDPATH+name+".JPEG";

			Intent intent = new Intent("com.android.camera.action.CROP");
			// caseid 2 only sets a file URI for the output. Other ids on SDK M and below use the
			// given uri as input and a file URI as output; above M both input and output are the
			// content URI for imageUrl.
			if(caseid==2){
				uritempFile = Uri.fromFile(new File(imageUrl));
			}else {
				if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.M){
					uritempFile = Uri.fromFile(new File(imageUrl));
					intent.setDataAndType(uri, "image/*");
				}else{
					uritempFile = TUriParse.getUriForFile(this, new File(imageUrl));
					intent.setDataAndType(uritempFile, "image/*");
				}
			}
			// Read and write grants let the crop activity open content URIs passed in the intent.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			// crop为true是设置在开启的intent中设置显示的view可以剪裁
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX,outputY是剪裁图片的宽高
			intent.putExtra("outputX", 480);
			intent.putExtra("outputY", 480);
			intent.putExtra("scale", true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

			intent.putExtra("noFaceDetection", false);
			intent.putExtra("return-data", false);
			// The cropped result comes back under CUT_PHOTO_REQUEST_CODE.
			startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
			return name;
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return null;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.imageView_menu_user_icon:// 头像设置
			// The avatar needs a network connection. A denied camera permission shows the settings
			// dialog, and the chooser still opens after it.
			if (NetWorkUtils.isConnect(getContext())) {
				if(Tools.getPermissionDenied(getContext(), Manifest.permission.CAMERA)){
					Tools.showSettingsDialog(getContext(), getContext().getString( R.string.permission_camera),this);
				}
				showChooseDialog();
			} else {
				ToastManage.showToast(getContext(), R.string.network_errors, Toast.LENGTH_LONG);
			}
			break;
		case R.id.save_personal_info:
			// Checks run in order: something changed, non-empty name, positive height, positive
			// weight, then a birthday giving an age above 0; the first failure shows a toast and
			// stops.
			if(!hasChange){
				ToastManage.showToast(getContext(),getString(R.string.msg_not_change),Toast.LENGTH_SHORT);
				return;
			}
			editor = loginPreferences.edit();
			thisName = tvPSUserName.getText().toString();
			
				if(thisName == null || thisName.equals("")){
					ToastManage.showToast(getContext(), getString(R.string.name_null),Toast.LENGTH_SHORT);
					return;
				}
			if(hValue<=0){
				ToastManage.showToast(getContext(),getString(R.string.height_null),Toast.LENGTH_SHORT);
				return;
			}
			if(wValue<=0){
				ToastManage.showToast(getContext(),getString(R.string.weight_null),Toast.LENGTH_SHORT);
				return;
			}
			String sp_birth = loginPreferences.getString("birth", "");
			if(sp_birth == null && sp_birth.equals(birthDate)){
				ToastManage.showToast(getContext(),getString(R.string.birthday_null),Toast.LENGTH_SHORT);
			}else{
				// The pattern "yyyy-MM-dd" also parses the shorter "1990-3-5" form that the
				// pickers write; a parse failure shows the birthday toast and stops the save.
				if (birthDate != null) {
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						Date date = sdf.parse(birthDate);
						age = DateUtils.getAge(date);
						System.out.println("计算年龄结果："+age);
						if(age <= 0){
							ToastManage.showToast(getContext(), R.string.user_age_illegal, Toast.LENGTH_LONG);

							return;
						}
						// Birth and age go into this editor, but nothing here commits it;
						// preferences are written only in the handler after a successful reply.
						editor.putString("birth", birthDate);
						editor.putInt("age", age);
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG,"生日格式不规范");
						ToastManage.showToast(getContext(),getString(R.string.birthday_null),Toast.LENGTH_SHORT);
						return;
					}
				}
				try {
					changeNetWorkUserInfoData();
					Log.e(TAG,"++++++++++++++++++++去保存信息至服务器");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.ll_set_birthday:
			// birthDate holds three numeric parts joined by "-"; none yet opens the picker at today.
			// Month is turned to 0-based for the picker, so "1990-3-5" opens at March 5.
			String s = TextUtils.isEmpty(birthDate) ? new SimpleDateFormat("yyyy-M-d").format(new Date()) : birthDate;
			String[] datas = s.split("-");

			int year = Integer.parseInt(datas[0]);
			int month = Integer.parseInt(datas[1]) - 1;
			int day = Integer.parseInt(datas[2]);
			// In both branches the picked month is turned back to 1-based, and birthDate is
			// updated before checkDate, which only decides whether the label shows the date.
			if (Tools.isSumsung()){
				DatePickerDialog datePickerDialog = new DatePickerDialog(PersonalSettingActivity.this, R.style.SpecialDatePicker, new OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker picker, int pickedYear, int pickedMonth, int pickedDay) {
						String newDate = pickedYear + "-" + (pickedMonth + 1) + "-" + pickedDay;
						// The Samsung branch uses a styled, non-cancelable dialog and runs
						// checkDate even when the date is unchanged.
						if (!newDate.equals(birthDate)) {
							hasChange = true;
							birthDate = pickedYear + "-" + (pickedMonth + 1) + "-" + pickedDay;
						}
						if(checkDate(pickedYear,pickedMonth,pickedDay)) {
							dateText.setText(birthDate);
						}
					}
				}, year, month, day);
				datePickerDialog.setTitle(R.string.birthday);
				datePickerDialog.setCancelable(false);
				datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
				datePickerDialog.show();
		}else{

			// The other branch acts only when the picked date differs from birthDate.
			new DatePickerDialog(getContext(), new OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
					String newDate = year + "-" + (month+1) + "-" + dayOfMonth;
					Log.e(TAG,newDate);
					if (!newDate.equals(birthDate)) {
						hasChange = true;
						birthDate = year + "-" + (month+1) + "-" + dayOfMonth;
						if(checkDate(year,month,dayOfMonth)) {
							dateText.setText(newDate);
						}
					}
				}

			}, year, month, day).show();
			}
		}
	}
	/**
	 * Computed on save from birthDate; it becomes byte 1 of the bracelet packet.
	 */
	int age = 0;

	@Override
	public void onPause() {
		super.onPause();
		Log.e(TAG,"onPause(),保存用户信息 到全局变量");
		// Marks the pause and captures the name label so onResume can put both back.
		onPauseFlag=true;
		thisName = tvPSUserName.getText().toString();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.e(TAG,"onStop()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy()");
	}

	/**
	 * 请求网络更改用户信息
	 * 
	 * @throws UnsupportedEncodingException
	 */
	private void changeNetWorkUserInfoData() throws UnsupportedEncodingException {
		// Offline shows a toast and leaves hasChange set. Online, each value is appended as a path
		// segment and only the name is URL-encoded, so "Ann Lee" becomes "Ann+Lee"; the reply
		// comes back to the handler as what 10002.
		if (NetWorkUtils.isConnect(getContext())) {
			if (landingLoadDialog == null)
				landingLoadDialog = new SpotsDialog(getContext());
			landingLoadDialog.show();

			StringBuilder urlBuffer = new StringBuilder();
			urlBuffer.append(Constants.STRDOMAIN).append("index.php?s=Api/User/user_modify");
			urlBuffer.append("/mid/").append(mid).append("/name/").append(URLEncoder.encode(thisName, "utf-8")).append("/sex/").append(sexId)
					.append("/birth/").append(birthDate).append("/weight/").append(wValue).append("/height/").append(hValue).append("/goal/").append(goal);
			Log.e(TAG, "服务器" + urlBuffer.toString());

			HTTPController controller = HTTPController.getInstance();
			controller.open(getContext());
			controller.getNetworkStringData(urlBuffer.toString(), handler, 10002);
			// Cleared as soon as the request is sent; the server reply arrives later through the
			// handler. Offline, the edits stay to be saved.
			hasChange=false;
		} else {
			ToastManage.showToast(getContext(), R.string.network_errors, Toast.LENGTH_LONG);
		}
	}

	private void uploadUserIcon(File file) {
		// The URL carries mid and ends with "&"; the handler's case 1 deals with the upload reply.
		if (landingLoadDialog == null)
			landingLoadDialog = new SpotsDialog(getContext());
		landingLoadDialog.show();

		HTTPController controller = HTTPController.getInstance();
		String urlBuffer = Constants.STRDOMAIN + "index.php?s=Api/User/user_face_upload" + "/mid/" + mid+"&";
		Log.e(TAG, " ...................." + urlBuffer);
		controller.upload(urlBuffer, file, handler);

	}

	/**
	 * Messages arrive on the main thread. A body of "-1" means the request failed, otherwise it is
	 * JSON whose "msg" field holds the result code.
	 */
	public Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (landingLoadDialog != null)
				landingLoadDialog.dismiss();

			switch (msg.what) {
			case 1:// 上传头像 返回结果
				DialogUtils.cancel();
				String results = msg.obj.toString();// 返回的数据
				if (!results.equals("-1")) {
					try {
						JSONObject jsonObject = new JSONObject(results);
						String code1 = jsonObject.getString("msg");
						if (code1.equals("0")) {
							// Only now does the avatar count as saved: the path is stored as
							// "face" and the rounded bitmap replaces the icon.
							PreferencesUtils.putString(getContext(),"loginbase", "face", imageUrl!=null?imageUrl:null);
							userImg.setImageBitmap(newBitmap);
							ivUserIcon.setImageBitmap(newBitmap);
							hasChange=true;
							ToastManage.showToast(getContext(), getString(R.string.icon_save_success), Toast.LENGTH_SHORT);
							File dir = new File(Constants.SDPATH);
							if (dir.exists() && dir.isDirectory()) {
								if (dir.listFiles().length > 1) {
									for (int i = 0; i < dir.listFiles().length; i++) {
										dir.listFiles()[i].getAbsolutePath().equals(imageUrl);
									}
									Log.e(TAG, "__________________已删除所有其他头像文件！");
								}
							}

						} else {
							ToastManage.showToast(getContext(), getString(R.string.icon_save_error), Toast.LENGTH_LONG);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastManage.showToast(getContext(), R.string.net_errors, Toast.LENGTH_LONG);
				}
				break;
			case 10002:// 请求服务器，改变信息 返回结果
				String result = msg.obj.toString();
				if (!result.equals("-1")) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String code1 = jsonObject.getString("msg");

						// Success needs "msg" equal to "0" and "flag" equal to "Success"; only
						// then are name, sex, metric height and weight, and birth committed.
						if (code1.equals("0") && jsonObject.get("flag").toString().equals("Success")) {
							editor = loginPreferences.edit();
							tvUserName.setText(thisName);
							editor.putString("userName", thisName);
							editor.putInt("sex", sexId);
							if(currentUnitType == 0) {
								editor.putInt("height", hValue);
								editor.putInt("weight", wValue);
							} else {
								editor.putInt("height", hValue);
								editor.putInt("weight", wValue);
							}
							Log.e(TAG,"++++++++++++数据：高："+hValue+" 重:"+wValue);
							editor.putString("birth", birthDate);
							editor.commit();
							//同步数据至手环
							bleSP = getSharedPreferences("connDevice", Context.MODE_PRIVATE);
							isConnDevice = bleSP.getBoolean("connected", false);
							boolean sendEnable = false;
							if(BluetoothUartService.instance != null && isConnDevice){
								// Packet layout: sex, age, height in cm and weight in kg take one
								// byte each (low 8 bits), then goal in 4 bytes, low byte first;
								// goal 10000 (0x2710) gives 0x10, 0x27, 0, 0. It is sent with
								// command byte 0x04.
								byte [] data = new byte[8];
								data[0] = (byte) sexId;
								data[1] = (byte) age;
								data[2] = (byte) hValue;
								data[3] = (byte) wValue;
								data[4] = (byte) (goal & 0xff);
								data[5] = (byte) (goal >> 8);
								data[6] = (byte) (goal >> 16);
								data[7] = (byte) (goal >> 24);
								int datalen = data.length;

								if(BluetoothUartService.instance != null) {
									sendEnable = BluetoothUartService.instance.uart_data_send((byte) 0x04,data, datalen);
								}
							}
							// The server save has already succeeded here; the toast only tells
							// whether the bracelet send also succeeded.
							if(sendEnable){

								Log.e(TAG,"________________用户信息（APP 和 手环）修改成功！");
								ToastManage.showToast(getContext(), getString(R.string.save_data_success_service), Toast.LENGTH_SHORT);
							}else{
								Log.e(TAG,"________________用户信息（APP）修改成功！蓝牙设置失败！");
								ToastManage.showToast(getContext(), getString(R.string.save_data_success_service_bracelet), Toast.LENGTH_SHORT);
							}
						} else if(code1.equals("1")) {
							ToastManage.showToast(getContext(),getString(R.string.save_error_data), Toast.LENGTH_LONG);
						} else if (code1.equals("2")) {
							ToastManage.showToast(getContext(),getString(R.string.save_error_user_login_error), Toast.LENGTH_LONG);
						} else if (code1.equals("3")) {
							ToastManage.showToast(getContext(),getString(R.string.save_error_goal), Toast.LENGTH_LONG);
						} else if (code1.equals("504")) {
							// 504: no toast
						} else {
							ToastManage.showToast(getContext(),getString(R.string.save_error_goal), Toast.LENGTH_LONG);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					ToastManage.showToast(getContext(), R.string.net_errors, Toast.LENGTH_LONG);
				}
				break;
			default:
				break;
			}
		}

	};
	/**
	 * 根据生日日期检查是否是在这之前
	 */
	private boolean checkDate(int kYear, int kMonth, int kDay){

		Log.e("选择生日","setBirthdayStr = " + birthDate);
		Time time = new Time();
		time.setToNow();

		// Returns true when the date is not after today; kMonth is 0-based like Time.month. For a
		// date in the current year and month, a day after today fails, and any later month or year
		// fails too.
		if(kYear <= time.year &&( kYear != time.year || (kYear == time.year && kMonth <= time.month))
				&& (kYear != time.year || (kYear == time.year && kMonth != time.month) || (kMonth == time.month && kDay <= time.monthDay))) {
			return true;
		}
		// A rejected date only shows this toast; the caller has already stored it in birthDate.
		Toast.makeText(getApplicationContext(), R.string.date_error, Toast.LENGTH_SHORT).show();
		return false;
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// The stored invokeParam lets PermissionManager continue the photo action that waited for
		// this permission result.
		PermissionManager.handlePermissionsResult(this, PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults), invokeParam, this);
	}

	@Override
	public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
		// Checks the permission for the method the helper is about to run; on WAIT the parameter
		// is kept for onRequestPermissionsResult, and the type is returned either way.
		PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
		if (PermissionManager.TPermissionType.WAIT.equals(type)) {
			this.invokeParam = invokeParam;
		}
		return type;
	}
}
