/*
 * Turns each field row of a query cursor into a FieldConfig, in cursor order. Ids, form id,
 * section id and display order are parsed as ints. Label, type, hint, error message and
 * identification id are copied as text. Mandatory, hidden, read-only, header and active are read
 * as booleans. Section id and display order take the field-section column when the query has it,
 * and the header-field-section column otherwise.
 */
package com.example.mapper;

import android.database.Cursor;

import com.example.model.FieldConfig;

import java.util.ArrayList;
import java.util.List;

import static com.example.survey.columns.SurveyColumns.fieldFormId;
import static com.example.survey.columns.SurveyColumns.fieldHint;
import static com.example.survey.columns.SurveyColumns.fieldIdentificationId;
import static com.example.survey.columns.SurveyColumns.fieldIsActive;
import static com.example.survey.columns.SurveyColumns.fieldIsDependent;
import static com.example.survey.columns.SurveyColumns.fieldIsHeader;
import static com.example.survey.columns.SurveyColumns.fieldIsMandatory;
import static com.example.survey.columns.SurveyColumns.fieldIsReadOnly;
import static com.example.survey.columns.SurveyColumns.fieldLabel;
import static com.example.survey.columns.SurveyColumns.fieldSectionSecId;
import static com.example.survey.columns.SurveyColumns.fieldSectionSort;
import static com.example.survey.columns.SurveyColumns.fieldType;
import static com.example.survey.columns.SurveyColumns.fieldValidationMsg;
import static com.example.survey.columns.SurveyColumns.headerFieldSecSecId;
import static com.example.survey.columns.SurveyColumns.headerFieldSecSort;
import static com.example.survey.columns.SurveyColumns.masterFieldId;
import static com.example.cursor.DefaultValues.NOT_AVAILABLE;
import static com.example.cursor.DefaultValues.NO_FLAG;
import static com.example.cursor.DefaultValues.NO_INDEX;
import static com.example.cursor.DefaultValues.NO_NUMBER;

/**
 * Builds one FieldConfig per fldMaster row joined with its fieldsectionmap or headerfieldsectionmap row.
 * The section id and sort order come from whichever of the two maps the query selected.
 */
public class FieldConfigMapper {

    /**
     * The cursor must sit before its first row, as each pass advances it once. It is closed before
     * returning, even when empty. A NULL number reads as 0 and a NULL text as ""; a column the query
     * does not select gets the default value.
     */
    public static List<FieldConfig> readList(Cursor cursor){
        List<FieldConfig> items = new ArrayList<>();

        // getCount sets the number of passes, so an empty cursor makes no pass and an empty list
        // is returned; otherwise the list holds one FieldConfig per row.
        for (int i = 0; i < cursor.getCount(); i++){
            FieldConfig temp = new FieldConfig();
            cursor.moveToNext();

            int fieldIdColIndex = cursor.getColumnIndex(masterFieldId);
            int labelColIndex = cursor.getColumnIndex(fieldLabel);
            int fieldTypeColIndex = cursor.getColumnIndex(fieldType);
            int mandatoryColIndex = cursor.getColumnIndex(fieldIsMandatory);
            int hintColIndex = cursor.getColumnIndex(fieldHint);
            // Hidden is read from the fieldIsDependent column, and the error message from
            // fieldValidationMsg.
            int hiddenColIndex = cursor.getColumnIndex(fieldIsDependent);
            int errorMessageColIndex = cursor.getColumnIndex(fieldValidationMsg);
            int formIdColIndex = cursor.getColumnIndex(fieldFormId);
            int readOnlyColIndex = cursor.getColumnIndex(fieldIsReadOnly);
            // The field-section column wins when the query selects both. Otherwise the
            // header-field-section index is used, and it goes through the same NO_INDEX check as
            // the rest.
            int sectionIdColIndex = cursor.getColumnIndex(fieldSectionSecId) != NO_INDEX ? cursor.getColumnIndex(fieldSectionSecId) : cursor.getColumnIndex(headerFieldSecSecId);
            int headerColIndex = cursor.getColumnIndex(fieldIsHeader);
            int activeColIndex = cursor.getColumnIndex(fieldIsActive);
            // Display order follows the same choice, so a query that selects only the header sort
            // column still gets a sort value.
            int displayOrderColIndex = cursor.getColumnIndex(fieldSectionSort) != NO_INDEX ? cursor.getColumnIndex(fieldSectionSort) : cursor.getColumnIndex(headerFieldSecSort);
            int identificationIdColIndex = cursor.getColumnIndex(fieldIdentificationId);

            // An id of "12" becomes 12; text that is not a whole number, such as "", makes
            // Integer.parseInt throw NumberFormatException.
            temp.setFieldId(fieldIdColIndex != NO_INDEX ? (cursor.getString(fieldIdColIndex) != null ? Integer.parseInt(cursor.getString(fieldIdColIndex)) : 0) : NO_NUMBER);
            temp.setLabel(labelColIndex != NO_INDEX ? (cursor.getString(labelColIndex) != null ? cursor.getString(labelColIndex) : "") : NOT_AVAILABLE);
            temp.setFieldType(fieldTypeColIndex != NO_INDEX ? (cursor.getString(fieldTypeColIndex) != null ? cursor.getString(fieldTypeColIndex) : "") : NOT_AVAILABLE);
            // Boolean.parseBoolean gives true only for "true" in any letter case, so "1", "0",
            // "yes" and NULL all read false. The same holds for the hidden, read-only, header and
            // active flags.
            temp.setMandatory(mandatoryColIndex != NO_INDEX ? Boolean.parseBoolean(cursor.getString(mandatoryColIndex)) : NO_FLAG);
            temp.setHint(hintColIndex != NO_INDEX ? (cursor.getString(hintColIndex) != null ? cursor.getString(hintColIndex) : "") : NOT_AVAILABLE);
            temp.setHidden(hiddenColIndex != NO_INDEX ? Boolean.parseBoolean(cursor.getString(hiddenColIndex)) : NO_FLAG);
            temp.setErrorMessage(errorMessageColIndex != NO_INDEX ? (cursor.getString(errorMessageColIndex) != null ? cursor.getString(errorMessageColIndex) : "") : NOT_AVAILABLE);
            temp.setFormId(formIdColIndex != NO_INDEX ? (cursor.getString(formIdColIndex) != null ? Integer.parseInt(cursor.getString(formIdColIndex)) : 0) : NO_NUMBER);
            temp.setReadOnly(readOnlyColIndex != NO_INDEX ? Boolean.parseBoolean(cursor.getString(readOnlyColIndex)) : NO_FLAG);
            // The section id reads whichever column index was chosen above.
            temp.setSectionId(sectionIdColIndex != NO_INDEX ? (cursor.getString(sectionIdColIndex) != null ? Integer.parseInt(cursor.getString(sectionIdColIndex)) : 0) : NO_NUMBER);
            temp.setHeader(headerColIndex != NO_INDEX ? Boolean.parseBoolean(cursor.getString(headerColIndex)) : NO_FLAG);
            temp.setActive(activeColIndex != NO_INDEX ? Boolean.parseBoolean(cursor.getString(activeColIndex)) : NO_FLAG);
            temp.setDisplayOrder(displayOrderColIndex != NO_INDEX ? (cursor.getString(displayOrderColIndex) != null ? Integer.parseInt(cursor.getString(displayOrderColIndex)) : 0) : NO_NUMBER);
            // The identification id is kept as text, not parsed.
            temp.setIdentificationId(identificationIdColIndex != NO_INDEX ? (cursor.getString(identificationIdColIndex) != null ? cursor.getString(identificationIdColIndex) : "") : NOT_AVAILABLE);

            items.add(temp);
        }

        // The caller cannot use the cursor after this call.
        cursor.close();
        return items;
    }
}
