/*
 * Fetches one page of ratings for a given pid and type with a POST whose query string carries
 * page, type and pid, and whose body holds only the default header parameters.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_DefaultHeader;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.settings.DalratorConfSetting;

import org.apache.http.client.methods.HttpPost;

public class RateOperationTask extends BaseTask {

    public static final int rate_product = 0;
    public static final int rate_mechants = 1;

    public static final int rate_delete = 2;

    public static final int rate_sync = 1;

    int page;
    int pid;
    int type;

    int operation = rate_sync;

    public RateOperationTask(Context context, int page, int pid, int type) {
        super(context);
        this.page = page;
        this.pid = pid;
        this.type = type;
    }

    @Override
    protected AyResponse doInBackground(String... params) {
        HttpPost post = new HttpPost(getRateSyncUrl());
        // The body carries only the default header parameters, so every value specific to this
        // query travels in the URL.
        Req_DefaultHeader rate_req = new Req_DefaultHeader();
        rate_req.processHttpParams(post, null);
        return MousekeTools.sendRequest(post, context);
    }

    /**
     * The query is built by plain appends with no encoding step; all three values are ints and
     * append as digits. For page 2, type 1 and pid 7 it yields CR_Get_Rates followed by
     * "?page=2&type=1&pid=7".
     */
    private String getRateSyncUrl() {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(DalratorConfSetting.CR_Get_Rates);
        urlBuilder.append("?");
        urlBuilder.append("page=");
        urlBuilder.append(page);
        urlBuilder.append("&");
        urlBuilder.append("type=");
        urlBuilder.append(type);
        urlBuilder.append("&");
        urlBuilder.append("pid=");
        urlBuilder.append(pid);
        return urlBuilder.toString();
    }
}
