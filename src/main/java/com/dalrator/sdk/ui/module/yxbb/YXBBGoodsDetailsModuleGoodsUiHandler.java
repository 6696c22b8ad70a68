/*
 * Refreshes the goods-details price, original price, stock and quantity widgets when message 1
 * arrives, on the thread whose looper created the handler. Other message codes are ignored. With
 * no current goods, the price, stock and sales views are hidden and the quantity button is zeroed.
 * Otherwise the goods quantity is taken from the button before the widgets are filled in.
 */
package com.dalrator.sdk.ui.module.yxbb;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dalrator.sdk.tools.AyLog;

class YXBBGoodsDetailsModuleGoodsUiHandler extends Handler {
	final YXBBGoodsDetailsModule module;

	YXBBGoodsDetailsModuleGoodsUiHandler(YXBBGoodsDetailsModule module) {
		super();
		this.module = module;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (this.module.goods_current == null) {
				this.module.price_current.setVisibility(View.GONE);
				this.module.kucun_context.setVisibility(View.GONE);
				this.module.numberButton.setCount(0);
				this.module.numberButton.setMaxNumber(0);
				this.module.sell_info_context.setVisibility(View.GONE);
			} else {
				int count = this.module.numberButton.getCount();
				// A button count of 0 is stored as 1, so this path never gives the goods a
				// quantity of zero.
				if (count == 0) {
					this.module.goods_current.setGoodsNum(1);
				} else {
					this.module.goods_current.setGoodsNum(count);
				}
				this.module.price_current.setVisibility(View.VISIBLE);
				this.module.kucun_context.setVisibility(View.VISIBLE);
				String str2 = this.module.goods_current.getOriginalPrice();
				// The original price is shown only when it is non-empty and differs from
				// price_weiding; an empty string, for example, hides yuanjiaLayout.
				if ((!str2.equals(""))
						&& (!str2.equals(this.module.price_weiding))) {
					this.module.yuanjiaLayout.setVisibility(View.VISIBLE);
					this.module.price_yuanjia.setText("¥"
							+ this.module.goods_current.getOriginalPrice());
				} else {
					this.module.yuanjiaLayout.setVisibility(View.GONE);
				}
				String str3 = this.module.goods_current.getGoodsPrice();
				this.module.price_current.setText(str3);
				if (this.module.kucun_context == null){
					AyLog.d("updateUi", "kucun_context为空");
					return;
				}
				int num = this.module.goods_current.getGoodsInventory();
				// Out-of-stock goods show an inventory (and maximum) of 0
				int max = 0;
				// The button is reset after goods_current took its previous count. Inventory 5
				// gives count 1 and maximum 5, while inventory 0 or below gives count 0 and
				// maximum 0.
				if(num<=0){
					this.module.numberButton.setCount(0);
				}else{
					this.module.numberButton.setCount(1);
					max = num;
				}
				this.module.kucun_context.setText(max+"");
				this.module.numberButton.setMaxNumber(max);
			}
			break;
		}
	}
}
