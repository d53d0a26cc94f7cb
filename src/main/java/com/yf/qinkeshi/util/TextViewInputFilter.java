/*
 * Caps a text field by weighted length, counting chars below 128 as 1 and other chars as 2, and
 * trims or rejects inserted text that would exceed maxLen.
 */
package com.yf.qinkeshi.util;

import android.text.InputFilter;
import android.text.Spanned;

public class TextViewInputFilter implements InputFilter {
	private int maxLen;

	public TextViewInputFilter(int maxLen) {
		this.maxLen = maxLen;
	}

	// ASCII 字符计 1，其他字符计 2，总长度不超过 maxLen
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		int len1, len2;
		len1 = 0;
		int i = 0;
		// Weighs the existing text minus the range being replaced. i is advanced before the check,
		// so indexes in [dstart, dend) are skipped.
		while (len1 <= maxLen && i < dest.length()) {
			char c = dest.charAt(i++);
			if (i > dstart && i <= dend)
				continue;
			if (c < 128)
				len1 += 1;
			else
				len1 += 2;
		}

		if (len1 > maxLen) {
			return "";
		}

		len2 = len1;
		int j = 0;
		while (len2 <= maxLen && j < source.length()) {
			char c = source.charAt(j++);
			if (c < 128)
				len2 += 1;
			else
				len2 += 2;
		}

		if (len2 > maxLen) {
			// Drops the char that crossed the limit. For example, with maxLen 4, a dest weight of
			// 2 and a two-char non-ASCII source, the weight reaches 6 at j=2 and one char is kept.
			return source.subSequence(0, j - 1);
		}
		
		return source.subSequence(0, j);
	}
}
