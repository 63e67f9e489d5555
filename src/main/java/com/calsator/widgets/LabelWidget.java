/*
 * Shows a read-only label for a form field: createView inflates the label template and sets its
 * text from the field definition, and there is nothing to load, save or validate.
 */
package com.calsator.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.model.FieldDefinition;
import com.calsator.base.FieldWidget;
import com.dorridex.generali.R;

@SuppressWarnings("unused")
public class LabelWidget extends FieldWidget {

	private LinearLayout labelLayout;
	private TextView labelView;
	String tag = "LabelWidget";
	/**
	 * The definition is held here; this constructor does not set the inherited caseRecord.
	 */
	private FieldDefinition item;

	public LabelWidget(FieldDefinition caseRecord, Context appContext, int index) {
		super();
		item = caseRecord;
		context = appContext;
		this.index = index;
	}

	@Override
	public View createView() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		labelLayout = (LinearLayout) inflater.inflate(R.layout.template_label, null);
		labelView = (TextView) labelLayout.findViewById(R.id.label);
		labelView.setText(item.getLabel());

		return labelLayout;
	}

	// method to display/hide particular widget
	@Override
	public void setIndex(int index) {
		labelLayout.setVisibility(index);
	}

	@Override
	public void populate() {

	}

	@Override
	public boolean isRequired() {
		// Nothing is stored, so a label never fails a save or a validation.
		return true;
	}

	@Override
	public boolean hasValue() {
		return true;
	}
}
