/*
 * Opens the next level for a tapped grid cell: it maps the grid position to a showItems entry and
 * passes that item's id, parent id, type, option1 and spot layout to the module.
 */
package com.dalrator.sdk.ui.module;

import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;

class BluetwinsModuleGridClickListener implements AdapterView.OnItemClickListener {
    final BluetwinsModule bluetwinsModule;

    BluetwinsModuleGridClickListener(BluetwinsModule bluetwinsModule2) {
        bluetwinsModule = bluetwinsModule2;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView adapterView, View view, int i, long j) {
        // Taps are ignored unless AvoidDoubleClick.clickAble() allows them. The first two grid
        // positions belong to the header, so position 2 opens showItems index 0; the chosen item
        // is stored in the module's item field first.
        if (AvoidDoubleClick.clickAble()) {
            ((BluetwinsModule) bluetwinsModule).item = (Item) bluetwinsModule.showItems.get(i - 2);
            bluetwinsModule.displayNextLevel(((BluetwinsModule) bluetwinsModule).item.getItemId(), ((BluetwinsModule) bluetwinsModule).item.getParentId(), ((BluetwinsModule) bluetwinsModule).item.getType(), ((BluetwinsModule) bluetwinsModule).item.getOption1(), ((BluetwinsModule) bluetwinsModule).item.getSpotLayout());
        }
    }
}
