/*
 * Plain data holder for one shop, with public fields for name, contact, location, tag, price and
 * ids, plus a package-visible raw list of name prices with accessors.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import java.util.List;

public class SubsidyShop {
	public String address;
	public String shopName;
	public String tel;
	public String tag;
	public double lat;
	public double lon;
	public double price;
	public String id;
	public String modifyTime;
	public String imgId;
	List namePrices;

	public List getNamePrices() {
		return namePrices;
	}

	public void setNamePrices(List namePrices) {
		this.namePrices = namePrices;
	}
}
