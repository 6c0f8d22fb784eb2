/*
 * Lets the user pick a date and a time to the minute, then returns the choice as epoch
 * milliseconds in the "time" extra with RESULT_OK; cancel returns RESULT_CANCELED with no data.
 * initViews splits the starting milliseconds, taken from the incoming "time" extra or set to one
 * hour from now, into date, hour and minute picker values. onClick reassembles them in the default
 * time zone, with seconds set to zero.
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

/**
 * 选择日期和时间
 */
public class SpeedTiZiDateActivity extends Activity implements View.OnClickListener{
    private DatePicker mPreCalendarView;
    private NumberPicker mHourNp;
    private NumberPicker mMinNp;
    /**
     * Starting moment in epoch milliseconds; 0, the default when no "time" extra is passed, means
     * none was given.
     */
    private long mEndTime;

    private void initViews(){
        mEndTime = getIntent().getLongExtra("time", 0);

        mPreCalendarView = (DatePicker) findViewById(R.id.start_calendarView);
        mHourNp = (NumberPicker) findViewById(R.id.np_hour);
        mMinNp = (NumberPicker) findViewById(R.id.np_minute);
        // 初始化小时选择器
        mHourNp.setMinValue(0);
        mHourNp.setMaxValue(23);
        // 初始化分钟选择器
        mMinNp.setMinValue(0);
        mMinNp.setMaxValue(59);

        // 如果没有传进来，就默认为当前时间之后1小时
        if (mEndTime == 0) {
            // 3600*1000 is one hour in milliseconds, so the default is the current time plus one
            // hour.
            mEndTime = System.currentTimeMillis() + 3600*1000;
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
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // No change listener is registered; the picker values are only read when commit is
        // pressed.
        mPreCalendarView.init(year, month, day, null);
        mHourNp.setValue(hour);
        mMinNp.setValue(minute);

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
                int minute = mMinNp.getValue();

                // The deprecated Date constructor takes years since 1900, so 1900 is subtracted
                // again; month and day pass through unchanged, and the time is taken in the
                // default time zone.
                year = year-1900;

                long selectTime = new Date(year, month, day, hour, minute).getTime();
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

        // Sets the JVM default locale to the configuration's locale before the layout, including
        // its pickers, is inflated.
        Locale.setDefault(getResources().getConfiguration().locale);
        setContentView(R.layout.activity_speed_tizi_date);
        initViews();
    }
}
