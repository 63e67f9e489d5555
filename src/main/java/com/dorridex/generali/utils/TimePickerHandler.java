package com.dorridex.generali.utils;

import android.app.TimePickerDialog;
import android.widget.EditText;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * Writes the time picked in a TimePickerDialog into its EditText as HH:mm.
 */
public class TimePickerHandler implements TimePickerDialog.OnTimeSetListener {
    private EditText target;

    public TimePickerHandler(EditText target) {
        this.target = target;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        target.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
    }
}
