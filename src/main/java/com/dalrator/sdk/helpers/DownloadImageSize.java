/*
 * Mutable width and height pair, both starting at zero, with a readable toString.
 */
package com.dalrator.sdk.helpers;

public class DownloadImageSize {
	public int w = 0;
	public int h = 0;

	@Override
	public String toString() {
		return "DownloadImageSize [w=" + w + ", h=" + h + "]";
	}
	
}
