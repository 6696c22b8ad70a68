/*
 * Sets operation 2 on postGoods and opens the common routes screen for a RESULT_Common_Route
 * result, with showInUserInfoKey set to false. Unlike the other post-goods buttons, this tap is
 * not throttled by AvoidDoubleClick.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.suyun.CommonUsedRoutesActivity;

class WuliushijiePostGoodsCommonRouteListener implements View.OnClickListener {

	final WuliushijiePostGoods postGoods;

	WuliushijiePostGoodsCommonRouteListener(WuliushijiePostGoods postGoods) {
		this.postGoods = postGoods;
	}

	public void onClick(View v) {
		postGoods.operation = 2;
		Intent intent = new Intent();
		// The chosen route's timeTag is sent only when a route is already chosen; otherwise the
		// extra is absent.
		if (postGoods.currentCommonRoute != null)
			intent.putExtra("currentCommonRouteTimeTag",
					postGoods.currentCommonRoute.timeTag);
		intent.putExtra("showInUserInfoKey", false);
		intent.setClass(postGoods.context, CommonUsedRoutesActivity.class);
		((FragmentActivity) postGoods.context).startActivityForResult(intent,
				DazibaoModule.RESULT_Common_Route);
	}
}
