/*
 * Turns a page's entries into MerchantsProduct objects one position at a time; a page without a
 * "products" array counts 0.
 */
package com.dalrator.sdk.ui.module.subsidy;

import com.dalrator.sdk.tools.merchants.MerchantsProduct;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The products of a page {"products": [...]} of the merchant platform, by position.
 */
public class MerchantsProductsLambAdapter {

	private JSONArray products;

	public MerchantsProductsLambAdapter(JSONObject json) {
		products = json.optJSONArray("products");
		if (products == null)
			products = new JSONArray();
	}

	public int getCount() {
		return products.length();
	}

	public MerchantsProduct get(int position) {
		// optJSONObject gives null for a position out of range or an entry that is not an object.
		return MerchantsProduct.getMerchantsProduct(products.optJSONObject(position));
	}
}
