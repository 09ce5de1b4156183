/*
 * Shows a URL in a full-screen WebView with JavaScript on. launch is the entry point; it passes
 * the URL as the "url" extra, which onCreate reads.
 */
package com.server.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * An ad's page, in the app.
 */
public class YdH5Activity extends Activity {

	public static void launch(Context context, String url) {
		// NEW_TASK lets callers that are not activities, such as an application context, start it.
		context.startActivity(new Intent(context, YdH5Activity.class).putExtra("url", url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView page = new WebView(this);
		// A plain WebViewClient keeps links that are followed inside this view instead of handing
		// them to another app.
		page.setWebViewClient(new WebViewClient());
		page.getSettings().setJavaScriptEnabled(true);
		setContentView(page);
		page.loadUrl(getIntent().getStringExtra("url"));
	}
}
