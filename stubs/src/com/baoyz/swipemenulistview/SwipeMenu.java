package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * A small working replacement for baoyz's swipemenulistview (not served by any registry): the
 * buttons that a swipe to the left shows on a row (see SwipeMenuListView).
 */
public class SwipeMenu {
	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
