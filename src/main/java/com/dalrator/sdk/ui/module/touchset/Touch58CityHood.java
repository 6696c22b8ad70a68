/*
 * Builds a one-page line view for an item's children: getView creates a single Touch58LineView and
 * stores the item, and initView then loads the children and hands the first page of them to the
 * view.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.view.View;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.view.Touch58LineView;

import java.util.ArrayList;
import java.util.List;

//58市区街道
public class Touch58CityHood extends TouchParent implements TouchSetItemInterface {

	List showItems;

	Touch58LineView touch58LineView;

	public Touch58CityHood(Context context) {
		super(context);
	}

	@Override
	public View getView(Item item) {
		this.item = item;
		if (touch58LineView == null) touch58LineView = new Touch58LineView(mContext);
		return touch58LineView;
	}

	/**
	 * Needs getView to have run first, because touch58LineView is only created there.
	 */
	private void initViewList(Item item) {
		showItems = MousekeTools.getShowItems(item.getItemId(), 0, 1);
		int pageCount = (Touch58LineView.cloumn * Touch58LineView.line);
		int totalCount = showItems.size();
		int from = 0 * pageCount;
		List currentItems = new ArrayList();
		// Copies at most one page (cloumn times line) from the start of the list. With fewer
		// children the page is simply shorter, e.g. 5 children fill 5 slots.
		for (int i = 0; i < 1 * pageCount; i++) {
			if (i < totalCount && from < totalCount) currentItems.add(showItems.get(i));
		}
		touch58LineView.setItems(currentItems);
		touch58LineView.createView();

	}

	@Override
	public void initView() {
		initViewList(item);
	}
}
