/*
 * Background task that reports a latitude and longitude to the server. doInBackground turns the
 * two values into strings for a location request, writes that request into a POST to the
 * configured location URL, and returns the response from MousekeTools.sendRequest.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Post_Location;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.task.BaseTask;

import org.apache.http.client.methods.HttpPost;

public class SuyunPostLocationTask extends BaseTask {
    double lat;
    double lon;

    public SuyunPostLocationTask(Context context, double lat, double lon) {
        super(context);
        this.context = context;
        this.lat = lat;
        this.lon = lon;
        // Set in the constructor, before execute, so the setting applies to the whole run of the
        // task.
        hideDialog(true);
    }

    @Override
    protected AyResponse doInBackground(String... arg0) {
        Req_Post_Location postLocation = new Req_Post_Location(String.valueOf(this.lat), String.valueOf(this.lon));
        HttpPost post = new HttpPost(DalratorConfSetting.CR_Post_Location);
        // The request parameters are written into the post before it is sent.
        postLocation.processHttpParams(post, null);
        return MousekeTools.sendRequest(post, this.context);
    }
}
