/*
 * Click handler that opens the top-up module's card chooser by calling showActionSheet on each
 * tap.
 */
package com.dalrator.sdk.ui.module.clean;

import android.view.View;

class ShowActionSheetClickListener implements View.OnClickListener {
	final TopUpModule owner;

	ShowActionSheetClickListener(TopUpModule topUpModule) {
		owner = topUpModule;
	}

	@Override
	public void onClick(View v) {
		owner.showActionSheet();
	}
}
