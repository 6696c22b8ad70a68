package com.dalrator.sdk.ui.view.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.dalrator.sdk.engine.ResourceRegistry;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Between emoji pictures and text: shows the "[e]code[/e]" marks of a message
 * as pictures (getExpressionString), and turns the pictures of a typed
 * message back into emoji characters to send (convertToMsg). A picture in
 * the text carries its emoji as "[code]".
 */
public class ParseEmojiMsgUtil {
	private static final Pattern EMOJI_MARK = Pattern.compile("\\[e\\](.*?)\\[/e\\]",
			Pattern.CASE_INSENSITIVE);
	/** Size of an emoji picture in text, in dp. */
	private static final int FACE_SIZE_DP = 20;

	/** The text with each "[e]code[/e]" mark of a known emoji shown as its picture. */
	public static SpannableString getExpressionString(Context context, String str) {
		SpannableString spannable = new SpannableString(str == null ? "" : str);
		Matcher matcher = EMOJI_MARK.matcher(spannable);
		while (matcher.find()) {
			ImageSpan span = makeFaceSpan(context, matcher.group(1).toLowerCase());
			if (span != null) {
				spannable.setSpan(span, matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	/** The message to send: the text with every emoji picture as its emoji character. */
	public static String convertToMsg(CharSequence cs, Context context) {
		if (cs == null) {
			return "";
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder(cs);
		ImageSpan[] spans = ssb.getSpans(0, ssb.length(), ImageSpan.class);
		for (int i = 0; i < spans.length; i++) {
			ImageSpan span = spans[i];
			String source = span.getSource();
			int start = ssb.getSpanStart(span);
			int end = ssb.getSpanEnd(span);
			if (source != null && source.startsWith("[") && source.endsWith("]") && start >= 0) {
				String emoji = toEmoji(source.substring(1, source.length() - 1));
				ssb.removeSpan(span);
				if (emoji != null) {
					ssb.replace(start, end, emoji);
				}
			}
		}
		ssb.clearSpans();
		return ssb.toString();
	}

	/** The picture of one emoji to put into typed text: "[code]" shown as the picture. */
	static SpannableString faceString(Context context, String code) {
		String text = "[" + code + "]";
		SpannableString spannable = new SpannableString(text);
		ImageSpan span = makeFaceSpan(context, code);
		if (span != null) {
			spannable.setSpan(span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	/** Drawable id of the picture of the emoji with this code, 0 if none. */
	static int faceResource(String code) {
		return ResourceRegistry.getResourceId("R.drawable.emoji_" + code);
	}

	private static ImageSpan makeFaceSpan(Context context, String code) {
		int resId = faceResource(code);
		if (resId == 0) {
			return null;
		}
		Drawable drawable = context.getResources().getDrawable(resId);
		int size = (int) (FACE_SIZE_DP * context.getResources().getDisplayMetrics().density);
		drawable.setBounds(0, 0, size, size);
		return new ImageSpan(drawable, "[" + code + "]", ImageSpan.ALIGN_BOTTOM);
	}

	private static String toEmoji(String code) {
		try {
			return new String(Character.toChars(Integer.parseInt(code, 16)));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
