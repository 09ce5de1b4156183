package com.baoyz.swipemenulistview;

/**
 * Fills the swipe menu of the rows (see SwipeMenuListView).
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
