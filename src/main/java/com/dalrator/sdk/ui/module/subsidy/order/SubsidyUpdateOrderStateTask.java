/*
 * Background task that posts an order-state change. The constructor stores the operation, order,
 * wanted state, path step and in-transit value. doInBackground hands these to
 * Req_yangche_update_OrderState, which fills a POST to the configured update URL. The POST is sent
 * through MousekeTools.sendRequest with the task's context.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_yangche_update_OrderState;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.task.BaseTask;

import org.apache.http.client.methods.HttpPost;

public class SubsidyUpdateOrderStateTask extends BaseTask{

    String operation;
    String order;
    int wantUpdateState;
    String pathStep;
    String inTransit;
    String shipmentStatus;

    public SubsidyUpdateOrderStateTask(Context context, String operation,String order,int wantUpdateState, String pathStep,String inTransit) {
        super(context);
        this.operation = operation;
        this.order = order;
        this.wantUpdateState = wantUpdateState;
        this.pathStep = pathStep;
        this.inTransit = inTransit;
    }

    @Override
    protected AyResponse doInBackground(String... params) {

        HttpPost httpPost = new HttpPost(DalratorConfSetting.CR_yangche_Update_Order_state);
        Req_yangche_update_OrderState req_update_orderState = new Req_yangche_update_OrderState(operation,order,wantUpdateState, pathStep, inTransit);
        req_update_orderState.processHttpParams(httpPost, null);

        AyResponse response = MousekeTools.sendRequest(httpPost,context);
        return response;
    }
}
