/*
 * Opens the "more" screen for a section. It first writes GlendoPart2MoreModule's static moreId and
 * showCount, then calls displayNextLevel with no ids and a fixed type string, so that module reads
 * these values when it starts.
 */
package com.dalrator.sdk.ui.module;

import android.view.View;

import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;

import java.util.List;

class GlendoModuleMoreListener implements View.OnClickListener {
    final GlendoModule module;
    private final List showItems;

    GlendoModuleMoreListener(GlendoModule module, List list) {
        this.module = module;
        this.showItems = list;
    }

    @Override
    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            // Reads the second entry of showItems, so the list needs at least two items.
            GlendoPart2MoreModule.moreId = ((Item) this.showItems.get(1)).getItemId();
            // The more screen starts at child index 3, so the first three children are left out.
            GlendoPart2MoreModule.showCount = 3;
            this.module.displayNextLevel(null, null, "100028", "", null);
        }
    }
}
