/*
 * Time-picker callback that writes the chosen time into the module's getTime_context text as
 * -HH-MM, which submit appends to the date text.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class SubsidyOrderModuleTimeSetListener implements TimePickerDialog.OnTimeSetListener {
	final SubsidyOrderModule module;

	SubsidyOrderModuleTimeSetListener(final SubsidyOrderModule subsidyorder) {
		module = subsidyorder;
	}

	public void onTimeSet(TimePicker arg0, int hour, int minute) {
		StringBuffer sb1 = new StringBuffer();
		// Hour and minute are zero-padded to two digits, so hour 9 and minute 5 become -09-05.
		if (hour < 10) {
			String str1 = hour + "";
			sb1.append("0").append(str1);
		} else {
			sb1.append("" + hour);
		}
		StringBuffer sb2 = new StringBuffer();
		if (minute < 10) {
			String str2 = minute + "";
			sb2.append("0").append(str2);
		} else {
			sb2.append("" + minute);
		}
		module.getTime_context.setText("-" + sb1.toString() + "-"
				+ sb2.toString());
	}
}
