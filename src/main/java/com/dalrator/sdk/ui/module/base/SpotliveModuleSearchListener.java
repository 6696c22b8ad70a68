/*
 * Search button handler: it takes the first type "22" item under the current transaction and opens
 * a search screen chosen by that item's title.
 */
package com.dalrator.sdk.ui.module.base;

import android.view.View;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;

/**
 * 搜索模块按钮监听
 */

class SpotliveModuleSearchListener implements View.OnClickListener {
    final SpotliveModule module;

    SpotliveModuleSearchListener(SpotliveModule module) {
        this.module = module;
    }

    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            Long searchId = this.module.transaction.getTransactionId();
            // The lookup must return at least one item for this transaction; only the first one is
            // used.
            Item item = (Item) MousekeTools.getItemsFromType(searchId, "22", 0).get(0);
            // On the home page the transaction id is replaced by the found item's id, so the
            // search screen is keyed to that item instead.
            if (searchId == DalratorConfSetting.HomePageId) {
                searchId = item.getItemId();
            }
            // Two fixed titles, for cloud product search and cloud merchant search, go to screens
            // 100093 and 100092; any other title opens the generic type "22" next level.
            if (item.getTitle().equals("搜索云商品")) {
                MousekeTools.displayNextUi(searchId, this.module.transaction.getParentId(), 100093, "", null, SpotLiveEngine.userInfo,
                        this.module.context);
            } else if (item.getTitle().equals("搜索云商家")) {
                MousekeTools.displayNextUi(searchId, this.module.transaction.getParentId(), 100092, "", null, SpotLiveEngine.userInfo,
                        this.module.context);
            } else {
                this.module.displayNextLevel(searchId, this.module.transaction.getParentId(), "22", "", null);
            }
        }
    }
}
