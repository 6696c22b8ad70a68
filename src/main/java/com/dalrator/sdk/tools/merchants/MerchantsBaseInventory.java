/*
 * Copies inventory values from one JSON object into a Serializable holder: an id, a
 * stock-management flag, the quantity, minimum and maximum quantities, a unit text and an
 * out-of-stock flag. Keys that are absent leave the int fields at 0 and quantityUnit null.
 */
package com.dalrator.sdk.tools.merchants;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsBaseInventory implements Serializable {

	private static final long serialVersionUID = 1L;
	public int id;// "id": 2,
	public int manageStock;// "manageStock": 1,
	public int quantity;// "quantity": 977,
	public int minimumQty;// "minimumQty": 1,
	public int maximumQty;// "maximumQty": 2,
	public String quantityUnit;// "quantityUnit": "万杯",
	public int outOfStock;// "outOfStock": 1,

	public static MerchantsBaseInventory getMerchantsBaseInventory(String json) {

		MerchantsBaseInventory merchantsBaseInventory = new MerchantsBaseInventory();

		try {
			// A value that is not a number makes getInt throw, which lands in the catch below.
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.has("id")) {
				merchantsBaseInventory.id = jsonObject.getInt("id");
			}
			if (jsonObject.has("manageStock")) {
				merchantsBaseInventory.manageStock = jsonObject.getInt("manageStock");
			}
			if (jsonObject.has("quantity")) {
				merchantsBaseInventory.quantity = jsonObject.getInt("quantity");
			}
			if (jsonObject.has("minimumQty")) {
				merchantsBaseInventory.minimumQty = jsonObject.getInt("minimumQty");
			}
			if (jsonObject.has("maximumQty")) {
				merchantsBaseInventory.maximumQty = jsonObject.getInt("maximumQty");
			}
			if (jsonObject.has("quantityUnit")) {
				merchantsBaseInventory.quantityUnit = jsonObject.getString("quantityUnit");
			}
			if (jsonObject.has("outOfStock")) {
				merchantsBaseInventory.outOfStock = jsonObject.getInt("outOfStock");
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Any parse error discards the partly filled object and returns null, so callers need
			// a null check. No partial result survives.
			merchantsBaseInventory = null;
		}

		return merchantsBaseInventory;

	}
}
