/*
 * Lets the user choose a node date and time that must be later than a minimum. initViews reads
 * SHOP_ID, PROJECT_ID and the Date extras "currentDay" and "minDay". It shows the minimum in a
 * label and seeds the DatePicker and 24-hour TimePicker from the current value, falling back to
 * the minimum when that is null. onClick accepts a picked instant strictly after the minimum and
 * returns it as "nodeTime", with both ids passed back unchanged; otherwise it shows a toast and
 * stays open.
 */
package com.lorleria.linkeddesigner.activities.projects;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FormatUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ProjectExtraNodeDateActivity extends Activity implements
		View.OnClickListener {

	private DatePicker datePicker;
	private TimePicker timePicker;
	private Date minDate;
	private Date currentDate;
	private TextView startTimeView;
	private String shopId;
	private String projectId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Locale locale = getResources().getConfiguration().locale;
		Locale.setDefault(locale);// 设置新的local到上下文

		setContentView(R.layout.activity_project_extra_node_date);

		initViews();
	}

	private void initViews() {
		shopId = getIntent().getStringExtra("SHOP_ID");
		projectId = getIntent().getStringExtra("PROJECT_ID");
		currentDate = (Date) getIntent().getSerializableExtra("currentDay");
		// minDay is dereferenced in onClick and seeds the pickers when currentDay is absent, so
		// callers need to supply it.
		minDate = (Date) getIntent().getSerializableExtra("minDay");
		startTimeView = (TextView) findViewById(R.id.start_time_tv);
		startTimeView.setText(FormatUtils.formatDateTime(minDate));

		datePicker = (DatePicker) findViewById(R.id.start_calendarView);
		
		timePicker = (TimePicker) findViewById(R.id.end_calendarView);
		timePicker.setIs24HourView(true);
		
		int startYear = 0;
		int startMonth = 0;
		int startDay = 0;
		int startHour = 0;
		int startMinute = 0;
		Date start = currentDate == null ? minDate : currentDate;
		
		Date startTime = start;

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startTime);
		startDay = calendar.get(Calendar.DAY_OF_MONTH);

		startYear = startTime.getYear() + 1900;
		startMonth = startTime.getMonth();
		

		startHour = calendar.get(Calendar.HOUR_OF_DAY);
		startMinute = calendar.get(Calendar.MINUTE);
		
		datePicker.init(startYear, startMonth, startDay, null);
		
		timePicker.setCurrentHour(startHour);
		timePicker.setCurrentMinute(startMinute);
		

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
			
			int sYear = datePicker.getYear();
			int sMonth = datePicker.getMonth();
			int sDayOfMonth = datePicker.getDayOfMonth();
			int eHour = timePicker.getCurrentHour();
			int eMinute = timePicker.getCurrentMinute();

			// Seconds come out zero. With a minimum of 10:30:20, a pick of 10:30 gives 10:30:00
			// and is rejected.
			Date d = new Date(sYear - 1900, sMonth, sDayOfMonth, eHour,
					eMinute);
			long timeLong = d.getTime();
			
			// The comparison is strictly greater, so a pick equal to the minimum is also refused.
			if (timeLong > minDate.getTime()) {

				Intent intent = new Intent();
				intent.putExtra("nodeTime", timeLong);
				intent.putExtra("SHOP_ID", shopId);
				intent.putExtra("PROJECT_ID", projectId);
				setResult(RESULT_OK, intent);
				finish();

			} else {
				DialogHelper.showToast(ProjectExtraNodeDateActivity.this,
						"必须大于最小时间!");
			}
			// Both branches reach this break; only the accepted branch finishes the activity.
			break;

		default:
			break;
		}
	}

}
