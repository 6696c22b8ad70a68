/*
 * Requests the children of one item from the sync endpoint, sending a random modify time instead
 * of a stored one. Only the request is sent here: onPostExecute is not overridden in this class,
 * so it does not save the response.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.items.SyncParametersClass;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Read_SyncStatus;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.settings.DalratorConfSetting;

import java.util.Random;

import org.apache.http.client.methods.HttpPost;

public class SyncNextItemsTask extends BaseTask {

    Random random;

    public SyncNextItemsTask(Context context, Long itemId) {
        super(context);
        this.itemId = itemId;

        random = new Random();
    }

    Long itemId;

    @Override
    protected AyResponse doInBackground(String... params) {
        // 取出和更新子级
        HttpPost post = new HttpPost(DalratorConfSetting.serverUrl_isupdate);
        SyncParametersClass syncParametersClass = new SyncParametersClass();
        // 随机的修改时间 (1-100)
        int modifyTime = random.nextInt(100) + 1;
        syncParametersClass.dumpAll = false;
        syncParametersClass.modifyTime = new StringBuilder().append(modifyTime)
                .toString();

        // 取出子级 parentId为item的itemId
        syncParametersClass.nextLevelParentId = "" + itemId;
        // These five values match the ones SyncNextLevelTask sends; this class differs in its
        // random modify time and in setting no deepness.
        syncParametersClass.offsetId = null;
        syncParametersClass.operation = 1;
        syncParametersClass.useAsMacro = "0";
        syncParametersClass.embedTapImg = 1;
        new Req_Read_SyncStatus(syncParametersClass).processHttpParams(post,
                itemId);
        return MousekeTools.sendRequest(post, context);
    }

}
