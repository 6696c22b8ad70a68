/*
 * Plain data holder for one saved delivery address, with a default flag.
 */
package com.dalrator.sdk.pay;

public class AddressInfo {

	public String phone;
	public String address;
	public String username;
	public String timeTag;
	public String buyerIDNumber;
	public boolean defaultAddress;
}
