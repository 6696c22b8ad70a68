/*
 * Lets the user pick a booking date and a 24-hour time, with a check that it is not in the past.
 * onCreate presets the pickers to the next whole hour: at 14:35 they show 15:00. The confirm
 * button calls confirm(), which reads both pickers into a Calendar and rejects past times with a
 * toast. Otherwise it formats the time as "yyyy-MM-dd HH:mm", sets it as a RESULT_OK result under
 * SuyunOrderStep1Module.time_choosed and closes.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dalrator.sdk.engine.ResourceRegistry;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks the time a car is booked for (date and hour/minute, not in the past) and returns it as
 * "yyyy-MM-dd HH:mm" in the result extra "time_choosed" (SuyunOrderStep1Module.time_choosed).
 */
public class ChoosTimeActivity extends Activity {
	DatePicker datePicker;
	TimePicker timePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceRegistry.getResourceId("R.layout.suyun_choose_time"));
		datePicker = (DatePicker) findViewById(ResourceRegistry.getResourceId("R.id.suyun_choose_time_date"));
		timePicker = (TimePicker) findViewById(ResourceRegistry.getResourceId("R.id.suyun_choose_time_time"));
		timePicker.setIs24HourView(Boolean.TRUE);
		Calendar now = Calendar.getInstance();
		// Calendar.add carries into the date, so at 23:20 on the 5th the pickers show the 6th at
		// 00:00.
		now.add(Calendar.HOUR_OF_DAY, 1);
		datePicker.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		timePicker.setCurrentHour(Integer.valueOf(now.get(Calendar.HOUR_OF_DAY)));
		timePicker.setCurrentMinute(Integer.valueOf(0));

		Button confirm = (Button) findViewById(ResourceRegistry.getResourceId("R.id.suyun_choose_time_confirm"));
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
	}

	final void confirm() {
		Calendar chosen = Calendar.getInstance();
		// Seconds are set to 59 so that a time in the current minute still passes the check.
		// Picking 14:35 at 14:35:20 gives 14:35:59, which is not before now.
		chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour().intValue(), timePicker.getCurrentMinute().intValue(), 59);
		// A rejected time keeps the screen open with the pickers unchanged, so the user can
		// correct it.
		if (chosen.getTimeInMillis() < System.currentTimeMillis()) {
			Toast.makeText(this, "预约时间不能早于当前时间", Toast.LENGTH_SHORT).show();
			return;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(chosen.getTime());
		Intent data = new Intent();
		data.putExtra(SuyunOrderStep1Module.time_choosed, time);
		setResult(RESULT_OK, data);
		finish();
	}
}
