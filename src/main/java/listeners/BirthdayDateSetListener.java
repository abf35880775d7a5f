/*
 * Passes each date the birthday picker reports on to the owner dialog and drops the time parts.
 */
package listeners;

import com.transsion.widgetslib.widget.timepicker.OSDateTimePicker;
import com.transsion.xuanniao.account.center.view.BirthdayDialog;

import java.util.Calendar;

import app.dialog.DateTimePickerBuilder;

/**
 * Follows the date turned to in the birthday picker.
 */
public class BirthdayDateSetListener implements DateTimePickerBuilder.OnDateSetListener {
    public final BirthdayDialog owner;

    public BirthdayDateSetListener(BirthdayDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onDateSet(OSDateTimePicker view, Calendar calendar, int year, int month, int dayOfMonth,
                          int hourOfDay, int minute, int amPm) {
        // The month is taken as counted from 0, as Calendar does, so month 0 reaches setDate as 1.
        // Hour, minute and amPm are ignored.
        owner.setDate(year, month + 1, dayOfMonth);
    }
}
