/*
 * Shows a tap-to-choose field. Tapping the value view opens an AutoCompleteDialogFragment with
 * options built from loadFieldData, and the chosen Record comes back through onResult. onResult
 * shows the choice and, when a cascade mapping exists for it, reloads the options of the dependent
 * cascading field found through SectionResolver. populate restores a saved choice by matching its
 * stored id against the options. isRequired writes the chosen id as case response and response
 * master rows, and hasValue applies the mandatory rule and one field-specific offline rule.
 */
package com.calsator.widgets;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.example.model.ChoiceOption;
import com.example.model.Alarm;
import com.example.model.AlarmSummary;
import com.example.model.FieldDefinition;
import com.calsator.base.FieldWidget;
import com.calsator.base.SectionResolver;
import com.calsator.investigation.InvestigationActivity;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.fragments.AutoCompleteDialogFragment;
import com.dorridex.generali.gallery.OptionAdapter;
import com.dorridex.generali.helper.ResultCallback2;
import com.dorridex.generali.model.Record;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SpinnerAutoCompleteWidget extends FieldWidget implements View.OnClickListener, ResultCallback2
{

	private LinearLayout root;
	public TextView valueView;
	private TextView labelView;
	/**
	 * Static, so all instances share it; it holds the last formatted constructor exception.
	 */
	private static String lastError="";
	/**
	 * Set by onResult or populate. getName holds the option text and getCount holds the option id
	 * that isRequired saves.
	 */
	public Record selectedOption;
	public OptionAdapter adapter;
	/**
	 * Holds the activity value used in populate to load the options for the default choice.
	 */
	String pendingValue = "";

	public SpinnerAutoCompleteWidget(FieldDefinition caseRecord, Context context, int index) {
		this.caseRecord = caseRecord;
		this.context = context;
		this.index = index;
		database = new DatabaseQueries(this.context);
		try {
			tabRefNumber = (String) getPreference(this.context.getString(R.string.uniqueIdentifier), 3);
		}catch (Exception e){
			lastError = ExceptionFormatter.format(e);
			EvidensFramework.logger.logEvent(lastError ,"WidgetSpinnerAutoComplete : WidgetSpinnerAutoComplete", null,  "Error");
		}
		try {
			itemIndex = (Integer) getPreference(context.getString(R.string.nav_drawer_selected_item), 1);
		}catch (Exception e){
			EvidensFramework.logger.logEvent(e.getMessage(),"WidgetSpinnerAutoComplete",e.getMessage(),"error");
		}
	}

	@Override
	public View createView() {

		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		root=(LinearLayout)inflater.inflate(R.layout.template_spinner_autocomplete,null);


		labelView =(TextView)root.findViewById(R.id.spinnertv);
		valueView=(TextView)root.findViewById(R.id.spinnerresponse);
		TextView mandatory=(TextView)root.findViewById(R.id.mandatory);
		mandatory.setVisibility(View.INVISIBLE);
		if (this.caseRecord.isMandatory()) {
			mandatory.setVisibility(View.VISIBLE);
		}

		labelView.setText(this.caseRecord.getLabel());
		valueView.setHint("Select "+this.caseRecord.getLabel());

		// Each ChoiceOption becomes a Record, with its value as the name and its id as the count.
		// Null fieldData is logged and the adapter gets an empty list.
		ArrayList<Record> listold = new ArrayList<>();
		loadFieldData();

		if(fieldData!=null) {
			for (ChoiceOption opt: fieldData) {
				Record r = new Record();
				r.setName(opt.getValue());
				r.setCount(opt.getId());
				listold.add(r);

			}
		}else{
			EvidensFramework.logger.logEvent(context.getString(R.string.null_or_empty),"WidgetSpinnerAutoComplete :getField",null,"Error");

		}
		adapter = new OptionAdapter(context, listold);

		valueView.setOnClickListener(this);

		if(this.caseRecord.isHidden()){
			setIndex(View.GONE);
		}

		// Same enable rule as the text widget: enabled unless the field is read-only with index
		// other than 1. itemIndex 2 then disables it unless index is 1.
		if ((caseRecord.isReadOnly() && index == 1) || !caseRecord.isReadOnly()) {
			this.setValueEnabled(true);
		}else {
			this.setValueEnabled(false);
		}
		if(itemIndex== 2 && index != 1){
			this.setValueEnabled(false);
		}

		return root;
	}

	@Override
	public void setIndex(int index){
		root.setVisibility(index);
	}

	/**
	 * A null result skips both the display update and the cascade lookup. A non-null one shows its
	 * name and clears any error.
	 */
	@Override
	public void onResult(Record id) {
		selectedOption = id;
		List<Alarm> cascadeMaps = null;
		List<AlarmSummary> headerCascadeMaps = null;
		if(selectedOption!=null){
			valueView.setText(selectedOption.getName());
			valueView.setError(null);
		}

		int sectionId = 0, fieldId = 0, valueId = 0;
		{
			if(id != null){
				// Index 0 reads the section cascade map and index 1 reads the survey map; any
				// other index does no cascade. Only the first mapping is used, since each loop
				// breaks after one pass.
				if(this.index == 0) {
					cascadeMaps = database.getCascadeSectionMap(caseRecord.getFieldId(), id.getCount());
					if (cascadeMaps != null && cascadeMaps.size() > 0) {
						for (Alarm cm : cascadeMaps) {
							valueId = cm.getCascadingFieldMapId();
							fieldId = cm.getCascadedFieldId();
							sectionId = cm.getFieldSectionSecId();
							break;
						}
					}
				} else if (this.index == 1) {
					headerCascadeMaps = database.getCascadeSurveyMap(caseRecord.getFieldId(), id.getCount());
					if (headerCascadeMaps != null && headerCascadeMaps.size() > 0) {
						for (AlarmSummary cm : headerCascadeMaps) {
							valueId = cm.getCascadingFieldMapId();
							fieldId = cm.getCascadedFieldId();
							sectionId = cm.getHeaderFieldSecSecId();
							break;
						}
					}
				}
				// Reload the dependent cascading field with the values mapped to this choice
				if ((cascadeMaps != null && cascadeMaps.size() > 0) || (headerCascadeMaps != null && headerCascadeMaps.size() > 0)) {
					FieldWidget w = SectionResolver.getSection(context, sectionId).fields.get(fieldId);
					// Both cascading widget types get the new option list, a rebuilt adapter and a
					// cleared response text, so an old dependent choice is not kept. Widgets of
					// any other type are left as they are.
					if (w instanceof SpinnerCascading) {
						((SpinnerCascading) w).options = database.getCascadeFieldValues(valueId);
						((SpinnerCascading) w).populateAdapter();
						((SpinnerCascading) w).responseView.setText("");
					}
					else if (w instanceof SpinnerCascadingVm) {
						((SpinnerCascadingVm) w).options = database.getCascadeFieldValues(valueId);
						((SpinnerCascadingVm) w).setupAdapter();
						((SpinnerCascadingVm) w).responseView.setText("");
					}
				}
			}
		}
	}

	/**
	 * Disabling also greys the text; enabling only sets the enabled flag.
	 */
	public void setValueEnabled(boolean isEnabled){
		if(!isEnabled) {
			valueView.setTextColor(Color.parseColor("#AAAAAA"));
		}
		valueView.setEnabled(isEnabled);
	}

	/**
	 * The first stored response is trimmed and parsed as an option id and matched against
	 * fieldData. For example, " 7 " selects the option with id 7. fieldData comes from the
	 * loadFieldData call in createView.
	 */
	@Override
	public void populate(){
		loadResponses();
		if(responses.size()>0){
			if(fieldData!=null) {
				for (ChoiceOption opt: fieldData) {
					if (opt.getId() == Integer.parseInt(responses.get(0).getResponse().trim())) {
						if(selectedOption==null)
						{
							selectedOption=new Record();
						}
						selectedOption.setName(opt.getValue());
						selectedOption.setCount(opt.getId());
						break;
					}
				}
				if(selectedOption!=null) {
					valueView.setText(selectedOption.getName());
				}
				valueView.setOnClickListener(this);
			}else{
				EvidensFramework.logger.logEvent(context.getString(R.string.null_or_empty),"WidgetSpinnerAutoComplete :getField",null,"Error");

			}

		}
		else if ((caseRecord.getFieldId() == 22401  || caseRecord.getFieldId() == 663114) && ((InvestigationActivity) context).fieldValues.get(22559) != null) {
			pendingValue = ((InvestigationActivity) context).fieldValues.get(22559);
			loadFieldDataFor(pendingValue);
			if(fieldData!=null && fieldData.size()>0) {
				selectedOption = new Record();
				selectedOption.setName(fieldData.get(0).getValue());
				selectedOption.setCount(fieldData.get(0).getId());
				valueView.setText(selectedOption.getName());
			}
		}

	}

	@Override
	public boolean isRequired(){
		// Nothing is written when the value text is empty, and the method then returns true. An
		// option whose id is 0 also writes nothing and succeeds, because both writes require a
		// value above 0.
		boolean isSuccess = true;
		if(!valueView.getText().toString().contentEquals("")) {
			int value = selectedOption.getCount();

			List<ContentValues> valuesList = new ArrayList<>();
			long current = Calendar.getInstance().getTimeInMillis();

			ContentValues cv = new ContentValues();
			cv.put(DbSchema.caseResponseFieldValue, value);
			cv.put(DbSchema.caseResponseLastUpdatedOn, current);
			cv.put(DbSchema.caseResponseTabReference, tabRefNumber);
			cv.put(DbSchema.caseResponseFieldId, caseRecord.getFieldId());
			cv.put(DbSchema.caseResponseSurveyId, database.getSurveyId());
			cv.put(DbSchema.caseResponseStatus, 1);
			cv.put(DbSchema.caseResponseInvCode, database.getInvestigatorCode());
			cv.put(DbSchema.caseResponseUploadStatus, 0);

			// When getResponseCount() is 0, the case row gets initial rejection values: not
			// rejected, version "V1" and media not downloaded.
			if(getResponseCount() == 0){
				cv.put(DbSchema.caseResponseIsRejected, 0);
				cv.put(DbSchema.caseResponseRejectedVersionNo, "V1");
				cv.put(DbSchema.caseResponseIsMediaDownloadedForRejected, 0);
			}

			valuesList.add(cv);
			// The case response is written only when isHeader() is true and the id is above 0.
			// A skipped write counts as success.
			isSuccess = !(caseRecord.isHeader() && value > 0 && valuesList.size() > 0) || saveCaseResponse(valuesList);

			// The master row takes its form id from caseRecord.getFormId(), and the list is
			// cleared so only this row is saved next.
			cv = new ContentValues();
			cv.put(DbSchema.responseMasterFormId, caseRecord.getFormId());
			cv.put(DbSchema.responseMasterProposerId, tabRefNumber);
			cv.put(DbSchema.responseMasterFieldId, caseRecord.getFieldId());
			cv.put(DbSchema.responseMasterResponse, value);
			cv.put(DbSchema.responseMasterStatus, 1);
			cv.put(DbSchema.responseMasterListId, 0);
			valuesList.clear();
			valuesList.add(cv);

			// The response master row is written for any id above 0, regardless of isHeader().
			// Both writes must succeed.
			isSuccess = (!(value > 0 && valuesList.size() > 0) || saveResponse(valuesList, 0)) && isSuccess;
		}

		return isSuccess;
	}

	/**
	 * Only a visible field is checked. An empty mandatory field fails with its error message. An
	 * empty optional field passes, except field 3334447 while the application reports offline,
	 * which fails with its own message. A non-empty value clears the error.
	 */
	@Override
	public boolean hasValue(){
		if(root.getVisibility() == View.VISIBLE) {

			if (valueView.getText().toString().trim().contentEquals("")) {
				if(caseRecord.isMandatory()) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							valueView.setError(caseRecord.getErrorMessage());
						}
					});
					return false;
				} else
					if(caseRecord.getFieldId()==3334447&&
					((EvidensFramework)(((Activity)context).getApplication())).getOffline()){
					if(!valueView.getText().toString().trim().contentEquals("")) {
						return true;
					}else {

						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								valueView.setError("Please fill Branch");
							}
						});
						return false;
					}
				}
			}
			else{
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						valueView.setError(null);
					}
				});
			}




		}
		return true;
	}


	/**
	 * Rebuilds the option list and adapter on every call, then shows the dialog with this widget
	 * as its ResultCallback2. context must be a FragmentActivity.
	 */
	public void showDialog()
	{

		ArrayList<Record> listold = new ArrayList<>();
		loadFieldData();

		if(fieldData!=null) {
			for (ChoiceOption opt:fieldData) {
				Record r = new Record();
				r.setName(opt.getValue());
				r.setCount(opt.getId());
				listold.add(r);

			}
		}else{
			EvidensFramework.logger.logEvent(context.getString(R.string.null_or_empty),"WidgetSpinnerAutoComplete :getField",null,"Error");

		}
		adapter = new OptionAdapter(context, listold);

		AutoCompleteDialogFragment.newInstance(this).show(((FragmentActivity)context).getSupportFragmentManager(),"dialog");
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == R.id.spinnerresponse){
			showDialog();
		}
	}
}
