/*
 * Click handler that looks up type "18" items under the current transaction and, if there is at
 * least one, opens the first as the next level with target "100018" and sets the module's
 * dazibaoModule flag.
 */
package com.dalrator.sdk.ui.module.base;

import android.view.View;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;

import java.util.List;

// 打开大字报模块
class SpotliveModuleDazibaoListener implements View.OnClickListener {
    final SpotliveModule module;

    SpotliveModuleDazibaoListener(SpotliveModule module) {
        this.module = module;
    }

    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            List items = MousekeTools.getItemsFromType(this.module.transaction.getTransactionId(), "18", 0);
            if (items.size() > 0) {
                this.module.displayNextLevel(((Item) items.get(0)).getItemId(), ((Item) items.get(0)).getParentId(), "100018", "", null);
                // Set only after a found item is opened; an empty lookup leaves both the flag and
                // the screen unchanged.
                this.module.dazibaoModule = true;
            }
        }
    }
}
