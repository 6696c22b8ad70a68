/*
 * Submits a transport order when the submit button is tapped. After the double-click guard, it
 * requires a payment method and a logged-in user, and sends the user to the login screen
 * otherwise. It builds a goods list from the product matching the selected car type plus an
 * optional extra item. It wraps that list with the route, comment and options into an order item.
 * It then runs a SuyunSubmitTask whose request URL depends on whether Alipay is chosen, and the
 * task's result goes to SuyunOrderStep2ModuleSubmitListener.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.MerchantsCategoryProductModule;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.stage.LoginUiActivity;

import java.util.ArrayList;
import java.util.List;

class SuyunOrderStep2ModuleSubmitClickListener implements View.OnClickListener {
    final SuyunOrderStep2Module module;

    SuyunOrderStep2ModuleSubmitClickListener(SuyunOrderStep2Module module) {
        this.module = module;
    }

    @Override
    public void onClick(View view) {
        if (AvoidDoubleClick.clickAble()) {
            if (this.module.checkPayWay()) {
                if (!DalratorLoginAdapter.hasLogin()) {
                    Intent intent = new Intent();
                    // The flag marks that login was started from a button click. The click then
                    // ends, so the user must tap submit again after logging in.
                    LoginUiActivity.loginFromClickBtn = true;
                    intent.setClass(this.module.context, LoginUiActivity.class);
                    this.module.context.startActivity(intent);
                    return;
                }
                // The route comes from the shared static order info, so it must have been set
                // earlier in the flow.
                List route = SuyunOrderStep2Module.orderInfoClass.getSuyunRoute().getRoute();
                // Without a merchants product loaded, nothing is submitted and the click ends
                // silently.
                if (MerchantsCategoryProductModule.merchantsProduct != null) {
                    Goods goods = null;
                    // lastPosition -1 is treated the same as 0, and both use zhuancheProduct;
                    // position 1 uses fankongProduct.
                    if (this.module.lastPosition == 0 || this.module.lastPosition == -1) {
                        goods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(this.module.zhuancheProduct, null);
                    } else if (this.module.lastPosition == 1) {
                        goods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(this.module.fankongProduct, null);
                    }
                    // Quantity is the current distance truncated to an int; for example, 12.8
                    // becomes 12 units.
                    goods.setGoodsNum((int) this.module.currentDisTance);
                    List arrayList = new ArrayList();
                    arrayList.add(goods);
                    // goodsBy is appended as a second item only when it is present.
                    if (this.module.goodsBy != null) {
                        arrayList.add(this.module.goodsBy);
                    }
                    OrderSubmitItem orderSubmitItem = MakeProductOrderTask.getOrderSubmitItem(arrayList, route);
                    orderSubmitItem.setComment(SuyunOrderStep2Module.orderInfoClass.getCommon());
                    orderSubmitItem.setOptions(this.module.makeSubmitOptionsJson());
                    // The task is stored on the module so it stays reachable after this click
                    // returns.
                    this.module.submitTask = new SuyunSubmitTask(this.module.context, orderSubmitItem);
                    if (this.module.chooseAlipay()) {
                        this.module.submitTask.setRequestUrl(DalratorConfSetting.CR_New_Goods_OrderNumber_Zhifubao);
                    } else {
                        this.module.submitTask.setRequestUrl(DalratorConfSetting.CR_New_Goods_OrderNumber_Cash);
                    }
                    // The result listener receives this click listener so it can reach the module
                    // once the task finishes.
                    this.module.submitTask.setSuyunSubmitSuccessListener(new SuyunOrderStep2ModuleSubmitListener(this));
                    this.module.submitTask.execute(new String[0]);
                }
                return;
            }
            // Reached only when checkPayWay fails; 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this.module.context, "请选择支付方式", 0).show();
        }
    }
}
