// Stand-in for TimePickerView of Android-PickerView 3.x (com.bigkoo.pickerview), which is not served.
// Only the members the app calls: Builder(context, listener).build(), setDate(Calendar), show().
// show() asks the date and then the time with the platform's picker dialogs and hands the chosen
// moment to OnTimeSelectListener.
package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context mContext;
        private final OnTimeSelectListener mListener;

        public Builder(Context context, OnTimeSelectListener listener) {
            mContext = context;
            mListener = listener;
        }

        public TimePickerView build() {
            return new TimePickerView(mContext, mListener);
        }
    }

    private final Context mContext;
    private final OnTimeSelectListener mListener;
    private final Calendar mDate = Calendar.getInstance();

    private TimePickerView(Context context, OnTimeSelectListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void setDate(Calendar date) {
        if (date != null) mDate.setTimeInMillis(date.getTimeInMillis());
    }

    public void show() {
        new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                mDate.set(year, month, dayOfMonth);
                new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        mDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        mDate.set(Calendar.MINUTE, minute);
                        mDate.set(Calendar.SECOND, 0);
                        mDate.set(Calendar.MILLISECOND, 0);
                        if (mListener != null) mListener.onTimeSelect(mDate.getTime(), null);
                    }
                }, mDate.get(Calendar.HOUR_OF_DAY), mDate.get(Calendar.MINUTE), true).show();
            }
        }, mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH), mDate.get(Calendar.DAY_OF_MONTH)).show();
    }
}
