/*
 * Builds a section for a case entry: every entry gets a SimpleSection bound to the context given
 * at construction, whatever its type.
 */
package com.dorridex.generali.factory;

import android.content.Context;

import com.example.model.CaseEntry;
import com.calsator.section.BaseSection;
import com.calsator.section.SimpleSection;

public class WidgetFactory {

	Context context;
	public WidgetFactory(Context ctx){
		context = ctx;
	}
	public BaseSection createWidget(CaseEntry caseType){
		BaseSection baseSection = new SimpleSection(context, caseType);
		return baseSection;
	}
}
