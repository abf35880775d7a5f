/*
 * Builds an AppDialog that shows a date-time picker and keeps a Calendar with the selected value.
 * The constructor seeds the year, month and day; setYearRange, setInitialTime and setFormat only
 * store values, which create() reads when it inflates the picker, builds and shows the dialog, and
 * sets the title. Later picker changes go through onChangeListener, which clamps the year, calls
 * the OnDateSetListener and refreshes the title, but only while the dialog is showing. Settings
 * made after create() do not reach the picker that was already built.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateUtils;
import android.view.View;

import com.transsion.widgetslib.widget.timepicker.OSDateTimePicker;

import java.util.Calendar;

import app.resources3.IdIds;
import app.resources3.LayoutResIds;

public class DateTimePickerBuilder {
    private Context context;
    private AppDialog.Builder builder;
    private AppDialog dialog;
    private Calendar calendar;
    private OSDateTimePicker picker;

    /**
     * Only exact matches of "yyyy-MM-dd" or "HH:mm" change how the title looks; any other string
     * gets the full date-and-time title.
     */
    private String format = "yyyy-MM-dd HH:mm";

    private int initialHour, initialMinute;
    /**
     * The defaults cover the whole int range, so no year is clamped until setYearRange is called.
     */
    private int minYear = Integer.MIN_VALUE, maxYear = Integer.MAX_VALUE;
    private OnDateSetListener dateSetListener;

    /**
     * The calendar field is replaced by the picker's instance itself, then its year is clamped;
     * with min 10 and max 20, a picked year 25 becomes 20 and 5 becomes 10.
     */
    OSDateTimePicker.OnDateChangeListener onChangeListener = new OSDateTimePicker.OnDateChangeListener() {

        @Override
        public void onDateChanged(OSDateTimePicker which, Calendar newDate) {
            calendar = newDate;
            calendar.set(Calendar.YEAR, Math.max(minYear, Math.min(maxYear, calendar.get(Calendar.YEAR))));
            notifyDateChanged();
        }
    };

    public interface OnDateSetListener {
        void onDateSet(OSDateTimePicker view, Calendar calendar, int year, int month,
                       int dayOfMonth, int hourOfDay, int minute, int amPm);
    }

    /**
     * Delegates with dark set to false.
     */
    public DateTimePickerBuilder(Context context, int year, int month, int day) {
        this(context, false, year, month, day);
    }

    /**
     * Month goes straight into Calendar.MONTH, so it is zero-based (0 is January); hour and minute
     * stay at the current time from getInstance.
     */
    public DateTimePickerBuilder(Context context, boolean dark, int year, int month, int day) {
        this.context = context;
        this.builder = new AppDialog.Builder(context, dark);
        calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, day);
    }

    /**
     * The format string only selects which DateUtils fields appear; the title text itself comes
     * from DateUtils and the context's locale.
     */
    private String formatTitleText() {
        int flags;
        if ("yyyy-MM-dd".equals(format)) {
            flags = DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY;
        } else if ("HH:mm".equals(format)) {
            flags = DateUtils.FORMAT_SHOW_TIME;
        } else {
            flags = DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY;
        }
        return DateUtils.formatDateTime(context, calendar.getTimeInMillis(), flags);
    }

    /**
     * Changes that arrive before create() or after the dialog is hidden are dropped with no
     * callback and no title update.
     */
    private void notifyDateChanged() {
        if (isDialogShowing()) {
            if (dateSetListener != null) {
                dateSetListener.onDateSet(picker, calendar, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                        calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                        calendar.get(Calendar.AM_PM));
            }
            updateTitle();
        }
    }
    
    /**
     * Clamps the seeded year, inflates the picker layout and attaches it to the builder, so it
     * must run before builder.create().
     */
    private void initPicker() {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        calendar.set(Calendar.YEAR, Math.max(minYear, Math.min(maxYear, calendar.get(Calendar.YEAR))));

        View view = View.inflate(context, LayoutResIds.dateTimePickerDialog, null);
        picker = view.findViewById(IdIds.dateTimePicker);

        // Both values at zero count as unset, so a start time of 00:00 cannot be requested and the
        // current time is kept.
        if(initialHour != 0 || initialMinute != 0) {
            calendar.set(Calendar.HOUR_OF_DAY, initialHour);
            calendar.set(Calendar.MINUTE, initialMinute);
            picker.setTime(initialHour, initialMinute);
        }

        // Called after the optional setTime so that init sees the calendar that already carries
        // the initial hour and minute.
        picker.init(calendar, format);
        picker.setOnDateChangeListener(onChangeListener);
        builder.setView(view);
    }

    private void updateTitle(){
        if (dialog!=null){
            dialog.setTitle(formatTitleText());
        }
    }

    /**
     * Each call inflates a new picker and builds and shows a new dialog; the title is set after
     * showing because updateTitle needs the dialog field.
     */
    public AppDialog create() {
        initPicker();
        dialog = builder.create();
        dialog.showDialog();
        updateTitle();
        return dialog;
    }

    public DateTimePickerBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    /**
     * Keeps the picked year within min and max; read in create() and on every change.
     */
    public DateTimePickerBuilder setYearRange(int min, int max) {
        minYear = min;
        maxYear = max;
        return this;
    }

    public DateTimePickerBuilder setPositiveButton(CharSequence positiveText, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(positiveText, listener);
        return this;
    }

    public OSDateTimePicker getDateTimePicker() {
        return picker;
    }

    public DateTimePickerBuilder setMessage(CharSequence text) {
        builder.setMessage(text);
        return this;
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Read only in initPicker, so it has to be called before create().
     */
    public void setInitialTime(int hour, int minute) {
        initialHour = hour;
        initialMinute = minute;
    }

    public DateTimePickerBuilder setOnDateSetListener(OnDateSetListener listener) {
        dateSetListener = listener;
        return this;
    }

    public DateTimePickerBuilder setNegativeButton(CharSequence negativeText, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(negativeText, listener);
        return  this;
    }

    public DateTimePickerBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        builder.setOnDismissListener(listener);
        return  this;
    }

    /**
     * Does nothing before create(), because the dialog does not exist yet.
     */
    public void setDimAmount(float dimAmount) {
        if (dialog != null) {
            dialog.setDimAmount(dimAmount);
        }
    }

    /**
     * Must be set before create(), since picker.init and the title flags both read it.
     */
    public void setFormat(String format) {
        this.format = format;
    }
}
