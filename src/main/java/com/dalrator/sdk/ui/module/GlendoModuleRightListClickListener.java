/*
 * Forwards taps on the right-hand list to the owning GlendoModule. When the double-click guard
 * allows it, the listener looks up the tapped Item by its position and passes the item's id,
 * parent id, type, option1 and spot layout to displayNextLevel.
 */
package com.dalrator.sdk.ui.module;

import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;

import java.util.List;

class GlendoModuleRightListClickListener implements AdapterView.OnItemClickListener {
    final GlendoModule module;
    private final List itemRight;

    GlendoModuleRightListClickListener(GlendoModule module, List list) {
        this.module = module;
        this.itemRight = list;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View arg1, int postion, long arg3) {
        if (AvoidDoubleClick.clickAble()) {
            // The position indexes the list as-is, so itemRight must have the same order as the
            // rows the list view shows.
            Item item = (Item) this.itemRight.get(postion);
            this.module.displayNextLevel(item.getItemId(), item.getParentId(), item.getType(), item.getOption1(), item.getSpotLayout());
        }
    }
}
