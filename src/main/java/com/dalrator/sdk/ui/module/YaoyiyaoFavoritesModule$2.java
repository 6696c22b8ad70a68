package com.dalrator.sdk.ui.module;

import android.view.View;
import android.widget.AdapterView;

class YaoyiyaoFavoritesModule$2 implements AdapterView.OnItemLongClickListener {
    final YaoyiyaoFavoritesModule this$0;

    YaoyiyaoFavoritesModule$2(YaoyiyaoFavoritesModule this$0) {
        this.this$0 = this$0;
    }

    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        this.this$0.showDeleteDialog(position - 1);
        return true;
    }
}
