/*
 * Plain holder that pairs a Gmail account string with an IMEI string, filled through the
 * two-argument constructor or the setters.
 */
package com.dalrator.sdk.handler;

public class DeviceInformation {
	private String gmail;
	private String imei;
	public DeviceInformation(){}
	public DeviceInformation(String gmail,String imei){
		this.gmail=gmail;
		this.imei=imei;
	}
	public String getGmail() {
		return gmail;
	}
	public void setGmail(String gmail) {
		this.gmail = gmail;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
}
