package com.dalrator.sdk.helpers;

/** The size, in pixels, at which an image is shown on the screen. */
public class BitmapDisplaySize {
	private int width;
	private int height;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
