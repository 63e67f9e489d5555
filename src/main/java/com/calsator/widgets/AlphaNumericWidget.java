/*
 * Renders a labelled text input for one form field, restores its stored answer, validates it and
 * writes it back to the database. createView must run before the other methods, because they all
 * use the views it inflates. populate then fills the text from the stored response for this field
 * and the current case reference. hasValue checks the trimmed text and shows errors on the UI
 * thread, while isRequired saves a case response for header fields and a response row for the
 * field. The constructor reads the case reference and the selected drawer item from preferences,
 * logging any failure and continuing.
 */
package com.calsator.widgets;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.model.FieldDefinition;
import com.example.model.ResponseValue;
import com.calsator.base.FieldWidget;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.helper.AlphanumericChecker;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlphaNumericWidget extends FieldWidget {
	private LinearLayout container;
	private TextInputLayout inputLayout;
	private EditText editText;
	/**
	 * Shared by every instance; populate stores the formatted text of its latest failure here
	 * before logging it.
	 */
	private static String lastError = "";
	
	public AlphaNumericWidget(FieldDefinition mCaseRecord, Context context, int index) {
		caseRecord = mCaseRecord;
		this.context = context;
		this.index = index;
		database = new DatabaseQueries(this.context);
		try {
			// The case reference read here is written into both the case response and the response
			// row in isRequired.
			tabRefNumber = (String) getPreference(
					this.context.getString(R.string.uniqueIdentifier), 3);
		} catch (Exception e) {
			EvidensFramework.logger.logEvent(e.getMessage(), "AlphaNumeric", e.getMessage(), "error");
		}
		try {
			itemIndex = (Integer) getPreference(context.getString(R.string.nav_drawer_selected_item), 1);
		}catch (Exception e) {
			EvidensFramework.logger.logEvent(e.getMessage(), "AlphaNumeric", e.getMessage(), "error");
		}
	}

	/**
	 * Runs when focus leaves the text box, and only mandatory fields get feedback: non-blank text
	 * clears the error, while blank or whitespace-only text shows the field's error message. Both
	 * updates go through runOnUiThread, so context must be an Activity.
	 */
	private void updateError(final Editable s) {
		if(caseRecord.isMandatory()){
			if(!TextUtils.isEmpty(s.toString().trim())){
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						inputLayout.setError(null);
					}
				});
			}else{
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						inputLayout.setError(caseRecord.getErrorMessage());
					}
				});
			}
	}
	}

	@Override
	public View createView() {
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		container = (LinearLayout) li.inflate(
				R.layout.template_alphanumeric, null);
		inputLayout = container.findViewById(R.id.textInputLayout);
		editText = container.findViewById(R.id.editresponse);
		// setIndex sets the container's visibility, so passing View.GONE removes the whole field
		// from the layout.
		if (caseRecord.isHidden())
			setIndex(View.GONE);
		// Since && binds tighter than ||, the field is enabled when it is read-only and index is 1,
		// or when it is not read-only at all. A read-only field at any other index is disabled.
		if (caseRecord.isReadOnly() && index == 1 ||!caseRecord.isReadOnly()) {
			setEnabled(true);
		} else {
			setEnabled(false);
		}
		// Example: when the selected drawer item is 2, a field at index 3 is disabled even if it
		// is not read-only, while a field at index 1 keeps the state chosen above.
		if(itemIndex==2 && index!=1) {
			setEnabled(false);
		}
		TextView asis = container.findViewById(R.id.mandatory);
		asis.setVisibility(View.INVISIBLE);
		// The asterisk starts invisible, so it still takes its space, and is shown only for
		// mandatory fields.
		if (caseRecord.isMandatory()) {
			asis.setVisibility(View.VISIBLE);
		}
		inputLayout.setHint(caseRecord.getLabel());

		// Leaving the field only shows or clears the mandatory error; the character and length
		// checks run only in hasValue.
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) {
					updateError(((EditText)view).getText());
				}
			}
		});

		return container;
	}

	@Override
	public void setIndex(int index) {
		container.setVisibility(index);
	}

	public void setEnabled(boolean isEnabled) {
		editText.setEnabled(isEnabled);
	}

	@Override
	public void populate() {

		// Only the first stored response is shown. If the lookup throws or returns nothing, the
		// text is left unchanged. The case reference is read again from preferences here instead
		// of using tabRefNumber.
		if (database != null) {
			List<ResponseValue> list = null;
			try {
				list = database
						.getResponseByFieldId(
								caseRecord.getFieldId(),
								(String) getPreference(context
										.getString(R.string.uniqueIdentifier),
										3));
			} catch (Exception e) {
				lastError = ExceptionFormatter.format(e);
				EvidensFramework.logger.logEvent(lastError, "AlphaNumeric : populateField", null, "Error");
			}
			if (list != null && list.size() > 0)
				editText.setText(list.get(0).getResponse());
		}
	}
	@Override
	public boolean isRequired() {
		// Returns false if any attempted save fails and true otherwise, including when nothing is
		// written. The same list first holds the case response, then is cleared to hold the
		// response row.
		List<ContentValues> contentValuesArray = new ArrayList<ContentValues>();
		Calendar c= Calendar.getInstance();
		long lastUpdatedTimeInMillis = c.getTimeInMillis();
		ContentValues caseResponse = new ContentValues();

		caseResponse.put(DbSchema.caseResponseFieldId, caseRecord.getFieldId());
		caseResponse.put(DbSchema.caseResponseFieldValue, editText.getText()
				.toString().trim());
		caseResponse.put(DbSchema.caseResponseLastUpdatedOn,
				lastUpdatedTimeInMillis);
		caseResponse.put(DbSchema.caseResponseSurveyId, database.getSurveyId());
		caseResponse.put(DbSchema.caseResponseStatus, 1);
		caseResponse.put(DbSchema.caseResponseInvCode,
				database.getInvestigatorCode());
		caseResponse.put(DbSchema.caseResponseTabReference, tabRefNumber);
		caseResponse.put(DbSchema.caseResponseUploadStatus, 0);
		// The rejection columns, with version V1, are included only while getResponseCount returns
		// 0, so later saves do not carry them.
		if(getResponseCount()==0){
			caseResponse.put(DbSchema.caseResponseIsRejected, 0);
			caseResponse.put(DbSchema.caseResponseRejectedVersionNo,"V1");
			caseResponse.put(DbSchema.caseResponseIsMediaDownloadedForRejected, 0);
		}
		contentValuesArray.add(caseResponse);
		boolean saved = true;
		// The case response is saved only for header fields whose trimmed text is non-empty.
		if(caseRecord.isHeader())
			if (!editText.getText().toString().trim().contentEquals("")) {
				if (contentValuesArray.size() > 0) {
					if (!saveCaseResponse(contentValuesArray)) {
						saved = false;
					}
				}
			}

		// save response
		ContentValues response = new ContentValues();
		// This row is keyed by the form id, while the case response above uses the survey id from
		// the database.
		response.put(DbSchema.responseMasterFormId, caseRecord.getFormId());
		response.put(DbSchema.responseMasterProposerId, tabRefNumber);
		response.put(DbSchema.responseMasterFieldId, caseRecord.getFieldId());
		response.put(DbSchema.responseMasterResponse, editText.getText()
				.toString().trim());
		contentValuesArray.clear();
		contentValuesArray.add(response);
		// Trimmed text that is empty writes no response row and does not change the result,
		// unless a saved response must be cleared.
		loadResponses();
		if (!editText.getText().toString().trim().contentEquals("") || (responses != null && responses.size() > 0)) {
			if (contentValuesArray.size() > 0) {
				if (!saveResponse(contentValuesArray, 0)) {
					saved = false;
				}
			}
		}
		return saved;
	}

	/**
	 * Returns whether the field passes validation, setting or clearing the error on the UI thread
	 * for every non-empty outcome.
	 */
	@Override
	public boolean hasValue() {
  
		// Empty text fails only for mandatory fields, which also show the error message.
		if (editText.getText().toString().trim().contentEquals("")) {
			if (caseRecord.isMandatory()) {
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						inputLayout.setError(caseRecord.getErrorMessage());
					}
				});
				return false;
			}else{
				return true;
			}
		} else {
				// Non-empty text must pass AlphanumericChecker. For field ids 22563 and 22564 its
				// trimmed length must also be 5 to 25 inclusive: 4 characters fails with the
				// minimum message and 26 fails with the maximum message.
				if(new AlphanumericChecker().isAlphanumeric(editText.getText().toString().trim())){
					if (caseRecord.getFieldId()==22563 || caseRecord.getFieldId()==22564){
						if (editText.getText().toString().trim().length()<5){
							((Activity)context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									inputLayout.setError("At-least enter 5 alpha numeric chars");
								}
							});
							return false;
						}else if (editText.getText().toString().trim().length()>25){
							((Activity)context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									inputLayout.setError("maximun enter 25 alpha numeric chars");
								}
							});
							return false;
						}else{
							((Activity)context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									inputLayout.setError(null);
								}
							});
							return true;
						}
					}
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							inputLayout.setError(null);
						}
					});
					return true;
				}else{
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							inputLayout.setError(context.getString(R.string.alpha_numeric_validation));
						}
					});
					return false;
				}

		}
	}

}
