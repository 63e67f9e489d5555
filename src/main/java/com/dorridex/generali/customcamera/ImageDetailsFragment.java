/*
 * Dialog that shows the three strings given to newInstance as one message, with a single OK
 * button.
 */
package com.dorridex.generali.customcamera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Shows the size, date and time of the previewed media file, as ShowMediaPreview formats them.
 */
public class ImageDetailsFragment extends DialogFragment {

    /**
     * Values travel in the argument bundle rather than in fields, so they survive the fragment
     * being recreated, for example on rotation.
     */
    public static ImageDetailsFragment newInstance(String size, String date, String time) {
        ImageDetailsFragment fragment = new ImageDetailsFragment();
        Bundle args = new Bundle();
        args.putString("size", size);
        args.putString("date", date);
        args.putString("time", time);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle("Details")
                .setMessage("Size : " + args.getString("size") + " bytes\nDate : " + args.getString("date")
                        + "\nTime : " + args.getString("time"))
                .setPositiveButton("OK", null)
                .create();
    }
}
