/*
 * Click handler that passes every tap on its view to the owning module's saveToShoppintCat method,
 * and keeps no state of its own.
 */
package com.dalrator.sdk.ui.module.clean;

import android.view.View;

class ShopDetailForCleanModuleAddToCartListener implements View.OnClickListener {
	final ShopDetailForCleanModule owner;

	ShopDetailForCleanModuleAddToCartListener(ShopDetailForCleanModule shopDetailForCleanModule) {
		owner = shopDetailForCleanModule;
	}

	@Override
	public void onClick(View v) {
		owner.saveToShoppintCat();
	}
}
