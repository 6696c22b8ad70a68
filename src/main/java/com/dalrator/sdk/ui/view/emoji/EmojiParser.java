package com.dalrator.sdk.ui.view.emoji;

import android.content.Context;

/**
 * Knows the emoji the app has pictures for (drawables emoji_<code>) and turns
 * those emoji characters of a message, as stored on the server, into
 * "[e]code[/e]" marks that ParseEmojiMsgUtil.getExpressionString shows as
 * pictures. Other characters stay as they are.
 */
public class EmojiParser {
	/** Unicode code points (hex) of the emoji with a picture, in the order of the face panel. */
	static final String[] CODES = { "1f604", "1f603", "1f600", "1f60a", "263a", "1f609",
			"1f60d", "1f618", "1f61a", "1f61c", "1f61d", "1f633", "1f601", "1f614", "1f60c",
			"1f612", "1f61e", "1f623", "1f622", "1f602" };

	private static EmojiParser instance;

	private EmojiParser() {
	}

	public static synchronized EmojiParser getInstance(Context context) {
		if (instance == null) {
			instance = new EmojiParser();
		}
		return instance;
	}

	static boolean isKnown(int codePoint) {
		String code = Integer.toHexString(codePoint);
		for (int i = 0; i < CODES.length; i++) {
			if (CODES[i].equals(code)) {
				return true;
			}
		}
		return false;
	}

	/** The text with each known emoji character written as "[e]code[/e]". */
	public String parseEmoji(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder result = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			int codePoint = text.codePointAt(i);
			int length = Character.charCount(codePoint);
			if (isKnown(codePoint)) {
				result.append("[e]").append(Integer.toHexString(codePoint)).append("[/e]");
				// a variation selector after the emoji adds nothing to the picture
				if (i + length < text.length() && text.charAt(i + length) == '\uFE0F') {
					length++;
				}
			} else {
				result.appendCodePoint(codePoint);
			}
			i += length;
		}
		return result.toString();
	}
}
