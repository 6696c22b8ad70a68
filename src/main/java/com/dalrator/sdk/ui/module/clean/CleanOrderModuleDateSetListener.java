/*
 * Turns the date picked in a DatePickerDialog into year-MM-dd text and writes it into the owning
 * module's getDate_context view. Month and day are each padded to two digits on their own, then
 * joined to the year with hyphens.
 */
package com.dalrator.sdk.ui.module.clean;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class CleanOrderModuleDateSetListener implements DatePickerDialog.OnDateSetListener {
    CleanOrderModuleDateSetListener(CleanOrderModule cleanOrderModule) {
        this.owner = cleanOrderModule;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // DatePicker months are zero-based
        month++;
        StringBuffer stringBuffer = new StringBuffer();
        // Only one-digit values get a leading zero. A picker month of 2 becomes 3 after the
        // increment and is written as 03, while 11 stays 11.
        if (month < 10) {
            String monthText = month + "";
            stringBuffer.append("0").append(monthText);
        } else {
            stringBuffer.append(month + "");
        }
        StringBuffer stringBuffer2 = new StringBuffer();
        if (dayOfMonth < 10) {
            String dayText = dayOfMonth + "";
            stringBuffer2.append("0").append(dayText);
        } else {
            stringBuffer2.append(dayOfMonth + "");
        }
        // A picker month of 0 and day of 5 make the text end in -01-05.
        this.owner.getDate_context.setText(year + "-" + stringBuffer.toString() + "-" + stringBuffer2.toString());
    }
  private final CleanOrderModule owner;
}
