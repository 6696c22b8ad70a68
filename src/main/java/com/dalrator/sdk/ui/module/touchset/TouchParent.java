/*
 * Shared state for touch-set modules: the context, the current and container items, and sizes
 * worked out once from the screen width in the constructor.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.view.View;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class TouchParent {
	public Item parentItem;
	Context mContext;
	Item item;
	public int titleTxtSize = DalratorConfSetting.listview_title_text_size - 1;
	View view;
	int pad_total_layout;
	int top_pad;
	int bottom_pad;
	public static int touchset_hood_txtsize;
	public int itemCount = 24;

	public TouchParent(Context context) {
		super();
		mContext = context;
		// Padding is one ninetieth of the screen width, so 1080 pixels gives 12 and top and bottom
		// pads of 24.
		pad_total_layout = SpotliveTabBarRootActivity.getScreenWidth() / 90;
		top_pad = pad_total_layout * 2;
		bottom_pad = pad_total_layout * 2;
		touchset_hood_txtsize = (int) MousekeTools.getRightSize(12, 10, 13);
	}
}
