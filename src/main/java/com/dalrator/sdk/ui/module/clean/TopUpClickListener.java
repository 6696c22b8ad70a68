/*
 * Handles the top-up button. When the double-click guard allows it, the handler reads the chosen
 * card label and finds the matching GiftCard in the module's cardMaps. It wraps that card as a
 * single Goods item and hands it to the shared ShoppingPeople for payment. If no label has been
 * chosen, it shows a toast instead.
 */
package com.dalrator.sdk.ui.module.clean;

import android.view.View;
import android.widget.Toast;

import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

class TopUpClickListener implements View.OnClickListener {
	final TopUpModule owner;

	TopUpClickListener(TopUpModule topUpModule) {
		owner = topUpModule;
	}

	@Override
	public void onClick(View v) {
		if (AvoidDoubleClick.clickAble()) {
			String amount = owner.topUpMoney.getText().toString().trim();
			if (amount != null && !amount.equals("")) {

				// The progress dialog is stored on the module before payment so that payForGoods
				// receives it.
				owner.dialog = new CustomProgressDialog(owner.context, 0);

				// The key is the label that TopUpModule.onOtherButtonClick wrote into the field,
				// built as value, a space, then currency.
				GiftCard card = (GiftCard) owner.cardMaps.get(amount);

				Goods currentShop = new Goods();

				currentShop.setCurrency(card.getCurrency());
				currentShop.setGoodsPrice(card.getPrice());
				currentShop.setGoodsSerialnumber(card.getSku());
				currentShop.setGoodsName(card.getName());
				// Each purchase is exactly one card.
				currentShop.setGoodsNum(1);

				AyLog.d("TopUpModule", card.toString());

				ShoppingPeople.shoppingPeople
						.addSingleShopToBuyShops(currentShop);

				ShoppingPeople.shoppingPeople.payForGoods(owner.context,
						owner.dialog);
			} else {
				Toast.makeText(owner.context, "请选择充值卡",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
