/*
 * Turns a long press on a favorites row into YaoyiyaoFavoritesModule's delete dialog.
 */
package com.dalrator.sdk.ui.module;

import android.view.View;
import android.widget.AdapterView;

class YaoyiyaoFavoritesModuleItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final YaoyiyaoFavoritesModule module;

    YaoyiyaoFavoritesModuleItemLongClickListener(YaoyiyaoFavoritesModule module) {
        this.module = module;
    }

    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The index is one below the adapter position, so position 3 asks to delete entry 2;
        // returning true consumes the long press.
        this.module.showDeleteDialog(position - 1);
        return true;
    }
}
