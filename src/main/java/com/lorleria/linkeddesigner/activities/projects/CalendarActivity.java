/*
 * Lets the user pick a start date and an end date on two calendar widgets, then returns both to
 * the caller. Two tabs switch between the widgets, and only one is visible at a time. Dates passed
 * as START_TIME and END_TIME extras are preselected and labelled on entry. Each widget's selection
 * listener stores the chosen day in startDate or endDate and shows the formatted label. The commit
 * button checks the order of the two dates and returns them as result extras with RESULT_OK.
 */
package com.lorleria.linkeddesigner.activities.projects;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FormatUtils;

import java.util.Date;
import java.util.Locale;

public class CalendarActivity extends Activity implements View.OnClickListener {
	
	private MaterialCalendarView startCalendarView;
	private MaterialCalendarView endCalendarView;
	
	private TextView startTv;
	private TextView endTv;
	private ImageView startIv;
	private ImageView endIv;
	private TextView startDateSetTv;
	private TextView endDateSetTv;
	private int selectedColor;
	private int unselectedColor;
	
	private Date startDate;
	private Date endDate;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Sets the JVM default locale to the resource configuration locale before the layout is
        // inflated. The calendar widgets and date formatting that rely on the default locale then
        // follow the app's configured language.
        Locale.setDefault(getResources().getConfiguration().locale);
        
        setContentView(R.layout.activity_calendar);
        
        // These colours mark the active and inactive tab titles in switchTab.
        selectedColor = getResources().getColor(R.color.color_f2554c);
        unselectedColor = getResources().getColor(R.color.color_808080);
        
        initViews();
    }
  
    private void initViews() {
        startTv = (TextView) findViewById(R.id.start_tv);
        startDateSetTv = (TextView) findViewById(R.id.set_start_tv);
        startIv = (ImageView) findViewById(R.id.start_iv);
        View view = findViewById(R.id.start_ll);
        view.setOnClickListener(this);
        
        endTv = (TextView) findViewById(R.id.end_tv);
        endDateSetTv = (TextView) findViewById(R.id.set_end_tv);
        endIv = (ImageView) findViewById(R.id.end_iv);
        view = findViewById(R.id.end_ll);
        view.setOnClickListener(this);
        
        startCalendarView = (MaterialCalendarView) findViewById(R.id.start_calendarView);
        endCalendarView = (MaterialCalendarView) findViewById(R.id.end_calendarView);
        
        startCalendarView.setOnDateChangedListener(new OnDateSelectedListener() {

			@Override
			public void onDateSelected(MaterialCalendarView widget,
					CalendarDay date, boolean selected) {
				// The deprecated Date constructor expects the year minus 1900, so 2020 becomes
				// 120. The month is passed unchanged, so the widget's month numbering must match
				// Date's zero-based months. The result is midnight local time on that day.
				startDate = new Date(date.getYear() - 1900, date.getMonth(), date.getDay());
				startDateSetTv.setText(FormatUtils.formatChineseDate(startDate));
				startDateSetTv.setVisibility(View.VISIBLE);
			}
		});
        
        endCalendarView.setOnDateChangedListener(new OnDateSelectedListener() {
			
			@Override
			public void onDateSelected(MaterialCalendarView widget,
					CalendarDay date, boolean selected) {
				// This is built the same way as the start date. It overwrites any END_TIME passed
				// in.
				endDate = new Date(date.getYear() - 1900, date.getMonth(), date.getDay());
				endDateSetTv.setText(FormatUtils.formatChineseDate(endDate));
				endDateSetTv.setVisibility(View.VISIBLE);
			}
		});
        
        view = findViewById(R.id.commit_tv);
        view.setOnClickListener(this);
        
        // A preset date scrolls its widget to that month and marks the day. The label is also set
        // directly here, so it shows even before any user tap.
        if (getIntent().getSerializableExtra("START_TIME") != null) {
        	startDate = (Date) (getIntent().getSerializableExtra("START_TIME"));
        	startDateSetTv.setText(FormatUtils.formatChineseDate(startDate));
        	startDateSetTv.setVisibility(View.VISIBLE);
        	startCalendarView.setCurrentDate(startDate);
        	startCalendarView.setSelectedDate(startDate);
        }
        
        if (getIntent().getSerializableExtra("END_TIME") != null) {
        	endDate = (Date) (getIntent().getSerializableExtra("END_TIME"));
        	endDateSetTv.setText(FormatUtils.formatChineseDate(endDate));
        	endDateSetTv.setVisibility(View.VISIBLE);
        	endCalendarView.setCurrentDate(endDate);
        	endCalendarView.setSelectedDate(endDate);
        }
        
        // The start tab is active when the screen opens.
        switchTab(R.id.start_ll);
    }
    
    /**
     * The chosen tab gets the highlight colour and its indicator. Its calendar is shown and the
     * other is set to GONE. Indicators use INVISIBLE so the tab row keeps its width. Any other id
     * changes nothing.
     */
    private void switchTab(int tabId) {
    	if (tabId == R.id.start_ll) {
    		startTv.setTextColor(selectedColor);
    		endTv.setTextColor(unselectedColor);
    		
    		startIv.setVisibility(View.VISIBLE);
    		endIv.setVisibility(View.INVISIBLE);
    		
    		startCalendarView.setVisibility(View.VISIBLE);
    		endCalendarView.setVisibility(View.GONE);
    	} else if (tabId == R.id.end_ll) {
    		startTv.setTextColor(unselectedColor);
    		endTv.setTextColor(selectedColor);
    		
    		startIv.setVisibility(View.INVISIBLE);
    		endIv.setVisibility(View.VISIBLE);
    		
    		endCalendarView.setVisibility(View.VISIBLE);
    		startCalendarView.setVisibility(View.GONE);
    	}
    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.start_ll:
			switchTab(R.id.start_ll);
			break;
		case R.id.end_ll:
			switchTab(R.id.end_ll);
			break;
		case R.id.commit_tv:
			// The commit is rejected only when both dates are set and the start is not before the
			// end, so equal days are rejected too. If either date is still null, the check passes.
			if (startDate != null && endDate != null
				&& !startDate.before(endDate)) {
				DialogHelper.showToast(this, "结束时间必须大于开始时间!");
				return;
			}
			
			Intent intent = new Intent();
			// Either extra may be null when the user left that date unset.
			intent.putExtra("START_TIME", startDate);
			intent.putExtra("END_TIME", endDate);
			this.setResult(RESULT_OK, intent);
			this.finish();
			
			break;
		default:
			break;
		}
	}
}
