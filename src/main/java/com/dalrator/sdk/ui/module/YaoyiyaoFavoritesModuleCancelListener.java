/*
 * Dialog button handler that only closes the dialog and leaves the favourites list and the server
 * untouched.
 */
package com.dalrator.sdk.ui.module;

import android.content.DialogInterface;

class YaoyiyaoFavoritesModuleCancelListener implements DialogInterface.OnClickListener {
    final YaoyiyaoFavoritesModule module;

    YaoyiyaoFavoritesModuleCancelListener(YaoyiyaoFavoritesModule module) {
        this.module = module;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
