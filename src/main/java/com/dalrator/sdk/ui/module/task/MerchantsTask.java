/*
 * Loads merchant data for a parent from the sync endpoint, either by page or by offset id, and
 * reports start, success and failure to an optional listener. onPreExecute fires onStart before
 * the request, and doInBackground picks the request form. onPostExecute hands the raw content to
 * onSuccess when the result code is 0 and calls onFailed otherwise.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Merchants_sync;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.settings.DalratorConfSetting;

import org.apache.http.client.methods.HttpPost;

public class MerchantsTask extends BaseTask {
    /**
     * A page of -1 marks offset mode; offsetId stays -1 unless the first constructor sets it.
     */
    int offsetId = -1;
    int page = -1;
    int operation;
    String parentId;
    String filter;

    MerchantsDataListener dataListener;

    public MerchantsTask(Context context, String parentId, int operation, String filter,
            int offsetId) {
        super(context);
        this.parentId = parentId;
        this.operation = operation;
        this.filter = filter;
        this.offsetId = offsetId;
    }

    /**
     * Leaves parentId and filter null, operation 0, and both page and offsetId at -1, so the
     * request goes out in offset form with offsetId -1.
     */
    public MerchantsTask(Context context) {
        super(context);
    }

    public MerchantsTask(String parentId, int operation, String filter, int page, Context context) {
        super(context);
        this.parentId = parentId;
        this.operation = operation;
        this.filter = filter;
        this.page = page;
    }

    /**
     * Set this before execute, because onStart is called from onPreExecute and a listener set
     * later misses it.
     */
    public void setMerchantsDataListener(MerchantsDataListener l) {
        this.dataListener = l;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (dataListener != null) {
            dataListener.onStart();
        }
    }

    @Override
    protected AyResponse doInBackground(String... params) {
        HttpPost post = new HttpPost(DalratorConfSetting.serverUrl_isupdate);
        Req_Merchants_sync mer_sync;
        // Example: the first constructor with offsetId 40 leaves page at -1 and sends the offset
        // form with 40, while the page constructor with page 2 sends the page form; that
        // constructor given -1 also falls through to the offset form with offsetId -1.
        if (page != -1) {
            mer_sync = new Req_Merchants_sync(operation, page, parentId, filter);
        } else {
            mer_sync = new Req_Merchants_sync(operation, parentId, filter, offsetId);
        }
        mer_sync.processHttpParams(post, null);
        return MousekeTools.sendRequest(post, context);
    }

    @Override
    protected void onPostExecute(AyResponse response) {
        super.onPostExecute(response);
        if (response.getResultCode() == 0) {
            if (dataListener != null) {
                dataListener.onSuccess(response.getContent());
            }
        } else {
            if (dataListener != null) {
                dataListener.onFailed();
            }
        }
    }

    // 回调接口
    public static interface MerchantsDataListener {
        void onStart();

        void onSuccess(String result);

        void onFailed();
    }
}
