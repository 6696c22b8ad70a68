/*
 * Sends no body; the override only delegates to the shared default headers.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;

public class Req_Logout extends Req_DefaultHeader implements
        HttpParamsBuilderInterface {

    @Override
    public void processHttpParams(HttpPost post, Long templateId) {
        super.processHttpParams(post, templateId);
    }

}
