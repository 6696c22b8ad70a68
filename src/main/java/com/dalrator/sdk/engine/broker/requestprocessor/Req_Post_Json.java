/*
 * Sends a transaction's JSON as the POST body. Unlike most request builders here, this one runs
 * the base header processing first and then sets the entity. If MousekeTools yields no JSON for
 * the transaction, the stored user message with that survey id is deleted, and no entity is set.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AyLog;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class Req_Post_Json extends Req_DefaultHeader implements HttpParamsBuilderInterface {
	AyTransaction transaction;
	
	public Req_Post_Json(AyTransaction transaction){
		this.transaction = transaction;
	}
	public AyTransaction getTransaction() {
		return transaction;
	}

	@Override
	public void processHttpParams(HttpPost httpPost, Long timeStamp) {
		// Called before the entity is set, so base processing runs even when the JSON turns out to
		// be null.
		super.processHttpParams(httpPost, timeStamp);
		String Json = null;
		try {
			
			Json = MousekeTools.readJson(transaction);
			if(Json==null){
				// No body is attached in this branch, so the request carries only what the base
				// class set.
				SpotLiveEngine.userMessageDao.deleteByKey(transaction.getSurveyId());
			}else{
				StringEntity se = new StringEntity(Json, "UTF-8");
				httpPost.setEntity(se);
				AyLog.d("解析测试", "post之前的Json:"+Json);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
