/*
 * Opens the rate screen in one of four modes. Each overload first writes static fields on
 * RateWithImageModule and then calls MousekeTools.displayNextUi with the fixed code 100072. Every
 * overload assigns all six shared fields, so no value from an earlier call survives into the next.
 * The fields are set before the navigation call so they hold their new values by the time it runs.
 */
package com.dalrator.sdk.ui.module.rate;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;

public class RateTools {
	/**
	 * 订单评价[其他用户的评价不可添加、修改和删除只可以查看]
	 * @param context
	 * @param rateUserInfo
	 * @param canRate
	 * @param orderNum
	 * @param listener
	 */
	public static void evaluation(Context context,UserInfo rateUserInfo,boolean canRate,String orderNum,RateWithImageModule.AfterRateListener listener){
		// This order-based form is the only one that keeps a listener and an order number. The
		// next overload clears both of them.
		RateWithImageModule.afterRateListener = listener;
		RateWithImageModule.currentOrderNumber = orderNum;
		RateWithImageModule.rateMerchants = null;
		RateWithImageModule.rateProduct = null;
		RateWithImageModule.rateUserInfo = rateUserInfo;
		RateWithImageModule.canRate = canRate;
		// The session user SpotLiveEngine.userInfo is passed here, separate from the rateUserInfo
		// stored above.
		MousekeTools.displayNextUi(null, null, 100072, null,
				null, SpotLiveEngine.userInfo, context);
	}
	
	/**
	 * 订单评价[其他用户的评价不可添加、修改和删除只可以查看]
	 * @param context
	 * @param rateUserInfo
	 * @param canRate
	 */
	public static void evaluation(Context context,UserInfo rateUserInfo,boolean canRate){
		RateWithImageModule.afterRateListener = null;
		RateWithImageModule.currentOrderNumber = null;
		RateWithImageModule.rateMerchants = null;
		RateWithImageModule.rateProduct = null;
		RateWithImageModule.rateUserInfo = rateUserInfo;
		RateWithImageModule.canRate = canRate;
		MousekeTools.displayNextUi(null, null, 100072, null,
				null, SpotLiveEngine.userInfo, context);
	}
	
	/**
	 * 商品评价
	 * @param context
	 * @param rateProduct
	 */
	public static void evaluation(Context context,MerchantsProduct rateProduct){
		RateWithImageModule.afterRateListener = null;
		RateWithImageModule.currentOrderNumber = null;
		// The product and merchant forms always set canRate to true and clear rateUserInfo. They
		// leave rateProduct or rateMerchants as the only non-null subject field.
		RateWithImageModule.canRate = true;
		RateWithImageModule.rateMerchants = null;
		RateWithImageModule.rateProduct = rateProduct;
		RateWithImageModule.rateUserInfo = null;
		
		MousekeTools.displayNextUi(null, null, 100072, null,
				null, SpotLiveEngine.userInfo, context);
	}
	/**
	 * 商家评价
	 * @param context
	 * @param rateMerchants
	 */
	public static void evaluation(Context context,Merchants rateMerchants){
		RateWithImageModule.afterRateListener = null;
		RateWithImageModule.currentOrderNumber = null;
		RateWithImageModule.canRate = true;
		RateWithImageModule.rateMerchants = rateMerchants;
		RateWithImageModule.rateProduct = null;
		RateWithImageModule.rateUserInfo = null;
		MousekeTools.displayNextUi(null, null, 100072, null,
				null, SpotLiveEngine.userInfo, context);
	}
	
}
