/*
 * Syncs the children of one item from the server and stores them. The constructor builds a
 * transaction from the item's id and parent id. doInBackground sends the item's child-changed date
 * as the modify time, or "1" when no items are stored locally for that transaction, and asks for
 * the next level to the given deepness. onPostExecute saves a reply with result code 0 into the
 * database inside a transaction before calling the base class.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.items.SyncParametersClass;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Read_SyncStatus;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;

import java.util.List;

import org.apache.http.client.methods.HttpPost;

public class SyncNextLevelTask extends BaseTask {

    AyTransaction transaction;
    Item item;
    int deepness;

    public SyncNextLevelTask(Context context, Item item, int deepness) {
        super(context);
        this.item = item;
        this.deepness = deepness;
        this.transaction = new AyTransaction(item.getItemId(), item.getParentId());
    }

    @Override
    protected AyResponse doInBackground(String... params) {
        // 取出和更新子级
        HttpPost post = new HttpPost(DalratorConfSetting.serverUrl_isupdate);
        SyncParametersClass syncParametersClass = new SyncParametersClass();
        String modifyTime = "1";
        // Example: if the child-changed date is "20" and the level has stored items, "20" is sent;
        // if the level has no local items, "1" is sent instead.
        if (item != null) {
            modifyTime = item.getChildChangedDate();
        }
        // The local items are read from the database on every run, here in doInBackground.
        if (loadLevelItemList(transaction).size() == 0) {
            modifyTime = "1";
        }
        syncParametersClass.deepness = deepness;
        syncParametersClass.dumpAll = false;
        syncParametersClass.modifyTime = modifyTime; // 修改的时间 取自 Item

        // 取出子级 parentId为item的itemId
        syncParametersClass.nextLevelParentId = "" + item.getItemId();
        syncParametersClass.offsetId = null;
        syncParametersClass.operation = 1;
        syncParametersClass.useAsMacro = "0";
        syncParametersClass.embedTapImg = 1;
        new Req_Read_SyncStatus(syncParametersClass).processHttpParams(post,
                item.getItemId());
        return MousekeTools.sendRequest(post, context);
    }

    /**
     * Reads the stored items by the transaction's id alone; only the list size is used by the
     * caller.
     */
    private List loadLevelItemList(AyTransaction transaction) {
        // 读取某一个level的 items
        Long transactionId = transaction.getTransactionId();
        List models = MousekeTools.getAllItems(transactionId);
        return models;
    }

    @Override
    protected void onPostExecute(AyResponse result) {
        if (result.getResultCode() == 0) {
            // Only a zero result code is saved, in one database transaction, and
            // super.onPostExecute comes after the save, so base-class handling sees the data
            // already stored.
            SpotLiveEngine.db.beginTransaction();
            MousekeTools.saveDateToDB(transaction, result.getContent(), null,
                    false);
            SpotLiveEngine.db.setTransactionSuccessful();
            SpotLiveEngine.db.endTransaction();
        }
        super.onPostExecute(result);
    }
}
