/*
 * Shows the agreement page from the app's assets in a WebView under a fixed title, and the back
 * image closes the screen.
 */
package com.pelrinor.fundobracelet.app.mine.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelrinor.base.BaseActivity;
import com.pelrinor.fundobracelet.R;

/**
 * The user agreement that registration asks the user to accept.
 */
public class RegisterDealDetailActivity extends BaseActivity {
	/**
	 * The full class name, returned by initChild.
	 */
	public static final String TAG = RegisterDealDetailActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registerdealdetail);
		initView();
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.id_title)).setText(R.string.user_agreement);
		((WebView) findViewById(R.id.webwiew_useragreement)).loadUrl("file:///android_asset/user_agreement.htm");
		findViewById(R.id.imageview_registered_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	public String initChild() {
		return TAG;
	}
}
