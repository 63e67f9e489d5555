/*
 * Reads a cursor of form-field rows into a list of CaseCategory objects, one per row, and closes
 * the cursor when done. For each of sixteen columns, readList finds the index by name and converts
 * the text in one of three ways. Ids and sort order go through Integer.parseInt, most yes/no flags
 * go through Boolean.parseBoolean, and labels, hints, types and update stamps are stored as
 * strings. A column the cursor lacks falls back to NO_NUMBER, NO_FLAG or NOT_AVAILABLE to match
 * its kind. The cursor must sit before its first row when passed in.
 */
package com.example.cursor;

import android.database.Cursor;

import com.example.model.CaseCategory;

import java.util.ArrayList;
import java.util.List;

import static com.example.survey.columns.SurveyColumns.fieldFormId;
import static com.example.survey.columns.SurveyColumns.fieldHasRemarks;
import static com.example.survey.columns.SurveyColumns.fieldHint;
import static com.example.survey.columns.SurveyColumns.fieldIsActive;
import static com.example.survey.columns.SurveyColumns.fieldIsDependent;
import static com.example.survey.columns.SurveyColumns.fieldIsHeader;
import static com.example.survey.columns.SurveyColumns.fieldIsMandatory;
import static com.example.survey.columns.SurveyColumns.fieldIsReadOnly;
import static com.example.survey.columns.SurveyColumns.fieldLabel;
import static com.example.survey.columns.SurveyColumns.fieldLastUpdatedBy;
import static com.example.survey.columns.SurveyColumns.fieldLastUpdatedOn;
import static com.example.survey.columns.SurveyColumns.fieldShowHeader;
import static com.example.survey.columns.SurveyColumns.fieldSortOrder;
import static com.example.survey.columns.SurveyColumns.fieldType;
import static com.example.survey.columns.SurveyColumns.fieldValidationMsg;
import static com.example.survey.columns.SurveyColumns.masterFieldId;
import static com.example.cursor.DefaultValues.NOT_AVAILABLE;
import static com.example.cursor.DefaultValues.NO_FLAG;
import static com.example.cursor.DefaultValues.NO_INDEX;
import static com.example.cursor.DefaultValues.NO_NUMBER;

public class ItemMapper {

    public static List<CaseCategory> readList(Cursor cursor){
        List<CaseCategory> items = new ArrayList<>();

        try {
        // getCount rows are visited by calling moveToNext once per pass, with its result
        // unchecked. A cursor with no rows yields an empty list.
        for (int i = 0; i < cursor.getCount(); i++){
            CaseCategory temp = new CaseCategory();
            cursor.moveToNext();

            // All sixteen indexes are resolved by name on every row, so the query's column order
            // does not matter.
            int fieldMasterColIndex = cursor.getColumnIndex(masterFieldId);
            int fieldFormColIndex = cursor.getColumnIndex(fieldFormId);
            int fieldHasRemarksColIndex = cursor.getColumnIndex(fieldHasRemarks);
            int fieldHintColIndex = cursor.getColumnIndex(fieldHint);
            int fieldIsActiveColIndex = cursor.getColumnIndex(fieldIsActive);
            int fieldIsDependentColIndex = cursor.getColumnIndex(fieldIsDependent);
            int fieldIsHeaderColIndex = cursor.getColumnIndex(fieldIsHeader);
            int fieldShowHeaderColIndex = cursor.getColumnIndex(fieldShowHeader);
            int fieldIsMandatoryColIndex = cursor.getColumnIndex(fieldIsMandatory);
            int fieldLabelColIndex = cursor.getColumnIndex(fieldLabel);
            int fieldSortColIndex = cursor.getColumnIndex(fieldSortOrder);
            int fieldTypeColIndex = cursor.getColumnIndex(fieldType);
            int fieldUpdatedByColIndex = cursor.getColumnIndex(fieldLastUpdatedBy);
            int fieldUpdatedOnColIndex = cursor.getColumnIndex(fieldLastUpdatedOn);
            int fieldIsValidationMsgColIndex = cursor.getColumnIndex(fieldValidationMsg);
            int fieldIsReadOnlyColIndex = cursor.getColumnIndex(fieldIsReadOnly);

            // The integer columns need parseable text. A SQL NULL reaches Integer.parseInt as null
            // and throws NumberFormatException, which leaves the method after the cursor is
            // closed.
            temp.setMasterFieldId(fieldMasterColIndex != NO_INDEX ? Integer.parseInt(cursor.getString(fieldMasterColIndex)) : NO_NUMBER);
            temp.setFieldFormId(fieldFormColIndex != NO_INDEX ? Integer.parseInt(cursor.getString(fieldFormColIndex)) : NO_NUMBER);
            // Boolean.parseBoolean yields true only for the text "true" in any letter case. Stored
            // values such as "1", "yes" or SQL NULL all become false, so the flag columns only
            // read as set when they hold that word.
            temp.setFieldHasRemarks(fieldHasRemarksColIndex != NO_INDEX ? Boolean.parseBoolean(cursor.getString(fieldHasRemarksColIndex)) : NO_FLAG);
            // String columns are passed on as getString returns them. A present column holding SQL
            // NULL therefore hands null to the setter, while only a missing column gives
            // NOT_AVAILABLE.
            temp.setFieldHint(fieldHintColIndex != NO_INDEX ? cursor.getString(fieldHintColIndex) : NOT_AVAILABLE);
            temp.setFieldIsActive(fieldIsActiveColIndex != NO_INDEX ? Boolean.parseBoolean(cursor.getString(fieldIsActiveColIndex)) : NO_FLAG);
            temp.setFieldIsDependent(fieldIsDependentColIndex != NO_INDEX ? Boolean.parseBoolean(cursor.getString(fieldIsDependentColIndex)) : NO_FLAG);
            // Unlike the other is-flags, the header and show-header columns are not parsed as
            // booleans; their raw text, such as "1" or "true", is stored unchanged.
            temp.setFieldIsHeader(fieldIsHeaderColIndex != NO_INDEX ? cursor.getString(fieldIsHeaderColIndex) : NOT_AVAILABLE);
            temp.setFieldShowHeader(fieldShowHeaderColIndex != NO_INDEX ? cursor.getString(fieldShowHeaderColIndex) : NOT_AVAILABLE);
            temp.setFieldIsMandatory(fieldIsMandatoryColIndex != NO_INDEX ? Boolean.parseBoolean(cursor.getString(fieldIsMandatoryColIndex)) : NO_FLAG);
            temp.setFieldLabel(fieldLabelColIndex != NO_INDEX ? cursor.getString(fieldLabelColIndex) : NOT_AVAILABLE);
            // The sort order is parsed as an int like the ids, so "3" becomes 3, and a missing
            // column gives NO_NUMBER.
            temp.setFieldSortOrder(fieldSortColIndex != NO_INDEX ? Integer.parseInt(cursor.getString(fieldSortColIndex)) : NO_NUMBER);
            temp.setFieldType(fieldTypeColIndex != NO_INDEX ? cursor.getString(fieldTypeColIndex) : NOT_AVAILABLE);
            temp.setFieldLastUpdatedBy(fieldUpdatedByColIndex != NO_INDEX ? cursor.getString(fieldUpdatedByColIndex) : NOT_AVAILABLE);
            temp.setFieldLastUpdatedOn(fieldUpdatedOnColIndex != NO_INDEX ? cursor.getString(fieldUpdatedOnColIndex) : NOT_AVAILABLE);
            temp.setFieldValidationMsg(fieldIsValidationMsgColIndex != NO_INDEX ? cursor.getString(fieldIsValidationMsgColIndex) : NOT_AVAILABLE);
            // The read-only flag follows the same Boolean.parseBoolean rule as the other parsed
            // flags.
            temp.setFieldIsReadOnly(fieldIsReadOnlyColIndex != NO_INDEX ? Boolean.parseBoolean(cursor.getString(fieldIsReadOnlyColIndex)) : NO_FLAG);

            // One CaseCategory is appended per row, keeping the cursor's row order.
            items.add(temp);
        }
        } finally {
            // The finally block closes the cursor on success and on any parse exception alike.
            cursor.close();
        }
        return items;
    }
}
