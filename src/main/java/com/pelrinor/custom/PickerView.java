/*
 * Keeps a list of texts and a selected index. setData and setSelected clamp the index and redraw,
 * onTouchEvent moves it by one for each row height dragged, and onDraw paints the selected text
 * and its two neighbours in three equal rows.
 */
package com.pelrinor.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelrinor.fundobracelet.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of texts: the selected one in the middle, its neighbours above and below. Dragging up or
 * down by a row's height moves the selection, which the listener hears.
 */
public class PickerView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<String> data = new ArrayList<String>();
	private int selected;
	private onSelectListener listener;
	private float downY;

	public interface onSelectListener {
		void onSelect(String text);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(List<String> data, int selectedIndex) {
		this.data = data;
		setSelected(selectedIndex);
	}

	public void setSelected(int index) {
		// Clamped to 0..size-1. An empty list gives 0, and getSelectedText then returns null.
		selected = Math.max(0, Math.min(index, data.size() - 1));
		invalidate();
	}

	public String getSelectedText() {
		return data.isEmpty() ? null : data.get(selected);
	}

	public void setOnSelectListener(onSelectListener listener) {
		this.listener = listener;
	}

	private float rowHeight() {
		return getHeight() / 3f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getY() - downY) >= rowHeight() && !data.isEmpty()) {
			// Dragging up (the finger above its start) selects the next item, and dragging down
			// the previous one. downY is reset after each step, so a drag of two row heights moves
			// two items.
			setSelected(selected + (event.getY() < downY ? 1 : -1));
			downY = event.getY();
			if (listener != null) {
				listener.onSelect(data.get(selected));
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int row = -1; row <= 1; row++) {
			int index = selected + row;
			if (index >= 0 && index < data.size()) {
				paint.setTextSize(rowHeight() * (row == 0 ? 0.6f : 0.4f));
				paint.setColor(getResources().getColor(row == 0 ? R.color.primary_dark : R.color.text_secondary));
				// Row r's middle lies at rowHeight × (r + 1.5) from the top, and subtracting half
				// of ascent plus descent centres the text there. With a height of 300, the
				// selected text is 60 px tall and centred at 150.
				canvas.drawText(data.get(index), getWidth() / 2f, rowHeight() * (row + 1.5f) - (paint.ascent() + paint.descent()) / 2, paint);
			}
		}
	}
}
