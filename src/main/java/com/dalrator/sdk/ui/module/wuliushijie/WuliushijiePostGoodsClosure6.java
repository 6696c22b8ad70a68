package com.dalrator.sdk.ui.module.wuliushijie;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class WuliushijiePostGoodsClosure6 implements View.OnClickListener {

	final WuliushijiePostGoods postGoods;

	WuliushijiePostGoodsClosure6(WuliushijiePostGoods postGoods) {
		this.postGoods = postGoods;
	}

	public void onClick(View v) {
		if (!AvoidDoubleClick.clickAble())
			return;
		postGoods.showActionSheet(2);
	}
}
