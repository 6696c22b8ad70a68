/*
 * Parses a search answer once, in the constructor, and keeps the product list and counts; the
 * getters and toPageJson only read that state, so a null or empty answer gives no products, a
 * total of 0 and a page size of 1.
 */
package com.dalrator.sdk.ui.module.subsidy;

import com.dalrator.sdk.tools.merchants.MerStringOperator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the merchant platform's answer to a product search ({"options": "----tag----{product}...",
 * "totalProducts"?, "pageSize"?}) into one JSON object {"products": [...]}, which toString() gives.
 */
public class MerchantsNetworkLambAdapter {

	private JSONObject options = new JSONObject();
	private int totalProducts;
	private int pageSize;

	public MerchantsNetworkLambAdapter(String response) {
		JSONArray products = new JSONArray();
		try {
			if (response != null && response.length() > 0) {
				JSONObject json = new JSONObject(response);
				String tagged = json.optString("options", "");
				if (tagged.length() > 0) {
					MerStringOperator operator = new MerStringOperator(tagged);
					while (operator.hasNext()) {
						// Each piece between tags is parsed as one product object; a JSONException
						// from any piece skips the put below, leaving options as an empty object.
						products.put(new JSONObject(operator.getStringBetweenTag()));
					}
				}
				// A missing count falls back to the number of products parsed, e.g. three products
				// and no "totalProducts" give 3.
				totalProducts = json.optInt("totalProducts", products.length());
				pageSize = json.optInt("pageSize", products.length());
			}
			options.put("products", products);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Keeps pageSize at least 1, whether it was missing, zero or negative.
		if (pageSize <= 0)
			pageSize = 1;
	}

	int getTotalProducts() {
		return totalProducts;
	}

	int getPageSize() {
		return pageSize;
	}

	/** The answer as {"options": {"products": [...]}}. */
	String toPageJson() {
		JSONObject page = new JSONObject();
		try {
			page.put("options", options);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return page.toString();
	}

	@Override
	public String toString() {
		return options.toString();
	}
}
