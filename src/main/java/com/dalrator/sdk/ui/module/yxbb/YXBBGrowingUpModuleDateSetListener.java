/*
 * Writes the date picked in a DatePickerDialog into the module's dateValue text as year-MM-dd,
 * with month and day padded to two digits.
 */
package com.dalrator.sdk.ui.module.yxbb;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class YXBBGrowingUpModuleDateSetListener implements DatePickerDialog.OnDateSetListener {
	final YXBBGrowingUpModule module;

	YXBBGrowingUpModuleDateSetListener(YXBBGrowingUpModule module) {
		this.module = module;
	}

	public void onDateSet(DatePicker view, int year,
			int monthOfYear, int dayOfMonth) {
		// DatePicker months count from 0, so 1 is added. For example, monthOfYear 2 and dayOfMonth
		// 7 give the parts 03 and 07.
		int i = monthOfYear + 1;
		StringBuffer month = new StringBuffer();
		if (i < 10) {
			String str2 = "" + i;
			month.append("0").append(str2);
		} else {
			month.append("" + i);
		}
		StringBuffer day = new StringBuffer();
		if (dayOfMonth < 10) {
			String str1 = "" + dayOfMonth;
			day.append("0").append(str1);
		} else {
			day.append("" + dayOfMonth);
		}
		this.module.dateValue.setText(year + "-"
				+ month.toString() + "-"
				+ day.toString());
	}
}
