/*
 * Turns each row of a query cursor into a ResponseMaster, in cursor order. The field id is parsed
 * as an int, and the proposer id, response, remarks, field type and identification id are kept as
 * text.
 */
package com.example.mapper;

import android.database.Cursor;

import com.example.model.ResponseMaster;

import java.util.ArrayList;
import java.util.List;

import static com.example.survey.columns.SurveyColumns.fieldIdentificationId;
import static com.example.survey.columns.SurveyColumns.fieldType;
import static com.example.survey.columns.SurveyColumns.responseFieldId;
import static com.example.survey.columns.SurveyColumns.responseProposerId;
import static com.example.survey.columns.SurveyColumns.responseRemarks;
import static com.example.survey.columns.SurveyColumns.responseValue;
import static com.example.cursor.DefaultValues.NOT_AVAILABLE;
import static com.example.cursor.DefaultValues.NO_INDEX;
import static com.example.cursor.DefaultValues.NO_NUMBER;

/**
 * Builds one ResponseMaster per responsemaster row joined with its fldMaster field.
 */
public class ResponseMasterMapper {

    /**
     * The cursor must sit before its first row, as each pass advances it once. It is closed before
     * returning, even when empty. A NULL number reads as 0 and a NULL text as ""; a column the query
     * does not select gets the default value.
     */
    public static List<ResponseMaster> readList(Cursor cursor){
        List<ResponseMaster> items = new ArrayList<>();

        // getCount sets the number of passes, so an empty cursor makes no pass and an empty list
        // is returned; otherwise the list holds one object per row.
        for (int i = 0; i < cursor.getCount(); i++){
            ResponseMaster temp = new ResponseMaster();
            cursor.moveToNext();

            int fieldIdColIndex = cursor.getColumnIndex(responseFieldId);
            // The tab reference is read from the responseProposerId column. Field type and
            // identification id come from the field columns of the join.
            int tabReferenceColIndex = cursor.getColumnIndex(responseProposerId);
            int responseColIndex = cursor.getColumnIndex(responseValue);
            int remarksColIndex = cursor.getColumnIndex(responseRemarks);
            int fieldTypeColIndex = cursor.getColumnIndex(fieldType);
            int fieldIdentificationIdColIndex = cursor.getColumnIndex(fieldIdentificationId);

            // A field id of "9" becomes 9; text that is not a whole number makes Integer.parseInt
            // throw NumberFormatException.
            temp.setFieldId(fieldIdColIndex != NO_INDEX ? (cursor.getString(fieldIdColIndex) != null ? Integer.parseInt(cursor.getString(fieldIdColIndex)) : 0) : NO_NUMBER);
            temp.setTabReference(tabReferenceColIndex != NO_INDEX ? (cursor.getString(tabReferenceColIndex) != null ? cursor.getString(tabReferenceColIndex) : "") : NOT_AVAILABLE);
            // The response is kept as the stored text whatever the field type, so a numeric answer
            // stays a string such as "25".
            temp.setResponse(responseColIndex != NO_INDEX ? (cursor.getString(responseColIndex) != null ? cursor.getString(responseColIndex) : "") : NOT_AVAILABLE);
            temp.setRemarks(remarksColIndex != NO_INDEX ? (cursor.getString(remarksColIndex) != null ? cursor.getString(remarksColIndex) : "") : NOT_AVAILABLE);
            temp.setFieldType(fieldTypeColIndex != NO_INDEX ? (cursor.getString(fieldTypeColIndex) != null ? cursor.getString(fieldTypeColIndex) : "") : NOT_AVAILABLE);
            // The identification id stays text even when it looks numeric.
            temp.setFieldIdentificationId(fieldIdentificationIdColIndex != NO_INDEX ? (cursor.getString(fieldIdentificationIdColIndex) != null ? cursor.getString(fieldIdentificationIdColIndex) : "") : NOT_AVAILABLE);

            items.add(temp);
        }

        // The caller cannot use the cursor after this call.
        cursor.close();
        return items;
    }
}
