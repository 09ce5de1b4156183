/*
 * Shows the guide layout. Its start button opens MainActivity and finishes this activity, so
 * pressing Back on the main screen does not return to the guide.
 */
package com.pelrinor.fundobracelet.app.guide.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelrinor.fundobracelet.R;
import com.pelrinor.fundobracelet.app.MainActivity;

/**
 * First-run guide, shown once per new version; its button leads on to MainActivity.
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.btn_guide_start).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, MainActivity.class));
				finish();
			}
		});
	}
}
