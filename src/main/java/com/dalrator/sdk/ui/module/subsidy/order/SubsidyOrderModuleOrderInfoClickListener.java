/*
 * Item-click handler for the order info list that acts on the tapped row's position: row 0 edits
 * the pay way, row 1 edits invoice info, and row 2 opens the coupon screen.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.userinfo.UserInfoCouponListModule;

class SubsidyOrderModuleOrderInfoClickListener implements AdapterView.OnItemClickListener {

	final SubsidyOrderModule module;

	SubsidyOrderModuleOrderInfoClickListener(final SubsidyOrderModule subsidyorder) {
		module = subsidyorder;
	}

	public void onItemClick(AdapterView<?> adapterview, View view, int pos,
			long arg3) {
		boolean canClick = AvoidDoubleClick.clickAble();
		if (!canClick)
			return;
		// Positions other than 0, 1 and 2 match no case and do nothing.
		switch (pos) {
		case 0:
			module.editPayWay();
			break;
		case 1:
			module.editInvoiceInfo();
			break;
		case 2:
			// The flag is cleared before the coupon check, so it changes even when the module has
			// no coupons and no screen opens.
			UserInfoCouponListModule.showAllCouponItem = false;
			if (!module.hasCoupons)
				return;
			MousekeTools.displayNextUi(null, null, 100069, "",
					null, SpotLiveEngine.userInfo, module.context);
			break;
		}
	}
}
