package com.dalrator.sdk.ui.module.clean;

/**
 * The laundry order being confirmed: the booked pickup time ("yyyy-MM-dd-HH-mm"), which goes
 * into the order comment when the order is made ({@code ShoppingPeople.payForGoods}).
 */
public class CleanOrder {

	public static String orderPickupTime = "";
}
