/*
 * Cuts a string into the segments that lie between repeats of a delimiter read from the string's
 * own start. lastIndex marks the delimiter occurrence last reached, and hasNext stays true while
 * text remains after it.
 */
package com.dalrator.sdk.tools.merchants;

public class MerStringOperator {
	String merJson;
	String shortTag = "----";
	String tag;
	int lastIndex = 0;

	public MerStringOperator(String merJson) {
		this.merJson = merJson;
		tag = initBaseTag(merJson);
		lastIndex = 0;
	}

	private String initBaseTag(String merJson) {
		// The delimiter runs through the second "----": for "----A----{..}" the search from 4
		// finds 5, giving the 9-character tag "----A----".
		int endIndex = merJson.indexOf(shortTag, shortTag.length())
				+ shortTag.length();
		return merJson.substring(0, endIndex);
	}

	public String getStringBetweenTag() {
		if (tag == null) {
			return "";
		}
		int index = merJson.indexOf(tag, lastIndex + tag.length());
		if (index == -1) {
			String temp = merJson.substring(lastIndex + tag.length(), merJson.length());
			lastIndex = merJson.length() - tag.length();
			return temp;
		} else {
			String temp = merJson.substring(lastIndex + tag.length(), index);
			lastIndex = index;
			return temp;
		}
	}

	public boolean hasNext() {
		if ((lastIndex + tag.length()) < merJson.length()) {
			return true;
		}
		return false;
	}
}
