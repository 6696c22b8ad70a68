/*
 * After the AvoidDoubleClick throttle, opens the postGoods action sheet with argument 2; the car
 * type listener uses 1.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class WuliushijiePostGoodsCarListener implements View.OnClickListener {

	final WuliushijiePostGoods postGoods;

	WuliushijiePostGoodsCarListener(WuliushijiePostGoods postGoods) {
		this.postGoods = postGoods;
	}

	public void onClick(View v) {
		if (!AvoidDoubleClick.clickAble())
			return;
		postGoods.showActionSheet(2);
	}
}
