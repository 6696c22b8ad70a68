/*
 * Opens the next level for a tapped favourite. It maps the list position to its item, records that
 * item on the module, and passes its id, parent id, type, option and layout to displayNextLevel.
 */
package com.dalrator.sdk.ui.module;

import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;

class YaoyiyaoFavoritesModuleItemClickListener implements AdapterView.OnItemClickListener {
    final YaoyiyaoFavoritesModule module;

    YaoyiyaoFavoritesModuleItemClickListener(YaoyiyaoFavoritesModule module) {
        this.module = module;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Uses the same static 500 ms gate as every other AvoidDoubleClick caller, so a tap right
        // after a gated click anywhere else is also dropped.
        if (AvoidDoubleClick.clickAble()) {
            // list positions are offset by one for the refresh header
            int p = position - 1;
            // The tapped item is kept in module.item, which the call below reads from.
            this.module.item = (Item) this.module.items.get(p);
            AyLog.d("SpotliveNewsListModule", "type:" + this.module.item.getType() + "  itemId:" + this.module.item.getItemId() + "  position:" + p);
            // The static flag is set before displayNextLevel runs; this listener never clears it.
            YaoyiyaoModule.fromFavorite = true;
            this.module.displayNextLevel(this.module.item.getItemId(), this.module.item.getParentId(), this.module.item.getType(), this.module.item.getOption1(), this.module.item.getSpotLayout());
        }
    }
}
