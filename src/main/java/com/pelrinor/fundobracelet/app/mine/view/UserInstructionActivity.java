/*
 * Shows the app's user instructions from a bundled HTML asset in a WebView under a translucent
 * status and navigation bar. The file is picked from the device language and country, and the back
 * icon closes the screen.
 */
package com.pelrinor.fundobracelet.app.mine.view;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelrinor.base.BaseActivity;
import com.pelrinor.fundobracelet.R;
import com.pelrinor.utils.Tools;

public class UserInstructionActivity extends BaseActivity {

    private WebView mWebView;//用户使用说明
    private TextView titleTextView;//标题

    public static final String TAG = UserInstructionActivity.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registerdealdetail);

        mWebView = (WebView) findViewById(R.id.webwiew_useragreement);
        titleTextView = (TextView) findViewById(R.id.id_title);
        titleTextView.setText(getString(R.string.instructions));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        WebSettings mWebSettings = mWebView.getSettings();
        // JavaScript is turned on before any page loads, so the chosen asset can run its scripts.
        mWebSettings.setJavaScriptEnabled(true);

        // Simplified Chinese needs both language "zh" and country "CN"; the next branch takes the
        // traditional page, "it" takes Italian, and every other locale falls back to the US page.
        if (Tools.getLanguage().equals("zh") && Tools.getCountry().equals("CN")) {
            mWebView.loadUrl("file:///android_asset/use_instruction_ZH.htm");
        } else if (Tools.getLanguage().equals("zh") && (Tools.getCountry().equals("TW"))
                || Tools.getCountry().equals("HK")) {
            mWebView.loadUrl("file:///android_asset/use_instruction_ZH-rTW.htm");
        } else if (Tools.getLanguage().equals("it")) {
            mWebView.loadUrl("file:///android_asset/use_instruction_IT.htm");
        } else {
            mWebView.loadUrl("file:///android_asset/use_instruction_US.htm");
        }

        // The back icon only finishes this activity.
        findViewById(R.id.imageview_registered_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initView() {

    }

    @Override
    public String initChild() {
        return TAG;
    }

}
