/*
 * Handles taps on an order's goods image, after an AvoidDoubleClick throttle check. If the current
 * order state has an image list, the first image is shown enlarged. Otherwise, when
 * WuliushijieTools.isSijiOnWuliushijie() is true, the camera screen opens and reports back under
 * RESULT_TAKE_PHOTO.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderImage;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;

class WuliushijieOrderDetailsGoodsImageListener implements View.OnClickListener {

	final WuliushijieOrderDetails orderDetails;

	WuliushijieOrderDetailsGoodsImageListener(WuliushijieOrderDetails orderDetails) {
		this.orderDetails = orderDetails;
	}

	public void onClick(View v) {
		if (!AvoidDoubleClick.clickAble())
			return;
		// A non-null image list always takes this branch, even when it is empty. An empty list
		// therefore does nothing and never falls through to the camera.
		if (orderDetails.suyunOrderCurrentState != null
				&& orderDetails.suyunOrderCurrentState.orderImages != null) {
			if (orderDetails.suyunOrderCurrentState.orderImages.size() > 0) {
				OrderImage oImage;
				oImage = (OrderImage) orderDetails.suyunOrderCurrentState.orderImages
						.get(0);
				orderDetails.showBigPicture(oImage);
			}
		} else if (WuliushijieTools.isSijiOnWuliushijie()) {
			// choosePic is set on the shared orderDetails object before launching, because the
			// camera intent itself carries no extras.
			orderDetails.choosePic = 0;
			Intent intent = new Intent();
			intent.setClass(orderDetails.context, DalratorCamera.class);
			((FragmentActivity) orderDetails.context).startActivityForResult(intent,
					DazibaoModule.RESULT_TAKE_PHOTO);
		}
	}

}
