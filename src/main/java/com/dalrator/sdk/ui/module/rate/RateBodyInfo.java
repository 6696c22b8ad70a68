/*
 * Reads the four paging counters of a rate body from a JSON string. Each key is optional, and a
 * missing key leaves its field at 0.
 */
package com.dalrator.sdk.ui.module.rate;

import org.json.JSONException;
import org.json.JSONObject;

public class RateBodyInfo {
	public int currentPage;
	public int pageSize;
	public int totalPages;
	public int totalRows;

	/**
	 * Returns null for null or empty input. If parsing fails partway, the counters read so far are
	 * kept and the rest stay 0, so a returned object does not prove the counters were present.
	 */
	public static RateBodyInfo getRateBodyInfo(String infoStr) {
		if (infoStr == null || infoStr.equals("")) {
			return null;
		}
		RateBodyInfo rateBodyInfo = new RateBodyInfo();
		try {
			JSONObject jsonObject = new JSONObject(infoStr);
			if (jsonObject.has("currentPage")) {
				rateBodyInfo.currentPage = jsonObject.getInt("currentPage");
			}
			if (jsonObject.has("pageSize")) {
				rateBodyInfo.pageSize = jsonObject.getInt("pageSize");
			}
			if (jsonObject.has("totalPages")) {
				rateBodyInfo.totalPages = jsonObject.getInt("totalPages");
			}
			if (jsonObject.has("totalRows")) {
				rateBodyInfo.totalRows = jsonObject.getInt("totalRows");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return rateBodyInfo;
	}

}
