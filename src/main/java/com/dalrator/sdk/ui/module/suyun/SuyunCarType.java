package com.dalrator.sdk.ui.module.suyun;

import com.dalrator.sdk.tools.merchants.MerchantsGroupPricing;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;

import java.util.List;

/**
 * A way of using the car offered on the freight order's step 2 (1 = whole car, 3 = return-empty car),
 * priced by its product: the start price is the default price's settlementFee, the price per extra
 * kilometre the first group price (as MerchantsCategoryProductModule reads them).
 */
public class SuyunCarType {
	public int carType;
	public boolean isChoose = false;
	private MerchantsProduct product;

	public SuyunCarType(int carType, MerchantsProduct product) {
		this.carType = carType;
		this.product = product;
	}

	public String getCarName() {
		return product == null ? "" : product.getName();
	}

	public double getBasePrice() {
		if (product == null || product.getPricing() == null || product.getPricing().getDefaultPrice() == null) {
			return 0;
		}
		return product.getPricing().getDefaultPrice().settlementFee;
	}

	public double getMorePrice() {
		if (product == null || product.getPricing() == null) {
			return 0;
		}
		List groupPricings = product.getPricing().getGroupPricings();
		if (groupPricings == null || groupPricings.size() == 0) {
			return 0;
		}
		return ((MerchantsGroupPricing) groupPricings.get(0)).groupPrice;
	}
}
