/*
 * Fetches the next batch of a level's children from the sync endpoint and stores them locally. The
 * constructor captures the level's transaction id, its parent id, the last known modify time and
 * the id of the last loaded child. doInBackground turns these into a sync-status request.
 * onPostExecute writes the response content into the database under a transaction for that level,
 * then calls afterLoadMoreData so the screen can refresh.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Read_SyncStatus;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.stage.protocole.UpdateAndLoadMoreInterface;

import org.apache.http.client.methods.HttpPost;

public class LoadMoreDataTask extends BaseTask {

    private String type;
    private Long lastId;
    private String modifdatetime;
    AyTransaction transaction;
    UpdateAndLoadMoreInterface updateAndLoadMoreInterface;
    private Long transactionId;
    private Long parentId;

    public LoadMoreDataTask(String type, Long lastId, UpdateAndLoadMoreInterface updateAndLoadMoreInterface,
            Context context, Long transactionId, Long parentId, String modifdatetime) {
        super(context);
        this.type = type;
        this.lastId = lastId;
        this.context = context;
        this.transactionId = transactionId;
        this.modifdatetime = modifdatetime;
        this.updateAndLoadMoreInterface = updateAndLoadMoreInterface;
        this.parentId = parentId;
        hideDialog(true);
    }

    @Override
    protected AyResponse doInBackground(String... params) {
        HttpPost post = new HttpPost(DalratorConfSetting.serverUrl_isupdate);
        // Beside the fixed arguments 0, 3, false and 0, only transactionId, modifdatetime and
        // lastId vary between calls, and transactionId is also handed to processHttpParams.
        new Req_Read_SyncStatus(
                String.valueOf(0),
                transactionId + "",
                modifdatetime, // modifydatetime 最后一次的时间
                lastId, // offsetid 该level最后一个子item 的id
                3,
                false,
                String.valueOf(0)).processHttpParams(post, transactionId);
        return MousekeTools.sendRequest(post, context);
    }

    @Override
    protected void onPostExecute(AyResponse response) {
        super.onPostExecute(response);
        String result = response.getContent();
        // The level transaction is built here from the constructor's ids. The content is stored
        // with the constructor's type whatever result code came back, and afterLoadMoreData runs
        // only after saveDateToDB returns, so the screen reads the new rows.
        transaction = new AyTransaction(transactionId, parentId);
        MousekeTools.saveDateToDB(transaction, result, type, true);
        updateAndLoadMoreInterface.afterLoadMoreData();
    }
}
