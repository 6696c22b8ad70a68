package com.dalrator.sdk.ui.module;

import android.content.DialogInterface;

class YaoyiyaoFavoritesModule$4 implements DialogInterface.OnClickListener {
    final YaoyiyaoFavoritesModule this$0;

    YaoyiyaoFavoritesModule$4(YaoyiyaoFavoritesModule this$0) {
        this.this$0 = this$0;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
