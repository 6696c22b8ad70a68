/*
 * Shows one favorite item's image with the title hidden. The item id is read from the userInfo
 * preference "itemId" (0 if absent) and resolved through FavoriteTools, and the image loads into a
 * SpotliveImageView created in the constructor.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;

import com.dalrator.sdk.engine.FavoriteTools;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

public class ShowFavoritePictureModule extends SpotliveModule {

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		// Adds the image view to allViewsInLayout after the superclass has run.
		allViewsInLayout.add(spotliveImageView);
	}

	SpotliveImageView spotliveImageView;

	public ShowFavoritePictureModule(Context context) {
		super(context);
		spotliveImageView = new SpotliveImageView(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		hideTitle();
		currentLayout.addView(spotliveImageView, params);
		Item item = FavoriteTools.getItemFromItemId(SpotLiveEngine.userInfo.getLong("itemId", 0));
		// The image state uses the "favorite" tag and the background image size; the URL combines
		// parentItem with the item's time.
		PostImageState pis = MousekeTools.getImagePis(item.getItemId() + "", "0",
				DalratorConfSetting.backGroundImageSize, "favorite", "0_0");
		String imageUrl = MousekeTools.makeImageUrl(parentItem, item.getTime(), pis);
		spotliveImageView.setImageUrl(item.getImage(), imageUrl, pis, null,
				DalratorConfSetting.defaultFallbackResource);
	}
}
