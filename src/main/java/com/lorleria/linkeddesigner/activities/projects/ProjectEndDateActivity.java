/*
 * Lets the user pick an end date and time that must fall after a begin instant. The "startDayLong"
 * extra holds the current end and "beginDayLong" holds the begin, both in milliseconds and 0 when
 * absent. With no end, the pickers open 24 hours after begin. On commit, the picked instant is
 * rejected with a toast unless it is strictly later than begin; otherwise it is returned as
 * "startTime" with RESULT_OK.
 */
package com.lorleria.linkeddesigner.activities.projects;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.util.DialogHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ProjectEndDateActivity extends Activity implements
		View.OnClickListener {

	private DatePicker startDatePicker;
	private TimePicker endTimePicker;
	private long beginMillis;
	private long startMillis;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Locale locale = getResources().getConfiguration().locale;
		Locale.setDefault(locale);// 设置新的local到上下文

		setContentView(R.layout.activity_project_date);

		initViews();
	}

	private void initViews() {
		startMillis = getIntent().getLongExtra("startDayLong", 0);
		beginMillis = getIntent().getLongExtra("beginDayLong", 0);

		startDatePicker = (DatePicker) findViewById(R.id.start_calendarView);
		
		endTimePicker = (TimePicker) findViewById(R.id.end_calendarView);
		endTimePicker.setIs24HourView(true);
		
		int startYear = 0;
		int startMonth = 0;
		int startDay = 0;
		int startHour = 0;
		int startMinute = 0;
		long start = 0;
		
		// Default to one day after the begin time when no end time was passed
		if (0 == startMillis) {
			// 24 * 60 * 60 * 1000 = 86,400,000 ms, which still fits in an int. If begin is also 0,
			// the seed is one day after the epoch.
			start = beginMillis + 24 * 60 * 60 * 1000;
		} else {
			start = startMillis;
		}
		
		Date startTime = new Date(start);

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startTime);
		startDay = calendar.get(Calendar.DAY_OF_MONTH);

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

			// Built the same way the pickers were seeded: year minus 1900, 0-based month, default
			// time zone, with seconds zeroed.
			Date d = new Date(sYear - 1900, sMonth, sDayOfMonth, eHour,
					eMinute);
			long timeLong = d.getTime();
			
			// Equal instants fail too, so the toast also appears when end equals begin to the
			// millisecond. With begin 0, any later time passes.
			if (timeLong - beginMillis <= 0) {
				DialogHelper.showToast(ProjectEndDateActivity.this, "完成日期不可以小于开始日期!");
				return;
			}
			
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
