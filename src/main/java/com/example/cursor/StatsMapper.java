/*
 * Converts each cursor row into an EntryRef from four header field-section columns (id, field id,
 * section id and sort). Every column is parsed with Integer.parseInt, and a column the cursor does
 * not contain gives NO_NUMBER. The cursor must sit before its first row and is closed before the
 * list is returned.
 */
package com.example.cursor;

import android.database.Cursor;

import com.example.model.EntryRef;

import java.util.ArrayList;
import java.util.List;

import static com.example.survey.columns.SurveyColumns.headerFieldSecFieldId;
import static com.example.survey.columns.SurveyColumns.headerFieldSecId;
import static com.example.survey.columns.SurveyColumns.headerFieldSecSecId;
import static com.example.survey.columns.SurveyColumns.headerFieldSecSort;
import static com.example.cursor.DefaultValues.NO_INDEX;
import static com.example.cursor.DefaultValues.NO_NUMBER;

public class StatsMapper {
    public static List<EntryRef> readList(Cursor cursor){
        List<EntryRef> items = new ArrayList<>();

        try {
        // The loop makes getCount calls to moveToNext, reading the row each call lands on; an
        // empty cursor returns an empty list.
        for (int i = 0; i < cursor.getCount(); i++){
            EntryRef temp = new EntryRef();
            cursor.moveToNext();

            // Header columns are found by name, so their position in the query does not matter.
            int headerFieldSecIdColIndex = cursor.getColumnIndex(headerFieldSecId);
            int headerFieldSecFieldIdColIndex = cursor.getColumnIndex(headerFieldSecFieldId);
            int headerFieldSecSecIdColIndex = cursor.getColumnIndex(headerFieldSecSecId);
            int headerFieldSecSortColIndex = cursor.getColumnIndex(headerFieldSecSort);

            // Text "4" parses to 4. A SQL NULL or non-numeric text throws NumberFormatException,
            // which leaves the method after the cursor is closed.
            temp.setId(headerFieldSecIdColIndex != NO_INDEX ? Integer.parseInt(cursor.getString(headerFieldSecIdColIndex)) : NO_NUMBER);
            temp.setFieldId(headerFieldSecFieldIdColIndex != NO_INDEX ? Integer.parseInt(cursor.getString(headerFieldSecFieldIdColIndex)) : NO_NUMBER);
            temp.setSectionId(headerFieldSecSecIdColIndex != NO_INDEX ? Integer.parseInt(cursor.getString(headerFieldSecSecIdColIndex)) : NO_NUMBER);
            // The sort column fills the EntryRef order field, kept as an int so later sorting
            // compares numbers.
            temp.setOrder(headerFieldSecSortColIndex != NO_INDEX ? Integer.parseInt(cursor.getString(headerFieldSecSortColIndex)) : NO_NUMBER);

            items.add(temp);
        }
        } finally {
            // Closing in finally ties the cursor's lifetime to this call, whether it succeeds or
            // throws.
            cursor.close();
        }
        return items;
    }

}
