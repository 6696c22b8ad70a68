/*
 * Sends a search type, an item id and keywords as a JSON POST body, logs that body, and then
 * applies the base header processing. Any of the three that is null is dropped by org.json.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import com.dalrator.sdk.tools.AyLog;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class Req_Search extends Req_DefaultHeader{
	
	String type ;
	Long itemId ;
	String keyWords;
	
	public Req_Search(String type, Long itemId, String keyWords) {
		this.type = type;
		this.itemId = itemId;
		this.keyWords = keyWords;
	}

	@Override
	public void processHttpParams(HttpPost httpPost, Long timeStamp) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("type", type);
			jo.put("id", itemId);
			jo.put("keywords", keyWords);
			StringEntity se = new StringEntity(jo.toString(), "UTF-8");
			httpPost.setEntity(se);
			AyLog.d("搜索结果", "POST:"+jo.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.processHttpParams(httpPost, timeStamp);
	}

}
