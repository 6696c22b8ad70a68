package com.dalrator.sdk.ui.module.clean;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

/** Puts the chosen pickup hour into the order screen as "-HH-mm" (it follows the date "yyyy-MM-dd"). */
class CleanOrderModuleTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    CleanOrderModuleTimeSetListener(CleanOrderModule cleanOrderModule) {
        this.owner = cleanOrderModule;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        // Hour 9 and minute 5 give "-09-05", which the submit listener appends straight after the
        // date text.
        String hourText = hour < 10 ? "0" + hour : "" + hour;
        String minuteText = minute < 10 ? "0" + minute : "" + minute;
        this.owner.getTime_context.setText("-" + hourText + "-" + minuteText);
    }
  private final CleanOrderModule owner;
}
