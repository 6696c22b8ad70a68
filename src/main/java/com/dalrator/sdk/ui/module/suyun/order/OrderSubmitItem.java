/*
 * Collects the parts of a new order through setters and serialises them into one JSON string for
 * submission. toJsonString hands the address list to SuyunSingleAddressInfo and the cart to
 * SuyunOrderCart, then adds the comment, payment mode, booth index and options object.
 * setAddresses also rewrites each address's placeType by its position, so the order of the list
 * matters.
 */
package com.dalrator.sdk.ui.module.suyun.order;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderSubmitItem {
	/**
	 * placeType codes written into the addresses; setAddresses uses 10, 50 and 60.
	 */
	public static final int PLACE_TYPE_CONTACT = 0;
	public static final int PLACE_TYPE_PICKUP = 10;
	public static final int PLACE_TYPE_DROP = 30;
	public static final int PLACE_TYPE_DROP_BUFFER = 50;
	public static final int PLACE_TYPE_RESUME_PICKUP = 60;
	
	private List addresses;
	private String comment;
	private int paymentMode;
	private int selectedBooth;
	private JSONObject options;
	private SuyunOrderCart cart;
	
	/**
	 * cart must be set before this call, since getSuyunOrderCartJson reads its fields directly. A
	 * JSONException stops filling, and the keys put so far are still serialised. A null comment or
	 * options is left out, because org.json's put with a null value removes the key.
	 */
	public String toJsonString(){
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put("addresses", SuyunSingleAddressInfo.getAddressInfoArray(addresses));
			jsonObject.put("cart", SuyunOrderCart.getSuyunOrderCartJson(cart));
			jsonObject.put("comment", comment);
			jsonObject.put("paymentMode", paymentMode);
			jsonObject.put("selectedBooth", selectedBooth);
			jsonObject.put("options", options);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	
	public List getAddresses() {
		return addresses;
	}
	/**
	 * Overwrites placeType on each element in place. The first address becomes PLACE_TYPE_PICKUP,
	 * the middle ones PLACE_TYPE_DROP_BUFFER and the last PLACE_TYPE_RESUME_PICKUP. Three
	 * addresses get 10, 50 and 60; two get 10 and 60; a single one gets 10. Elements must be
	 * SuyunSingleAddressInfo.
	 */
	public void setAddresses(List addresses) {
		this.addresses = addresses;
		int size = this.addresses.size();
		for(int i = 0;i < size;i++){
			SuyunSingleAddressInfo addressInfo = (SuyunSingleAddressInfo) addresses.get(i);
			if(i == 0){
				addressInfo.placeType = PLACE_TYPE_PICKUP;
			}else if(i > 0 && i < size - 1){
				addressInfo.placeType = PLACE_TYPE_DROP_BUFFER;
			}else{
				addressInfo.placeType = PLACE_TYPE_RESUME_PICKUP;
			}
		}
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public int getPaymentMode() {
		return paymentMode;
	}
	public void setPaymentMode(int paymentMode) {
		this.paymentMode = paymentMode;
	}
	public int getSelectedBooth() {
		return selectedBooth;
	}
	public void setSelectedBooth(int selectedBooth) {
		this.selectedBooth = selectedBooth;
	}

	public SuyunOrderCart getCart() {
		return cart;
	}
	public void setCart(SuyunOrderCart cart) {
		this.cart = cart;
	}

	public JSONObject getOptions() {
		return options;
	}

	public void setOptions(JSONObject options) {
		this.options = options;
	}
	
	
}
