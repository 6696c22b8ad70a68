/*
 * Confirm button of a favourites delete dialog. It removes the favourite at the position fixed
 * when the dialog was built, on the server and in the list on screen.
 */
package com.dalrator.sdk.ui.module;

import android.content.DialogInterface;

import com.dalrator.sdk.engine.FavoriteTools;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;

class YaoyiyaoFavoritesModuleDeleteListener implements DialogInterface.OnClickListener {
    final YaoyiyaoFavoritesModule module;
    private final int position;

    YaoyiyaoFavoritesModuleDeleteListener(YaoyiyaoFavoritesModule module, int i) {
        this.module = module;
        this.position = i;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The item is read before the removal below, which shifts later entries down. The list
        // changes without waiting for the request's answer.
        FavoriteTools.sendFavoriteDeleteRequest(FavoriteTools.getFavoriteItemFromItemId(((Item) this.module.items.get(this.position)).getItemId()), this.module.context, this.module, "picture");
        this.module.items.remove(this.position);
        this.module.adapter.notifyDataSetChanged();
    }
}
