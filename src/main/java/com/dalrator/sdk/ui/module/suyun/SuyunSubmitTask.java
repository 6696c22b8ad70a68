/*
 * Background task that posts an order to the server and reports the result. doInBackground
 * serializes the OrderSubmitItem to JSON, has Req_SuyunSubmit fill the HttpPost, and sends it
 * through MousekeTools.sendRequest. onPostExecute then calls the listener: onSuccess with the
 * response content and the cart total, or onFailed for any nonzero result code. To use a URL other
 * than the default, call setRequestUrl before execute.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_SuyunSubmit;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.task.BaseTask;

import org.apache.http.client.methods.HttpPost;

public class SuyunSubmitTask extends BaseTask {
    String requestUrl;
    SuyunSubmitSuccessListener submitSuccessListener;
    OrderSubmitItem orderItem;

    /**
     * onSuccess receives the response body and the cart total as a double; onFailed gets no
     * details.
     */
    public interface SuyunSubmitSuccessListener {
        void onFailed();

        void onSuccess(String str, double d);
    }

    public SuyunSubmitTask(Context con, OrderSubmitItem orderItem) {
        super(con);
        this.orderItem = orderItem;
    }

    public void setSuyunSubmitSuccessListener(SuyunSubmitSuccessListener submitSuccessListener) {
        this.submitSuccessListener = submitSuccessListener;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    @Override
    protected AyResponse doInBackground(String... params) {
        // A null URL falls back to CR_New_Goods_OrderNumber_Zhifubao and is stored in the field.
        if (this.requestUrl == null) {
            this.requestUrl = DalratorConfSetting.CR_New_Goods_OrderNumber_Zhifubao;
        }
        HttpPost post = new HttpPost(this.requestUrl);
        String postJsonString = this.orderItem.toJsonString();
        AyLog.d("SuyunSubmitTask", postJsonString);
        new Req_SuyunSubmit(postJsonString).processHttpParams(post, null);
        return MousekeTools.sendRequest(post, this.context);
    }

    @Override
    protected void onPostExecute(AyResponse response) {
        super.onPostExecute(response);
        // Only result code 0 counts as success. The listener is optional; when none is set, either
        // outcome is dropped.
        if (response.getResultCode() == 0) {
            if (this.submitSuccessListener != null) {
                // The cart total is read when the reply arrives, not when the task is created.
                this.submitSuccessListener.onSuccess(response.getContent(), this.orderItem.getCart().total);
            }
        } else if (this.submitSuccessListener != null) {
            this.submitSuccessListener.onFailed();
        }
    }
}
