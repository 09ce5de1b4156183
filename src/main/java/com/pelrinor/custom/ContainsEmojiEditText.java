/*
 * Every filter list set on the field, including the empty one from the constructor, gets the emoji
 * filter appended last. A caller's filters therefore run first, and the emoji check always stays.
 */
package com.pelrinor.custom;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.Arrays;

/**
 * A text field that refuses emoji (characters outside the basic plane and symbol pictographs), also
 * beside the filters that a caller sets.
 */
public class ContainsEmojiEditText extends EditText {
	private static final InputFilter NO_EMOJI = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			for (int i = start; i < end; i++) {
				int type = Character.getType(source.charAt(i));
				// One surrogate or symbol character rejects the whole inserted text: returning ""
				// drops the insertion, while null accepts it unchanged. Pasting "ab" followed by
				// an emoji inserts nothing.
				if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
					return "";
				}
			}
			return null;
		}
	};

	public ContainsEmojiEditText(Context context) {
		this(context, null);
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.editTextStyle);
		setFilters(new InputFilter[0]);
	}

	@Override
	public void setFilters(InputFilter[] filters) {
		InputFilter[] all = Arrays.copyOf(filters, filters.length + 1);
		all[filters.length] = NO_EMOJI;
		super.setFilters(all);
	}
}
