package com.dalrator.sdk.ui.module.wuliushijie;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.ui.view.AyDialog;

class WuliushijieAuditSijiClosure8x1 implements AyDialog.AyDialogListener {
	final WuliushijieAuditSijiClosure8 uploadListener;

	WuliushijieAuditSijiClosure8x1(WuliushijieAuditSijiClosure8 uploadListener) {
		this.uploadListener = uploadListener;
	}

	@Override
	public void afterClick() {
		ActivityStack.removeLast();
	}
}
