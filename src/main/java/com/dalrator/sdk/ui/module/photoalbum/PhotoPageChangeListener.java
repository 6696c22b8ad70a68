/*
 * Keeps the album module in step with the pager. On each page selection it stores the index,
 * resolves the item from favorites or from the engine, sets the title, and redraws the favorite
 * icon. It writes the owner's fields directly, so setAndStart must already have assigned shoucang
 * and viewPager. The scroll callbacks do nothing.
 */
package com.dalrator.sdk.ui.module.photoalbum;

import android.support.v4.view.ViewPager;

import com.dalrator.sdk.engine.FavoriteTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;

class PhotoPageChangeListener implements ViewPager.OnPageChangeListener {
	final PhotoAlbumPagerModule owner;

	PhotoPageChangeListener(PhotoAlbumPagerModule o) {
		owner = o;
	}

	@Override
	public void onPageScrollStateChanged(int position) {
		//do nothing
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// do nothing
	}

	@Override
	public void onPageSelected(int position) {
		owner.currentIndex = position;
		if (owner.isMyfavoritePicture) {
			owner.item = (Item) owner.favorites.get(owner.currentIndex);
		} else {
			owner.item = SpotLiveEngine.spotliveModelHandler
					.getItemAtPosition(owner.transaction, owner.currentIndex);
		}
		// A missing item or an empty title gives a single-space title.
		String title = " ";
		if (owner.item != null) {
			title = owner.item.getTitle();
			if (title.equals("")) {
				title = " ";
			}
		}
		owner.setTitle(title);

		// With no item, the picture counts as not favorited.
		owner.currentPictureHasFavorite = owner.item != null && FavoriteTools
				.currentItemHasFavorite(owner.item.getItemId());
		if (owner.currentPictureHasFavorite) {
			owner.shoucang.setImageResource(ResourceRegistry
					.getResourceId("R.drawable.favorite_success"));
		} else {
			owner.shoucang.setImageResource(ResourceRegistry
					.getResourceId("R.drawable.favorite_before"));
		}
		owner.viewPager.setCurrentItem(position);
	}
}
