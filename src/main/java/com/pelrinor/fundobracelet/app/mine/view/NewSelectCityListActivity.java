/*
 * Builds the list from the global_roaming string array, where each item is a country name and its
 * dialling code split at the last comma. names and the display rows are parallel lists indexed by
 * list position.
 */
package com.pelrinor.fundobracelet.app.mine.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelrinor.fundobracelet.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The countries with their dialling codes; the one tapped goes back as result 123 with its name
 * under "key", which BTNotificationApplication.getGlobalRoaming turns into its code.
 */
public class NewSelectCityListActivity extends Activity {
	/**
	 * Returned in place of RESULT_OK, so callers have to check for this value.
	 */
	public static final int RESULT_COUNTRY = 123;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final List<String> names = new ArrayList<String>();
		List<String> rows = new ArrayList<String>();
		for (String item : getResources().getStringArray(R.array.global_roaming)) {
			// Splitting at the last comma lets a name contain commas: "Korea, South,82" gives the
			// name "Korea, South" and the row "Korea, South   +82". Every item needs at least one
			// comma.
			int comma = item.lastIndexOf(',');
			names.add(item.substring(0, comma));
			rows.add(item.substring(0, comma) + "   +" + item.substring(comma + 1));
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the name goes back, not the code.
				setResult(RESULT_COUNTRY, new Intent().putExtra("key", names.get(position)));
				finish();
			}
		});
		setContentView(list);
	}
}
