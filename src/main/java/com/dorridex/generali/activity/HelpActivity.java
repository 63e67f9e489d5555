package com.dorridex.generali.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorridex.generali.R;

/**
 * User guide screen opened from the drawer's guide item. The app carries no guide document, so it
 * shows the short guide text of its layout.
 */
public class HelpActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}
}
