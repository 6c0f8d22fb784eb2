/*
 * Lets the user pick a date and time that must fall strictly between a minimum and a maximum,
 * passed as epoch-millisecond extras, and returns the chosen moment. initViews shows both bounds
 * and seeds the date and time pickers from the current value or a midpoint. onClick then either
 * validates the pick and returns it as "nodeTime", or cancels.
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

public class ProjecNodeDateActivity extends Activity implements View.OnClickListener {
    private TextView endTimeTv,startTimeTv;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private Date maxDate,minDate,currentDate;

    private void initViews(){//初始化View
        // currentDate arrives as a serialized Date, while the bounds arrive as longs. A missing
        // bound defaults to 0, the epoch.
        currentDate = (Date) getIntent().getSerializableExtra("currentDayLong");
        minDate = new Date(getIntent().getLongExtra("minDayLong",0));
        maxDate = new Date(getIntent().getLongExtra("maxDayLong",0));

        startTimeTv = (TextView) findViewById(R.id.start_time_tv);
        endTimeTv = (TextView) findViewById(R.id.end_time_tv);

        startTimeTv.setText(FormatUtils.formatChineseDate(minDate));
        endTimeTv.setText(FormatUtils.formatChineseDate(maxDate));

        datePicker = (DatePicker) findViewById(R.id.start_calendarView);
        timePicker = (TimePicker) findViewById(R.id.end_calendarView);
        timePicker.setIs24HourView(true);

        // With no current date, or one at time 0, the pickers start midway between the bounds: for
        // example, min 1000 and max 3000 give 2000. The sum is computed in float.
        if (currentDate==null || currentDate.getTime() == 0){
            currentDate = new Date((long) (minDate.getTime() + (maxDate.getTime()-minDate.getTime())/2.0f));
        }

        Date date = currentDate;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        //将时间设置到控件中
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Date.getYear counts from 1900, hence the offset. The month is 0-based in both Date and
        // DatePicker, so it passes through unchanged.
        int year = date.getYear()+1900;
        int month = date.getMonth();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        //初始化
        datePicker.init(year, month, day, null);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);

        findViewById(R.id.cancel_edit_btn).setOnClickListener(this);
        findViewById(R.id.commit_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit_btn:
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                int hour = timePicker.getCurrentHour();
                int minute = timePicker.getCurrentMinute();
                // This Date constructor takes the year minus 1900 and interprets the fields in the
                // default time zone; seconds are zero.
                Date date = new Date(year - 1900, month, day, hour, minute);

                // Both bounds are exclusive, so picking exactly the minimum or maximum is rejected
                // with a dialog and the screen stays open.
                if (date.getTime()>minDate.getTime() && date.getTime()<maxDate.getTime()){
                    Intent intent = new Intent();
                    intent.putExtra("nodeTime",date.getTime());
                    setResult(RESULT_OK,intent);
                    finish();
                }else{
                    DialogHelper.showMessage(this,"请设置正确的时间!");
                }

                break;
            case R.id.cancel_edit_btn:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the process default locale to the locale in the resources' configuration before the
        // layout is inflated.
        Locale.setDefault(this.getResources().getConfiguration().locale);
        setContentView(R.layout.activity_project_node_date);



        initViews();
    }

}
