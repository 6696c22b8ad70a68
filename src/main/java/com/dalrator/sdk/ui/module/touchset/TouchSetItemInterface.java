/*
 * Both implementations here need getView(item) called before initView, which reads that item.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.view.View;

import com.dalrator.sdk.ormdb.entities.CoreData.Item;

public interface TouchSetItemInterface {
	public View getView(Item item);
	public void initView();
}
