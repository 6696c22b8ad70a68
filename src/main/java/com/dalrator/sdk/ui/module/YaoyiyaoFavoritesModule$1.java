package com.dalrator.sdk.ui.module;

import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;

class YaoyiyaoFavoritesModule$1 implements AdapterView.OnItemClickListener {
    final YaoyiyaoFavoritesModule this$0;

    YaoyiyaoFavoritesModule$1(YaoyiyaoFavoritesModule this$0) {
        this.this$0 = this$0;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (AvoidDoubleClick.clickAble()) {
            // list positions are offset by one for the refresh header
            int p = position - 1;
            this.this$0.item = (Item) this.this$0.items.get(p);
            AyLog.d("SpotliveNewsListModule", "type:" + this.this$0.item.getType() + "  itemId:" + this.this$0.item.getItemId() + "  position:" + p);
            YaoyiyaoModule.fromFavorite = true;
            this.this$0.displayNextLevel(this.this$0.item.getItemId(), this.this$0.item.getParentId(), this.this$0.item.getType(), this.this$0.item.getOption1(), this.this$0.item.getSpotLayout());
        }
    }
}
