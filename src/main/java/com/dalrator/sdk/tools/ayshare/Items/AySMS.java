/*
 * Provides the SMS entry of the share menu, built like the email entry. It caches its icon and
 * localized title at construction and opens the next screen for the chosen item through
 * MousekeTools.displayNextUi.
 */
package com.dalrator.sdk.tools.ayshare.Items;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.ayshare.interfaces.AyShareItemFunctionInterface;

public class AySMS extends DalratorShare implements AyShareItemFunctionInterface {
    Context context;
    String name;
    Bitmap bm;

    public AySMS(Context context) {
        this.context = context;
        // The icon and title are read once here and returned unchanged by getBitmap and
        // getAyTitle.
        this.bm = DalratorConfSetting.readlLocalBitMap(context, ResourceRegistry.getResourceId("R.drawable.logo_shortmessage"));
        this.name = context.getResources().getString(ResourceRegistry.getResourceId("R.string.ayshare_sms_name"));
    }

    @Override
    public void showSendUi(Context context, Long itemId, Long parentId) {
        // Passes the ids and SpotLiveEngine.userInfo through as the email entry does; only the
        // screen code differs.
        MousekeTools.displayNextUi(itemId, parentId, 100021, null, 0L, SpotLiveEngine.userInfo, context);
    }

    @Override
    public Bitmap getBitmap() {
        return bm;
    }

    @Override
    public String getAyTitle() {
        return name;
    }
}
