/*
 * Adds an input filter after any the layout has already set. The filter walks the incoming text by
 * code point and rebuilds it without the ones isEmoji matches, copying text only once the first
 * emoji turns up.
 */
package com.jh08.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that refuses emoji: any typed or pasted text keeps only its other characters.
 */
public class ContainsEmojiEditText extends EditText {

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Existing filters, such as a maximum length, are kept and run before this one.
		InputFilter[] old = getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = new EmojiFilter();
		setFilters(filters);
	}

	/**
	 * True for a code point in the emoji and pictograph blocks, or for the joiners and variation
	 * selectors that build emoji sequences.
	 */
	static boolean isEmoji(int codePoint) {
		// Besides pictographs, this also matches ©, ®, ™, arrows and technical symbols, so these
		// are removed from input as well.
		return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)	// mahjong to symbols and pictographs extended-A
				|| (codePoint >= 0x2600 && codePoint <= 0x27BF)	// miscellaneous symbols, dingbats
				|| (codePoint >= 0x2B00 && codePoint <= 0x2BFF)	// arrows and stars
				|| (codePoint >= 0x2190 && codePoint <= 0x21FF)	// arrows
				|| (codePoint >= 0x2300 && codePoint <= 0x23FF)	// technical (watch, hourglass)
				|| (codePoint >= 0xFE00 && codePoint <= 0xFE0F)	// variation selectors
				|| (codePoint >= 0xE0020 && codePoint <= 0xE007F)	// tag characters
				|| codePoint == 0x200D || codePoint == 0x20E3 || codePoint == 0x3030
				|| codePoint == 0x303D || codePoint == 0x00A9 || codePoint == 0x00AE
				|| codePoint == 0x2122;
	}

	private static class EmojiFilter implements InputFilter {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			StringBuilder kept = null;
			// i advances by whole code points, so both halves of a surrogate pair are judged
			// together.
			int i = start;
			while (i < end) {
				// codePointAt may pair a high surrogate at end-1 with a char past end; the
				// Math.min below keeps the copy inside the range.
				int codePoint = Character.codePointAt(source, i);
				int next = i + Character.charCount(codePoint);
				if (isEmoji(codePoint)) {
					if (kept == null) {
						// The builder starts with everything before the first emoji. Example: "a",
						// U+1F600, "b" keeps "a", drops the two-char emoji and appends "b", giving
						// "ab".
						kept = new StringBuilder(source.subSequence(start, i));
					}
				} else if (kept != null) {
					kept.append(source, i, Math.min(next, end));
				}
				i = next;
			}
			// null keeps the input as it is
			return kept == null ? null : kept.toString();
		}
	}
}
