/*
 * Extends MediaSwitchWidget so the switch's visibility can be set directly; setSwitchVisibility
 * skips it while mediaSwitch is null.
 */
package com.calsator.widgets;

import android.content.Context;

import com.example.model.FieldDefinition;

public class VisibleWidget extends MediaSwitchWidget {

public VisibleWidget(FieldDefinition caseRecord, Context context, int index) {
		super(caseRecord, context, index);
	}

	@Override
	public void setSwitchVisibility(int index) {
		if (mediaSwitch != null)
			mediaSwitch.setVisibility(index);
	}
}
