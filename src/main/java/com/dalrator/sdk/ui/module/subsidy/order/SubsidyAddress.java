/*
 * Holds a postal address in ten public String fields and converts it to and from JSON with
 * matching key names, so an object written by getSubsidyAddressObj reads back through
 * getSubsidyAddress with the same fields.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import org.json.JSONException;
import org.json.JSONObject;

public class SubsidyAddress {

	public String firstname;
	public String lastname;
	public String organization;
	public String street;
	public String street2;
	public String city;
	public String region;
	public String zipcode;
	public String country;
	public String phone;
	
	/**
	 * Copies each key that is present into its field and leaves the rest null. Text that is not a
	 * JSON object is caught and printed, and an address with all fields null is still returned.
	 */
	public static SubsidyAddress getSubsidyAddress(String json) {
		SubsidyAddress sa = new SubsidyAddress();
		JSONObject jobj;
		try {
			jobj = new JSONObject(json);
			if (jobj.has("firstname")) {
				sa.firstname = jobj.getString("firstname");
			}
			if (jobj.has("lastname")) {
				sa.lastname = jobj.getString("lastname");
			}
			if (jobj.has("organization")) {
				sa.organization = jobj.getString("organization");
			}
			if (jobj.has("street")) {
				sa.street = jobj.getString("street");
			}
			if (jobj.has("street2")) {
				sa.street2 = jobj.getString("street2");
			}
			if (jobj.has("city")) {
				sa.city = jobj.getString("city");
			}
			if (jobj.has("region")) {
				sa.region = jobj.getString("region");
			}
			if (jobj.has("zipcode")) {
				sa.zipcode = jobj.getString("zipcode");
			}
			if (jobj.has("country")) {
				sa.country = jobj.getString("country");
			}
			if (jobj.has("phone")) {
				sa.phone = jobj.getString("phone");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sa;
	}
	
	/**
	 * Writes only non-null fields, so a missing key on reading means a null field; a null address
	 * gives an empty object, not null.
	 */
	public static JSONObject getSubsidyAddressObj(SubsidyAddress subsidyAddress) {
		JSONObject job = new JSONObject();
		if (subsidyAddress != null) {
			try {
				if (subsidyAddress.firstname != null) {
					job.put("firstname", subsidyAddress.firstname);
				}
				if (subsidyAddress.lastname != null) {
					job.put("lastname", subsidyAddress.lastname);
				}
				if (subsidyAddress.organization != null) {
					job.put("organization", subsidyAddress.organization);
				}
				if (subsidyAddress.street != null) {
					job.put("street", subsidyAddress.street);
				}
				if (subsidyAddress.street2 != null) {
					job.put("street2", subsidyAddress.street2);
				}
				if (subsidyAddress.city != null) {
					job.put("city", subsidyAddress.city);
				}
				if (subsidyAddress.region != null) {
					job.put("region", subsidyAddress.region);
				}
				if (subsidyAddress.zipcode != null) {
					job.put("zipcode", subsidyAddress.zipcode);
				}
				if (subsidyAddress.country != null) {
					job.put("country", subsidyAddress.country);
				}
				if (subsidyAddress.phone != null) {
					job.put("phone", subsidyAddress.phone);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
		return job;
	}
}
