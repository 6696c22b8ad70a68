package com.dalrator.sdk.ui.module.clean;

import android.view.View;

class ShopDetailForCleanModuleClosure8 implements View.OnClickListener {
	final ShopDetailForCleanModule owner;

	ShopDetailForCleanModuleClosure8(ShopDetailForCleanModule shopDetailForCleanModule) {
		owner = shopDetailForCleanModule;
	}

	@Override
	public void onClick(View v) {
		owner.saveToShoppintCat();
	}
}
