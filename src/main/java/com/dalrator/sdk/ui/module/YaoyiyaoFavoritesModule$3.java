package com.dalrator.sdk.ui.module;

import android.content.DialogInterface;

import com.dalrator.sdk.engine.FavoriteTools;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;

class YaoyiyaoFavoritesModule$3 implements DialogInterface.OnClickListener {
    final YaoyiyaoFavoritesModule this$0;
    private final int val$position;

    YaoyiyaoFavoritesModule$3(YaoyiyaoFavoritesModule this$0, int i) {
        this.this$0 = this$0;
        this.val$position = i;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        FavoriteTools.sendFavoriteDeleteRequest(FavoriteTools.getFavoriteItemFromItemId(((Item) this.this$0.items.get(this.val$position)).getItemId()), this.this$0.context, this.this$0, "picture");
        this.this$0.items.remove(this.val$position);
        this.this$0.adapter.notifyDataSetChanged();
    }
}
