/*
 * Turns each row of a query cursor into a ResponseValue, in cursor order. Id, form id, field id,
 * list id, status and marked are parsed as ints, while proposer id, response and remarks are
 * copied as text.
 */
package com.example.mapper;

import android.database.Cursor;
import android.text.TextUtils;

import com.example.model.ResponseValue;

import java.util.ArrayList;
import java.util.List;

import static com.example.survey.columns.SurveyColumns.responseFieldId;
import static com.example.survey.columns.SurveyColumns.responseFormId;
import static com.example.survey.columns.SurveyColumns.responseIsMarked;
import static com.example.survey.columns.SurveyColumns.responseListId;
import static com.example.survey.columns.SurveyColumns.responseMasterId;
import static com.example.survey.columns.SurveyColumns.responseProposerId;
import static com.example.survey.columns.SurveyColumns.responseRemarks;
import static com.example.survey.columns.SurveyColumns.responseStatus;
import static com.example.survey.columns.SurveyColumns.responseValue;
import static com.example.cursor.DefaultValues.NOT_AVAILABLE;
import static com.example.cursor.DefaultValues.NO_INDEX;
import static com.example.cursor.DefaultValues.NO_NUMBER;

/**
 * Builds one ResponseValue per responsemaster row.
 */
public class ResponseValueMapper {

    /**
     * The cursor must sit before its first row, as each pass advances it once. It is closed before
     * returning, even when empty. A NULL number (and an empty isMarked, as a downloaded case has) reads as 0 and a NULL text as ""; a column the query
     * does not select gets the default value.
     */
    public static List<ResponseValue> readList(Cursor cursor){
        List<ResponseValue> items = new ArrayList<>();

        // getCount sets the number of passes, so an empty cursor makes no pass and an empty list
        // is returned; otherwise the list holds one object per row.
        for (int i = 0; i < cursor.getCount(); i++){
            ResponseValue temp = new ResponseValue();
            cursor.moveToNext();

            // Columns are found by name, so the query may select them in any order.
            int idColIndex = cursor.getColumnIndex(responseMasterId);
            int formIdColIndex = cursor.getColumnIndex(responseFormId);
            int proposerIdColIndex = cursor.getColumnIndex(responseProposerId);
            int fieldIdColIndex = cursor.getColumnIndex(responseFieldId);
            int responseColIndex = cursor.getColumnIndex(responseValue);
            int remarksColIndex = cursor.getColumnIndex(responseRemarks);
            int listIdColIndex = cursor.getColumnIndex(responseListId);
            int statusColIndex = cursor.getColumnIndex(responseStatus);
            // The marked value is read from responseIsMarked as a number, not as a boolean.
            int markedColIndex = cursor.getColumnIndex(responseIsMarked);

            // An id of "3" becomes 3; text that is not a whole number makes Integer.parseInt throw
            // NumberFormatException.
            temp.setId(idColIndex != NO_INDEX ? (cursor.getString(idColIndex) != null ? Integer.parseInt(cursor.getString(idColIndex)) : 0) : NO_NUMBER);
            temp.setFormId(formIdColIndex != NO_INDEX ? (cursor.getString(formIdColIndex) != null ? Integer.parseInt(cursor.getString(formIdColIndex)) : 0) : NO_NUMBER);
            // The proposer id stays text, unlike the other ids.
            temp.setProposerId(proposerIdColIndex != NO_INDEX ? (cursor.getString(proposerIdColIndex) != null ? cursor.getString(proposerIdColIndex) : "") : NOT_AVAILABLE);
            temp.setFieldId(fieldIdColIndex != NO_INDEX ? (cursor.getString(fieldIdColIndex) != null ? Integer.parseInt(cursor.getString(fieldIdColIndex)) : 0) : NO_NUMBER);
            temp.setResponse(responseColIndex != NO_INDEX ? (cursor.getString(responseColIndex) != null ? cursor.getString(responseColIndex) : "") : NOT_AVAILABLE);
            temp.setRemarks(remarksColIndex != NO_INDEX ? (cursor.getString(remarksColIndex) != null ? cursor.getString(remarksColIndex) : "") : NOT_AVAILABLE);
            // List id and status are parsed like the ids, so "2" reads 2.
            temp.setListId(listIdColIndex != NO_INDEX ? (cursor.getString(listIdColIndex) != null ? Integer.parseInt(cursor.getString(listIdColIndex)) : 0) : NO_NUMBER);
            temp.setStatus(statusColIndex != NO_INDEX ? (cursor.getString(statusColIndex) != null ? Integer.parseInt(cursor.getString(statusColIndex)) : 0) : NO_NUMBER);
            // Integer.parseInt("") throws, so the isEmpty check, which also covers NULL, is what
            // lets an empty value read 0; "1" still parses to 1.
            temp.setMarked(markedColIndex != NO_INDEX ? (!TextUtils.isEmpty(cursor.getString(markedColIndex)) ? Integer.parseInt(cursor.getString(markedColIndex)) : 0) : NO_NUMBER);

            items.add(temp);
        }

        // The caller cannot use the cursor after this call.
        cursor.close();
        return items;
    }
}
