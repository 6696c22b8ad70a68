package com.dalrator.sdk.share;

/**
 * What is shared from a goods page: its title (and the id of its image, which the text share does not carry).
 */
public class NormalInfor {

	private String title;
	private String imageId;

	public NormalInfor(String title, String imageId) {
		this.title = title;
		this.imageId = imageId;
	}

	public String getTitle() {
		return title;
	}
}
