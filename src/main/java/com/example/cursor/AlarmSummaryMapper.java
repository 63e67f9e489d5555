/*
 * Builds one AlarmSummary per cursor row from five cascading-field columns and four header
 * field-section columns, then closes the cursor. The column handling is the same for all nine: the
 * column is found by name, NO_NUMBER is used when the cursor lacks it, and otherwise its text is
 * parsed with Integer.parseInt. readList expects the cursor to sit before its first row because it
 * calls moveToNext once per counted row. The caller gets a new list and must not touch the cursor
 * again.
 */
package com.example.cursor;

import android.database.Cursor;

import com.example.model.AlarmSummary;

import java.util.ArrayList;
import java.util.List;

import static com.example.survey.columns.SurveyColumns.cascadedFieldId;
import static com.example.survey.columns.SurveyColumns.cascadingFieldMapId;
import static com.example.survey.columns.SurveyColumns.cascadingFieldSort;
import static com.example.survey.columns.SurveyColumns.headerFieldSecFieldId;
import static com.example.survey.columns.SurveyColumns.headerFieldSecId;
import static com.example.survey.columns.SurveyColumns.headerFieldSecSecId;
import static com.example.survey.columns.SurveyColumns.headerFieldSecSort;
import static com.example.survey.columns.SurveyColumns.parentFieldId;
import static com.example.survey.columns.SurveyColumns.parentFieldValueId;
import static com.example.cursor.DefaultValues.NO_INDEX;
import static com.example.cursor.DefaultValues.NO_NUMBER;

public class AlarmSummaryMapper {

    public static List<AlarmSummary> readList(Cursor cursor){
        List<AlarmSummary> items = new ArrayList<>();
        try {

        // Each pass advances exactly one row, so a cursor already on a row would run past the end
        // on the last pass. A cursor with zero rows gives an empty list.
        for (int i = 0; i < cursor.getCount(); i++){
            AlarmSummary temp = new AlarmSummary();
            cursor.moveToNext();

            int cfmidColIndex = cursor.getColumnIndex(cascadingFieldMapId);
            int cfidColIndex = cursor.getColumnIndex(cascadedFieldId);
            int pfidColIndex = cursor.getColumnIndex(parentFieldId);
            int pfvidColIndex = cursor.getColumnIndex(parentFieldValueId);
            int cfsColIndex = cursor.getColumnIndex(cascadingFieldSort);

            // These four lookups use the header field-section column names, where AlarmMapper uses
            // the plain field-section names.
            int hfssidColIndex = cursor.getColumnIndex(headerFieldSecId);
            int hffidColIndex = cursor.getColumnIndex(headerFieldSecFieldId);
            int hfssecColIndex = cursor.getColumnIndex(headerFieldSecSecId);
            int hfssColIndex = cursor.getColumnIndex(headerFieldSecSort);

            // A present column is parsed from its string form, so "7" gives 7. A SQL NULL or
            // non-numeric text throws NumberFormatException out of the method after the finally
            // block runs.
            temp.setCascadingFieldMapId(cfmidColIndex != NO_INDEX ? Integer.parseInt(cursor.getString(cfmidColIndex)) : NO_NUMBER);
            temp.setCascadedFieldId(cfidColIndex != NO_INDEX ? Integer.parseInt(cursor.getString(cfidColIndex)) : NO_NUMBER);
            temp.setParentFieldId(pfidColIndex != NO_INDEX ? Integer.parseInt(cursor.getString(pfidColIndex)) : NO_NUMBER);
            temp.setParentFieldValueId(pfvidColIndex != NO_INDEX ? Integer.parseInt(cursor.getString(pfvidColIndex)) : NO_NUMBER);
            temp.setCascadingFieldSort(cfsColIndex != NO_INDEX ? Integer.parseInt(cursor.getString(cfsColIndex)) : NO_NUMBER);
            temp.setHeaderFieldSecId(hfssidColIndex != NO_INDEX ? Integer.parseInt(cursor.getString(hfssidColIndex)) : NO_NUMBER);
            temp.setHeaderFieldSecFieldId(hffidColIndex != NO_INDEX ? Integer.parseInt(cursor.getString(hffidColIndex)) : NO_NUMBER);
            temp.setHeaderFieldSecSecId(hfssecColIndex != NO_INDEX ? Integer.parseInt(cursor.getString(hfssecColIndex)) : NO_NUMBER);
            temp.setHeaderFieldSecSort(hfssColIndex != NO_INDEX ? Integer.parseInt(cursor.getString(hfssColIndex)) : NO_NUMBER);

            // Rows are appended in cursor order, one AlarmSummary each.
            items.add(temp);

        }

        } finally {
            // The cursor is closed whether the loop finishes or throws.
            cursor.close();
        }
        return items;
    }

}
