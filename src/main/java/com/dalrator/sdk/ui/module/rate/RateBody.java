/*
 * Parses a rate response body from a JSON string into its paging info and its list of rate rows,
 * handing the "info" value to RateBodyInfo.getRateBodyInfo and the "rows" value to
 * RateWithImageItem.getRateWithImageItems.
 */
package com.dalrator.sdk.ui.module.rate;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RateBody {

	private RateBodyInfo bodyInfo;
	/**
	 * Holds RateWithImageItem objects, and stays null when the body has no "rows" key.
	 */
	private List rows;

	/**
	 * Returns null for null or empty input. If parsing fails, the stack trace is printed and a
	 * RateBody is still returned with only the fields set before the failure, so either getter may
	 * return null.
	 */
	public static RateBody getRateBody(String bodyStr) {
		if (bodyStr == null || bodyStr.equals("")) {
			return null;
		}

		RateBody rateBody = new RateBody();
		try {
			JSONObject jsonObject = new JSONObject(bodyStr);
			if (jsonObject.has("info")) {
				String info = jsonObject.getString("info");
				rateBody.setBodyInfo(RateBodyInfo.getRateBodyInfo(info));
			}
			if (jsonObject.has("rows")) {
				String merbody_rows = jsonObject.getString("rows");
				rateBody.setRows(RateWithImageItem
						.getRateWithImageItems(merbody_rows));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rateBody;
	}

	public RateBodyInfo getBodyInfo() {
		return bodyInfo;
	}

	public void setBodyInfo(RateBodyInfo bodyInfo) {
		this.bodyInfo = bodyInfo;
	}

	public List getRows() {
		return rows;
	}

	public void setRows(List rows) {
		this.rows = rows;
	}

}
