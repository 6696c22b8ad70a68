/*
 * Date-picker callback that writes the chosen date into the module's getDate_context text as
 * year-MM-DD.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class SubsidyOrderModuleDateSetListener implements DatePickerDialog.OnDateSetListener {
	final SubsidyOrderModule module;

	SubsidyOrderModuleDateSetListener(final SubsidyOrderModule subsidyorder) {
		module = subsidyorder;
	}

	public void onDateSet(DatePicker arg0, int year, int month, int day) {
		// DatePicker months are zero-based, so one is added: a picked third month arrives as 2 and
		// is shown as 03.
		int month2 = month + 1;
		StringBuffer sb1 = new StringBuffer();
		if (month2 < 10) {
			String str1 = month2 + "";
			sb1.append("0").append(str1);
		} else {
			sb1.append("" + month2);
		}
		StringBuffer sb2 = new StringBuffer();
		// Day is padded to two digits the same way, so 5 becomes 05 and 12 stays 12.
		if (day < 10) {
			String str2 = day + "";
			sb2.append("0").append(str2);
		} else {
			sb2.append("" + day);
		}
		module.getDate_context.setText(year + "" + "-" + sb1.toString() + "-"
				+ sb2.toString());
	}
}
