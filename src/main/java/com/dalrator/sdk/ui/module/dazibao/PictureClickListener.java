/*
 * Opens the full-size picture screen for the item currently set on the pictures adapter.
 */
package com.dalrator.sdk.ui.module.dazibao;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.stage.ShowBigPicture;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;

class PictureClickListener implements View.OnClickListener {

    final DazibaoPicturesAdapter adapter;

    PictureClickListener(DazibaoPicturesAdapter dazibaopicturesadapter) {
        adapter = dazibaopicturesadapter;
    }

    @Override
    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            Intent spot = new Intent();
            // The activity on top of ActivityStack serves both as the intent's context and as the
            // starter, and it is cast to UIViewAcitivity, so the top entry must hold such an
            // activity.
            spot.setClass(((Context) ActivityStack
                    .peek().get()), ShowBigPicture.class);
            // The id and time are sent as strings, the type is fixed to "wallpaper", and
            // bigPicturePimg is set to false.
            spot.putExtra(
                    "bigPictureItemId",
                    adapter.item.getItemId() + "");
            spot.putExtra(
                    "bigPictureTimeKey",
                    adapter.item.getTime() + "");
            spot.putExtra(
                    "bigPictureTypeKey",
                    "wallpaper");
            spot.putExtra(
                    "bigPicturePimg", false);
            ((UIViewAcitivity) ActivityStack.peek().get())
                    .startActivity(spot);
        }
    }
}
