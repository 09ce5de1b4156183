package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list whose rows show their menu's buttons when swiped to the left; a tap on a button reaches
 * the OnMenuItemClickListener with the row and the button's index, and closes the menu.
 */
public class SwipeMenuListView extends ListView {
	private SwipeMenuCreator creator;
	private OnMenuItemClickListener listener;
	private int open = -1;
	private float downX;
	private int downPosition;

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		this.creator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		super.setAdapter(new BaseAdapter() {
			{
				adapter.registerDataSetObserver(new DataSetObserver() {
					@Override
					public void onChanged() {
						open = -1;
						notifyDataSetChanged();
					}
				});
			}

			public int getCount() {
				return adapter.getCount();
			}

			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			public View getView(final int position, View convertView, ViewGroup parent) {
				LinearLayout row = new LinearLayout(getContext());
				// The wrapped adapter always gets a null convertView, so every row is rebuilt,
				// whereas baoyz's list reuses its row views.
				View content = adapter.getView(position, null, row);
				row.addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				final SwipeMenu menu = new SwipeMenu();
				if (creator != null) {
					creator.create(menu);
				}
				for (int i = 0; i < menu.getMenuItems().size(); i++) {
					SwipeMenuItem item = menu.getMenuItems().get(i);
					TextView button = new TextView(getContext());
					button.setText(item.title);
					button.setTextColor(item.titleColor);
					button.setTextSize(item.titleSize);
					button.setBackground(item.background);
					button.setGravity(Gravity.CENTER);
					// Buttons are shown or hidden outright, and only for the open row; baoyz's
					// list slides the menu in with the finger.
					button.setVisibility(position == open ? VISIBLE : GONE);
					final int index = i;
					button.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							open = -1;
							if (listener != null) {
								listener.onMenuItemClick(position, menu, index);
							}
						}
					});
					row.addView(button, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
				}
				return row;
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return swiped(event) || super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return swiped(event) || super.onTouchEvent(event);
	}

	/** Opens the menu of the row that this gesture swiped to the left. */
	private boolean swiped(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downPosition = pointToPosition((int) event.getX(), (int) event.getY());
		} else if (event.getAction() == MotionEvent.ACTION_UP && downX - event.getX() > getWidth() / 5f && downPosition >= 0) {
			// A swipe past a fifth of the width opens the row on release, e.g. more than 216 px on
			// a 1080 px list.
			open = downPosition;
			((BaseAdapter) getAdapter()).notifyDataSetChanged();
			return true;
		}
		return false;
	}
}
