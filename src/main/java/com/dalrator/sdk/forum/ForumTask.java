/*
 * Runs one forum request: the caller stores a URL and JSON body with setRequestUrl, and the
 * background step posts them and returns the AyResponse from MousekeTools.sendRequest.
 */
package com.dalrator.sdk.forum;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ui.module.task.BaseTask;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class ForumTask extends BaseTask {
    private JSONObject json;
    private String requestUrl;

    public ForumTask(Context context) {
        super(context);
    }

    /**
     * Must be called before execute, since doInBackground reads both fields and ignores its own
     * params.
     */
    public void setRequestUrl(String requestUrl, JSONObject json) {
        this.requestUrl = requestUrl;
        this.json = json;
    }

    protected AyResponse doInBackground(String... params) {
        HttpPost httpPost = new HttpPost(this.requestUrl);
        // Req_Forum gets the stored JSON and fills the post's parameters before it is sent.
        new Req_Forum(this.json).processHttpParams(httpPost, null);
        return MousekeTools.sendRequest(httpPost, this.context);
    }
}
