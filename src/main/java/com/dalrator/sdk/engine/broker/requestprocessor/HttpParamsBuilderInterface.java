/*
 * Contract for filling an outgoing request, either a raw URL connection or an HttpPost, with
 * headers and body for a given template ID.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import java.net.HttpURLConnection;

import org.apache.http.client.methods.HttpPost;

public interface HttpParamsBuilderInterface {

    void processHttpParams(HttpURLConnection urConnection, Long templateId);

    void processHttpParams(HttpPost post, Long templateId);
}
