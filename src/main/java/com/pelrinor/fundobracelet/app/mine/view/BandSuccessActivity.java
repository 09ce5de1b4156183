/*
 * Shows a bind-success web page behind a loading dialog. onCreate must call initView before
 * setListener, because setListener attaches the web clients and the back listener to the views
 * that initView looks up. initVariable shows the dialog, and webChromeClient dismisses it once
 * progress reaches 100.
 */
package com.pelrinor.fundobracelet.app.mine.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrinor.base.BaseActivity;
import com.pelrinor.fundobracelet.R;
import com.pelrinor.utils.LoadingDialog;

public class BandSuccessActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backTv;
	private TextView titleTv;
	private WebView webView;
	private LoadingDialog mDialog;

	WebChromeClient webChromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The dialog is dismissed only once: it is set to null, so later pages that reach 100
			// skip this step.
			if (newProgress == 100) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
					mDialog = null;
				}
			}
		}

	};
	WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link loads inside this same WebView, and returning true keeps the system from
			// handling it.
			view.loadUrl(url);
			return true;
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone_success);
		initView();
		initVariable();
		setListener();
	}

	private void setListener() {
		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(webViewClient);
		backTv.setOnClickListener(this);
	}

	private void initVariable() {
		mDialog = new LoadingDialog(this, getString(R.string.progress_dialog_message));
		mDialog.show();
		// The dialog is cancelable, so the user can close it before the page finishes loading.
		mDialog.setCancelable(true);
	}

	@Override
	public void initView() {
		webView = (WebView) findViewById(R.id.webwiew);
		titleTv = (TextView) findViewById(R.id.title_tv);
		backTv = (ImageView) findViewById(R.id.back_tv);

		titleTv.setText(R.string.bind_success);
		WebSettings webSettings = webView.getSettings();
		// File access, JavaScript, script-opened windows, zoom buttons and DOM storage are all
		// switched on for the loaded page.
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);//支持js
		webSettings.setBuiltInZoomControls(true);//设置显示缩放按钮
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持js弹窗
		webSettings.setLoadsImagesAutomatically(true); // 设置是否自动加载网络图片
		webSettings.setDomStorageEnabled(true);
		webView.loadUrl("http://portal.example/group_activity/LoaderPage/index.html?fromApp=2");
	}

	@Override
	public String initChild() {
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The back image only closes this screen.
			case R.id.back_tv:
				finish();
				break;
		}
	}
}
