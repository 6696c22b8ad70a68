/*
 * Parses a JSON array of attribute value sets into MerchantsAttributes instances, read through
 * getters and setters. Each set has ids, a set name, a quantity and a nested attributes object.
 * The nested object is handed as text to MerchantsAttribute.getMerchantsAttributeList, which
 * builds the attribute entries for that set. Keys such as weight, shown in the sample below, are
 * not read.
 */
package com.dalrator.sdk.tools.merchants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsAttributes {

	int valueSetId;// "valueSetId":20001
	// "attrSetId":"8",
	// "attrSetName":"Gift Shop",
	// "quantity":20004,
	// "weight":30,
	// "attributes":{
	// "31":{"value":"6"},
	// "35":{"valueName":"4","value":"t"},
	// "36":{"valueName":"2,3","value":"te,st"},
	// "37":{"valueName":"2008\/01\/01","value":"1199116800"},
	// "38":{"valueName":"August 23, 2007","value":"ay"}}
	String attrSetId;
	String attrSetName;
	int quantity;
	/**
	 * Holds MerchantsAttribute entries. It stays null when the element has no attributes key, and
	 * getAttributeList then returns null.
	 */
	List attributeList;

	public static List getMerchantsAttributes(String json) {
		List attributesList = new ArrayList();
		try {

			JSONArray JSONArray = new JSONArray(json);

			for (int i = 0, j = JSONArray.length(); i < j; i++) {

				// The element is cast to JSONObject, so every array element must be an object.
				JSONObject jsonObject = (JSONObject) JSONArray.opt(i);

				MerchantsAttributes Merchants_Attributes = new MerchantsAttributes();

				if (jsonObject.has("valueSetId")) {
					Merchants_Attributes.setValueSetId(jsonObject.getInt("valueSetId"));
				}

				if (jsonObject.has("attrSetId")) {
					Merchants_Attributes.setAttrSetId(jsonObject.getString("attrSetId"));
				}

				if (jsonObject.has("attrSetName")) {
					Merchants_Attributes.setAttrSetName(jsonObject.getString("attrSetName"));
				}

				
				if (jsonObject.has("quantity")) {
					Merchants_Attributes.setQuantity(jsonObject.getInt("quantity"));
				}
				
				if (jsonObject.has("attributes")) {
					// Errors inside the nested parse are caught by that method. A malformed
					// attributes block therefore yields a short or empty list instead of ending
					// this loop.
					Merchants_Attributes.setAttributeList(MerchantsAttribute.getMerchantsAttributeList(jsonObject.getString("attributes")));
				}

				
				
				attributesList.add(Merchants_Attributes);
			}

		} catch (JSONException e) {
			// A JSONException ends the loop. Sets added before it are returned, and the failing
			// one and any later ones are dropped.
			e.printStackTrace();
		}
		

		return attributesList;

	}

	
	
	
	public int getValueSetId() {
		return valueSetId;
	}

	public void setValueSetId(int valueSetId) {
		this.valueSetId = valueSetId;
	}

	public String getAttrSetId() {
		return attrSetId;
	}

	public void setAttrSetId(String attrSetId) {
		this.attrSetId = attrSetId;
	}

	public String getAttrSetName() {
		return attrSetName;
	}

	public void setAttrSetName(String attrSetName) {
		this.attrSetName = attrSetName;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public List getAttributeList() {
		return attributeList;
	}

	public void setAttributeList(List attributeList) {
		this.attributeList = attributeList;
	}

	
}
