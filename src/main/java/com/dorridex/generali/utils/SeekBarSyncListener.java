package com.dorridex.generali.utils;

import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Mirrors the slider's progress into its text box (and into the optional label).
 */
public class SeekBarSyncListener implements SeekBar.OnSeekBarChangeListener {
    private SeekBar seekBar;
    private EditText editText;
    private TextView label;

    public SeekBarSyncListener(SeekBar seekBar, EditText editText, TextView label) {
        this.seekBar = seekBar;
        this.editText = editText;
        this.label = label;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only moves made on the slider are copied, so text typed in the box is not rewritten.
        if (fromUser) {
            editText.setText(String.valueOf(progress));
            editText.setSelection(editText.getText().length());
        }
        if (label != null) {
            label.setText(String.valueOf(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
