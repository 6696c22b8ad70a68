package com.dalrator.sdk.ui.module.clean;

/**
 * A top-up card of the laundry account: the money it puts on the account (value, currency) and
 * what it costs to buy (price, sku, name). The cards on offer are in {@code SpotLiveEngine.giftCards}.
 */
public class GiftCard {

	private int value;
	private String currency;
	private String price;
	private String sku;
	private String name;

	public GiftCard(int value, String currency, String price, String sku, String name) {
		this.value = value;
		this.currency = currency;
		this.price = price;
		this.sku = sku;
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public String getCurrency() {
		return currency;
	}

	public String getPrice() {
		return price;
	}

	public String getSku() {
		return sku;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "GiftCard [name=" + name + ", value=" + value + " " + currency + ", price=" + price + ", sku=" + sku + "]";
	}
}
