/*
 * Builds a "search" request for subsidy orders in one of two modes: by page number, or by an
 * issue-date window sent as a nested filters object. Only the parts that were set are written, and
 * the shared headers follow.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import com.dalrator.sdk.tools.AyLog;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class Req_Get_SubsidyOrders extends Req_DefaultHeader {
	String operation = "search";
	/**
	 * Sentinel for no page; the date-window constructor leaves page at this value, so no "page"
	 * key is sent.
	 */
	public static final int defaultPage = -1;
	int page = defaultPage;
	String issueBefore, issueAfter;

	public Req_Get_SubsidyOrders(int page) {
		this.page = page;
	}

	public Req_Get_SubsidyOrders(String issueBefore, String issueAfter) {
		this.issueBefore = issueBefore;
		this.issueAfter = issueAfter;
	}

	@Override
	public void processHttpParams(HttpPost post, Long templateId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("operation", operation);
			// new Req_Get_SubsidyOrders(2) yields {"operation":"search","page":2}; passing -1
			// explicitly looks the same as giving no page.
			if (page != defaultPage) {
				obj.put("page", page);
			}
			// Filters are added only when both bounds are non-null; one bound alone is ignored.
			if (null != issueBefore && null != issueAfter) {
				JSONObject filters = new JSONObject();
				filters.put("issueAfter", issueAfter);
				filters.put("issueBefore", issueBefore);
				obj.put("filters", filters);
			}
			StringEntity entity = new StringEntity(obj.toString(), HTTP.UTF_8);
			post.setEntity(entity);
			AyLog.d("搜索结果", "POST:" + obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.processHttpParams(post, templateId);
	}

}
