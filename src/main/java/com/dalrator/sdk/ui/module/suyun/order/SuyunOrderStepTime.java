/*
 * Parses shipment step records from a JSON array and returns them ordered by ascending pathStep,
 * logging each step's pathStep and shipmentStatus after sorting.
 */
package com.dalrator.sdk.ui.module.suyun.order;

import com.dalrator.sdk.tools.AyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuyunOrderStepTime {
	
	public String checkinDate;
	public int pathStep;
	public int shipmentStatus;
	
	public static List getSuyunOrderStepTime(String jsonStr) {
		
		List orderStep = new ArrayList();
		try {
			JSONArray array = new JSONArray(jsonStr);
			int len = array.length();
			for (int i = 0; i < len; i++) {
				SuyunOrderStepTime step = new SuyunOrderStepTime();
				JSONObject jsonOb = array.optJSONObject(i);
				if (jsonOb.has("shipmentStatus"))
					step.shipmentStatus = jsonOb.getInt("shipmentStatus");
				if (jsonOb.has("checkinDate"))
					step.checkinDate = jsonOb.getString("checkinDate");
				if (jsonOb.has("pathStep"))
					step.pathStep = jsonOb.getInt("pathStep");
				orderStep.add(step);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sorting runs even after a parse failure, so whatever steps were read are still ordered
		// and returned.
		List sortedOrderStep = insertSort(orderStep);
		int size = sortedOrderStep.size();
		for (int i = 0; i < size; i++) {
			AyLog.d("订单step", "pathStep => "+((SuyunOrderStepTime) sortedOrderStep.get(i)).pathStep);
			AyLog.d("订单step", "state => "+((SuyunOrderStepTime) sortedOrderStep.get(i)).shipmentStatus);
		}
		return sortedOrderStep;
	}
	
	/**
	 * Insertion sort that reorders slist in place and returns the same list; the strict less-than
	 * keeps steps with equal pathStep in their input order. Example: pathSteps 3,1,2 become 1,3,2
	 * at i=1, then 1,2,3 at i=2, where the inner loop stops once 2 is not below 1.
	 */
	private static List<SuyunOrderStepTime> insertSort(List<SuyunOrderStepTime> slist) {
		
		int len = slist.size();
		if (len < 2) return slist;
		for (int i = 1; i < len; i++) {
			for (int j = i; j > 0; j--) {
				boolean jless = slist.get(j).pathStep < slist.get(j-1).pathStep;
				if (!jless) {
					break;
				}
				SuyunOrderStepTime temp = slist.get(j);
				slist.set(j, slist.get(j-1));
				slist.set(j-1, temp);
			}
		}
		return slist;
	}
}
