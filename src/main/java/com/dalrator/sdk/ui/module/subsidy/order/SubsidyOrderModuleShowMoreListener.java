/*
 * Click handler that toggles the module's showMore flag and swaps the checkMore arrow between the
 * more_up and more_down drawables. It then rebuilds the shop list for the new state and resizes
 * and refreshes the list view.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import android.view.View;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.tools.AvoidDoubleClick;

class SubsidyOrderModuleShowMoreListener implements View.OnClickListener {

	final SubsidyOrderModule module;

	SubsidyOrderModuleShowMoreListener(final SubsidyOrderModule subsidyorder) {
		module = subsidyorder;
	}

	public void onClick(View view) {
		boolean canClick = AvoidDoubleClick.clickAble();
		if (!canClick)
			return;
		if (!(module.showMore)) {
			module.checkMore.setImageResource(ResourceRegistry.getResourceId("R.drawable.more_up"));
			module.showMore = true;
		} else {
			module.checkMore.setImageResource(ResourceRegistry.getResourceId("R.drawable.more_down"));
			module.showMore = false;
		}
		// The list is rebuilt from the new flag before the ListView height is recomputed from its
		// children, and the adapter redraws last.
		module.initCurrentShopList(module.showMore);
		MousekeTools.setListViewHeightBasedOnChildren(module.shopsInfoListView);
		module.shopsInfoAdapter.notifyDataSetChanged();
	}
}
