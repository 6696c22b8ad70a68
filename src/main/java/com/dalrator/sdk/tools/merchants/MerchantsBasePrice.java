/*
 * Parses one JSON object of product pricing into a Serializable MerchantsBasePrice. It holds the
 * price, a special price with its from and to text, minimum and maximum prices, a settlement fee,
 * an id and the manufacturer retail price. Null, empty or unparseable input returns null, so a
 * non-null result means every key that was present converted successfully.
 */
package com.dalrator.sdk.tools.merchants;

import com.dalrator.sdk.tools.AyLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

// {
// "settlementFee": "0.19",
// "id": "2",
// "price": "0.99",
// "specialPrice": "0.99",
// "specialPriceFrom": "2013-12-31N00:00:00",
// "specialPriceTo": "2014-12-01N00:00:00",
// "regularPrice": "",
// "minimumPrice": "0.8",
// "maximumPrice": "0.99"
// }

public class MerchantsBasePrice implements Serializable {

	private static final long serialVersionUID = 1L;
	public double specialPrice;// "specialPrice": "0.99",
	/**
	 * 商品原价，即制造商定价
	 */
	public double manufacturerRetailPrice;
	/**
	 * Kept as raw text; the parser does not turn it into a date. The same holds for
	 * specialPriceTo.
	 */
	public String specialPriceFrom;// "specialPriceFrom": "2013-12-31N00:00:00",
	public String specialPriceTo;// "specialPriceTo": "2014-12-01N00:00:00",
	public double price;// "price": "0.99", // 公用
	public double minimumPrice;// "minimumPrice": "0.8",
	public double maximumPrice;// "maximumPrice": "0.99",
	public int id;// "id": "2",
	public double settlementFee;// "settlementFee": "0.19",

	/**
	 * 根据json 获取用商品基本价格信息
	 * 
	 * @param json
	 * @return
	 */
	public static MerchantsBasePrice getMerchantsBasePrice(String json) {

		// Null or empty text returns null before any parsing.
		if (json == null || (json != null && "".equals(json))) {
			return null;
		}
		MerchantsBasePrice merchantsBasePrice = new MerchantsBasePrice();
		try {
			JSONObject jsonObject = new JSONObject(json);

			// getDouble also accepts numeric strings such as "0.8", which matches the sample where
			// prices arrive quoted. A value that is not a number throws and ends in the catch.
			if (jsonObject.has("minimumPrice")) {
				merchantsBasePrice.minimumPrice = jsonObject
						.getDouble("minimumPrice");
			}

			if (jsonObject.has("maximumPrice")) {
				merchantsBasePrice.maximumPrice = jsonObject
						.getDouble("maximumPrice");
			}

			if (jsonObject.has("settlementFee")) {
				merchantsBasePrice.settlementFee = jsonObject
						.getDouble("settlementFee");
			}

			if (jsonObject.has("id")) {
				merchantsBasePrice.id = jsonObject.getInt("id");
			}
			if (jsonObject.has("price")) {
				merchantsBasePrice.price = jsonObject.getDouble("price");
			} else {
				merchantsBasePrice.price = 0;
			}

			if (jsonObject.has("specialPrice")) {
				merchantsBasePrice.specialPrice = jsonObject
						.getDouble("specialPrice");
			}

			if (jsonObject.has("specialPriceFrom")) {
				merchantsBasePrice.specialPriceFrom = jsonObject
						.getString("specialPriceFrom");
			}

			if (jsonObject.has("specialPriceTo")) {
				merchantsBasePrice.specialPriceTo = jsonObject
						.getString("specialPriceTo");
			}
			/**
			 * 商品原价，即制造商定价
			 */
			if (jsonObject.has("manufacturerRetailPrice")) {
				merchantsBasePrice.manufacturerRetailPrice = jsonObject
						.getDouble("manufacturerRetailPrice");
			} else {
				merchantsBasePrice.manufacturerRetailPrice = 0;
			}

		} catch (JSONException e) {
			e.printStackTrace();

			AyLog.d("获取商品异常", e.getMessage());
			// Any conversion failure discards the whole object, so one bad field makes the entire
			// price result null.
			merchantsBasePrice = null;
		}

		return merchantsBasePrice;

	}
}
