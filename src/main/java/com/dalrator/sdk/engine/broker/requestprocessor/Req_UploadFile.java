/*
 * Has only a no-argument constructor, so all request processing is inherited.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

public class Req_UploadFile extends Req_DefaultHeader  {

	public Req_UploadFile() {
		
	}

}
