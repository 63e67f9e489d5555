/*
 * Turns each row of a database cursor into an Alarm holding nine integers, five taken from
 * cascading-field columns and four from field-section columns, then closes the cursor. readList
 * steps through the rows with moveToNext, finds each column by name, and parses the column's text
 * with Integer.parseInt. A column the cursor does not contain gives NO_NUMBER instead. The caller
 * must pass a cursor that sits before its first row and must not use it after the call.
 */
package com.example.cursor;

import android.database.Cursor;

import com.example.model.Alarm;

import java.util.ArrayList;
import java.util.List;

import static com.example.survey.columns.SurveyColumns.cascadedFieldId;
import static com.example.survey.columns.SurveyColumns.cascadingFieldMapId;
import static com.example.survey.columns.SurveyColumns.cascadingFieldSort;
import static com.example.survey.columns.SurveyColumns.fieldSectionFieldId;
import static com.example.survey.columns.SurveyColumns.fieldSectionMapId;
import static com.example.survey.columns.SurveyColumns.fieldSectionSecId;
import static com.example.survey.columns.SurveyColumns.fieldSectionSort;
import static com.example.survey.columns.SurveyColumns.parentFieldId;
import static com.example.survey.columns.SurveyColumns.parentFieldValueId;
import static com.example.cursor.DefaultValues.NO_INDEX;
import static com.example.cursor.DefaultValues.NO_NUMBER;

public class AlarmMapper {

    public static List<Alarm> readList(Cursor cursor){
        List<Alarm> items = new ArrayList<>();

        try {
        // The loop runs getCount times and moves one row per pass without checking what moveToNext
        // returns. It therefore visits every row only when the cursor starts before the first row.
        // An empty cursor skips the loop and returns an empty list.
        for (int i = 0; i < cursor.getCount(); i++){
            Alarm temp = new Alarm();
            cursor.moveToNext();

            // Columns are found by name, so the query may return them in any order or leave some
            // out; a missing name is detected by the NO_INDEX comparisons below.
            int cfmidColIndex = cursor.getColumnIndex(cascadingFieldMapId);
            int cfidColIndex = cursor.getColumnIndex(cascadedFieldId);
            int pfidColIndex = cursor.getColumnIndex(parentFieldId);
            int pfvidColIndex = cursor.getColumnIndex(parentFieldValueId);
            int cfsColIndex = cursor.getColumnIndex(cascadingFieldSort);

            int fsmidColIndex = cursor.getColumnIndex(fieldSectionMapId);
            int fsfidColIndex = cursor.getColumnIndex(fieldSectionFieldId);
            int fssidColIndex = cursor.getColumnIndex(fieldSectionSecId);
            int fssColIndex = cursor.getColumnIndex(fieldSectionSort);

           // Each value is read as text and then parsed, so a stored 42 becomes "42" and then 42.
           // A SQL NULL makes getString return null, and Integer.parseInt then throws
           // NumberFormatException, which stops the loop so no list is returned.
           temp.setCascadingFieldMapId(cfmidColIndex != NO_INDEX ? Integer.parseInt(cursor.getString(cfmidColIndex)) : NO_NUMBER);
           temp.setCascadedFieldId(cfidColIndex != NO_INDEX ? Integer.parseInt(cursor.getString(cfidColIndex)) : NO_NUMBER);
           temp.setParentFieldId(pfidColIndex != NO_INDEX ? Integer.parseInt(cursor.getString(pfidColIndex)) : NO_NUMBER);
           temp.setParentFieldValueId(pfvidColIndex != NO_INDEX ? Integer.parseInt(cursor.getString(pfvidColIndex)) : NO_NUMBER);
           temp.setCascadingFieldSort(cfsColIndex != NO_INDEX ? Integer.parseInt(cursor.getString(cfsColIndex)) : NO_NUMBER);
           temp.setFieldSectionMapId(fsmidColIndex != NO_INDEX ? Integer.parseInt(cursor.getString(fsmidColIndex)) : NO_NUMBER);
           temp.setFieldSectionFieldId(fsfidColIndex != NO_INDEX ? Integer.parseInt(cursor.getString(fsfidColIndex)) : NO_NUMBER);
           temp.setFieldSectionSecId(fssidColIndex != NO_INDEX ? Integer.parseInt(cursor.getString(fssidColIndex)) : NO_NUMBER);
           temp.setFieldSectionSort(fssColIndex != NO_INDEX ? Integer.parseInt(cursor.getString(fssColIndex)) : NO_NUMBER);

           // One new Alarm is added per row, so the list order follows the cursor's row order.
           items.add(temp);

        }

        } finally {
            // Closing in finally runs on both a normal return and a parse exception, so this
            // method owns the cursor once it is called.
            cursor.close();
        }
        return items;
    }


}
