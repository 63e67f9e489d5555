/*
 * Turns each section row of a query cursor into a CaseEntry. Id, form id, sequence and status are
 * parsed as ints, title, description and type are copied as text, and active is read as a boolean.
 */
package com.example.mapper;

import android.database.Cursor;

import com.example.model.CaseEntry;

import java.util.ArrayList;
import java.util.List;

import static com.example.survey.columns.SurveyColumns.sectionDecl;
import static com.example.survey.columns.SurveyColumns.sectionFormId;
import static com.example.survey.columns.SurveyColumns.sectionHead;
import static com.example.survey.columns.SurveyColumns.sectionId;
import static com.example.survey.columns.SurveyColumns.sectionIsHeader;
import static com.example.survey.columns.SurveyColumns.sectionIsSub;
import static com.example.survey.columns.SurveyColumns.sectionSort;
import static com.example.survey.columns.SurveyColumns.sectionType;
import static com.example.cursor.DefaultValues.NOT_AVAILABLE;
import static com.example.cursor.DefaultValues.NO_FLAG;
import static com.example.cursor.DefaultValues.NO_INDEX;
import static com.example.cursor.DefaultValues.NO_NUMBER;

/**
 * Builds one CaseEntry per sectionmaster row, keeping the cursor's row order.
 */
public class CaseEntryMapper {

    /**
     * The cursor must sit before its first row, as each pass advances it once. It is closed before
     * returning, even when empty. A NULL number reads as 0 and a NULL text as ""; a column the query
     * does not select gets the default value.
     */
    public static List<CaseEntry> readList(Cursor cursor){
        List<CaseEntry> items = new ArrayList<>();

        // getCount sets the number of passes, so an empty cursor makes no pass and an empty list
        // is returned; otherwise the entries follow the cursor's rows one to one.
        for (int i = 0; i < cursor.getCount(); i++){
            CaseEntry temp = new CaseEntry();
            cursor.moveToNext();

            // Each value comes from a column found by name: title from sectionHead, description
            // from sectionDecl, sequence from sectionSort, status from sectionIsSub and active
            // from sectionIsHeader.
            int idColIndex = cursor.getColumnIndex(sectionId);
            int titleColIndex = cursor.getColumnIndex(sectionHead);
            int descriptionColIndex = cursor.getColumnIndex(sectionDecl);
            int typeColIndex = cursor.getColumnIndex(sectionType);
            int formIdColIndex = cursor.getColumnIndex(sectionFormId);
            int sequenceColIndex = cursor.getColumnIndex(sectionSort);
            int statusColIndex = cursor.getColumnIndex(sectionIsSub);
            int activeColIndex = cursor.getColumnIndex(sectionIsHeader);

            // An id of "7" becomes 7; text that is not a whole number makes Integer.parseInt throw
            // NumberFormatException.
            temp.setId(idColIndex != NO_INDEX ? (cursor.getString(idColIndex) != null ? Integer.parseInt(cursor.getString(idColIndex)) : 0) : NO_NUMBER);
            temp.setTitle(titleColIndex != NO_INDEX ? (cursor.getString(titleColIndex) != null ? cursor.getString(titleColIndex) : "") : NOT_AVAILABLE);
            temp.setDescription(descriptionColIndex != NO_INDEX ? (cursor.getString(descriptionColIndex) != null ? cursor.getString(descriptionColIndex) : "") : NOT_AVAILABLE);
            temp.setType(typeColIndex != NO_INDEX ? (cursor.getString(typeColIndex) != null ? cursor.getString(typeColIndex) : "") : NOT_AVAILABLE);
            temp.setFormId(formIdColIndex != NO_INDEX ? (cursor.getString(formIdColIndex) != null ? Integer.parseInt(cursor.getString(formIdColIndex)) : 0) : NO_NUMBER);
            temp.setSequence(sequenceColIndex != NO_INDEX ? (cursor.getString(sequenceColIndex) != null ? Integer.parseInt(cursor.getString(sequenceColIndex)) : 0) : NO_NUMBER);
            // Status stays an int, so a stored 0 or 1 passes through as that number.
            temp.setStatus(statusColIndex != NO_INDEX ? (cursor.getString(statusColIndex) != null ? Integer.parseInt(cursor.getString(statusColIndex)) : 0) : NO_NUMBER);
            // Boolean.parseBoolean is true only for "true" in any letter case, so "1", "0" and
            // NULL all give false. Unlike the text and number columns, NULL has no branch of its
            // own here.
            temp.setActive(activeColIndex != NO_INDEX ? Boolean.parseBoolean(cursor.getString(activeColIndex)) : NO_FLAG);

            items.add(temp);
        }

        // The caller cannot use the cursor after this call.
        cursor.close();
        return items;
    }
}
