// Stand-in for the maker's widgetslib OSDateTimePicker: the platform date and time pickers, shown
// as the format asks ("yyyy-MM-dd" date only, "HH:mm" time only, else both); each change updates
// the picker's calendar and is reported to the listener.
package com.transsion.widgetslib.widget.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

public class OSDateTimePicker extends LinearLayout {

    public interface OnDateChangeListener {
        void onDateChanged(OSDateTimePicker which, Calendar newDate);
    }

    private Calendar calendar;
    private int hour = -1;
    private int minute;
    private OnDateChangeListener listener;

    public OSDateTimePicker(Context context) {
        this(context, null);
    }

    public OSDateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** The time of day that init applies to its calendar. */
    public void setTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public void init(Calendar date, String format) {
        calendar = (Calendar) date.clone();
        if (hour >= 0) {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
        }
        removeAllViews();
        if (!"HH:mm".equals(format)) {
            DatePicker datePicker = new DatePicker(getContext());
            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), (view, year, month, day) -> {
                        calendar.set(year, month, day);
                        notifyChanged();
                    });
            addView(datePicker);
        }
        if (!"yyyy-MM-dd".equals(format)) {
            TimePicker timePicker = new TimePicker(getContext());
            timePicker.setIs24HourView(true);
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));
            timePicker.setOnTimeChangedListener((view, hourOfDay, minuteOfHour) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minuteOfHour);
                notifyChanged();
            });
            addView(timePicker);
        }
    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        this.listener = listener;
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onDateChanged(this, calendar);
        }
    }
}
