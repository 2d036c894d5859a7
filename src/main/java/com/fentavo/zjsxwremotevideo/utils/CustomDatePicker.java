package com.fentavo.zjsxwremotevideo.utils;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Picks a date (and, with showSpecificTime, a time) between a start and an end given as
 * "yyyy-MM-dd HH:mm"; the result goes to ResultHandler in the same form ("yyyy-MM-dd" without time).
 * The date bounds limit the date wheel; the time is handed on as chosen (callers check it).
 */
public class CustomDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    private static final String FORMAT = "yyyy-MM-dd HH:mm";
    private final Context mContext;
    private final ResultHandler mHandler;
    private final Calendar mStart = Calendar.getInstance();
    private final Calendar mEnd = Calendar.getInstance();
    private boolean mShowTime;

    public CustomDatePicker(Context context, ResultHandler handler, String startDate, String endDate) {
        mContext = context;
        mHandler = handler;
        mStart.setTime(parse(startDate, new Date()));
        mEnd.setTime(parse(endDate, mStart.getTime()));
    }

    private static Date parse(String text, Date fallback) {
        try {
            return new SimpleDateFormat(FORMAT).parse(text);
        } catch (ParseException | NullPointerException e) {
            return fallback;
        }
    }

    /** Whether hours and minutes are picked too. */
    public void showSpecificTime(boolean show) {
        mShowTime = show;
    }

    /** The platform pickers have no looping wheels; kept for the callers' settings. */
    public void setIsLoop(boolean loop) {
    }

    /** Opens the picker at time ("yyyy-MM-dd HH:mm"). */
    public void show(String time) {
        final Calendar chosen = Calendar.getInstance();
        chosen.setTime(parse(time, mStart.getTime()));
        DatePickerDialog dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                chosen.set(year, month, dayOfMonth);
                if (!mShowTime) {
                    deliver(chosen, "yyyy-MM-dd");
                    return;
                }
                new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        chosen.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        chosen.set(Calendar.MINUTE, minute);
                        deliver(chosen, FORMAT);
                    }
                }, chosen.get(Calendar.HOUR_OF_DAY), chosen.get(Calendar.MINUTE), true).show();
            }
        }, chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMinDate(startOfDay(mStart));
        dialog.getDatePicker().setMaxDate(mEnd.getTimeInMillis());
        dialog.show();
    }

    private static long startOfDay(Calendar c) {
        Calendar day = (Calendar) c.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    private void deliver(Calendar chosen, String format) {
        chosen.set(Calendar.SECOND, 0);
        chosen.set(Calendar.MILLISECOND, 0);
        mHandler.handle(new SimpleDateFormat(format).format(chosen.getTime()));
    }
}
