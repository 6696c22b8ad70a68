/*
 * Handles pull-to-refresh on the module's list by building and running an UpdateNewDataTask keyed
 * on the first item in the list.
 */
package com.dalrator.sdk.ui.module.dazibao;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.task.UpdateNewDataTask;
import com.dalrator.sdk.ui.view.RefreshListView;

class DazibaoModuleRefreshListener implements RefreshListView.OnRefreshListener {

    DazibaoModule module;

    DazibaoModuleRefreshListener(DazibaoModule dazibaoModule) {
        module = dazibaoModule;
    }

    @Override
    public void onRefresh() {
        // An empty list has no item id to start from, so the refresh indicator is closed at once
        // and no task starts.
        if (module.items_dazibao.size() == 0) {
            module.listView.onRefreshComplete();
        } else {
            // The first entry supplies the item id. Its parent's child-changed date, looked up
            // through MousekeTools, goes to the task with the transaction ids. The task is stored
            // on the module before execute is called.
            Item dataItem = module.items_dazibao.get(0);
            Long lastItemId = dataItem.getItemId();
            module.newDataTask = new UpdateNewDataTask("", lastItemId,
                    module, module.context, module.transaction.getTransactionId(),
                    module.transaction.getParentId(),
                    MousekeTools.getItemFromItemId(dataItem.getParentId(),
                            module.transaction.getParentId()).getChildChangedDate());
            module.newDataTask.execute();
        }
    }

}
