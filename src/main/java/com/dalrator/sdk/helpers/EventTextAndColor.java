package com.dalrator.sdk.helpers;

/** A status text with the colour it is shown in (event, coupon and sale countdowns). */
public class EventTextAndColor {
	private String text;
	private int color;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
