/*
 * Dialog callback that, once the user confirms the upload-finished dialog, removes the last entry
 * from ActivityStack; it also keeps the upload listener it was built with.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.ui.view.AyDialog;

class WuliushijieAuditSijiUploadDoneDialogListener implements AyDialog.AyDialogListener {
	final WuliushijieAuditSijiUploadListener uploadListener;

	WuliushijieAuditSijiUploadDoneDialogListener(WuliushijieAuditSijiUploadListener uploadListener) {
		this.uploadListener = uploadListener;
	}

	@Override
	public void afterClick() {
		ActivityStack.removeLast();
	}
}
