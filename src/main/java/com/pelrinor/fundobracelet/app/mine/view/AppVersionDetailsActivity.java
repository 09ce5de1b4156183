/*
 * Shows three version lines in one TextView and is opened by long-pressing the app icon on
 * AboutActivity.
 */
package com.pelrinor.fundobracelet.app.mine.view;

import android.os.Bundle;
import android.widget.TextView;

import com.pelrinor.base.BaseActivity;
import com.pelrinor.fundobracelet.R;
import com.pelrinor.utils.Tools;

/**
 *  展示详细版本信息
 */
public class AppVersionDetailsActivity extends BaseActivity {
    private TextView txAppVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_version_details);

        txAppVersion = (TextView) findViewById(R.id.id_tx_app_details);

        String testVersionName = "V" + Tools.getVerName(this);
        int appCode = Tools.getVerCode(this);
        // The AppVersionName line is a fixed literal and does not follow the installed package.
        // AppCode and TestVersionName are read from the package at runtime.
        String details = "AppVersionName：" + "V2.2.8" +
                " \n" + "AppCode：" + appCode +
                "\n" + "TestVersionName：" + testVersionName;
        txAppVersion.setText(details);
    }

    @Override
    public void initView() {

    }

    @Override
    public String initChild() {
        return null;
    }
}
