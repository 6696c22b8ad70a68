/*
 * Returns true only for one or more ASCII digits: "007" passes, while "", "-1", "1.5" and null
 * fail.
 */
package com.dalrator.sdk.tools;

public class IsNumeric {
	public static boolean isNumeric(String str) {
		return str != null && str.matches("[0-9]+");
	}
}
