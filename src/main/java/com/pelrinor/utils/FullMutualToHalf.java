package com.pelrinor.utils;

/**
 * Full-width characters (as Chinese input methods type them) made half-width.
 */
public class FullMutualToHalf {

	/** "ＡＢＣ　１２３" becomes "ABC 123". */
	public static String fullToHalf(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == '\u3000') {
				chars[i] = ' ';
			} else if (chars[i] >= '\uFF01' && chars[i] <= '\uFF5E') {
				chars[i] = (char) (chars[i] - 0xFEE0);
			}
		}
		return new String(chars);
	}
}
