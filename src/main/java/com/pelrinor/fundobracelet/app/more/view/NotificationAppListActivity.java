/*
 * Builds one check box per AppList entry in a vertical layout. Each box is bound to the boolean
 * "<key>_notice" in the "settingNotice" preferences, and a change is written at once.
 */
package com.pelrinor.fundobracelet.app.more.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.pelrinor.fundobracelet.R;
import com.pelrinor.notifications.applist.AppList;

import java.util.Map;

/**
 * A switch for each app of AppList whose notifications may go to the band, kept in
 * "settingNotice" as "<id>_notice", where NotificationService reads it.
 */
public class NotificationAppListActivity extends Activity {
	/**
	 * Labels follow the iteration order of AppList's map: the i-th entry gets LABELS[i], so there
	 * can be at most three entries, and they must come in this order.
	 */
	private static final int[] LABELS = { R.string.message_push_qq, R.string.message_push_wechat, R.string.message_push_shortmessage };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SharedPreferences notice = getSharedPreferences("settingNotice", Context.MODE_PRIVATE);
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		int i = 0;
		for (Map.Entry<Object, Object> app : AppList.getInstance().getAppList().entrySet()) {
			final String key = app.getKey() + "_notice";
			CheckBox row = new CheckBox(this);
			row.setText(LABELS[i++]);
			row.setTag(key);
			// A key not yet set reads as false, so every app starts unticked.
			row.setChecked(notice.getBoolean(key, false));
			row.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton button, boolean checked) {
					// commit writes synchronously, so the value is stored before the listener
					// returns.
					notice.edit().putBoolean(key, checked).commit();
				}
			});
			list.addView(row);
		}
		setContentView(list);
	}
}
