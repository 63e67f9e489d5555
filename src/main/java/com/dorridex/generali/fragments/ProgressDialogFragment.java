/*
 * Shows a non-cancelable, untitled dialog with a transparent window background that displays one
 * message. The factory stores the message in a field before any view exists, and onCreateView
 * copies it into the layout's TextView.
 */
package com.dorridex.generali.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorridex.generali.R;

public class ProgressDialogFragment extends DialogFragment {
View view;
	/**
	 * Starts empty, so a fragment created without the factory shows no text.
	 */
	String message="";
	TextView progressText;
	public ProgressDialogFragment() {
	}
	
	public static ProgressDialogFragment newInstance(String message) {
		ProgressDialogFragment fragment = new ProgressDialogFragment();
		fragment.setMessage(message);
		return fragment;
	}
	
	private void setMessage(String msg) {
		message = msg;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// The title feature must be removed before the dialog's content view is set, which happens
		// after this method returns.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		view= inflater.inflate(R.layout.fragment_dialog_progress, container, false);
		progressText = (TextView)view.findViewById(R.id.progresstext);
		progressText.setText(message);
		return view;
	}
}
