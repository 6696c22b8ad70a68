package com.dalrator.sdk.ui.module.wallet.functions;

import android.content.Context;

import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;

/** Wallet row "提现记录": opens the withdrawal record (WLSJCashRecord, type 100105). */
public class WalletFunctionRecord extends UserInfoFuctionMain {

	public WalletFunctionRecord(Context context) {
		super(context, "提现记录", "R.drawable.userinfo_fuction_record");
	}

	@Override
	public void displayNextUi() {
		showModule(100105);
	}
}
