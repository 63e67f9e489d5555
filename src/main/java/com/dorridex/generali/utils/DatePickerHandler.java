package com.dorridex.generali.utils;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Locale;

/**
 * Writes the date picked in a DatePickerDialog into its EditText as dd-MM-yyyy.
 */
public class DatePickerHandler implements DatePickerDialog.OnDateSetListener {
    private EditText target;

    public DatePickerHandler(EditText target) {
        this.target = target;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The picker's month is zero-based.
        target.setText(String.format(Locale.US, "%02d-%02d-%04d", dayOfMonth, month + 1, year));
    }
}
