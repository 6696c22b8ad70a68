/*
 * Parses a JSON array of products into a list. The list holds MerchantsProduct instances filled
 * through their setters, not MerchantsBaseProduct instances. Each element's images and pricing
 * values are passed as text to MerchantsImage.getMerchantsImages and
 * MerchantsPricing.getMerchantsPricing, and the results are stored on the product. Absent keys are
 * skipped, and null or empty input gives an empty list.
 */
package com.dalrator.sdk.tools.merchants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsBaseProduct {
	public int id;// "id":5679,
	public String name;
	public String sku;// "sku":"RED1022",
	/**
	 * 优先级
	 */
	public String priority;// "priority":"5",
	public String description;// "description":"长描述",
	public String shortDescription;// "shortDescription":"短描述",
	public double weight;// "weight":"150",
	public double shippingPrice;// "shippingPrice":"20",
	public String weightUnit;// "weightUnit":"ay",
	public String newFrom;// "newFrom":"2014-01-15N00:00:00",
	public String newTo;// "newTo":"2014-01-15N00:00:00",
	public String disabled;// "disabled":"0",
	public String tag;// "tag": "5213:,5: 自定义,"

	public static List getMerchantsBaseProducts(String json) {
		List merchantsProducts = new ArrayList();
		// True only when json is non-null and not empty; the inner null test never decides the
		// result.
		if ((json != null) && (json == null || !json.equals(""))) {
			try {
				// The input must be a JSON array. Otherwise the catch leaves the list empty.
				JSONArray array = new JSONArray(json);
				for (int i = 0, j = array.length(); i < j; i++) {

					MerchantsProduct merchantsproduct = new MerchantsProduct();
					JSONObject jsonObject = (JSONObject) array.opt(i);

					// 基本属性信息json
					if (jsonObject.has("id")) {
						merchantsproduct.setId(jsonObject.getInt("id"));
					}

					if (jsonObject.has("name")) {
						merchantsproduct.setName(jsonObject.getString("name"));
					}

					if (jsonObject.has("sku")) {
						merchantsproduct.setSku(jsonObject.getString("sku"));
					}

					// getInt accepts numeric text like "5" but throws for anything else, which
					// ends the loop.
					if (jsonObject.has("priority")) {
						merchantsproduct.setPriority(jsonObject
								.getInt("priority"));
					}

					if (jsonObject.has("description")) {
						merchantsproduct.setDescription(jsonObject
								.getString("description"));
					}

					if (jsonObject.has("shortDescription")) {
						merchantsproduct.setShortDescription(jsonObject
								.getString("shortDescription"));
					}

					if (jsonObject.has("weight")) {
						merchantsproduct.setWeight(jsonObject
								.getDouble("weight"));
					}

					if (jsonObject.has("shippingPrice")) {
						merchantsproduct.setShippingPrice(jsonObject
								.getDouble("shippingPrice"));
					}

					if (jsonObject.has("weightUnit")) {
						merchantsproduct.setWeightUnit(jsonObject
								.getString("weightUnit"));
					}

					if (jsonObject.has("newFrom")) {
						merchantsproduct.setNewFrom(jsonObject
								.getString("newFrom"));
					}

					if (jsonObject.has("newTo")) {
						merchantsproduct
								.setNewTo(jsonObject.getString("newTo"));
					}

					if (jsonObject.has("disabled")) {
						merchantsproduct.setDisabled(jsonObject
								.getString("disabled"));
					}

					if (jsonObject.has("images")) {
						// The images value is passed on as JSON text and parsed again by
						// MerchantsImage.getMerchantsImages.
						merchantsproduct.setProductImgs(MerchantsImage
								.getMerchantsImages(jsonObject
										.getString("images")));
					}

					if (jsonObject.has("pricing")) {
						// The pricing value is likewise passed as text to
						// MerchantsPricing.getMerchantsPricing, and whatever it returns is stored.
						merchantsproduct.setPricing(MerchantsPricing
								.getMerchantsPricing(jsonObject
										.getString("pricing")));
					}

					if (jsonObject.has("tag")) {

						// Assigned directly to the field with no setter, and kept as raw text
						// without splitting.
						merchantsproduct.tag = jsonObject.getString("tag");
					}
					merchantsProducts.add(merchantsproduct);
				}

			} catch (JSONException e) {
				// A JSONException ends the loop. Products added before it are returned, and the
				// failing element and later ones are dropped.
				e.printStackTrace();
			}
		}
		return merchantsProducts;

	}
}
