/*
 * Shows the user header of the profile screen. With a non-empty mid in "loginbase" it inflates the
 * logged-in layout with avatar and name. Otherwise it inflates the logged-out layout, where two
 * texts open login and registration. onStart fills in the name and, unless storage permission was
 * denied, draws the avatar from the local path stored under "face". If that file can't be decoded,
 * it downloads the image by "headName"; the handler saves the returned string as "face" for a
 * later onStart to show.
 */
package com.pelrinor.fundobracelet.app.mine.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrinor.dialog.SpotsDialog;
import com.pelrinor.fundobracelet.R;
import com.pelrinor.utils.Constants;
import com.pelrinor.utils.HTTPController;
import com.pelrinor.utils.ImageCacheUtils;
import com.pelrinor.utils.NetWorkUtils;
import com.pelrinor.utils.PreferencesUtils;
import com.pelrinor.utils.ToastManage;
import com.pelrinor.utils.Tools;
import com.umeng.analytics.MobclickAgent;

public class LoginStateFragment extends Fragment implements View.OnClickListener {
	/**
	 * RequestPicName and REQUEST_CODE are both 1: the first tags the avatar download reply, the
	 * second the settings activity request.
	 */
	private final int RequestPicName=1;
	private static final int REQUEST_CODE = 1;
	public static final String TAG = LoginStateFragment.class.getName();
	private SharedPreferences mPreferences;
	private View mLoginview;
	private TextView mTvUserName, mTvUserName1, mTvUserName2;
	private ImageView mIvUserIcon, mIvUserEdit;
	private String mid,face;
	/**
	 * Screen density, used to size the avatar frame: 1.6 at density 3.0 gives (int) 4.8 = 4
	 * pixels.
	 */
	private float dp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mPreferences = getActivity().getSharedPreferences("loginbase", Context.MODE_PRIVATE);
		dp = getResources().getDisplayMetrics().density;
		mid = mPreferences.getString("mid", "");
		 face = mPreferences.getString("face", null);
		
		Log.e(TAG,"头像地址 face:"+face);
		if (!"".equals(mid)) {
			mLoginview = inflater.inflate(R.layout.activity_login_already_state, null);
			// The edit button is looked up in the host activity's views, not in the inflated
			// layout. It must therefore already exist in the activity when onCreateView runs.
			mIvUserEdit = (ImageView) getActivity().findViewById(R.id.iv_user_edit);
			// A missing "loginIdentity" reads as "0", which keeps the edit button active.
			if (mPreferences.getString("loginIdentity", "0").equals("3")) { // 该登录身份不显示编辑按键
				mIvUserEdit.setVisibility(View.GONE);
			} else {
				mIvUserEdit.setOnClickListener(this);
			}
			mIvUserIcon = (ImageView) mLoginview.findViewById(R.id.imageView_menu_user_icon);
			mTvUserName = (TextView) mLoginview.findViewById(R.id.textview_menu_user_name);
		} else {
			mLoginview = inflater.inflate(R.layout.activity_login_not_state, null);
			// Only the logged-out layout sets these two views, and only the logged-in one sets
			// mIvUserIcon and mTvUserName; later code checks for null where it touches them.
			mTvUserName1 = (TextView) mLoginview.findViewById(R.id.textview_menu_user_name1);
			mTvUserName2 = (TextView) mLoginview.findViewById(R.id.textview_menu_user_name2);
			mTvUserName1.setOnClickListener(this);
			mTvUserName2.setOnClickListener(this);
		}
		return mLoginview;
	}

	@Override
	public void onStart() {
		super.onStart();
		String mUserName = mPreferences.getString("userName", "");
		if (mUserName != null && !mUserName.equals("")) {
			if (mTvUserName != null) {
				mTvUserName.setText(mUserName);
			}
		}

		// Only write-external-storage is checked. If it was denied, a settings dialog is shown
		// instead and the avatar is not loaded.
		boolean pD = Tools.getPermissionDenied(getContext(),PERMISSIONS[0]);
		if(pD){
			Tools.showSettingsDialog(getContext(), getContext().getString(R.string.permission_storage), getActivity());
		}else{
			setHeadPortrait();
		}
	}
	
	// 需要进行检测的权限数组
    static final String[] PERMISSIONS = new String[]{
    		Manifest.permission.WRITE_EXTERNAL_STORAGE};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_user_edit:
			if (mid != null && mid != "") {
				Intent Idt = new Intent(getActivity(), PersonalSettingActivity.class);
				startActivityForResult(Idt, REQUEST_CODE);
			}
			break;
		
		case R.id.textview_menu_user_name1:
			Intent Intent1 = new Intent(getActivity(), LoginActivity.class);
			startActivity(Intent1);
			break;
		case R.id.textview_menu_user_name2:
			Intent Intent2 = new Intent(getActivity(), RegisteredActivity.class);
			startActivity(Intent2);
			break;
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The name is refreshed whenever the result code is 1; requestCode is not compared.
		if (resultCode == REQUEST_CODE) {
			SharedPreferences mSharedPreferences = getActivity().getSharedPreferences("loginbase", Context.MODE_PRIVATE);
			mTvUserName.setText(mSharedPreferences.getString("userName", ""));
		}
	}

    /**
     * 设置头像
     */

    private void setHeadPortrait() {

        face = mPreferences.getString("face", null); // 判断本地是否已有头像
        // With no stored "face", nothing happens, not even a download.
        if (face != null) {
            Bitmap mPhoto = ImageCacheUtils.getLoacalBitmap(face);// 获得本地图片
            if (mPhoto != null) {
                // The photo is framed at 480x480 with a border from dp, then cut into a circle; a
                // null at any step leaves the current image unchanged.
                mPhoto = ImageCacheUtils.createFramedPhoto(480, 480, mPhoto, (int) (1.6f * dp));// 获取相框头像
                if (mPhoto != null) {
                    Bitmap bmRound = ImageCacheUtils.toRoundBitmap(mPhoto);// 转圆形图片显示
                    if (bmRound != null) {
                        if (mIvUserIcon != null) {
                            mIvUserIcon.setImageBitmap(bmRound);
                        }
                    }
                }
            } else {
                // The download runs only when the local decode returned null and a network is
                // connected; offline, a toast is shown instead.
                if (NetWorkUtils.isConnect(getContext())) {
                    String headName = mPreferences.getString("headName", "");
                    String imageUrl = Constants.STRDOMAIN + "Public/face/big/";
                    HTTPController mHttpController = HTTPController.getInstance();
                    mHttpController.open(getContext());
                    // For example, a headName of "a.jpg" requests STRDOMAIN +
                    // "Public/face/big/a.jpg", and the reply is tagged RequestPicName.
                    mHttpController.downloadImage(imageUrl + headName, handler, RequestPicName, "head");
                    Log.e(TAG,"LoginStateFragment  请求头像");
                } else {
                    ToastManage.showToast(getContext(), R.string.network_connection_no);
                }
            }
        }
    }

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (landingLoadDialog != null) {
				landingLoadDialog.dismiss();
			}
			switch (msg.what) {
				case RequestPicName: // 请求头像

					String data = msg.obj.toString();
					if (data != null) {
						// "-1" is treated as a failed download and ignored. Any other string is
						// saved as "face", but the avatar is redrawn only on the next
						// setHeadPortrait call.
						if (!data.equals("-1")) {
							PreferencesUtils.putString(getContext(), "loginbase", "face", data);
						}
					}
					break;
                default:
                    break;
			}
		}
	};

	/** 加载自定义对话框 */
	private SpotsDialog landingLoadDialog = null;

	@Override
	public void onResume() {
		super.onResume();
		// 友盟页面统计
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

}
