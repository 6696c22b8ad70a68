/*
 * Wallet row "收支明细" that opens screen type 100104 through the shared showModule, passing the
 * engine's stored user info.
 */
package com.dalrator.sdk.ui.module.wallet.functions;

import android.content.Context;

import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;

/** Wallet row "收支明细": opens the payment details (WLSJPaymentDetailsModule, type 100104). */
public class WalletFunctionPaymentDetails extends UserInfoFuctionMain {

	public WalletFunctionPaymentDetails(Context context) {
		super(context, "收支明细", "R.drawable.userinfo_fuction_payment");
	}

	@Override
	public void displayNextUi() {
		showModule(100104);
	}
}
