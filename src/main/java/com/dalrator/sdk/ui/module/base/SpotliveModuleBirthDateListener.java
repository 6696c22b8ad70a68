/*
 * Date-picker callback that turns the picked year, month and day into year-month-day text in the
 * module's birth field, padding month and day to two digits.
 */
package com.dalrator.sdk.ui.module.base;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * 生日选择回调，按 年-月-日 格式填入生日输入框
 */

class SpotliveModuleBirthDateListener implements DatePickerDialog.OnDateSetListener {
    final SpotliveModule module;

    SpotliveModuleBirthDateListener(SpotliveModule module) {
        this.module = module;
    }

    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months are zero-based, so 1 is added first; e.g. year 1990, monthOfYear 2,
        // dayOfMonth 5 gives month 3, padded to "03", and the text "1990-03-05".
        int monthOfYear2 = monthOfYear + 1;
        StringBuffer month = new StringBuffer();
        if (monthOfYear2 < 10) {
            month.append("0").append(monthOfYear2 + "");
        } else {
            month.append(monthOfYear2 + "");
        }
        StringBuffer day = new StringBuffer();
        if (dayOfMonth < 10) {
            day.append("0").append(dayOfMonth + "");
        } else {
            day.append(dayOfMonth + "");
        }
        this.module.birth.setText(year + "-" + month.toString() + "-" + day.toString());
    }
}
