/*
 * Click handler that collects the distinct service ids and service tags of the module's
 * allBuyGoods. It writes them as comma-joined strings onto SubsidyShopsModule's static idSet and
 * tagSet, then opens the next screen through MousekeTools.displayNextUi.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import android.view.View;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.tools.AvoidDoubleClick;

import java.util.ArrayList;
import java.util.List;

class SubsidyOrderModuleChooseShopListener implements View.OnClickListener {

	final SubsidyOrderModule module;

	SubsidyOrderModuleChooseShopListener(final SubsidyOrderModule subsidyorder) {
		module = subsidyorder;
	}

	public void onClick(View view) {
		boolean canclick = AvoidDoubleClick.clickAble();
		if (!canclick)
			return;
		List<Integer> ids = new ArrayList<Integer>();
		List<String> tags = new ArrayList<String>();
		int size = module.allBuyGoods.size();
		for (int i = 0; i < size; i++) {
			Goods good = (Goods) module.allBuyGoods.get(i);
			int id = good.getServiceId();
			// List.contains keeps items in first-seen order and drops duplicates; the id is boxed,
			// so contains compares by value.
			if (!ids.contains(id))
				ids.add(id);
			String tag = good.getServiceTag();
			if (!tags.contains(tag))
				tags.add(tag);
		}
		int idCount = ids.size();
		for (int i = 0; i < idCount; i++) {
			int id = ids.get(i);
			// Appends to whatever idSet already holds, with a comma between items and none after
			// the last, so ids 3 and 7 give "3,7".
			SubsidyShopsModule.idSet = SubsidyShopsModule.idSet + "" + id;
			if (i < (idCount-1)) {
				SubsidyShopsModule.idSet = SubsidyShopsModule.idSet + ",";
			}
		}
		int count = tags.size();
		for (int i = 0; i < count; i++) {
			String tag = tags.get(i);
			SubsidyShopsModule.tagSet = SubsidyShopsModule.tagSet + tag;
			if (i < (count-1)) {
				SubsidyShopsModule.tagSet = SubsidyShopsModule.tagSet + "" + ",";
			}
		}
		MousekeTools.displayNextUi(null, null, 100062, "",
				null, SpotLiveEngine.userInfo, module.context);
	}
}
