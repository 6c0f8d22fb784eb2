/*
 * Lets the user pick one date and time and returns it to the caller in milliseconds. initViews
 * seeds a DatePicker and a 24-hour TimePicker from the "startDayLong" extra, or from one hour
 * after now when that extra is 0 or absent. onClick either returns RESULT_CANCELED, or rebuilds an
 * instant from the pickers' fields and returns it as the "startTime" extra with RESULT_OK.
 */
package com.lorleria.linkeddesigner.activities.projects;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.lorleria.linkeddesigner.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ProjectDateActivity extends Activity implements
		View.OnClickListener {

	private DatePicker startDatePicker;
	private TimePicker endTimePicker;
	private long startMillis;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Locale locale = getResources().getConfiguration().locale;
		// Done before setContentView so that views inflated afterwards see the configuration's
		// locale as the default.
		Locale.setDefault(locale);// 设置新的local到上下文

		setContentView(R.layout.activity_project_date);

		initViews();
	}

	private void initViews() {
		startMillis = getIntent().getLongExtra("startDayLong", 0);

		startDatePicker = (DatePicker) findViewById(R.id.start_calendarView);
		
		endTimePicker = (TimePicker) findViewById(R.id.end_calendarView);
		endTimePicker.setIs24HourView(true);
		
		int startYear = 0;
		int startMonth = 0;
		int startDay = 0;
		int startHour = 0;
		int startMinute = 0;
		long start = 0;
		
		// Default to one hour from now when no start time was passed
		if (0 == startMillis) {
			// 60 * 60 * 1000 = 3,600,000 ms, which is one hour.
			start = System.currentTimeMillis() + 60 * 60 * 1000;
		} else {
			start = startMillis;
		}
		
		Date startTime = new Date(start);

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startTime);
		startDay = calendar.get(Calendar.DAY_OF_MONTH);

		// Date.getYear() counts from 1900 and getMonth() is 0-based. Adding 1900 gives the full
		// year and the 0-based month that DatePicker.init expects.
		startYear = startTime.getYear() + 1900;
		startMonth = startTime.getMonth();
		

		startHour = calendar.get(Calendar.HOUR_OF_DAY);
		startMinute = calendar.get(Calendar.MINUTE);
		
		startDatePicker.init(startYear, startMonth, startDay, null);
		
		endTimePicker.setCurrentHour(startHour);
		endTimePicker.setCurrentMinute(startMinute);
		

		findViewById(R.id.cancel_edit_btn).setOnClickListener(this);
		findViewById(R.id.commit_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_edit_btn:
			setResult(RESULT_CANCELED);
			finish();
			break;

		case R.id.commit_btn:
			
			int sYear = startDatePicker.getYear();
			int sMonth = startDatePicker.getMonth();
			int sDayOfMonth = startDatePicker.getDayOfMonth();
			int eHour = endTimePicker.getCurrentHour();
			int eMinute = endTimePicker.getCurrentMinute();

			// The deprecated constructor takes the year minus 1900 and a 0-based month, and reads
			// the fields in the default time zone, matching how initViews split them. Seconds and
			// milliseconds come out zero.
			Date d = new Date(sYear - 1900, sMonth, sDayOfMonth, eHour,
					eMinute);
			long timeLong = d.getTime();
			
			Intent intent = new Intent();
			intent.putExtra("startTime", timeLong);
			setResult(RESULT_OK, intent);
			finish();
			
			break;

		default:
			break;
		}
	}
	
}
