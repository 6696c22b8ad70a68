/*
 * Posts a caller-supplied JSON object to a caller-supplied URL and returns the raw response, with
 * no handling of its own after the send.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Body_json;
import com.dalrator.sdk.engine.levelhandler.AyResponse;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class Task_Body_JsonEntity extends BaseTask {

    private String requestUrl;
    private JSONObject json;

    public Task_Body_JsonEntity(Context context) {
        super(context);
    }

    /**
     * Call this before the task runs, since doInBackground builds the post from requestUrl and
     * json as they are at that moment.
     */
    public void setRequestUrl(String url, JSONObject jsonobj) {
        this.requestUrl = url;
        this.json = jsonobj;
    }

    @Override
    protected AyResponse doInBackground(String... params) {
        HttpPost post = new HttpPost(requestUrl);
        Req_Body_json req = new Req_Body_json(json);
        req.processHttpParams(post, null);
        return MousekeTools.sendRequest(post, context);
    }

}
