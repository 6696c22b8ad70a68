/*
 * Opens the product details screen by first writing the product, an optional merchant and a booth
 * flag into static fields of MMMerchantsProductDetailsModule, then calling
 * MousekeTools.displayNextUi. Each method sets all three fields before navigating, so the screen
 * never reads a value left over from an earlier call.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;

public class MMtools {

	public static void displayMMProductDetails(Context ctx,Merchants currentMerchants,MerchantsProduct currentProduct){
		MMMerchantsProductDetailsModule.showBooth = true;
		MMMerchantsProductDetailsModule.currentProduct = currentProduct;
		MMMerchantsProductDetailsModule.currentMerchants = currentMerchants;
		MousekeTools.displayNextUi(null,null, 100088, "", null, SpotLiveEngine.userInfo,ctx);
	}
	public static void displayMMProductDetails(Context ctx,MerchantsProduct currentProduct){
		MMMerchantsProductDetailsModule.showBooth = true;
		MMMerchantsProductDetailsModule.currentProduct = currentProduct;
		// Without a merchant argument, the merchant field is cleared to null.
		MMMerchantsProductDetailsModule.currentMerchants = null;
		MousekeTools.displayNextUi(null,null, 100088, "", null, SpotLiveEngine.userInfo,ctx);
	}
	public static void displayMMProductDetailsNotShowBooth(Context ctx,MerchantsProduct currentProduct){
		MMMerchantsProductDetailsModule.currentProduct = currentProduct;
		MMMerchantsProductDetailsModule.currentMerchants = null;
		// Only this variant hides the booth.
		MMMerchantsProductDetailsModule.showBooth = false;
		MousekeTools.displayNextUi(null,null, 100088, "", null, SpotLiveEngine.userInfo,ctx);
	}
	
}
