package com.dalrator.sdk.ui.module.yxbb;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class YXBBGrowingUpModuleDateSetListener implements DatePickerDialog.OnDateSetListener {
	final YXBBGrowingUpModule module;

	YXBBGrowingUpModuleDateSetListener(YXBBGrowingUpModule paramYXBBGrowingUpModule) {
		this.module = paramYXBBGrowingUpModule;
	}

	public void onDateSet(DatePicker paramDatePicker, int paramInt1,
			int paramInt2, int paramInt3) {
		int i = paramInt2 + 1;
		StringBuffer localStringBuffer1 = new StringBuffer();
		if (i < 10) {
			String str2 = "" + i;
			localStringBuffer1.append("0").append(str2);
		} else {
			localStringBuffer1.append("" + i);
		}
		StringBuffer localStringBuffer2 = new StringBuffer();
		if (paramInt3 < 10) {
			String str1 = "" + paramInt3;
			localStringBuffer2.append("0").append(str1);
		} else {
			localStringBuffer2.append("" + paramInt3);
		}
		this.module.dateValue.setText(paramInt1 + "-"
				+ localStringBuffer1.toString() + "-"
				+ localStringBuffer2.toString());
	}
}
