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

	YXBBGoodsDetailsModuleAttributeTagClickListener(YXBBGoodsDetailsModule paramYXBBGoodsDetailsModule,
			String paramString, List paramList, TagListView paramTagListView) {
		this.module = paramYXBBGoodsDetailsModule;
		this.attr = paramString;
		this.tags = paramList;
		this.tagListView = paramTagListView;
	}

	public void onTagClick(TagView paramTagView, Tag paramTag) {
		int i = ((Integer) this.module.lastItem.get(this.attr)).intValue();
		int j = paramTag.getId();
		int n = tags.size();
		if (i != j) {
			for (int k = 0; k < n; k++) {
				Tag localTag = (Tag) this.tags.get(k);
				TagView localTagView = (TagView) tagListView
						.getViewByTag(localTag);
				if (k == j) {
					localTag.setChecked(true);
					localTagView.setBackgroundResource(ResourceRegistry
							.getResourceId("R.drawable.bg_shop_details_goumai_select"));
				} else {
					localTag.setChecked(false);
					localTagView.setBackgroundResource(ResourceRegistry
							.getResourceId("R.drawable.bg_shop_details_goumai_unselect"));
				}
			}
			this.module.lastItem.put(this.attr, Integer.valueOf(j));
			String str = paramTag.getTitle();
			if (!(str.equals(this.module.attrsChoose.get(this.attr)))) {
				this.module.attrsChoose.put(this.attr, str);
				this.module.updateUiWithCurrentShop();
			}
		} else {
			return;
		}

	}
}
