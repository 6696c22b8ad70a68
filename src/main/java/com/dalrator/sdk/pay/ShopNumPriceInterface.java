package com.dalrator.sdk.pay;

/**
 * Told by a {@link ControlNumberButton} each time its count changes, so that the
 * screen showing the goods can update the line price and the total price.
 */
public interface ShopNumPriceInterface {

	/** The count of one line of goods changed: update that line. */
	void setItemTotalPrice();

	/** Update the total price of the page. */
	void setAllTotalPrice();
}
