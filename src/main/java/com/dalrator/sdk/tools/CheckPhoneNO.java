package com.dalrator.sdk.tools;

import java.util.regex.Pattern;

/** Checks a mainland China mobile number: 11 digits starting with 13-19. */
public class CheckPhoneNO {
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean usingPatternRegex(String phone) {
		return phone != null && MOBILE.matcher(phone.trim()).matches();
	}
}
