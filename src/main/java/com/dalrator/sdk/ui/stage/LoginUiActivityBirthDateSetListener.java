/*
 * Receives a date chosen in a DatePickerDialog and writes it into the activity's birth field as
 * year-month-day, with month and day zero-padded to two digits.
 */
package com.dalrator.sdk.ui.stage;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class LoginUiActivityBirthDateSetListener implements DatePickerDialog.OnDateSetListener {
	final LoginUiActivity activity;

	LoginUiActivityBirthDateSetListener(LoginUiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// DatePicker months run from 0 to 11, so March arrives as 2; with year 1990 and day 5 the
		// text becomes 1990-03-05.
		monthOfYear += 1;
		StringBuffer m = new StringBuffer();
		if (monthOfYear < 10) {
			String mT = monthOfYear + "";
			m.append("0").append(mT);
		} else {
			m.append(monthOfYear + "");
		}

		StringBuffer d = new StringBuffer();
		if (dayOfMonth < 10) {
			String dT = dayOfMonth + "";
			d.append("0").append(dT);
		} else {
			d.append(dayOfMonth + "");
		}

		activity.birth.setText(year + "-" + m.toString() + "-" + d.toString());

	}
}
