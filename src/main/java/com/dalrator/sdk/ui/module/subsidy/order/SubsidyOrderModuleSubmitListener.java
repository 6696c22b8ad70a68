/*
 * Submit handler for the subsidy order. It runs a chain of guards covering double clicks, an empty
 * cart, the chosen shop and the chosen time, and each failed guard returns silently. It then
 * stores the pickup time, sends a user who is not logged in to LoginUiActivity, and saves the
 * invoice. Finally it builds a fresh SubsidyOrderClass from the cart and the selected install shop
 * and calls payForGoods.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import android.content.Intent;
import android.view.View;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.clean.CleanOrder;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

class SubsidyOrderModuleSubmitListener implements View.OnClickListener {
	final SubsidyOrderModule module;

	SubsidyOrderModuleSubmitListener(final SubsidyOrderModule subsidyorder) {
		module = subsidyorder;
	}

	public void onClick(View view) {
		boolean canClick = AvoidDoubleClick.clickAble();
		if (!canClick)
			return;
		// An empty cart ends the click before any module check runs.
		if (ShoppingPeople.shoppingPeople.getBuyShops().size() == 0)
			return;
		if (!module.checkSetShop())
			return;
		if (!module.checkSetTime())
			return;
		if (!module.chooseTimeIsRight()) {
			return;
		}
		StringBuffer sb1 = new StringBuffer();
		sb1.append(module.getDate_context.getText().toString())
				.append(module.getTime_context.getText().toString());
		// Date and time texts are joined with no separator; the time text starts with "-", so the
		// result reads year-MM-DD-HH-MM.
		CleanOrder.orderPickupTime = sb1.toString();
		boolean isLogin = DalratorLoginAdapter.hasLogin();
		if (!isLogin) {
			Intent intent = new Intent();
			// The flag is set before the login screen starts, and the submit stops here, so it has
			// to be tapped again after login.
			LoginUiActivity.loginFromClickBtn = true;
			intent.setClass(module.context, LoginUiActivity.class);
			module.context.startActivity(intent);
			return;
		}
		boolean isStayOrder = module.saveInvoice(true);
		if (!isStayOrder)
			return;
		// The comment is copied into ShoppingPeople before the field is cleared, so these two
		// lines must stay in this order.
		ShoppingPeople.order_comment = module.commentContext.getText().toString().trim();
		module.commentContext.setText("");
		module.dialog = new CustomProgressDialog(module.context, 0);
		// Each submit that gets this far replaces any earlier static current order with a new one.
		SubsidyOrderClass.currentSubsidyOrderClass = new SubsidyOrderClass();
		SubsidyOrderClass.currentSubsidyOrderClass
				.setGoodsList(ShoppingPeople.shoppingPeople.getBuyShops());
		// If a shop was chosen on the shops screen, its fields are copied into an install store
		// and its price becomes the install money. If none was chosen, the order is marked as
		// having no install.
		if (SubsidyShopsModule.selectShop != null) {
			SubsidyInstallStore installStore = new SubsidyInstallStore();
			installStore.storeName = SubsidyShopsModule.selectShop.shopName;
			installStore.storeAddress = SubsidyShopsModule.selectShop.address;
			installStore.storePhone = SubsidyShopsModule.selectShop.tel;
			installStore.lat = SubsidyShopsModule.selectShop.lat;
			installStore.lon = SubsidyShopsModule.selectShop.lon;
			installStore.id = SubsidyShopsModule.selectShop.id;
			SubsidyOrderClass.currentSubsidyOrderClass.setInstallStore(installStore);
			SubsidyOrderClass.currentSubsidyOrderClass.setHasInstall(true);
			SubsidyOrderClass.currentSubsidyOrderClass.setInstallMoney(SubsidyShopsModule.selectShop
					.price);
			module.saveServiceProductToCat();
		} else {
			SubsidyOrderClass.currentSubsidyOrderClass.setHasInstall(false);
		}
		// Invoice and shipping addresses are set to freshly constructed SubsidyAddress objects.
		SubsidyAddress invoiceAddress = new SubsidyAddress();
		SubsidyAddress shippingAddress = new SubsidyAddress();
		SubsidyOrderClass.currentSubsidyOrderClass.setInvoiceAddress(invoiceAddress);
		SubsidyOrderClass.currentSubsidyOrderClass.setShippingAddress(shippingAddress);
		ShoppingPeople.shoppingPeople.payForGoods(module.context, module.dialog);
	}
}
