/*
 * Handles a tap on one value tag of a goods attribute. It marks the tapped tag as checked and
 * repaints the background of every tag in the list. It then records the tapped id in the module's
 * lastItem map and, when the tag title changes, stores it in attrsChoose and asks the module to
 * refresh the shown goods.
 */
package com.dalrator.sdk.ui.module.yxbb;

import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.ui.view.tagview.Tag;
import com.dalrator.sdk.ui.view.tagview.TagListView;
import com.dalrator.sdk.ui.view.tagview.TagView;

import java.util.List;

class YXBBGoodsDetailsModuleAttributeTagClickListener implements TagListView.OnTagClickListener {
	final YXBBGoodsDetailsModule module;
	private final String attr;
	private final List tags;
	private final TagListView tagListView;

	YXBBGoodsDetailsModuleAttributeTagClickListener(YXBBGoodsDetailsModule module,
			String attr, List tags, TagListView tagListView) {
		this.module = module;
		this.attr = attr;
		this.tags = tags;
		this.tagListView = tagListView;
	}

	public void onTagClick(TagView clickedView, Tag clickedTag) {
		// lastItem holds, per attribute, the id of the tag selected last, and tapping that same id
		// again does nothing.
		int i = ((Integer) this.module.lastItem.get(this.attr)).intValue();
		int j = clickedTag.getId();
		int n = tags.size();
		if (i != j) {
			for (int k = 0; k < n; k++) {
				Tag tag = (Tag) this.tags.get(k);
				TagView tagView = (TagView) tagListView
						.getViewByTag(tag);
				// Tag ids are matched against list positions. For example, tapping the tag with id
				// 2 checks tags.get(2) and unchecks every other tag.
				if (k == j) {
					tag.setChecked(true);
					tagView.setBackgroundResource(ResourceRegistry
							.getResourceId("R.drawable.bg_shop_details_goumai_select"));
				} else {
					tag.setChecked(false);
					tagView.setBackgroundResource(ResourceRegistry
							.getResourceId("R.drawable.bg_shop_details_goumai_unselect"));
				}
			}
			this.module.lastItem.put(this.attr, Integer.valueOf(j));
			String str = clickedTag.getTitle();
			// The module refreshes only when the title differs from the stored choice, so two tags
			// with the same title cause no second update.
			if (!(str.equals(this.module.attrsChoose.get(this.attr)))) {
				this.module.attrsChoose.put(this.attr, str);
				this.module.updateUiWithCurrentShop();
			}
		} else {
			return;
		}

	}
}
