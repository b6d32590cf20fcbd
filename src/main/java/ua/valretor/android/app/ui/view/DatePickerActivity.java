/*
 * An Activity that shows a date picker whose earliest and initial date depend on the current
 * weekday and time. It returns the first date the user picks as "dateMillis" through returnResult.
 */
package ua.valretor.android.app.ui.view;

import android.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

import ua.valretor.android.app.R;

public class DatePickerActivity extends Activity {
    @Override
    protected void implementOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_date_picker);

        DatePicker datePicker = (DatePicker) findViewById(R.id.date_picker);
        final Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);
        // Up to 12:00 exactly, the minimum is tomorrow. After noon it is three days ahead on
        // Friday or Saturday and two days ahead otherwise. Example: Friday 12:01 gives Monday, and
        // Wednesday 15:00 gives Friday. The picker then opens on that same shifted date.
        if (currentHour < 12 || currentHour == 12 && currentMinute == 0) {
            calendar.add(Calendar.DATE, 1);
            datePicker.setMinDate(calendar.getTimeInMillis());
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY && currentHour < 12) {
            calendar.add(Calendar.DATE, 2);
            datePicker.setMinDate(calendar.getTimeInMillis());
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY && currentHour == 12 && currentMinute > 0 || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY && currentHour > 12) {
            calendar.add(Calendar.DATE, 3);
            datePicker.setMinDate(calendar.getTimeInMillis());
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY && currentHour == 12 && currentMinute > 0 || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY && currentHour > 12) {
            calendar.add(Calendar.DATE, 3);
            datePicker.setMinDate(calendar.getTimeInMillis());
        } else if (currentHour > 12 || currentHour == 12 && currentMinute > 0) {
            calendar.add(Calendar.DATE, 2);
            datePicker.setMinDate(calendar.getTimeInMillis());
        }
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The shared calendar keeps the current time of day, so the returned millis
                // combine the picked date with that time. Months are zero-based in both DatePicker
                // and Calendar, so monthOfYear passes through unchanged.
                calendar.set(year, monthOfYear, dayOfMonth);
                Intent data = new Intent();
                data.putExtra("dateMillis", calendar.getTimeInMillis());
                returnResult(data);
            }
        });
    }
}
