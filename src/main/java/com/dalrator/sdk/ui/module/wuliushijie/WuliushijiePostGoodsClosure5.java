package com.dalrator.sdk.ui.module.wuliushijie;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class WuliushijiePostGoodsClosure5 implements View.OnClickListener {

	final WuliushijiePostGoods postGoods;

	WuliushijiePostGoodsClosure5(WuliushijiePostGoods postGoods) {
		this.postGoods = postGoods;
	}

	public void onClick(View v) {
		if (!AvoidDoubleClick.clickAble())
			return;
		postGoods.showActionSheet(1);
	}
}
