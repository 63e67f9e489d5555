/*
 * Base for a single form field widget. Subclasses build the view, report whether the field is
 * required or filled, and populate it. This class loads and stores the field's data through the
 * shared DatabaseQueries. Load methods query by the field id of caseRecord, some also by
 * tabRefNumber, and leave the result in the public lists; save methods write lists of
 * ContentValues. The owner must set context, database, caseRecord and tabRefNumber before these
 * calls. Failures are formatted into errorMessage and logged through EvidensFramework.logger
 * instead of thrown, except in getPreference and getResponseCount, which catch nothing.
 */
package com.calsator.base;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;

import com.example.model.CaseRecord;
import com.example.model.ChoiceOption;
import com.example.model.FieldDefinition;
import com.example.model.ImageData;
import com.example.model.ResponseValue;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.PreferenceHelper;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.utils.AppFolderHelper;

import java.util.List;

public abstract class FieldWidget {
	public Context context;

	/**
	 * Each constant carries a fixed integer code, 1 to 14 in declaration order, which getCode
	 * returns.
	 */
	public enum FieldType {
		FGV(1), FMV(2), FPC(3), FPV(4), FTL(5), FTW(6), FLT(7), FCP(8), FPT(9), FRP(
				10), FTR(11), FTX(12), FWE(13), MTE(14);
		private int code;

		private FieldType(int c) {
			code = c;
		}

		public int getCode() {
			return code;
		}
	}

	public FieldDefinition caseRecord;
	public int fieldType;
	public List<ImageData> mediaData;
	public List<ChoiceOption> fieldData;
	public List<ResponseValue> responses;
	public String tabRefNumber;
	public DatabaseQueries database;
	public int itemIndex;
	/**
	 * Formatted text of the most recent caught exception; each failure overwrites it and a success
	 * never clears it.
	 */
	private String errorMessage = "";
	public int index = 0;

	public abstract void setIndex(int index);

	/**
	 * Reads through the PreferenceHelper instance for the app's private shared preference file,
	 * named by a string resource, so context must already be set; any exception reaches the
	 * caller.
	 */
	public Object getPreference(String key, int defaultValue) throws Exception {
		return PreferenceHelper
				.getInstance(
						context,
						context.getString(R.string.sharedpreference),
						android.content.Context.MODE_PRIVATE).getValue(
						key, defaultValue);
	}

	public abstract View createView();

	public abstract boolean isRequired();

	public abstract boolean hasValue();

	/**
	 * Loads this field's stored responses for the current tabRefNumber into responses. A success
	 * returns early, so only failure paths reach the log call. A missing database is logged with
	 * the null_or_empty resource text and leaves responses unchanged. A null caseRecord throws
	 * inside the try and is logged like a query failure.
	 */
	public void loadResponses() {
		AppFolderHelper logger = EvidensFramework.logger;
		String message = "";
		if (database != null) {
			try {
				responses = database.getResponseByFieldId(caseRecord.getFieldId(),tabRefNumber);
				return;
			} catch (Exception e) {
				errorMessage = ExceptionFormatter.format(e);
				message = errorMessage;
			}
		} else {
			message = context.getString(R.string.null_or_empty);
		}
		logger.logEvent(message, "FieldWidget : getResponseForField", null,
				"Error");
	}

	/**
	 * Same pattern as loadResponses, but reads the field's options by field id alone, with no tab
	 * reference, into fieldData.
	 */
	public void loadFieldData() {
		AppFolderHelper logger = EvidensFramework.logger;
		String message = "";
		String source = "FieldWidget : getResponseForField";
		if (database != null) {
			try {
				fieldData = database.getFieldDataByFieldId(caseRecord.getFieldId());
				return;
			} catch (Exception e) {
				errorMessage = ExceptionFormatter.format(e);
				message = errorMessage;
				source = "FieldWidget : getFieldData";
			}
		} else {
			message = context.getString(R.string.null_or_empty);
		}
		logger.logEvent(message, source, null,
				"Error");
	}

	/**
	 * Variant of loadFieldData whose query also takes selectedOption; fieldData is replaced with
	 * whatever that query returns.
	 */
	public void loadFieldDataFor(String selectedOption) {
		AppFolderHelper logger = EvidensFramework.logger;
		String message = "";
		String source = "FieldWidget : getResponseForField";
		if (database != null) {
			try {
				fieldData = database.getFieldDataForFieldId(caseRecord.getFieldId(),selectedOption);
				return;
			} catch (Exception e) {
				errorMessage = ExceptionFormatter.format(e);
				message = errorMessage;
				source = "FieldWidget : getFieldData";
			}
		} else {
			message = context.getString(R.string.null_or_empty);
		}
		logger.logEvent(message, source, null,
				"Error");
	}

	public abstract void populate();

	/**
	 * Fills mediaData with the image records for this field and tab reference, and logs instead of
	 * throwing on failure.
	 */
	public void loadMediaResponses() {
		AppFolderHelper logger = EvidensFramework.logger;
		String message = "";
		if (database != null) {
			try {
				mediaData = database.getImageDataByFieldId(caseRecord.getFieldId(),tabRefNumber);
				return;
			} catch (Exception e) {
				errorMessage = ExceptionFormatter.format(e);
				message = errorMessage;
			}
		} else {
			message = context.getString(R.string.null_or_empty);
		}
		logger.logEvent(message, "FieldWidget : getMediaResponseForField", null,
				"Error");
	}

	/**
	 * Returns the result of insertByFieldType on the response master table. A missing caseRecord
	 * or database is logged at Debug level, a thrown exception at Error level, and both return
	 * false.
	 */
	public boolean saveResponse(List<ContentValues> insertValues, int type) {
		AppFolderHelper logger = EvidensFramework.logger;
		String message = "";
		String level = "Debug";
		if (caseRecord != null && database != null) {
			try {
				return database.insertByFieldType(DbSchema.responseMasterTable,
						insertValues, type);
			} catch (Exception e) {
				errorMessage = ExceptionFormatter.format(e);
				message = errorMessage;
				level = "Error";
			}
		} else {
			message = context.getString(R.string.null_or_empty);
		}
		logger.logEvent(message, "FieldWidget : SaveResponse", null, level);
		return false;
	}

	/**
	 * Runs only when caseRecord is set and tabRefNumber is non-empty. Each entry is stamped with
	 * the field id and tab reference before its insert-or-update, which changes the caller's
	 * ContentValues. A failing entry is logged and the loop continues. The result is therefore the
	 * return value of the last call that did not throw, or false for an empty list.
	 */
	public boolean saveCaseResponse(List<ContentValues> insertValues) {
		boolean flag = false;
		if(caseRecord != null && tabRefNumber != null && tabRefNumber.length() > 0){
			for (int i = 0; i < insertValues.size(); i++) {
			try {
				insertValues.get(i).put(DbSchema.caseResponseFieldId, caseRecord.getFieldId());
				insertValues.get(i).put(DbSchema.caseResponseTabReference, tabRefNumber);
				flag = database.insertOrUpdateCaseResponse(DbSchema.caseResponseTable, caseRecord.getFieldId(), tabRefNumber, insertValues.get(i));
			} catch (Exception e) {
				errorMessage = ExceptionFormatter.format(e);
				EvidensFramework.logger.logEvent(errorMessage, "FieldWidget : SaveCaseResponse", null, "Error");
			}
		}
		} else {
			EvidensFramework.logger.logEvent(context.getString(R.string.null_or_empty), "FieldWidget : SaveCaseResponse", null, "Error");
		}
		return flag;
	}
	
	/**
	 * Maps each entry to this field and tab reference, keyed by that entry's image count value. As
	 * in saveCaseResponse, errors are logged per entry, and the result reflects only the last call
	 * that did not throw.
	 */
	public boolean saveMediaResponse(List<ContentValues> insertValues) {
		boolean flag = false;
		if (database != null) {
			for (int i = 0; i < insertValues.size(); i++) {
				try {
					flag = database.insertImageFieldMap(
							tabRefNumber,
							caseRecord.getFieldId(),
							insertValues
									.get(i)
									.getAsInteger(
											DbSchema.fieldImageNameMapImageCount),
							insertValues.get(i));
				} catch (Exception e) {
					errorMessage = ExceptionFormatter.format(e);
					EvidensFramework.logger.logEvent(errorMessage,
							"FieldWidget : SaveMediaResponse", null, "Error");
				}
			}
		} else {
			EvidensFramework.logger.logEvent(
					context.getString(R.string.null_or_empty),
					"FieldWidget : SaveResponse", null, "Debug");
		}
		return flag;
	}
	
	public int getResponseCount() {
		int count = 0;
		if(database != null){
		List<CaseRecord> caseRecordList = database.getCaseStatusByTabReference(DbSchema.caseResponseTable, tabRefNumber);
		if(caseRecordList != null && caseRecordList.size() > 0){
			// Each pass overwrites count, so the result is the count of the last record returned.
			// It is 0 when the list is null or empty or database is null.
			for (CaseRecord caseRecord : caseRecordList) {
				count = caseRecord.getCount();
			}
		}
		}
		return count;
	}

}
