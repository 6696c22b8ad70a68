/*
 * Holds one map point's display and detail fields. It can pack the text fields into a single
 * string joined by "---", and static helpers read single fields back by position. The pack order
 * is address, desc, itemId, phone, time, subtitle, showDetails, parentId, and each reader depends
 * on that order.
 */
package com.dalrator.sdk.ui.module.map.classes;

import android.graphics.Bitmap;

import java.io.Serializable;

public class AyMapPoint implements Serializable {

	private String title;
	private String subtitle;
	private Double lat;
	private Double lon;
	private String address;
	/**
	 * Package-visible, unlike the other fields. It serves as the marker icon and the popup image
	 * and is left out of the packed string.
	 */
	Bitmap bd;
	private String desc;
	private Long itemId;
	private String phoneNumber;
	private String time;
	/**
	 * Compared with the two constants below: "1" makes a marker's info window start navigation,
	 * and any other value opens details.
	 */
	private String showDetails;
	public final static String AyMapPoint_notShowMapDetails = "1";
	public final static String AyMapPoint_showMapDetails = "0";
	private Long parentId;
	private final static String separator = "---";

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public String getShowDetails() {
		return showDetails;
	}

	public void setShowDetails(String showDetails) {
		this.showDetails = showDetails;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/**
	 * Replaces null or empty text fields with "null" (and showDetails with "0") on the object
	 * itself, so the getters return these values afterwards. Null ids become "null" through string
	 * concatenation. Example: address "A", subtitle "S", itemId 5, everything else unset gives
	 * "A---null---5---null---null---S---0---null". Field values must not contain "---", or the
	 * positions shift.
	 */
	public String getAddressAndDesc() {
		if (address == null || address.equals("")) {
			address = "null";
		}

		if (desc == null || desc.equals("")) {
			desc = "null";
		}
		if (phoneNumber == null || phoneNumber.equals("")) {
			phoneNumber = "null";
		}
		if (time == null || time.equals("")) {
			time = "null";
		}

		if (subtitle == null || subtitle.equals("")) {
			subtitle = "null";
		}

		if (showDetails == null || showDetails.equals("")) {
			showDetails = "0";
		}
		return address + separator + desc + separator + itemId + separator
				+ phoneNumber + separator + time + separator + subtitle
				+ separator + showDetails + separator + parentId;
	}

	public static Long getParentIdFromSnip(String snippet) {
		// split takes a regular expression, but "---" has no special characters, so it matches
		// literally. Reading index 7 needs all eight parts; a shorter snippet throws
		// ArrayIndexOutOfBoundsException.
		String[] addAndDesc = snippet.split(separator);
		return addAndDesc[7].equals("null") ? null : Long.valueOf(addAndDesc[7]);
	}

	public static String getShowDetailsStateFromSnip(String snippet) {
		String[] addAndDesc = snippet.split(separator);
		// A "null" flag reads back as "0", the show-details value.
		return addAndDesc[6].equals("null") ? "0" : addAndDesc[6];
	}

	public static String getSubtitleFromSnip(String snippet) {
		String[] addAndDesc = snippet.split(separator);
		// The text readers turn the "null" placeholder back into an empty string.
		return addAndDesc[5].equals("null") ? "" : addAndDesc[5];
	}

	public static String getTimeFromSnip(String snippet) {
		String[] addAndDesc = snippet.split(separator);
		return addAndDesc[4].equals("null") ? "" : addAndDesc[4];
	}

	public static String getPhoneNumberFromSnip(String snippet) {
		String[] addAndDesc = snippet.split(separator);
		return addAndDesc[3].equals("null") ? "" : addAndDesc[3];
	}

	public static String getAddressFromSnip(String snippet) {
		String[] addAndDesc = snippet.split(separator);
		return addAndDesc[0].equals("null") ? "" : addAndDesc[0];
	}

	public static String getDescFromSnip(String snippet) {
		String[] addAndDesc = snippet.split(separator);
		return addAndDesc[1].equals("null") ? "" : addAndDesc[1];
	}

	public static Long getItemIdFromSnip(String snippet) {
		String[] addAndDesc = snippet.split(separator);
		// Parsed with no "null" check, so a snippet packed while itemId was null throws
		// NumberFormatException here.
		return Long.parseLong(addAndDesc[2]);
	}

	public Long getItemId() {
		return itemId;
	}

	public void setItemId(Long itemId) {
		this.itemId = itemId;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Bitmap getBd() {
		return bd;
	}

	public void setBd(Bitmap bd) {
		this.bd = bd;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLon() {
		return lon;
	}

	public void setLon(Double lon) {
		this.lon = lon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	private int mapType;

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}
}
