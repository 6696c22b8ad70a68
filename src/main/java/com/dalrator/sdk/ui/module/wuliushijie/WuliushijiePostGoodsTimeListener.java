/*
 * After the AvoidDoubleClick throttle, sets operation 3 on postGoods and opens the time chooser
 * for a RESULT_Suyun_Time result.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.suyun.ChoosTimeActivity;

class WuliushijiePostGoodsTimeListener implements View.OnClickListener {

	final WuliushijiePostGoods postGoods;

	WuliushijiePostGoodsTimeListener(WuliushijiePostGoods postGoods) {
		this.postGoods = postGoods;
	}

	public void onClick(View v) {
		if (!AvoidDoubleClick.clickAble())
			return;
		// The operation value is 1 for the address screen, 2 for common routes and 3 here, and it
		// is stored on the shared postGoods object.
		postGoods.operation = 3;
		Intent intent = new Intent();
		intent.setClass(postGoods.context, ChoosTimeActivity.class);
		((FragmentActivity) postGoods.context).startActivityForResult(intent,
				DazibaoModule.RESULT_Suyun_Time);
	}
}
