/*
 * Toggles whether the current event is a favourite. Users who are not logged in are sent to the
 * login screen first, and rapid repeat taps are ignored.
 */
package com.dalrator.sdk.ui.module;

import android.content.Intent;
import android.view.View;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.FavoriteTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.stage.LoginUiActivity;

class EventModuleFavoriteListener implements View.OnClickListener {
    final EventModule module;

    EventModuleFavoriteListener(EventModule module) {
        this.module = module;
    }

    public void onClick(View v) {
        if (!AvoidDoubleClick.clickAble()) {
            return;
        } else if (!DalratorLoginAdapter.hasLogin()) {
            Intent intent = new Intent();
            LoginUiActivity.loginFromClickBtn = true;
            intent.setClass(this.module.context, LoginUiActivity.class);
            this.module.context.startActivity(intent);
        } else if (!this.module.isFavoriting) {
            this.module.isFavoriting = true;
            // Removal updates the flag and the title icon at once, without waiting for the delete
            // request. The add path below changes neither of them in this listener.
            if (this.module.currentEventHasBeFavorite) {
                FavoriteTools.sendFavoriteDeleteRequest(FavoriteTools.getFavoriteItemFromItemId(this.module.transaction.getTransactionId()), this.module.context, this.module, "event");
                this.module.currentEventHasBeFavorite = false;
                this.module.title_qrcode.setImageResource(ResourceRegistry.getResourceId("R.drawable.favorite_icon"));
                return;
            }
            FavoriteTools.sendFavoriteAddRequest(this.module.favoriteItem, this.module.context, 100012, this.module, "event");
        }
    }
}
