/*
 * Builds the JSON body of a merchant search POST in one of three shapes, chosen by constructor: a
 * paged booth search, a keyword category search, or an id and tag set lookup. processHttpParams
 * reads the engine's last known location, writes each optional field whose value is set, adds the
 * common fields, and then passes the request to Req_DefaultHeader. An error while building the
 * body is printed and not rethrown, so the base processing still runs.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import com.dalrator.sdk.engine.SpotLiveEngine;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class Req_MerchantsSearch extends Req_DefaultHeader implements HttpParamsBuilderInterface{
	public final static String type_location = "location";
	public final static String type_list = "list";
	public final static String type_proximity = "proximity";
	
	private final static String assetKind_category = "category";
	private final static String assetKind_booth = "booth";

	public static final int returnBooth_yes = 1;
	public static final int returnBooth_no = 0;

	
	
	Long itemId ;
	int radius = 50000;
	String latitude;
	String longitude;
	String keyWords;
	String type;
	int maxPriority = 0;
	String assetKind; 
	String onlyHighlySuggested = "1";
	
	/**
	 * Both returnBooth and page use -1 to mean "leave out of the body".
	 */
	int returnBooth = returnBooth_no;
	
	int page = -1;
	String idSet;
	String tagSet;
	String relation;
	
	

	/**
	 * Booth search: the caller gives the page and radius; keyWords stays null, so no keywords
	 * field is sent.
	 */
	public Req_MerchantsSearch(int maxPriority, String type, int page, int radius) {
		this.maxPriority = maxPriority;
		this.type = type;
		this.assetKind = assetKind_booth;
		this.onlyHighlySuggested = "1";
		this.page = page;
		this.radius = radius;
	}
	
	
	public Req_MerchantsSearch(String keyWords, String type, int returnBooth) {
		this.keyWords = keyWords;
		this.type = type;
		this.assetKind = assetKind_category;
		this.returnBooth = returnBooth;
		this.onlyHighlySuggested = "1";
	}

	/**
	 * Sets returnBooth to -1 so it is left out; assetKind is not set here, so it stays null.
	 */
	public Req_MerchantsSearch(String idSet, String tagSet, String type) {
		this.idSet = idSet;
		this.tagSet = tagSet;
		this.type = type;
		this.returnBooth = -1;
		this.relation = "up";
	}

	@Override
	public void processHttpParams(HttpPost httpPost, Long timeStamp) {
        // Location is read on each call, so the body carries the position at send time rather than
        // at construction.
        this.latitude = SpotLiveEngine.instance.readLastKnownLocation().getLatitude();
        this.longitude  = SpotLiveEngine.instance.readLastKnownLocation().getLongitude();
		
		JSONObject jo = new JSONObject();
		try {
			if (idSet != null)
				jo.put("idSet", idSet);
			if (relation != null)
				jo.put("relation", relation);
			if (tagSet != null)
				jo.put("tagSet", tagSet);

			// For example, the keyword constructor with returnBooth_no sends returnBooth 0, while
			// the id and tag constructor sends none.
			if (returnBooth != -1)
				jo.put("returnBooth", returnBooth);
			if (page != -1)
				jo.put("page", page);
			
			jo.put("type", type);
			jo.put("latitude", latitude);
			jo.put("longitude", longitude);
			jo.put("radius", radius);
			jo.put("assetKind", assetKind);
			
			if (keyWords != null)
				jo.put("keywords", keyWords);
			// A maxPriority of zero or less is left out, which covers the two constructors that
			// never set it.
			if(maxPriority > 0)
				jo.put("maxPriority", maxPriority);
			
			StringEntity se = new StringEntity(jo.toString(), "UTF-8");
			httpPost.setEntity(se);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.processHttpParams(httpPost, timeStamp);
		
	}


	
}
