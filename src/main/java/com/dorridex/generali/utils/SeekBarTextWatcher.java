/*
 * Parses the box's text after each edit and passes the number to the slider. When the number is
 * too large, the cap is written back into the box.
 */
package com.dorridex.generali.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.SeekBar;

/**
 * Moves the slider to the number typed in its text box, capped at the slider's maximum.
 */
public class SeekBarTextWatcher implements TextWatcher {
    private SeekBar seekBar;
    private EditText editText;
    private int max;

    public SeekBarTextWatcher(SeekBar seekBar, EditText editText, int max) {
        this.seekBar = seekBar;
        this.editText = editText;
        this.max = max;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int value;
        try {
            value = Integer.parseInt(s.toString().trim());
        } catch (NumberFormatException e) {
            // Empty or non-numeric text, such as "" or "12a", moves the slider to 0.
            value = 0;
        }
        if (value > max) {
            value = max;
            // This setText fires afterTextChanged again. There the value now equals max, so the
            // box is rewritten only once.
            editText.setText(String.valueOf(max));
            editText.setSelection(editText.getText().length());
        }
        seekBar.setProgress(value);
    }
}
