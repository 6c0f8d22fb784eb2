/*
 * Lets the user pick a date and an hour, then returns that moment as epoch milliseconds in the
 * "time" extra with RESULT_OK; cancel returns RESULT_CANCELED with no data. initViews seeds the
 * date picker and hour picker from the incoming "time" extra, or from the current time when it is
 * absent or 0. onClick rebuilds the moment in the default time zone with minutes and seconds set
 * to zero.
 */
package com.lorleria.linkeddesigner.activities.projects;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import com.lorleria.linkeddesigner.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TiZiDateActivity extends Activity implements View.OnClickListener{
    private DatePicker mPreCalendarView;
    private NumberPicker mHourNp;
    /**
     * Starting moment in epoch milliseconds; 0 means no "time" extra was passed.
     */
    private long mEndTime;

    private void initViews(){
        mEndTime = getIntent().getLongExtra("time", 0);

        mPreCalendarView = (DatePicker) findViewById(R.id.start_calendarView);
        mHourNp = (NumberPicker) findViewById(R.id.np_hour);
        // 初始化小时选择器
        mHourNp.setMinValue(0);
        mHourNp.setMaxValue(23);

        // 如果没有传进来，就默认为当前时间
        if (mEndTime == 0) {
            // Unlike the minute-level picker, the default here is the current time with no added
            // hour.
            mEndTime = System.currentTimeMillis();
        }

        Date pre = new Date(mEndTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(pre);
        //获取当前月份的日期号码
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        //年从1900年算起
        int year = 1900+pre.getYear();
        //月从0算起
        int month = pre.getMonth();
        // Only the hour is carried over. Example: a start of 14:37 shows hour 14, and committing
        // without changes returns 14:00 on the same day.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        mPreCalendarView.init(year, month, day, null);
        mHourNp.setValue(hour);

        findViewById(R.id.cancel_edit_btn).setOnClickListener(this);
        findViewById(R.id.commit_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel_edit_btn:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.commit_btn:
                int year = mPreCalendarView.getYear();
                int month = mPreCalendarView.getMonth();
                int day = mPreCalendarView.getDayOfMonth();
                int hour = mHourNp.getValue();
                // The Date constructor below takes years since 1900, so 1900 is subtracted from
                // the picker's full year.
                year = year-1900;

                // The minute argument is always 0, so every result falls on a whole hour in the
                // default time zone.
                long selectTime = new Date(year, month, day, hour, 0).getTime();
                Intent data = new Intent();
                data.putExtra("time", selectTime);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default locale is set before inflation so the pickers created by setContentView pick
        // it up.
        Locale.setDefault(getResources().getConfiguration().locale);
        setContentView(R.layout.activity_tizi_date);
        initViews();
    }
}
