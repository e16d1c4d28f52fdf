/*
 * Shows an alert dialog with two 24-hour time pickers for the start and end of a time-of-day
 * range, and reports the confirmed range. timeRangePickDialog inflates the pickers, seeds them
 * through init, listens to both and shows the dialog. onTimeChanged keeps the start no later than
 * the end, refreshes fromTime and toTime, and updates the "HH:mm ~ HH:mm" title. Confirming writes
 * the range into the given EditText and passes it to the listener, whichever of the two is
 * present.
 */
package com.fennoto.newlock.widgets.datetimepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.fennoto.c.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时段选择器
 */
public class RangeTimePickDialog extends MyPickDialog implements TimePicker.OnTimeChangedListener {
    /**
     * Hour 00–23 and minute; one instance formats the title, the EditText text and nothing else.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
    private TimePicker fromPicker, toPicker;
    private OnRangeTimeSetListener mCallback = null;
    private Date fromTime, toTime;
    private AlertDialog ad;
    /**
     * True only while onTimeChanged copies one picker onto the other.
     */
    private boolean following;


    /**
     * Without a callback the range only reaches the EditText; either date may be null, and init
     * then substitutes a default.
     */
    public RangeTimePickDialog(Activity activity, Date fromdate, Date todate) {
        this.activity = activity;
        this.fromTime = fromdate;
        this.toTime = todate;
    }

    public RangeTimePickDialog(Activity activity, Date fromdate, Date todate, OnRangeTimeSetListener callBack) {
        this.activity = activity;
        this.fromTime = fromdate;
        this.toTime = todate;
        this.mCallback = callBack;
    }

    /**
     * Also stores the normalised bounds back into fromTime and toTime. Example: a null start and a
     * 08:30 end seed 00:00 and 08:30.
     */
    public void init(TimePicker fromTimePicker, TimePicker toTimePicker) {

        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();

        if (fromTime != null) {
            from.setTime(fromTime);
            // Both bounds, given or not, get the same fixed calendar day so the comparison below
            // depends on time of day only.
            from.set(2018, Calendar.APRIL, 29);
        } else {
            from.set(2018, Calendar.APRIL, 29);
            from.set(Calendar.HOUR_OF_DAY, 0);
            from.set(Calendar.MINUTE, 0);
            from.set(Calendar.SECOND, 0);
        }
        if (toTime != null) {
            to.setTime(toTime);
            to.set(2018, Calendar.APRIL, 29);
        } else {
            to.set(2018, Calendar.APRIL, 29);
            to.set(Calendar.HOUR_OF_DAY, 23);
            to.set(Calendar.MINUTE, 59);
            to.set(Calendar.SECOND, 59);
        }
        // Example: a start of 10:00 and an end of 09:00 make the end 10:00, so both pickers open
        // on 10:00.
        if (from.getTimeInMillis() > to.getTimeInMillis()) {
            to.setTimeInMillis(from.getTimeInMillis());
        }

        fromTimePicker.setCurrentHour(from.get(Calendar.HOUR_OF_DAY));
        fromTimePicker.setCurrentMinute(from.get(Calendar.MINUTE));
        toTimePicker.setCurrentHour(to.get(Calendar.HOUR_OF_DAY));
        toTimePicker.setCurrentMinute(to.get(Calendar.MINUTE));

        // Kept so the first title and a confirm without any picker change report the seeded
        // values.
        this.fromTime = from.getTime();
        this.toTime = to.getTime();

    }

    /**
     * inputDate may be null; the range then reaches only the callback, if one is set.
     */
    public AlertDialog timeRangePickDialog(final EditText inputDate) {
        LinearLayout timepickerlay = (LinearLayout) activity.getLayoutInflater().inflate(
                R.layout.layout_time_range, null);
        this.fromPicker = (TimePicker) timepickerlay
                .findViewById(R.id.fromtimepicker);
        this.toPicker = (TimePicker) timepickerlay
                .findViewById(R.id.totimepicker);

        resizePicker(this.fromPicker);
        resizePicker(toPicker);
        // Runs before the change listeners are registered, so its setCurrentHour calls never reach
        // onTimeChanged, which needs ad, set only once the dialog is shown.
        init(this.fromPicker, toPicker);
        this.fromPicker.setIs24HourView(true);
        this.fromPicker.setOnTimeChangedListener(this);
        this.toPicker.setIs24HourView(true);
        this.toPicker.setOnTimeChangedListener(this);

        ad = new AlertDialog.Builder(activity).setTitle(formatter.format(this.fromTime) + " ~ " + formatter.format(this.toTime)).setView(timepickerlay)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads fromTime and toTime as they are at click time, after the last
                        // onTimeChanged.
                        if (inputDate != null) {
                            inputDate.setText(formatter.format(fromTime) + " ~ " + formatter.format(toTime));
                        }
                        if (mCallback != null) {
                            mCallback.onRangeTimeSet(fromTime, toTime);
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling leaves the fields, the EditText and the callback untouched.
                        return;
                    }
                }).show();

        return ad;
    }

    /**
     * 验证时间是否正确
     */
    @Override
    public void onTimeChanged(TimePicker picker, int hourOfDay, int minute) {
        // Compare as minutes since midnight so the picker the user did not touch follows the one
        // they moved, keeping start never after end. The follower's own onTimeChanged calls, made
        // while it takes the hour and then the minute, move neither picker.
        if (!following && getMinutes(fromPicker) > getMinutes(toPicker)) {
            following = true;
            if (picker == fromPicker) {
                toPicker.setCurrentHour(fromPicker.getCurrentHour());
                toPicker.setCurrentMinute(fromPicker.getCurrentMinute());
            } else {
                fromPicker.setCurrentHour(toPicker.getCurrentHour());
                fromPicker.setCurrentMinute(toPicker.getCurrentMinute());
            }
            following = false;
        }
        // The start gets second 0 and the end second 59, so the end covers its whole minute; 09:00
        // to 17:30 becomes 09:00:00 and 17:30:59.
        fromTime = getPickerTime(fromPicker, 0);
        toTime = getPickerTime(toPicker, 59);
        ad.setTitle(formatter.format(this.fromTime) + " ~ " + formatter.format(this.toTime));
    }

    /**
     * Starts from Calendar.getInstance, so the date is today's; only hour, minute and second are
     * replaced.
     */
    private Date getPickerTime(TimePicker timePicker, int secondOfMinute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        calendar.set(Calendar.SECOND, secondOfMinute);
        return calendar.getTime();
    }

    /**
     * Minutes since midnight, 0 to 1439; 13:45 gives 13 * 60 + 45 = 825.
     */
    private int getMinutes(TimePicker picker) {
        return picker.getCurrentHour() * 60 + picker.getCurrentMinute();
    }

    /**
     * Called once per confirm with the start and end as built by init or onTimeChanged.
     */
    public interface OnRangeTimeSetListener {
        void onRangeTimeSet(Date fromDate, Date toDate);
    }
}
