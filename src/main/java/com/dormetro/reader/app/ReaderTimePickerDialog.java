/*
 * Adds no behaviour to TimePickerDialog: its constructor passes the listener, start time and
 * 24-hour flag straight through.
 */
package com.dormetro.reader.app;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * The app's time picker: the platform TimePickerDialog.
 */
public class ReaderTimePickerDialog extends TimePickerDialog {

    public ReaderTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }

}
