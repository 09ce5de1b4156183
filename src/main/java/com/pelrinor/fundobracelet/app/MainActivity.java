/*
 * Hosts three tab fragments in main_content under the tags "tab0" to "tab2". Each fragment is
 * created on its first visit and only shown or hidden after that. Every switch goes through
 * showTab, which commits at once, records the index in current, rebuilds the options menu and
 * refreshes the mine header. onResume refreshes that header again, so a change of account made on
 * another screen appears on return.
 */
package com.pelrinor.fundobracelet.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pelrinor.fundobracelet.R;
import com.pelrinor.fundobracelet.app.home.view.HomeViewPagerFragment;
import com.pelrinor.fundobracelet.app.home.view.ReportListActivity;
import com.pelrinor.fundobracelet.app.mine.view.LoginStateFragment;
import com.pelrinor.fundobracelet.app.mine.view.MineFragment;
import com.pelrinor.fundobracelet.app.more.view.MoreFragment;

/**
 * The main screen: the home, more and mine tabs, switched by show and hide so that each tab's
 * view is created once.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * A button's position in this array is its tab index in showTab and the digit in its fragment
	 * tag.
	 */
	private static final int[] TAB_BUTTONS = { R.id.tab_home, R.id.tab_more, R.id.tab_mine };
	/**
	 * The index of the tab on screen, read by onPrepareOptionsMenu and showLoginState.
	 */
	private int current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		for (int id : TAB_BUTTONS) {
			findViewById(id).setOnClickListener(this);
		}
		// If the activity is recreated, the fragment manager has already restored the tabs, so
		// showTab finds them by tag instead of adding duplicates.
		showTab(0);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_BUTTONS.length; i++) {
			// Views whose id is not in TAB_BUTTONS change nothing.
			if (TAB_BUTTONS[i] == v.getId()) {
				showTab(i);
			}
		}
	}

	/** Switches to the home tab and shows its first page again. */
	public void onStartmHomeFragment() {
		// showTab commits synchronously, so "tab0" is already in the manager when the next line
		// looks it up.
		showTab(0);
		((HomeViewPagerFragment) getSupportFragmentManager().findFragmentByTag("tab0")).setZeromViewPager();
	}

	/** The home tab opens the monthly reports. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu.FIRST is the id that onPrepareOptionsMenu and onOptionsItemSelected match on.
		menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.home_reports).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs again after each switch, because showTab calls invalidateOptionsMenu.
		menu.findItem(Menu.FIRST).setVisible(current == 0);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == Menu.FIRST) {
			startActivity(new Intent(this, ReportListActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds a tab only for its first visit; an index outside 0 to 2 gives null, which showTab
	 * skips.
	 */
	private Fragment newTab(int index) {
		switch (index) {
		case 0:
			return HomeViewPagerFragment.newInstance();
		case 1:
			return MoreFragment.newInstance();
		case 2:
			return MineFragment.newInstance();
		default:
			return null;
		}
	}

	/**
	 * One transaction covers all three tabs. For example, index 2 on its first visit, with tab0
	 * and tab1 existing, adds tab2 and hides the other two, while a tab never created is left
	 * alone.
	 */
	private void showTab(int index) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		for (int i = 0; i < TAB_BUTTONS.length; i++) {
			Fragment tab = manager.findFragmentByTag("tab" + i);
			// The assignment in the condition runs only for the chosen, missing tab, so tabs never
			// visited are never built.
			if (tab == null && i == index && (tab = newTab(i)) != null) {
				transaction.add(R.id.main_content, tab, "tab" + i);
			} else if (tab != null && i == index) {
				transaction.show(tab);
			} else if (tab != null) {
				transaction.hide(tab);
			}
			findViewById(TAB_BUTTONS[i]).setSelected(i == index);
		}
		// commitNow puts the fragments in place before this method returns, which
		// onStartmHomeFragment's lookup needs.
		transaction.commitNow();
		current = index;
		invalidateOptionsMenu();
		showLoginState();
	}

	/** The mine tab's header: the account, as it is now. */
	private void showLoginState() {
		// The header is visible only while tab 2 is current, and GONE on the other tabs.
		findViewById(R.id.mine_header).setVisibility(current == 2 ? View.VISIBLE : View.GONE);
		if (current == 2) {
			// A new LoginStateFragment replaces the old one on each call, so it reflects the
			// account at this moment.
			getSupportFragmentManager().beginTransaction().replace(R.id.login_state, new LoginStateFragment()).commitNow();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		showLoginState();
	}
}
