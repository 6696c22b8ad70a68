/*
 * Opens a rating of the order's related user. Nothing happens when isSijiOnWuliushijie() is true
 * or when there is no current order state.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.view.View;

import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;

class WuliushijieOrderDetailsRateDriverListener implements View.OnClickListener {

	final WuliushijieOrderDetails orderDetails;

	WuliushijieOrderDetailsRateDriverListener(WuliushijieOrderDetails orderDetails) {
		this.orderDetails = orderDetails;
	}

	public void onClick(View v) {
		if (WuliushijieTools.isSijiOnWuliushijie())
			return;
		if (orderDetails.suyunOrderCurrentState == null)
			return;
		// The null check above keeps the suyunRelatedUser field access safe.
		RateTools.evaluation(orderDetails.context, orderDetails.suyunOrderCurrentState.suyunRelatedUser,false);
	}

}
