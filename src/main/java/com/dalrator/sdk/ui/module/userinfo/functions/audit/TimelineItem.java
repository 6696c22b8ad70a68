/*
 * Holds the data for one timeline row: icon resource, status text, line colours, and whether the
 * row's bottom line is hidden.
 */
package com.dalrator.sdk.ui.module.userinfo.functions.audit;

public class TimelineItem {

	private int topLineColor;
	private int bottomLineColor;
	private int imgResId;
	private String stateDesc;
	/**
	 * Set directly by the adapter on each timeline's last step, and read in getView to hide the
	 * row's bottom line.
	 */
	public boolean hideBottomLine = false;

	public TimelineItem() {

	}

	public int getTopLineColor() {
		return topLineColor;
	}

	public void setTopLineColor(int topLineColor) {
		this.topLineColor = topLineColor;
	}

	public int getBottomLineColor() {
		return bottomLineColor;
	}

	public void setBottomLineColor(int bottomLineColor) {
		this.bottomLineColor = bottomLineColor;
	}

	public int getImgResId() {
		return imgResId;
	}

	public void setImgResId(int imgResId) {
		this.imgResId = imgResId;
	}

	public String getStateDesc() {
		return stateDesc;
	}

	public void setStateDesc(String stateDesc) {
		this.stateDesc = stateDesc;
	}

}
